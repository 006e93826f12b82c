/*
 * Immutable holder of a single int, fixed by its only constructor.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class CheckerFactory {
    public final int kind;

    public CheckerFactory(int kind) {
        this.kind = kind;
    }
}
