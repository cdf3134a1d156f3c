/*
 * Base fragment that keeps the hosting BActivity, tracks orientation, resume state and whether its
 * view exists, and runs work off the UI thread. onCreateView fills in the activity, records the
 * current orientation, builds the view through createView and then hands it to initViews, so
 * subclasses only supply a layout id and their view setup. runInBackground passes data to
 * doInBackground on the shared background executor and posts the result to onPostResult on the UI
 * thread, dropping it once the view is destroyed. onConfigurationChanged calls onLandscapeChanged
 * only when the orientation actually flips.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import executor.BackgroundExecutor;

import lifecycle.LifecycleListener;

import app.util.ScreenUtil;

public abstract class BaseFragment<T extends BActivity> extends Fragment {
    protected BActivity activity;
    protected boolean landscape;
    protected boolean resumed;
    protected View rootView;
    private LifecycleListener lifecycleListener;
    /**
     * Starts true so background work submitted before the first onCreateView is dropped;
     * onCreateView clears it and onDestroyView sets it again.
     */
    private boolean viewDestroyed = true;

    protected abstract int getLayoutId();

    protected View createView(LayoutInflater inflater) {
        // Inflated with no parent, so root layout params from the XML are not applied; subclasses
        // can override to build the view in code.
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState);

    public FragmentManager getActivityFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void loadData() {
        runInBackground(null);
    }

    /**
     * The view flag is checked before and after doInBackground and again on the UI thread, so a
     * view destroyed at any point in the round trip skips onPostResult. The same data object
     * reaches both doInBackground and onPostResult, letting a subclass tell requests apart.
     */
    protected void runInBackground(Object data) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (isViewDestroyed()) {
                    return;
                }
                Object result = doInBackground(data);
                if (isViewDestroyed()) {
                    return;
                }
                // Read into a local once so the null check and the runOnUiThread call use the same
                // reference.
                Activity activity = BaseFragment.this.activity;
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewDestroyed()) {
                            onPostResult(data, result);
                        }
                    }
                });
            }
        });
    }

    protected Object doInBackground(Object data) {
        return null;
    }

    public void goBack() {
        activity.onBackPressed();
    }

    protected void onPostResult(Object data, Object result) {
    }

    protected void onLandscapeChanged(boolean landscape) {
    }

    @Override
    public Context getContext() {
        // Returns the stored activity instead of the framework host, so it stays null until
        // onAttach or onCreate assigns the field.
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super so the field is ready for any later callback; a host that is not a
        // BActivity throws ClassCastException here.
        this.activity = (BActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtil.isLandscape(newConfig);
        if (this.landscape != landscape) {
            this.landscape = landscape;
            onLandscapeChanged(landscape);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the case where onAttach did not set the field.
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
        Configuration configuration = activity.getResources().getConfiguration();
        // Seeds the orientation flag so onConfigurationChanged reports only later changes.
        landscape = ScreenUtil.isLandscape(configuration);
        rootView = createView(inflater);
        // Cleared before initViews so background work started from initViews is not dropped.
        viewDestroyed = false;
        initViews(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set first so every background task checking isViewDestroyed stops delivering results
        // from this point on.
        viewDestroyed = true;
        if (lifecycleListener != null) {
            lifecycleListener.onViewDestroyed();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (lifecycleListener != null) {
            lifecycleListener.onResumed();
        }
    }
}
