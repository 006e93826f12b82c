package sequences

/** A sequence over the given iterator; every iteration gets that same iterator. */
fun <T> IteratorSequence(iterator: Iterator<T>): Sequence<T> = Sequence { iterator }
