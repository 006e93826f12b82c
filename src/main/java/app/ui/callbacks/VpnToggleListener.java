/*
 * Handles the main screen's VPN switch. Turning it on runs a chain of checks while the service is
 * not running: a server must be chosen, the network must be up, and apps must be selected when
 * disallowed mode is on. If all checks pass, it sets the target host and asks the system for VPN
 * permission, continuing in onActivityResult with request code 0. Turning the switch off sends the
 * disconnect action to the VPN service. Each failed check shows a toast and flips the switch back
 * off.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LiveData;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.brilevan.tlsvpn.service.SstpVpnService;

import prefs.BooleanPrefs;
import prefs.StringPrefs;
import store.IntPrefs;
import vpn.control.VpnSettings;

import kotlin.jvm.internal.Intrinsics;

public final class VpnToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public VpnToggleListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Intent prepare;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String action = "com.brilevan.tlsvpn.disconnect";
        if (isChecked) {
            // serviceRunning must already hold a value, because a null from getValue throws at
            // checkNotNull; it is read again before each check.
            LiveData<Boolean> liveData = BooleanPrefs.serviceRunning;
            Boolean running = liveData.getValue();
            Intrinsics.checkNotNull(running);
            // The value 999 under key 26 means no server has been chosen.
            if (!running.booleanValue() && IntPrefs.get(26, mainActivity.getPrefs()) == 999) {
                mainActivity.showToast("Choose a server first !!");
                SwitchCompat switchCompat = mainActivity.vpnSwitch;
                if (switchCompat != null) {
                    // Setting the switch back to false calls this listener again with isChecked
                    // false, which sends the disconnect action to the service.
                    switchCompat.setChecked(false);
                }
            } else {
                Boolean running2 = liveData.getValue();
                Intrinsics.checkNotNull(running2);
                if (!running2.booleanValue() && !mainActivity.isNetworkAvailable(mainActivity)) {
                    mainActivity.showToast("Please check your connection !!");
                    SwitchCompat switchCompat2 = mainActivity.vpnSwitch;
                    if (switchCompat2 != null) {
                        switchCompat2.setChecked(false);
                    }
                } else {
                    Boolean running3 = liveData.getValue();
                    Intrinsics.checkNotNull(running3);
                    // This blocks only when the boolean at key 33 is on and key 35 holds the empty
                    // string, the same empty value AppListLoader writes when the last app is
                    // removed.
                    if (!running3.booleanValue() && BooleanPrefs.get(33, mainActivity.getPrefs()) && Intrinsics.areEqual(StringPrefs.get(35, mainActivity.getPrefs()), "")) {
                        mainActivity.showToast("Disallowed Mode is On but no apps are selected.");
                        SwitchCompat switchCompat3 = mainActivity.vpnSwitch;
                        if (switchCompat3 != null) {
                            switchCompat3.setChecked(false);
                        }
                    } else {
                        Boolean running4 = liveData.getValue();
                        Intrinsics.checkNotNull(running4);
                        // If the service is already running, or serverSelected is false, no branch
                        // acts and the switch stays on with nothing started.
                        if (!running4.booleanValue() && mainActivity.serverSelected && mainActivity.isNetworkAvailable(mainActivity)) {
                            // The boolean at key 29 chooses between prefixing the host with the
                            // string at key 27 and using the hostname as it is.
                            if (BooleanPrefs.get(29, mainActivity.getPrefs())) {
                                // An empty string at key 27 stops the connect with "SNI is
                                // missing"; otherwise "abc" and hostname "host.example" give
                                // serverHost "abc.host.example".
                                if (!Intrinsics.areEqual(StringPrefs.get(27, mainActivity.getPrefs()), "")) {
                                    // Prefix the server host with the configured SNI
                                    VpnSettings.serverHost = StringPrefs.get(27, mainActivity.getPrefs()) + "." + mainActivity.hostname;
                                    // VpnService.prepare returns an intent only when the user has
                                    // not yet granted VPN permission; a null result calls the
                                    // handler directly with RESULT_OK, as if the permission dialog
                                    // had been accepted.
                                    prepare = VpnService.prepare(mainActivity);
                                    if (prepare != null) {
                                        mainActivity.startActivityForResult(prepare, 0);
                                    } else {
                                        mainActivity.onActivityResult(0, Activity.RESULT_OK, null);
                                    }
                                } else {
                                    mainActivity.showToast("SNI is missing");
                                    SwitchCompat switchCompat4 = mainActivity.vpnSwitch;
                                    if (switchCompat4 != null) {
                                        switchCompat4.setChecked(false);
                                    }
                                }
                            } else {
                                // Without the key 29 option, serverHost is the bare hostname, and
                                // the same permission step follows.
                                VpnSettings.serverHost = mainActivity.hostname;
                                prepare = VpnService.prepare(mainActivity);
                                if (prepare != null) {
                                    mainActivity.startActivityForResult(prepare, 0);
                                } else {
                                    mainActivity.onActivityResult(0, Activity.RESULT_OK, null);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Switching off always sends the disconnect action, whether or not the service is
            // running.
            mainActivity.startService(new Intent(mainActivity, SstpVpnService.class).setAction(action));
        }
    }
}
