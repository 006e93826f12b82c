package services;

import overlay.OverlayLauncher;

import util.ActivityStarter;

/** The services the ads code shares. */
public final class ServiceRegistry {
    public static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public final ActivityStarter activityStarter = new ActivityStarter();
    public final OverlayLauncher overlayLauncher = new OverlayLauncher();
}
