package app.settings2;

import util.FeatureCheck;

/**
 * Guards a button that opens a screen or a dialog against a second tap in quick succession; it is
 * no licence check.
 */
public abstract class AccessChecker {

    public static boolean isAllowed() {
        return FeatureCheck.isAvailable();
    }
}
