package app.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

import com.brilevan.tlsvpn.R

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflates R.xml.settings, picks the rootKey screen (if any) and sets it as the shown screen.
        setPreferencesFromResource(R.xml.settings, rootKey)
    }
}
