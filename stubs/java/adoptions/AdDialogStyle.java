// Stand-in for the ad SDK's dialog style option (adoptions.AdDialogStyle): the app's theme style
// for the SDK's own dialogs (exit interstitial, pro dialog, consent form).
package adoptions;

public class AdDialogStyle {
    private int style;

    public AdDialogStyle setStyle(int style) {
        this.style = style;
        return this;
    }
}
