// Stand-in for the privacy SDK's policy dialog options (privacy.PolicyDialogConfig).
package privacy;

public class PolicyDialogConfig {
    private boolean cancelable;
    private PolicyDialogListener listener;

    public PolicyDialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PolicyDialogConfig setListener(PolicyDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public PolicyDialogListener getListener() {
        return listener;
    }
}
