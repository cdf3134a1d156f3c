/*
 * Shows a player over the lock screen in a transparent window. The window holds a full or partial
 * fragment chosen by the lock style preference. The user leaves by dragging the pull layout to
 * completion, and back presses are ignored.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lock.DragDismissLayout;
import com.lb.library.AndroidUtil;

import app.fragment2.LockFullFragment;
import app.fragment2.LockPartialFragment;

import lockscreen.LockScreenClock;

import dialog.AppDialog;

import theme.ThemeColors;

import util.ActivityThemeHelper;
import util.StatusBarUtil;

import app.settings2.MusicPreferences;

public class LockActivity extends BaseActivity {

	private DragDismissLayout dragDismissLayout;

    @Override
    protected int getLayoutId() {
		return mp3player.theme.music.player.R.layout.activity_lock;
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, LockActivity.class);
		// A new task is required when starting from a non-activity context. The screen is also
		// kept out of recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	@Override
	public boolean isSwipeEnabled() {
		return true;
	}

	@Override
	protected boolean isTitleBarEnabled() {
		return false;
	}

	@Override
	protected boolean onPreCreate(Bundle savedInstanceState) {
		// Theme, transparent background and lock-screen display are applied before the base class
		// finishes creation.
		ActivityThemeHelper.apply(this);
		getWindow().setBackgroundDrawableResource(mp3player.theme.music.player.R.color.transparent);
		LockScreenClock.showOnLockScreen(this);
		return super.onPreCreate(savedInstanceState);
	}

	/**
	 * Lets fragments stop the drag layout from intercepting touches. The null check covers calls
	 * made before initView.
	 */
	public void setDragDisabled(boolean disabled) {
		if (dragDismissLayout != null) dragDismissLayout.setDisallowInterceptTouchEvent(disabled);
	}

	@Override
	public void onThemeChanged(ThemeColors lockTheme) {
		super.onThemeChanged(lockTheme);
		// The bar style is applied only when lock_background is 1, which is also the default.
		if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
			StatusBarUtil.setBarStyle(this, isLightStatusBar(lockTheme), 0, isLightNavigationBar(lockTheme), 0);
		}
	}

	@Override
	protected void onDestroy() {
		AppDialog.dismissAll();
		super.onDestroy();
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		// Runs only on a fresh start. After recreation, the fragment manager restores
		// "fragmentLock" itself.
		if (savedInstanceState == null) {
			int lockStyle = MusicPreferences.getInstance().getLockStyle();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container,
							lockStyle == 0 ? LockFullFragment.newInstance() : LockPartialFragment.newInstance(),
							"fragmentLock")
					.commitAllowingStateLoss();
		}

		dragDismissLayout = findViewById(mp3player.theme.music.player.R.id.pull);
		dragDismissLayout.setOnSlideCompleteListener(new DragDismissLayout.OnSlideCompleteListener() {
			@Override
			public void onSlideComplete(View view) {
				// The view is hidden before finishing the activity.
				view.setVisibility(View.GONE);
				AndroidUtil.end(LockActivity.this);
			}
		});
	}

	/**
	 * Left empty, so back never closes the lock screen and only a completed slide does.
	 */
	@Override
	public void onBackPressed() {
	}
}
