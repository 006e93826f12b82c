/*
 * Numbers the negotiation states and maps each one to a zero-based branch index.
 */
package support;

/**
 * The states of the LCP and IPCP negotiations and the branch (ordinal) each takes in the
 * handlers: request sent 0, ack received 1, ack sent 2, opened 3. Any other value has no branch.
 */
public final class Ordinals {
    public static final int REQUEST_SENT = 1;
    public static final int ACK_RECEIVED = 2;
    public static final int ACK_SENT = 3;
    public static final int OPENED = 4;

    private Ordinals() {
    }

    public static int of(int state) {
        // Subtracts one for values in 1..4, so OPENED (4) gives 3 and REQUEST_SENT gives 0, while
        // 0 or 5 give -1.
        return state >= REQUEST_SENT && state <= OPENED ? state - 1 : -1;
    }

    public static int ordinal(int state) {
        // Returns the same result as of.
        return of(state);
    }
}
