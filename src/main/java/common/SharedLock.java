/*
 * Immutable single-int holder, with no methods beyond its constructor.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class SharedLock {
    public final int kind;

    public SharedLock(int kind) {
        this.kind = kind;
    }
}
