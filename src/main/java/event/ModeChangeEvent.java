package event;

/**
 * The app's mode changed: a purchase turned ads off (BillingManager). Screens re-read
 * AppFlags.adEnabled and show or hide the ad and app-wall items.
 */
public class ModeChangeEvent {
}
