package data;

/**
 * Data that loads in the background and tells its listeners when it has changed.
 */
public final class DataLoader {

    private DataLoader() {
    }

    public interface ResultListener {
        /**
         * The data was (re)loaded; read it again.
         */
        void onDataChanged();
    }
}
