/*
 * Folds an input through an ordered list of steps. An empty list returns the input unchanged.
 */
package common;

import java.util.List;

/** Applies its steps in order, each to the output of the one before. */
public final class Chain implements Chainable {
    private final List<Chainable> steps;

    public Chain(List<Chainable> steps) {
        this.steps = steps;
    }

    @Override
    public Object apply(Object input) {
        Object value = input;
        // An exception from any step stops the loop, so later steps never run.
        for (Chainable step : steps) {
            value = step.apply(value);
        }
        return value;
    }
}
