/*
 * An exception type with a fixed message, no extra state and no constructor parameters.
 */
package com.brilevan.tlsvpn.misc

class SuicideException : Exception("Kill this client as intended")
