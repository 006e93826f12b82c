package com.brilevan.tlsvpn.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import callbacks.AppUpdateInfoListener
import callbacks.BannerAdListener
import app.ui.callbacks.CloseClickListener
import app.ui.callbacks.ConsentInfoCallback
import app.ui.callbacks.ConsentLoadedListener
import app.ui.callbacks.DisconnectClickListener
import callbacks.InterstitialLoadCallback
import app.ui.callbacks.MoveToBackClickListener
import callbacks.RefreshClickListener
import app.ui.callbacks.ServerListLoader
import app.ui.callbacks.InterstitialShowCallback
import callbacks.VpnStatusObserver
import app.ui.callbacks.VpnToggleListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.brilevan.tlsvpn.R
import com.brilevan.tlsvpn.service.SstpVpnService
import config.addCert
import config.password
import config.sport
import config.trustCert
import config.username
import observers.ServerListObserver
import org.json.JSONObject
import state.ServerListState
import app.ui.callbacks.VpnServiceState
import storage.SelectionStore
import java.util.ArrayList

@SuppressLint("SetTextI18n", "ObsoleteSdkInt")
class MainActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    @JvmField
    var vpnSwitch:  SwitchCompat? = null
    @JvmField
    var serverList:ListView? = null
    @JvmField
    var serverSelected = false
    lateinit var prefs:SharedPreferences
    @JvmField
    var hostname:String = ""
    @JvmField
    var countries:ArrayList<String>? = null
    @JvmField
    var progressBar:ProgressBar? = null
    @JvmField
    var refreshButton:Button? = null
    lateinit var prefsEncrypted:EncryptedSharedPreferences
    @JvmField
    var serverJson:JSONObject? = null
    lateinit var mAdView:AdView
    @JvmField
    var interstitialAd:InterstitialAd?=null
    var toast:Toast?=null
    @JvmField
    var consentInformation:ConsentInformation? = null



    // Method to fetch the servers
    fun fetchServers() {
        progressBar?.visibility = View.VISIBLE
        val serverInitializer = Thread(ServerListLoader(this))
        serverInitializer.start()
    }

    fun showToast(message: String) {
        // Cancels the previous toast so a new message replaces it instead of queuing behind it.
        if (toast != null) toast!!.cancel()
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast?.show()
    }

    // Activity to be called after an activity returns with an exit code
    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode,resultCode,data)

        // Service of type VPN was started
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if(interstitialAd!=null)
                    startActivityForResult(Intent(this,InterstitialActivity::class.java),999)
                else
                    startService(Intent(this, SstpVpnService::class.java).setAction("com.brilevan.tlsvpn.connect"))
            } else {
                updateSwitchState()
            }
        }
        // After we receive an update flow result, we check if it was not successful then we store an error log.
        if (requestCode == 100){
            if (resultCode != RESULT_OK) {
                Log.e("MY_APP", "Update flow failed! Result code: $resultCode")
            }
        }
        // Request 999 returns from InterstitialActivity. The full-screen callback is set before
        // show() so it receives the ad's events.
        if(requestCode == 999 && resultCode == RESULT_OK){
            interstitialAd?.setFullScreenContentCallback(InterstitialShowCallback(this))
            interstitialAd?.show(this)
        }
    }

    override fun onBackPressed() {
        // Generate a dialog box to exit
        val adb = AlertDialog.Builder(this)
        adb.setPositiveButton("EXIT", DisconnectClickListener(this))
        adb.setNegativeButton("MINIMIZE", MoveToBackClickListener(this))
        adb.setNeutralButton("CANCEL", CloseClickListener.INSTANCE)
        // The dialog cannot be cancelled, so the user has to pick EXIT, MINIMIZE or CANCEL.
        val alert = adb.setTitle("Exit").setMessage("Do you want to minimize or exit?").setCancelable(false).create()
        alert?.show()
    }

    // Method which gets invoked when the MainActivity starts up
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Get a handle to the shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Create the encrypted preferences
        val masterKey = MasterKey.Builder(this)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Key names use AES256-SIV, which is deterministic, so the same key always encrypts the
        // same way and can be looked up. Values use AES256-GCM. Both are protected by the
        // AES256-GCM master key. They have a file of their own, apart from the plain preferences.
        prefsEncrypted = EncryptedSharedPreferences.create(
            this,
            packageName + "_encrypted_preferences",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ) as EncryptedSharedPreferences

        mAdView = findViewById(R.id.adView)
        serverList = findViewById(R.id.listView)
        progressBar = findViewById(R.id.progressBar)
        refreshButton = findViewById(R.id.refreshServerList)
        refreshButton?.setOnClickListener(RefreshClickListener(this))

        // Both observers are tied to this activity's lifecycle, so they only deliver while it is
        // started.
        VpnServiceState.running.observe(this, VpnStatusObserver(this))
        ServerListState.updated.observe(this, ServerListObserver(this))

        // Fetch the servers
        fetchServers()

        // Check for an app update
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(AppUpdateInfoListener(this, appUpdateManager))

        // Load the banner
        val request = AdRequest.Builder().build()
        mAdView.loadAd(request)
        mAdView.adListener = BannerAdListener()

        // Load the interstitial ad
        val interstitialRequest = AdRequest.Builder().build()
        val adUnitId = getString(R.string.interstitial_adUnitId)
        InterstitialAd.load(this, adUnitId, interstitialRequest, InterstitialLoadCallback(this))

        // Request the consent information for MobileAds
        val consentRequestParameters = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The empty lambda is the failure callback, so errors from the consent update are ignored.
        consentInformation!!.requestConsentInfoUpdate(this, consentRequestParameters, ConsentInfoCallback(this)) { }
    }

    // Adds items to the action bar
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu,menu)

        // Set the listener on the menu switch that manages connect and disconnect
        vpnSwitch = menu!!.findItem(R.id.switch_menu).actionView!!.findViewById(R.id.switch_action_button)
        vpnSwitch?.setOnCheckedChangeListener(VpnToggleListener(this))

        // Update the state of the VPN switch
        updateSwitchState()

        return true
    }

    override fun onDestroy() {
        // The ad view is destroyed before super.onDestroy, matching the pause and resume calls in
        // onPause and onResume.
        mAdView.destroy()
        super.onDestroy()
    }

    // Callback on a server being clicked from the list of listed servers
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Trigger only if the VPN is not currently active
        val currentState = VpnServiceState.running.value!!
        if (!currentState) {
            // Get the position of the server from which it can be uniquely identified
            if (SelectionStore.load(26, prefs) != position) {
                SelectionStore.save(position, prefs)
                selectServer(position+1)
            }
            return
        }
        // While the VPN is on, the stored selection is checked again so the highlight does not
        // move to the clicked row.
        serverList?.setItemChecked(SelectionStore.load(26, prefs),true)
        showToast("Please turn off the VPN first !!")
    }

    // Attaches actions to various menu buttons
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
                startActivity(Intent(this,SettingsActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        mAdView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (toast != null) toast!!.cancel()
        mAdView.resume()
    }

    fun parseServerCountries() {
        // The expected JSON has "total_server" and a "server" object keyed "1" to "n". For
        // example, total_server 3 reads keys "1", "2" and "3". A missing key or field throws a
        // JSONException. Countries are added only when the list is non-null.
        val parser = JSONObject(ServerListState.read(28, prefsEncrypted))
        serverJson = parser
        val serverCount = parser.getInt("total_server")
        val servers = serverJson!!.getJSONObject("server")
        for (key in 1..serverCount) {
            val server = servers.getJSONObject(key.toString())
            val country = server.getString("country")
            countries?.add(country)
        }
    }

    // Method to get the network status (wether available or not)
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Getting the network capabilities
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        // Returning true or false depending upon whether wifi or cellular transports are available
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||  networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    // Method to load up the consent form
    fun loadConsentForm() {
        // The empty lambda is the failure callback, so a form that fails to load is ignored.
        UserMessagingPlatform.loadConsentForm(this, ConsentLoadedListener(this)) { }
    }

    // Get the server connection parameters from JSON
    fun selectServer(count:Int) {
        // count is the 1-based server key, and serverJson must already have been parsed. The
        // connection fields are written to the shared config values.
        var parsedJson = serverJson!!.getJSONObject("server")

        parsedJson = parsedJson.getJSONObject(count.toString())
        hostname = parsedJson.getString("hostname")
        sport = parsedJson.getInt("port")
        username = parsedJson.getString("username")
        password = parsedJson.getString("password")
        addCert = parsedJson.getBoolean("add_trust_cert")
        // When no trust certificate is needed, trustCert is cleared so a certificate from a
        // previously selected server is not reused.
        if (addCert) {
            trustCert = parsedJson.getString("cert")
        } else {
            trustCert = ""
        }
        serverSelected = true
    }

    // Method to toggle the VPN switch
    fun updateSwitchState() {
        // The status must already hold a value, or the !! throws.
        vpnSwitch?.isChecked = VpnServiceState.running.value!!
    }
}
