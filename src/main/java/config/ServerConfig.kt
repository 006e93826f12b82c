/*
 * Mutable top-level fields, static to Java; the defaults are port 443, empty strings and false.
 */
package config

// The selected server's connection values, set by MainActivity.selectServer.
@JvmField
var sport = 443
@JvmField
var username = ""
@JvmField
var password = ""
@JvmField
var addCert = false
@JvmField
var trustCert = ""
