/*
 * Draws the desktop lyric as a single-line rounded TextView placed in a system overlay window.
 * addView creates the text view and, on first use, the WindowManager and its layout parameters;
 * removeView detaches the view again. Colour, size, gravity, alpha and position all come from the
 * shared DeskLyricSettings. Each update method reapplies one of them to the existing view, and
 * updateLayout recomputes the window size and position from the screen size. Tapping the text
 * toggles play and pause through AudioController.
 */
package app.stats;

import app.core.AudioController;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.math.EqualizerMath;
import util.AppContext;
import util.DensityUtil;
import app.util.FloatCompare;
import util.Logger;
import app.util.ScreenUtil;
import util.ViewUtil;

public class DeskLyricView {
    private final DeskLyricSettings settings;

    private WindowManager             windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView                  textView;

    public DeskLyricView(DeskLyricSettings settings) {
        this.settings = settings;
    }

    /**
     * The text size setting is mapped into the range 10 to 16 through EqualizerMath.lerp. The
     * background is a pill shape filled with the text colour itself, with its opacity scaled from
     * backgroundAlpha.
     */
    private TextView createTextView(Context context) {
        int paddingH = DensityUtil.dp2px(context, 6);
        int paddingV = DensityUtil.dp2px(context, 1);

        TextView tv = new TextView(context);
        tv.setMaxLines(1);
        tv.setPadding(paddingH, paddingV, paddingH, paddingV);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        tv.setTextSize(EqualizerMath.lerp(10.0F, 16.0F, settings.getTextSize()));
        tv.setTextColor(settings.getTextColor());
        tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(context, 100));
        drawable.setColor(settings.getTextColor());
        drawable.setAlpha((int) (settings.getBackgroundAlpha() * 51.0F));
        tv.setBackground(drawable);

        tv.setGravity(settings.getTextGravity());
        tv.setOnClickListener(v -> AudioController.getInstance().playOrPause());
        return tv;
    }

    /**
     * Returns the height of one line plus the vertical padding. Adding 0.5 makes the later int
     * cast round to nearest. Example: a 40px text size, multiplier 1, extra 0 and 3px padding on
     * each side give 40 + 6 + 0.5 = 46.5, so the window is 46px tall. Returns 0 before the view
     * exists.
     */
    private float getTextHeight() {
        if (textView != null) {
            float lineSpacing = textView.getLineSpacingMultiplier() * textView.getTextSize() + textView.getLineSpacingExtra();
            return lineSpacing + textView.getPaddingTop() + textView.getPaddingBottom() + 0.5F;
        }
        return 0.0F;
    }

    private void updateLayoutParams() {
        Application context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }

        // When clickable, both touch-blocking flags are cleared so taps reach the text view's
        // play/pause listener. Otherwise both flags are set so touches pass through to whatever
        // lies beneath.
        if (settings.isClickable()) {
            layoutParams.flags = layoutParams.flags & ~(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);

        float widthRatio = EqualizerMath.lerp(0.2F, 1.0F, settings.getWidthRatio());
        // Below full width, positionX splits the free space. For example, a 1080px screen and a
        // 540px window leave 540px free, and positionX 0.5 puts x at 270. At full width the window
        // spans the screen and x is fixed at 0.
        if (!FloatCompare.isEqual(widthRatio, 1.0F)) {
            layoutParams.width = (int) ((float) screenWidth * widthRatio);
            layoutParams.x = (int) ((float) (screenWidth - layoutParams.width) * settings.getPositionX());
        } else {
            layoutParams.width = -1;
            layoutParams.x = 0;
        }

        float textHeight = getTextHeight();
        int dp2 = DensityUtil.dp2px(context, 2);
        // positionY moves the top edge between 2dp from the top of the screen and the point where
        // the text height plus 2dp reaches the bottom, so the overlay stays on screen at both
        // extremes.
        layoutParams.y = EqualizerMath.lerp(dp2, (int) ((float) screenHeight - textHeight - (float) dp2), settings.getPositionY());
        layoutParams.height = (int) textHeight;

        if (Logger.enabled) {
            Log.e("StatusBarOverlayView",
                    ("updateLayoutParams width:" + layoutParams.width + " height:"
                            + layoutParams.height) + " x:" + layoutParams.x + " y:"
                            + layoutParams.y);
        }
    }

    /**
     * Removal errors are logged, not thrown, and the text view is passed to ViewUtil.release
     * whether or not removal succeeded.
     */
    public void removeView() {
        if (textView != null) {
            try {
                windowManager.removeView(textView);
            } catch (Exception e) {
                Logger.error("DeskLurUiController", e);
            } finally {
                ViewUtil.release(textView);
            }
        }
    }

    /**
     * Attachment is judged by the text view's parent, so the result stays correct after removeView
     * even though the textView field is not cleared.
     */
    public boolean isAttached() {
        return (textView != null && textView.getParent() != null);
    }

    public void updateBackgroundAlpha() {
        if (textView != null) {
            Drawable drawable = textView.getBackground();
            if (drawable != null) {
                drawable.setAlpha((int) (settings.getBackgroundAlpha() * 51.0F));
            }
        }
    }

    public void updateGravity() {
        if (textView != null) {
            textView.setGravity(settings.getTextGravity());
        }
    }

    /**
     * Before the first addView there are no layout params, so setting changes are only stored;
     * addView applies them when it builds the params. While the view is detached, the params are
     * still recomputed for the next add.
     */
    public void updateLayout() {
        if (layoutParams == null) {
            return;
        }

        updateLayoutParams();
        if (isAttached()) {
            try {
                windowManager.updateViewLayout(textView, layoutParams);
            } catch (Exception e) {
                Logger.error("StatusBarOverlayView", e);
            }
        }
    }

    public void updateColors() {
        if (textView != null) {
            textView.setTextColor(settings.getTextColor());

            // A new drawable is built rather than recolouring the old one, and its alpha is
            // reapplied so the current backgroundAlpha setting is kept.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(textView.getContext(), 100));
            gradientDrawable.setColor(settings.getTextColor());
            gradientDrawable.setAlpha((int) (settings.getBackgroundAlpha() * 51.0F));
            textView.setBackground(gradientDrawable);
        }
    }

    public void updateTextSize() {
        if (textView != null) {
            textView.setTextSize(EqualizerMath.lerp(10.0F, 16.0F, settings.getTextSize()));
            // A new text size changes the line height, and with it the window height and its
            // vertical range.
            updateLayout();
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Returns quietly when there is no application context. The window manager and params are set
     * up only once; later adds reuse the params as last updated by updateLayout.
     */
    public void addView() {
        Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        if (textView == null) {
            textView = createTextView(context);
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();

            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.screenOrientation = 3;
            layoutParams.format = -3;
            layoutParams.flags = 67109640;
            layoutParams.alpha = 0.7F;
            updateLayoutParams();
        }

        try {
            // Adding can fail, for example without the overlay permission. The error is only
            // logged, leaving the view without a parent, so isAttached stays false.
            windowManager.addView(textView, layoutParams);
        } catch (Exception e) {
            Logger.error("StatusBarOverlayView", e);
        }
    }
}
