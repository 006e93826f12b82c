/*
 * Same shape as ListenerAction: one method taking the listener as an Object.
 */
package common;

/** Hands an event to a listener. */
public interface ListenerHandler {
    void dispatch(Object listener);
}
