package app.core;

/**
 * Value holder for an update type and the asset-pack deletion flag; both fields are fixed at
 * construction.
 */
public final class AppUpdateOptions extends AppUpdateOptionsBase {
    public final int appUpdateType;
    public final boolean allowAssetPackDeletion;

    public AppUpdateOptions(int appUpdateType, boolean allowAssetPackDeletion) {
        this.appUpdateType = appUpdateType;
        this.allowAssetPackDeletion = allowAssetPackDeletion;
    }

    @Override
    public final boolean isAllowAssetPackDeletion() {
        return this.allowAssetPackDeletion;
    }

    @Override
    public final int getAppUpdateType() {
        return this.appUpdateType;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Equality is checked through the base-class getters, so any AppUpdateOptionsBase with the
        // same two values compares equal.
        if (object instanceof AppUpdateOptionsBase) {
            AppUpdateOptionsBase appUpdateOptionsBase = (AppUpdateOptionsBase) object;
            if (this.appUpdateType == appUpdateOptionsBase.getAppUpdateType() && this.allowAssetPackDeletion == appUpdateOptionsBase.isAllowAssetPackDeletion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The flag contributes 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses.
        return ((this.appUpdateType ^ 1000003) * 1000003) ^ (true != this.allowAssetPackDeletion ? 1237 : 1231);
    }

    @Override
    public final String toString() {
        int appUpdateType = this.appUpdateType;
        boolean allowAssetPackDeletion = this.allowAssetPackDeletion;
        StringBuilder builder = new StringBuilder(73);
        builder.append("AppUpdateOptions{appUpdateType=");
        builder.append(appUpdateType);
        builder.append(", allowAssetPackDeletion=");
        builder.append(allowAssetPackDeletion);
        builder.append("}");
        return builder.toString();
    }
}
