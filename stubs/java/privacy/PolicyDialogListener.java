// Stand-in for the privacy SDK's policy dialog listener (privacy.PolicyDialogListener).
package privacy;

public interface PolicyDialogListener {
    /**
     * 0: the user accepted the policy; 1: the user declined it and wants to leave.
     */
    void onResult(int which);
}
