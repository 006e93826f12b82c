/*
 * Callback taking the listener as Object, so implementers cast it themselves.
 */
package common;

/** An action run against a listener. */
public interface ListenerAction {
    void dispatch(Object listener);
}
