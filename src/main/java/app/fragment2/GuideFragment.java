/*
 * Full-screen guide overlay that swallows every touch and shows two sample rows sliding in
 * opposite vertical directions in an endless loop. The animations start in onStart and are cleared
 * in onStop, so they run only while the fragment is started. The guide button closes it through
 * goBack.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import mp3player.theme.music.player.R;

import base.MainFragment;

public class GuideFragment extends MainFragment implements View.OnClickListener {
    private View item1;
    private View item2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consume all touches so they do not reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // These are the two sample rows that get animated. Their artist labels are filled with "0
        // " followed by the track string from the host BaseActivity.
        item1 = view.findViewById(R.id.gide_item_1);
        item2 = view.findViewById(R.id.gide_item_2);
        ((TextView) view.findViewById(R.id.music_item_artist)).setText("0 "+((BaseActivity) activity).getString(R.string.track));
        ((TextView) view.findViewById(R.id.music_item_artist2)).setText("0 "+((BaseActivity) activity).getString(R.string.track));
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Both animations move their view by its own height over 1500 ms, after a 2000 ms start
     * offset, and repeat forever. The first one moves up (toY -1.0) and the second one moves down
     * (toY 1.0).
     */
    protected void startAnimations() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        animation.setStartOffset(2000);
        Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation1.setInterpolator(new AccelerateDecelerateInterpolator());
        animation1.setDuration(1500);
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setStartOffset(2000);

        // item1 gets the downward slide and item2 the upward one.
        item1.startAnimation(animation1);
        item2.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Only the guide button has this listener, so a tap on it leaves the guide.
        goBack();
    }

    @Override
    public void onEvent(Object musicEvent) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any running animation is cleared first, so a restart after onStop begins fresh instead
        // of stacking a second animation.
        item1.clearAnimation();
        item2.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        // Animations are cleared before super.onStop so nothing keeps animating while the guide is
        // not visible.
        item1.clearAnimation();
        item2.clearAnimation();
        super.onStop();
    }
}
