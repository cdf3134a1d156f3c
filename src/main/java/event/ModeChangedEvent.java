package event;

/**
 * The sort mode of one music set changed (CustomModeSwitcher switched it to "custom"). The list
 * showing that set re-reads its sort style.
 */
public class ModeChangedEvent {
    private final int setId;

    public ModeChangedEvent(int setId) {
        this.setId = setId;
    }

    public int getSetId() {
        return setId;
    }
}
