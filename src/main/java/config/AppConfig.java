/*
 * Holds one global switch, off by default, that MainActivity copies into Logger's enabled flag.
 */
package config;

public class AppConfig {
    public static boolean enabled = false;
}
