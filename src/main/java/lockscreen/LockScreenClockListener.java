package lockscreen;

/**
 * Told by LockScreenClock, on start and at each minute, the date and time text to show.
 */
public interface LockScreenClockListener {
    void setDateTime(String date, String time);
}
