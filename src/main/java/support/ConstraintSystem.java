/*
 * Gives each anchor a variable and records fixed values for variables; callers create variables,
 * add equalities and read them back with valueOf.
 */
package support;

import java.util.HashMap;
import java.util.Map;

import widgets.Anchor;

/** Variables for anchors and the equalities that fix them. */
public final class ConstraintSystem {
    /** The position of one anchor. */
    public static final class Variable {
    }

    /**
     * Variable defines no equals or hashCode, so this map tells variables apart by identity.
     */
    private final Map<Variable, Integer> equalities = new HashMap<>();

    /** The anchor's variable; an anchor that already has one keeps it. */
    public Variable createVariable(Anchor anchor) {
        // A new variable is not stored on the anchor, so two calls for an anchor without one
        // return two different variables.
        return anchor.variable != null ? anchor.variable : new Variable();
    }

    /** Holds variable == value. */
    public void addEquality(Variable variable, int value) {
        // A second equality for the same variable replaces the first.
        equalities.put(variable, value);
    }

    /** The value an equality holds for the variable, or null when none does. */
    public Integer valueOf(Variable variable) {
        return equalities.get(variable);
    }
}
