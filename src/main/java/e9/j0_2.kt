package e9

/** A job state that is either cancelled or not. */
class j0_2(@JvmField val cancelled: Boolean)
