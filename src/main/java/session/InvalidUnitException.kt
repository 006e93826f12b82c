package session

/** A received LCP unit that cannot be parsed. */
class InvalidUnitException(message: String) : Exception(message)
