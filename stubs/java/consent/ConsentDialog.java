// Stand-in for the ad consent SDK's form (consent.ConsentDialog, GDPR-style ad consent). No
// consent form is shown: the answer is always "consent not required", so ads may be requested.
package consent;

import android.app.Activity;

import adoptions.AdDialogStyle;

public class ConsentDialog {

    public interface ConsentListener {
        void onConsentResult(boolean required, boolean canRequestAds);
    }

    /**
     * @param force      show the form even if consent was already given
     * @param cancelable whether Back closes the form
     */
    public static void show(Activity activity, AdDialogStyle style, boolean force, boolean cancelable, ConsentListener listener) {
        if (listener != null) {
            listener.onConsentResult(false, true);
        }
    }
}
