// Stand-in for the ad SDK's "go pro" dialog request (adrequest.ProDialogRequest); its callback is
// what the app goes on with once the dialog is done (quitting, for the Quit entries).
package adrequest;

import adoptions.AdDialogStyle;

public class ProDialogRequest extends AdRequest {
    private AdDialogStyle style;

    public ProDialogRequest setStyle(AdDialogStyle style) {
        this.style = style;
        return this;
    }
}
