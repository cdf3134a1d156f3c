// Stand-in for the privacy SDK's first-run policy dialog (privacy.PolicyDialog). Like the consent
// stand-in it shows no form: there is nothing for the user to agree to, so it answers 0 (go on).
package privacy;

import android.app.Activity;

public class PolicyDialog {

    public static void show(Activity activity, PolicyDialogConfig config) {
        if (config.getListener() != null) {
            config.getListener().onResult(0);
        }
    }
}
