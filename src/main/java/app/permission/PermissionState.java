package app.permission;

/**
 * What is known of one special permission: status 0 granted, 1 refused, 2 unknown (the system
 * does not tell); flags say how it is granted; label is its name for the user.
 */
public class PermissionState {
    /** Granted on the system's "display over other apps" screen (PermissionHelper). */
    public static final int FLAG_OVERLAY = 2;

    private final int status;
    private final int flags;
    private final String label;
    final int kind;

    PermissionState(int kind, int status, int flags, String label) {
        this.kind = kind;
        this.status = status;
        this.flags = flags;
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public int getFlags() {
        return flags;
    }

    public String getLabel() {
        return label;
    }
}
