package ac.themusicplayer.pro.permissions;

/**
 * Told the outcome of a request made through {@link Ankit}.
 */
public interface PermissionCallback {

    /**
     * Every permission asked for is held.
     */
    void permissionGranted();

    /**
     * At least one was denied, or none was answered.
     */
    void permissionRefused();
}
