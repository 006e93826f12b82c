/*
 * Plain data holder that pairs an edge's margin with its solver variable.
 */
package widgets;

import support.ConstraintSystem;

/** One edge (or the baseline) of a widget: its margin and, once solved for, its variable. */
public final class Anchor {
    public int margin;
    public ConstraintSystem.Variable variable;
}
