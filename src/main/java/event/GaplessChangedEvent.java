package event;

/**
 * The gapless-playback setting changed.
 */
public class GaplessChangedEvent {
}
