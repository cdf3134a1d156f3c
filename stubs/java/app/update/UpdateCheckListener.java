// Stand-in for the app's update-check service (a server that tells the latest version): told
// the answer of a check.
package app.update;

public interface UpdateCheckListener {
    void onUpdateCheckResult(UpdateResult result);
}
