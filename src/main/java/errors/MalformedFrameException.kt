package errors

/** A received IPCP frame that cannot be parsed. */
class MalformedFrameException(message: String) : Exception(message)
