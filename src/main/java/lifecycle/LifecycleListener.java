package lifecycle;

/**
 * Told by app.fragment.BaseFragment when its view is destroyed and when it resumes.
 */
public interface LifecycleListener {

    void onViewDestroyed();

    void onResumed();
}
