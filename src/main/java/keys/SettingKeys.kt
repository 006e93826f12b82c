/*
 * Maps a setting index to the SharedPreferences key it is stored under; every settings reader and
 * writer in the app gets its key through nameOf.
 */
package keys

/**
 * The preference key of each setting index; the settings XML uses the same keys.
 */
object SettingKeys {
    @JvmStatic
    fun nameOf(index: Int): String = when (index) {
        26 -> "SELECTED_SERVER"
        27 -> "SNI"
        28 -> "SERVER_CONFIG"
        29 -> "SNI_ENABLED"
        30 -> "THEME"
        31 -> "CUSTOM_THEME"
        32 -> "WAKELOCK"
        33 -> "DISALLOWED_MODE"
        35 -> "DISALLOWED_LIST"
        else -> throw IllegalArgumentException("No setting with index $index")
    }
}
