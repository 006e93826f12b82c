/*
 * Carries one final int tag and no behaviour beyond that field.
 */
package common;

/** A shared constant object; kind tells the constants of this class apart. */
public final class CounterFactory {
    public final int kind;

    public CounterFactory(int kind) {
        this.kind = kind;
    }
}
