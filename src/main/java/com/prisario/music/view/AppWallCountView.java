/*
 * Badge text view that shows the shared app wall count and hides itself while the count is zero.
 * It subscribes to count changes only while attached to a window, and it draws its text itself,
 * centred in the view.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import util.DensityUtil;

import wall.AppWallManager;

import model.AppWallModel.AppWallListener;

public class AppWallCountView extends AppCompatTextView implements AppWallListener {
	public AppWallCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshes before subscribing so the current count shows even if no change event arrives.
		onDataChanged();
		AppWallManager.getInstance().addListener(this);
	}

	@Override
	public void onDataChanged() {
		int count = AppWallManager.getInstance().getCount();
		if (count > 0) {
			setText(String.valueOf(count));
			setVisibility(VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space in the layout, so neighbours do not shift when the
			// count reaches zero.
			setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppWallManager.getInstance().removeListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips TextView's own layout and draws the text centred horizontally and vertically
		// around the view's midpoint.
		Paint paint = getPaint();
		CharSequence text = getText();
		if (text != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(getCurrentTextColor());
			canvas.drawText(text, 0, text.length(), getWidth() / 2.0f,
					DensityUtil.textCenterY(paint, getHeight() / 2.0f), paint);
		}
	}

}
