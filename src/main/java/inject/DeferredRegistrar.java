/*
 * Generic contract for values that arrive later: whenAvailable takes a Handler that is later given
 * a Provider of the value.
 */
package inject;

import javax.inject.Provider;

/** A value that becomes available later; handlers run once it is. */
public interface DeferredRegistrar<T> {

    /** Called with a provider of the value once it is available. */
    interface Handler<T> {
        void handle(Provider<T> provider);
    }

    void whenAvailable(Handler<T> handler);
}
