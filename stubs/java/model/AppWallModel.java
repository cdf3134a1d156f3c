// Stand-in for the app-wall SDK's data model (model.AppWallModel): the list of promoted apps and
// the listener told when it changes.
package model;

public class AppWallModel {

    public interface AppWallListener {
        /**
         * The list of promoted apps changed; read the new count from the manager.
         */
        void onDataChanged();
    }
}
