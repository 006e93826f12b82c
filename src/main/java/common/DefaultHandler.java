/*
 * Immutable object with a single int field set at construction.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class DefaultHandler {
    public final int kind;

    public DefaultHandler(int kind) {
        this.kind = kind;
    }
}
