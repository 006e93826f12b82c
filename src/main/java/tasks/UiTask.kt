/*
 * Finishes loading the server list on the UI thread, then raises ServerListState.updated so the
 * saved row is checked.
 */
package tasks

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.brilevan.tlsvpn.activity.MainActivity
import state.ServerListState

/**
 * Runs on the UI thread once the server list is loaded: puts the adapter on the list with the
 * given choice mode, hides the progress bar, re-enables refresh and makes the rows clickable.
 */
class UiTask(private val activity: MainActivity, private val adapter: ArrayAdapter<*>, private val choiceMode: Int) : Runnable {
    override fun run() {
        // Without a list view no adapter is set, but the progress bar, refresh button and update
        // signal are still handled.
        activity.serverList?.let { list: ListView ->
            list.choiceMode = choiceMode
            list.adapter = adapter
            list.onItemClickListener = activity
        }
        activity.progressBar?.visibility = View.INVISIBLE
        activity.refreshButton?.isEnabled = true
        // Set after the adapter, so ServerListObserver checks a row of the new list; setValue must
        // run on the main thread.
        ServerListState.updated.value = true
    }
}
