/*
 * Untyped step interface; Chain passes each result on to the next step.
 */
package common;

/** One step of a chain: turns an input into an output. */
public interface Chainable {
    Object apply(Object input);
}
