package app.ads;

/**
 * Called by FlagWallpaper once its scene is set up, so the host screen can show its menu.
 */
public interface MenuCallback {
    void requestMenu();
}
