package app.core;

/**
 * Base of the update options value: the update type and whether asset packs may be deleted.
 */
public abstract class AppUpdateOptionsBase {
    public abstract int getAppUpdateType();

    public abstract boolean isAllowAssetPackDeletion();
}
