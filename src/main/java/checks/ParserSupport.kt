package checks

import text.Radix

/** Checks for the number parsers. */
object ParserSupport {
    /** Returns radix when it lies in 2..36 and throws otherwise. */
    @JvmStatic
    fun checkRadix(radix: Int): Int = Radix.check(radix)
}
