/*
 * Ring progress indicator: a full circle in the background colour, then an arc starting at the top
 * and sweeping clockwise in proportion to progress over max. Values come from XML attributes or
 * setters, and each setter schedules a redraw.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.resources.StyleableIds;

public class CircleProgressView extends View {
	private int max = 100;
	private int progress;
	private int progressWidth = 4;
	private int progressColor = 0x80ffffff;
	/**
	 * Colour of the full ring behind the progress arc, not of the view's background.
	 */
	private int backgroundColor = -1;
	private RectF arcBounds = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(progressWidth);
		paint.setStyle(Paint.Style.STROKE);
		if (attrs != null) {
			TypedArray array = getResources().obtainAttributes(attrs, StyleableIds.CIRCLE_PROGRESS_VIEW);
			// Attribute indices: 0 background colour, 1 max, 2 progress, 3 progress colour, 4
			// stroke width.
			progress = array.getInt(2, progress);
			max = array.getInt(1, max);
			progressWidth = array.getDimensionPixelSize(4, progressWidth);
			backgroundColor = array.getColor(0, backgroundColor);
			progressColor = array.getColor(3, progressColor);
			array.recycle();
		}
		setProgressWidth(progressWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getWidth() - getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getHeight() - getPaddingBottom();
		int width = paddingRight - paddingLeft;
		int height = paddingBottom - paddingTop;
		// Fits the largest centred square inside the padding so the ring stays circular.
		if (width < height) {
			arcBounds.set(paddingLeft, paddingTop + (height - width) / 2f, paddingRight,
					paddingTop + (height + width) / 2f);
		} else {
			arcBounds.set(paddingLeft + (width - height) / 2f, paddingTop, paddingLeft + (width + height) / 2f,
					paddingBottom);
		}
		float strokeWidth = paint.getStrokeWidth();
		float strokeInset = strokeWidth / 2f;
		// Inset by half the stroke so the stroke's outer edge stays within the square.
		arcBounds.inset(strokeInset, strokeInset);
		paint.setColor(backgroundColor);
		canvas.drawArc(arcBounds, -90, 360, false, paint);
		paint.setColor(progressColor);
		// Fraction clamped to 0..1; max of 0 or less draws no arc; progress 25 of 100 sweeps 90
		// degrees.
		float progressPaddingScale = Math.max(0, Math.min(max > 0 ? (float) progress / max : 0, 1));
		canvas.drawArc(arcBounds, -90, 360 * progressPaddingScale, false, paint);
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		// postInvalidate schedules the redraw, so these setters may be called from threads other
		// than the UI thread.
		postInvalidate();
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		postInvalidate();
	}

	public void setProgressWidth(int progressWidth) {
		this.progressWidth = progressWidth;
		paint.setStrokeWidth(progressWidth);
		postInvalidate();
	}
}
