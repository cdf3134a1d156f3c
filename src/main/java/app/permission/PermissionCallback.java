package app.permission;

/**
 * Told, when the user is back from the system permission screen, whether it was granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
