/*
 * Turns an iterator into a sequence that can be iterated only once.
 */
package sequences

fun <T> Iterator<T>.constrainOnce(): Sequence<T> {
    val iteratorSequence = Sequence { this }
    return iteratorSequence.constrainOnce()
}
