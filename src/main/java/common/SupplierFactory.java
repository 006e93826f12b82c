/*
 * Final class holding one immutable int tag set by its constructor.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class SupplierFactory {
    public final int kind;

    public SupplierFactory(int kind) {
        this.kind = kind;
    }
}
