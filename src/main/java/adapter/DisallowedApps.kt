/*
 * A process-wide mutable list, null until assigned; AppListAdapter assigns it.
 */
package adapter

/**
 * The packages checked on the disallowed-apps screen, as stored under DISALLOWED_LIST (pref 35).
 */
object DisallowedApps {
    @JvmField
    var packages: ArrayList<String>? = null
}
