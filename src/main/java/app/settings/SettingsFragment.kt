package app.settings

import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import util.PreferenceInflater

import com.brilevan.tlsvpn.R

class SettingsFragment : PreferenceFragmentCompat() {
    @Suppress("DEPRECATION")
    override fun i0(rootKey: String?) {
        preferenceManager ?: throw RuntimeException("This should be called after super.onCreate.")

        val context = requireContext()
        preferenceManager.e = true
        val inflater = PreferenceInflater(context, preferenceManager)
        val parser = context.resources.getXml(R.xml.settings)
        val prefScreen: PreferenceScreen
        try {
            prefScreen = inflater.inflate(parser) as PreferenceScreen
            prefScreen.x(preferenceManager)
            preferenceManager.d?.apply()
        } finally {
            // Closed even if inflating or attaching throws.
            parser.close()
        }

        preferenceManager.e = false

        // Replace the existing Preference hierarchy (if any) with the newly inflated hierarchy.
        val screen: PreferenceScreen = if (rootKey == null) prefScreen else {
            val xPref = prefScreen.Q(rootKey)
            if (xPref is PreferenceScreen) xPref else {
                throw IllegalArgumentException(
                    "Preference object with key " + rootKey + " is not a PreferenceScreen"
                )
            }
        }
        val oldScreen = preferenceManager.g
        // Setting the same screen again does nothing, so nothing is rebound.
        if (screen !== oldScreen) {
            if (oldScreen != null) {
                oldScreen.A()
            }
            preferenceManager.g = screen

            // Mark the hierarchy for binding; bind right away if the fragment is already set up
            m0 = true
            // The hasMessages check keeps repeated calls from queuing more than one bind message.
            if (n0 && !p0.hasMessages(1)) {
                p0.obtainMessage(1).sendToTarget()
            }
        }
    }
}
