/*
 * Backs a ListView of installed apps from three parallel lists, where index i of packageNames,
 * appNames and appIcons describes one app. Construction loads the saved set into
 * DisallowedApps.packages. Each check-box change then edits that shared list and writes it
 * straight back to pref 35, so the shown boxes and the stored value stay in step.
 */
package adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.brilevan.tlsvpn.R
import com.brilevan.tlsvpn.activity.DisallowedAppsActivity
import com.google.gson.Gson
import prefs.StringPrefs

/**
 * One row per installed app: its icon, label and a check box that is checked while the package is
 * in DISALLOWED_LIST (pref 35). Checking adds the package, unchecking removes it; the list is
 * stored as JSON, or "" once it is empty.
 */
class AppListAdapter(
    private val activity: DisallowedAppsActivity,
    private val packageNames: List<String>,
    private val appNames: List<String>,
    private val appIcons: List<Drawable>
) : BaseAdapter() {

    init {
        // loadDisallowedList() throws on an unset list, so it is read only when pref 35 holds one.
        DisallowedApps.packages =
            if (StringPrefs.get(35, activity.prefs) == "") ArrayList() else activity.loadDisallowedList()
    }

    override fun getCount(): Int = packageNames.size

    override fun getItem(position: Int): Any = packageNames[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when the list passes one, so rows are inflated only for the first
        // visible views.
        val row = convertView ?: LayoutInflater.from(activity).inflate(R.layout.app_list_item, parent, false)
        val packageName = packageNames[position]
        row.findViewById<ImageView>(R.id.appIcon)!!.setImageDrawable(appIcons[position])
        row.findViewById<TextView>(R.id.appName)!!.text = appNames[position]
        val checkBox = row.findViewById<CheckBox>(R.id.appCheckBox)!!
        // A recycled row keeps its old listener: drop it before showing this package's state.
        checkBox.setOnCheckedChangeListener(null)
        // A null shared list shows every box unchecked, because == true turns a null contains
        // result into false.
        checkBox.isChecked = DisallowedApps.packages?.contains(packageName) == true
        checkBox.setOnCheckedChangeListener { _, checked -> setDisallowed(packageName, checked) }
        return row
    }

    private fun setDisallowed(packageName: String, disallowed: Boolean) {
        // Creates and publishes an empty list when none is set, so the first check works even if
        // init never assigned one.
        val list = DisallowedApps.packages ?: ArrayList<String>().also { DisallowedApps.packages = it }
        if (disallowed) {
            // The contains check keeps duplicates out: checking the same package twice stores it
            // once.
            if (!list.contains(packageName)) list.add(packageName)
        } else {
            list.remove(packageName)
        }
        // Every change rewrites the whole list. Removing the last package stores "" rather than
        // "[]", which init then reads as unset.
        StringPrefs.set(if (list.isEmpty()) "" else Gson().toJson(list), 35, activity.prefs)
    }
}
