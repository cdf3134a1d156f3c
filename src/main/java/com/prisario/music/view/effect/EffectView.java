/*
 * A picture from DRAWABLES, tinted with a colour filter and scaled by loudness. setEffectDrawable
 * and the colour setters go through applyColor to re-tint and redraw. pushFrame turns each audio
 * frame into a level while playing, and onDraw sizes the picture from that level.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import mp3player.theme.music.player.R;
import res.DrawableLoader;

/**
 * The visual effect behind the player's cover: the chosen effect's picture, tinted, which swells
 * with the loudness of each audio frame pushed in. Effect -1 shows nothing.
 */
public class EffectView extends View {
    /**
     * The effect index picks from these 7 pictures, 0 to 6.
     */
    private static final int[] DRAWABLES = {R.drawable.effect_icon_1, R.drawable.effect_icon_2, R.drawable.effect_icon_3,
            R.drawable.effect_icon_4, R.drawable.effect_icon_5, R.drawable.effect_icon_6, R.drawable.effect_icon_7};
    private static final int DEFAULT_COLOR = 0x80FFFFFF;

    private Drawable drawable;
    private int color = DEFAULT_COLOR;
    private boolean defaultColor = true;
    private boolean playing = true;
    private float level;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectDrawable(int effect) {
        // Any index outside 0 to 6 leaves no drawable, and onDraw then draws nothing.
        drawable = effect >= 0 && effect < DRAWABLES.length ? DrawableLoader.load(getContext(), DRAWABLES[effect]) : null;
        if (drawable != null) {
            // mutate keeps the colour filter on this copy, so other drawables loaded from the same
            // resource are not tinted.
            drawable = drawable.mutate();
        }
        applyColor();
    }

    /**
     * The colour taken from the cover; it shows while the default colour is off.
     */
    public void setColor(int color) {
        this.color = color;
        applyColor();
    }

    public void setEnabledDefaultColor(boolean enabled) {
        defaultColor = enabled;
        applyColor();
    }

    public void setPlayState(boolean playing) {
        this.playing = playing;
        if (!playing) {
            // When paused, the picture drops back to its resting size and further frames are
            // ignored.
            level = 0;
        }
        invalidate();
    }

    /**
     * A frame of 8-bit unsigned samples (128 is silence).
     */
    public void pushFrame(byte[] data) {
        if (!playing || data == null || data.length == 0) {
            return;
        }
        long sum = 0;
        for (byte b : data) {
            int sample = (b & 0xFF) - 128;
            sum += sample * sample;
        }
        // The root mean square of the samples divided by 64, capped at 1. Every sample at 192
        // gives 64 / 64 = 1; every sample at 160 gives 32 / 64 = 0.5.
        level = (float) Math.min(1, Math.sqrt((double) sum / data.length) / 64);
        invalidate();
    }

    private void applyColor() {
        if (drawable != null) {
            // SRC_IN keeps the picture's shape and replaces its colours with the chosen one.
            drawable.setColorFilter(defaultColor ? DEFAULT_COLOR : color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // The picture's side goes from 80% of the smaller view side at level 0 to 100% at level 1,
        // centred on the view.
        int half = (int) (Math.min(getWidth(), getHeight()) * (0.8f + 0.2f * level) / 2);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        drawable.setBounds(cx - half, cy - half, cx + half, cy + half);
        drawable.draw(canvas);
    }
}
