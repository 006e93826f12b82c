/*
 * Two small retry helpers for LCP: a count of the sends left and a wall-clock timer.
 */
package control

/** How many more configure requests LCP may send before it gives up. */
class RetryCounter(@JvmField val limit: Int) {
    @JvmField
    var count = limit

    /**
     * Exhausted once count reaches 0, which with limit 10 is after ten consumes.
     */
    fun isExhausted() = count <= 0

    fun consume() {
        count--
    }
}

/** The retransmit timer of a configure request: expired once [timeoutMs] pass after restart. */
class RetryTimer(private val timeoutMs: Long) {
    /**
     * MAX_VALUE until the first restart, so remaining stays large until then.
     */
    @Volatile
    private var deadline = Long.MAX_VALUE

    fun restart() {
        deadline = System.currentTimeMillis() + timeoutMs
    }

    /** Milliseconds until it expires, 0 once it has. */
    fun remaining() = (deadline - System.currentTimeMillis()).coerceAtLeast(0)
}
