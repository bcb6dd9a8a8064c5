/*
 * Shared single instance that forwards each level to a static p5.Logger method; debug and verbose
 * both go to p5.Logger.debug.
 */
package logging;

/** Logger instance of the analytics classes; it writes through p5.Logger, the app's one logger. */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void debug(String msg) {
        p5.Logger.debug(msg);
    }

    public void warning(String msg) {
        p5.Logger.info(msg);
    }

    public void verbose(String msg) {
        p5.Logger.debug(msg);
    }
}
