/*
 * Holds just one final int, assigned once when constructed.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class HolderFactory {
    public final int kind;

    public HolderFactory(int kind) {
        this.kind = kind;
    }
}
