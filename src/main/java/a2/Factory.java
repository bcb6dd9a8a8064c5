package a2;

import m4.Provider;

/** A Provider that builds a new instance on each get(). */
public interface Factory<T> extends Provider<T> {
}
