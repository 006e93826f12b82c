/*
 * Stores one final int; instances with equal kind stay distinct objects.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class EmptyMarker {
    public final int kind;

    public EmptyMarker(int kind) {
        this.kind = kind;
    }
}
