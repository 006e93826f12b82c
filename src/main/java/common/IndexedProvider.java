/*
 * Forwards get to a source provider when id is 8. Any other id throws an AssertionError with the
 * id.
 */
package common;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Provides the binding with the given id from another provider: 8 binds the update settings as they are. */
public final class IndexedProvider<T> implements Factory<T> {
    private final Provider<T> source;
    private final int id;

    public IndexedProvider(Provider<T> source, int id) {
        this.source = source;
        this.id = id;
    }

    @Override
    public T get() {
        if (id == 8) {
            // No check is applied: the source's value passes through as it is.
            return source.get();
        }
        throw new AssertionError(id);
    }
}
