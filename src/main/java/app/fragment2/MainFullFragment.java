/*
 * Full-screen player variant that pads its control area according to screen width. When a fragment
 * transition animation starts, it switches the host's theme background depending on whether float
 * mode is on.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.base.BaseActivity;

import mp3player.theme.music.player.R;

import app.util.ScreenUtil;
import app.util.SimpleAnimationListener;
import util.DensityUtil;

import app.settings2.AppUtils;
import app.settings2.MusicPreferences;

public class MainFullFragment extends PlayerFragment{


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_full;
	}

	@Override
	protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		super.initViews(view, inflater, savedInstanceState);
		View control = view.findViewById(R.id.control_content);
		// Non-tablets with a width of at most 1400 get 20 dp side padding and 10 dp top and bottom
		// padding; everything else gets 20 dp on all sides. For example, a 1080 wide phone gets
		// 20/10.
		if ((ScreenUtil.getScreenWidth(activity, true) <= 1400) && !AppUtils.isTablet(activity)) {
			int padding = DensityUtil.dp2px(activity, 20);
			int pTopDown = DensityUtil.dp2px(activity, 10);
			control.setPadding(padding, pTopDown, padding, pTopDown);
		} else {
			int padding = DensityUtil.dp2px(activity, 20);
			control.setPadding(padding, padding, padding, padding);
		}
	}

	/**
	 * initWindow runs on the host before super.onCreate, so the host must be a BaseActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((BaseActivity) activity).initWindow();
		super.onCreate(savedInstanceState);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A zero nextAnim means no custom animation resource, so the default behaviour is kept.
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		} else {
			Animation animation = AnimationUtils.loadAnimation(activity, nextAnim);
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
					// In float mode the background is applied immediately with false. Otherwise
					// the delayed variant is called with true. Either way, the host must be a
					// MainTestActivity.
					if (MusicPreferences.getInstance().isFloatMode()) {
						((MainTestActivity) activity).applyThemeBackground(false);
					} else {
						((MainTestActivity) activity).applyThemeBackgroundDelayed(true);
					}
				}

				@Override
				public void onAnimationEnd(Animation a) {
				}
			});
			return animation;
		}
	}
}
