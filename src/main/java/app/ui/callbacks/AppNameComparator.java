/*
 * Orders PackageInfo objects by their user-visible app label, which is loaded through the package
 * manager given to the constructor.
 */
package app.ui.callbacks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public final class AppNameComparator implements Comparator {
    public final PackageManager packageManager;

    public AppNameComparator(PackageManager packageManager2) {
        this.packageManager = packageManager2;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        PackageManager packageManager2 = this.packageManager;
        PackageInfo packageInfo = (PackageInfo) obj;
        PackageInfo packageInfo2 = (PackageInfo) obj2;
        // Labels compare as case-sensitive strings, so "Zeta" sorts before "alpha"; every
        // comparison loads both labels again.
        return packageInfo.applicationInfo.loadLabel(packageManager2).toString().compareTo(packageInfo2.applicationInfo.loadLabel(packageManager2).toString());
    }
}
