/*
 * Holds a fixed pair of update settings, an update type and whether asset packs may be deleted, as
 * an immutable subclass of Play's app-update options. The two public final fields are the only
 * state. The overridden getters, equality, hash and text form all read those same two values.
 */
package app.core;

public final class AppUpdateOptions extends com.google.android.play.core.appupdate.AppUpdateOptions {
    public final int appUpdateType;
    public final boolean allowAssetPackDeletion;

    public AppUpdateOptions(int appUpdateType, boolean allowAssetPackDeletion) {
        this.appUpdateType = appUpdateType;
        this.allowAssetPackDeletion = allowAssetPackDeletion;
    }

    @Override
    public final boolean allowAssetPackDeletion() {
        return this.allowAssetPackDeletion;
    }

    @Override
    public final int appUpdateType() {
        return this.appUpdateType;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Equality is checked through the base-class getters, so any update options of Play's
        // app-update library with the same two values compare equal.
        if (object instanceof com.google.android.play.core.appupdate.AppUpdateOptions) {
            com.google.android.play.core.appupdate.AppUpdateOptions other = (com.google.android.play.core.appupdate.AppUpdateOptions) object;
            if (this.appUpdateType == other.appUpdateType() && this.allowAssetPackDeletion == other.allowAssetPackDeletion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The type is mixed with a large odd multiplier, and int overflow simply wraps. The flag
        // adds 1231 for true or 1237 for false, the values Boolean.hashCode gives. Equal options
        // therefore always hash the same.
        return ((this.appUpdateType ^ 1000003) * 1000003) ^ (this.allowAssetPackDeletion ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // 73 is only the builder's starting capacity and has no effect on the text produced.
        StringBuilder builder = new StringBuilder(73);
        builder.append("AppUpdateOptions{appUpdateType=");
        builder.append(appUpdateType);
        builder.append(", allowAssetPackDeletion=");
        builder.append(allowAssetPackDeletion);
        builder.append("}");
        return builder.toString();
    }
}
