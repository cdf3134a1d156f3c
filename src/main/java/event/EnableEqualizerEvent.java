package event;

/**
 * The user asked, from the equalizer prompt, to turn the equalizer on.
 */
public class EnableEqualizerEvent {
}
