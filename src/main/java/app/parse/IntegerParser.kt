/*
 * Parses a signed decimal string into an Int and returns null instead of throwing when the input
 * is not a valid Int. The input is null when it is empty, is only "+" or "-", has a non-digit, or
 * does not fit in an Int. Digits are summed as a negative number, so the lowest value,
 * -2147483648, can be reached without overflow.
 */
package app.parse

import checks.ParserSupport

open class IntegerParser : ParserBase() {

    companion object {
        @JvmStatic
        fun parseInteger(string: String): Int? {
            val radix = 10
            ParserSupport.checkRadix(radix)

            var result = 0
            var negative = false
            var start: Int
            var firstChar: Char
            val len = string.length
            start = 0

            // The most negative total allowed: -Integer.MAX_VALUE for positive input, or
            // Integer.MIN_VALUE when a '-' sign comes first.
            var limit = -Integer.MAX_VALUE

            if (len > 0) {
                firstChar = string[0]
                // Both '+' and '-' sort below '0', so only a sign can take this branch.
                if (firstChar < '0') { // Possible leading "+" or "-"
                    if (firstChar == '-') {
                        limit = Integer.MIN_VALUE
                        negative = true
                    } else if (firstChar != '+') return null

                    if (len == 1) // Cannot have lone "+" or "-"
                        return null
                    start++
                }
                var multmin: Int
                var digit: Int

                // Integer division truncates toward zero. For positive input this gives
                // -214748364, the last total that can still be multiplied by 10 without passing
                // the limit.
                multmin = limit / radix
                while (start < len) {
                    // Accumulating negatively avoids surprises near MAX_VALUE
                    digit = Character.digit(string[start], radix)
                    start++
                    if (digit < 0)
                        return null
                    if (result < multmin)
                        return null
                    result *= radix
                    // For "2147483648", the total after 9 digits is -214748364. Multiplied by 10
                    // it is -2147483640, which is below -2147483647 + 8, so null is returned.
                    if (result < limit + digit)
                        return null
                    result -= digit
                }
            } else
                return null

            // The total is never positive, so it is negated for unsigned or '+' input.
            return if (negative) result else -result
        }
    }

}
