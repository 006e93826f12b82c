package h9

/** A named marker value. */
class o_2(@JvmField val symbol: String)
