/*
 * Listens to BooleanSettings.changes and copies the stored value into one switch preference.
 */
package observers

import androidx.lifecycle.Observer
import com.brilevan.tlsvpn.preference.custom.SwitchPreference
import keys.SettingKeys
import settings.BooleanSettings

/**
 * Keeps a shown switch in step with its stored value: [BooleanSettings.changes] delivers the key of
 * a boolean setting that was written, and the switch with that key reads it back.
 */
class SwitchPreferenceObserver(private val preference: SwitchPreference) : Observer<String> {
    override fun onChanged(key: String?) {
        // Keys of other settings are ignored, so each switch reacts only to its own.
        if (key != SettingKeys.nameOf(preference.getSettingKey())) return
        // A preference with no SharedPreferences has nothing to read from.
        val prefs = preference.sharedPreferences ?: return
        val stored = BooleanSettings.read(preference.getSettingKey(), prefs)
        // The value is set only when it differs from what the switch already shows.
        if (preference.isChecked != stored) preference.isChecked = stored
    }
}
