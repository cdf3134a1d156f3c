// Stand-in for the app's update-check service: the answer of one check.
package app.update;

public class UpdateResult {
    private final boolean latest;

    public UpdateResult(boolean latest) {
        this.latest = latest;
    }

    public boolean isLatest() {
        return latest;
    }
}
