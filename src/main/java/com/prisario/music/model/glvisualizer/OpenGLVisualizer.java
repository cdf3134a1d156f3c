/*
 * Paints one frame of the sound held by the shared VisualizerManager. processFrame feeds each
 * captured frame into that manager and asks for a redraw; onDraw reads the levels and wave back
 * and paints one of four shapes. The paused flag only stops frames from being fed, so a paused
 * view keeps drawing the last picture. reset drops the shared data, so nothing is drawn until the
 * next frame arrives. Because the data lives in the manager and not in the view, every visualizer
 * shows the same picture.
 */
package com.prisario.music.model.glvisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeManager;

/**
 * Draws the captured sound. The type picks the shape (type % 4: wave line, bars, mirrored bars,
 * ring) and the colour (below 4 the theme's accent, from 4 on a rainbow); a tap cycles it.
 * Between onPause and onResume it takes no frames.
 */
public class OpenGLVisualizer extends View {
    /**
     * Four shapes times two colour modes, so types 0..3 use the accent and types 4..7 use the
     * rainbow.
     */
    private static final int TYPE_COUNT = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Only the hue is changed in colorAt. Saturation 0.8 and value 1 stay fixed, and the array is
     * reused so that no array is allocated per bar.
     */
    private final float[] hsv = {0f, 0.8f, 1f};
    private int type;
    private boolean paused;

    public OpenGLVisualizer(Context context) {
        this(context, null);
    }

    public OpenGLVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The double modulo keeps the type in 0..7 even for negative input. For example, -1 % 8 is
        // -1, adding 8 gives 7, and 7 % 8 is 7. An input of 9 gives 1.
        this.type = ((type % TYPE_COUNT) + TYPE_COUNT) % TYPE_COUNT;
        invalidate();
    }

    public void toggle() {
        // From type 7 this calls setType(8), which wraps to 0.
        setType(type + 1);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /**
     * One wave frame; playing false lets the picture fall still.
     */
    public void processFrame(boolean playing, byte[] data) {
        if (paused) {
            return;
        }
        VisualizerManager.getInstance().update(playing, data);
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Starts again from a still picture, e.g. after the size changed.
     */
    public void reset() {
        // After release getLevels returns null, so onDraw returns early until the next
        // processFrame builds new arrays.
        VisualizerManager.getInstance().release();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] levels = VisualizerManager.getInstance().getLevels();
        float[] wave = VisualizerManager.getInstance().getWave();
        int width = getWidth();
        int height = getHeight();
        // update creates wave and levels together and release clears them together, so a non-null
        // levels means wave is there as well.
        if (levels == null || width == 0 || height == 0) {
            return;
        }
        int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        float cx = width / 2f;
        float cy = height / 2f;
        int count = levels.length;
        switch (type % 4) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // The stroke scales with the height but is at least 2 px. A height of 600 gives 5
                // px.
                paint.setStrokeWidth(Math.max(2f, height / 120f));
                paint.setColor(colorAt(accent, 0f));
                path.reset();
                for (int i = 0; i < wave.length; i++) {
                    // The points are spread over the full width. With 128 points, the last one (i
                    // = 127) lands exactly at x = width.
                    float x = width * i / (float) (wave.length - 1);
                    // A wave value of 1 reaches the top edge, -1 reaches the bottom edge, and 0
                    // lies on the centre line.
                    float y = cy - wave[i] * cy;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, paint);
                break;
            case 3:
                float radius = Math.min(cx, cy) / 2f;
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is half of each bar's share of the circle. For radius 100 and 48
                // bars, 628.3 / 48 / 2 gives about 6.5 px.
                paint.setStrokeWidth(Math.max(2f, radius * 2f * (float) Math.PI / count / 2f));
                for (int i = 0; i < count; i++) {
                    double angle = 2 * Math.PI * i / count;
                    // The 0.05 leaves a short stub when a level is 0. A level of 1 reaches out to
                    // twice the radius.
                    float length = radius * (0.05f + levels[i]);
                    float cos = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle);
                    paint.setColor(colorAt(accent, i / (float) count));
                    canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * (radius + length),
                            cy + sin * (radius + length), paint);
                }
                break;
            default:
                // The default branch covers types 1 and 2 modulo 4. Type 1 grows bars up from the
                // bottom; type 2 grows them out from the centre line in both directions.
                boolean mirrored = type % 4 == 2;
                float slot = width / (float) count;
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    // Plain bars are capped at 90% of the height, while mirrored bars may use the
                    // full height. Both are at least 2 px high.
                    float barHeight = Math.max(2f, levels[i] * (mirrored ? height : height * 0.9f));
                    float top = mirrored ? cy - barHeight / 2f : height - barHeight;
                    paint.setColor(colorAt(accent, i / (float) count));
                    // Each slot loses 15% on both sides, leaving a bar 70% of the slot wide.
                    canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, top + barHeight, paint);
                }
                break;
        }
    }

    /**
     * The colour at a place (0..1) along the picture.
     */
    private int colorAt(int accent, float place) {
        if (type < 4) {
            return accent;
        }
        // The hue follows the place along the picture. For example, place 0.5 gives a hue of 180
        // degrees.
        hsv[0] = place * 360f;
        return Color.HSVToColor(hsv);
    }
}
