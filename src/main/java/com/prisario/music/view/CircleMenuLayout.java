/*
 * Circular control split into four quarter sectors around a round centre button, drawn as stacked
 * drawables that react to taps. Sector numbers are shared by drawing, touch handling and the
 * listener: 0 none, 1 left, 2 bottom, 3 right, 4 top, 5 centre. Drawables come from the current
 * theme and are then replaced by any set in XML attributes. layoutBounds fits a square for the
 * quarters and a smaller square for the centre. A press records a sector on ACTION_DOWN and
 * reports a click on ACTION_UP only if the release is still inside it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resources.StyleableIds;

import app.settings2.DrawableLayers;

import app.theme.Theme;

import res.DrawableLoader;

import app.theme.ThemeManager;

import util.ColorUtil2;

public class CircleMenuLayout extends View {

	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable topDrawable;
	private Drawable bottomDrawable;
	private Drawable centerDrawable;

	/**
	 * Sector under the current press; 0 when none. The pressed drawable is drawn at reduced alpha.
	 */
	private int pressedSector = 0; // 0 1 2 3 4 5
	private boolean playing;

	private OnCircleMenuClickListener clickListener;

	public interface OnCircleMenuClickListener {
		void onMenuClick(int which);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Theme theme = (Theme) ThemeManager.getInstance().getCurrentTheme();
		loadMenuDrawables(context, theme);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CIRCLE_MENU_LAYOUT);
			// Attribute indices: 0 top, 1 centre, 2 left, 3 right, 4 bottom; 0 means not set, and
			// the theme drawable is kept.
			int resIdLeft = typedArray.getResourceId(2, 0);
			int resIdBottom = typedArray.getResourceId(4, 0);
			int resIdRight = typedArray.getResourceId(3, 0);
			int resIdTop = typedArray.getResourceId(0, 0);
			int resIdCenter = typedArray.getResourceId(1, 0);
			typedArray.recycle();
			if (resIdLeft != 0) {
				leftDrawable = DrawableLoader.load(context, resIdLeft);
			}
			if (resIdBottom != 0) {
				bottomDrawable = DrawableLoader.load(context, resIdBottom);
			}
			if (resIdRight != 0) {
				rightDrawable = DrawableLoader.load(context, resIdRight);
			}
			if (resIdTop != 0) {
				topDrawable = DrawableLoader.load(context, resIdTop);
			}
			if (resIdCenter != 0) {
				centerDrawable = DrawableLoader.load(context, resIdCenter);
			}
		}
	}

	private int getSectorAt(float x, float y) {
		// The centre is tested first because its circle lies inside the outer one.
		if (isInCenter(x, y)) {
			return 5;
		}
		if (isOutsideCircle(x, y)) {
			return 0;
		}
		// Angles run from -180 to 180 with 0 pointing right; screen y grows downward, so a touch
		// straight below the centre gives -90 and lands in sector 4, and one straight above gives
		// 90 and lands in 2.
		float angle = getAngleAt(x, y);
		if (angle < -135 || angle > 135) {
			return 1;
		}
		if (angle < -45) {
			return 4;
		}
		if (angle < 45) {
			return 3;
		}
		return 2;
	}

	/**
	 * Signed angle in degrees from the reference vector to the target vector, both measured from
	 * (cx, cy); returns -180 if either has zero length.
	 */
	public float angleBetween(float cx, float cy, float targetX, float targetY, float centerX, float centerY) {

		float dx1 = targetX - cx;
		float dy1 = targetY - cy;

		float dx2 = centerX - cx;
		float dy2 = centerY - cy;

		float len1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
		float len2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

		float length = len1 * len2;

		if (length == 0) {
			return -180;
		}
		float n = dx1 * dx2 + dy1 * dy2;
		// This value is the cosine of the angle; acos gives its size from 0 to 180.
		float sin = n / length;
		sin = (float) Math.acos(sin);
		float angle = (float) Math.toDegrees(sin);
		vectorA.set(dx1, dy1);
		vectorB.set(dx2, dy2);
		// Sign of the cross product sets the direction; with the reference (100, 0) it is -100
		// times dy1, so points below the centre get negative angles.
		float flag = vectorA.x * vectorB.y - vectorA.y * vectorB.x;
		if (flag < 0) {
			angle = -angle;
		}
		return angle;
	}

	/**
	 * Reused for each angle to avoid allocating during touch handling.
	 */
	private PointF vectorA = new PointF(),
			vectorB = new PointF();

	private float getAngleAt(float x, float y) {
		// Reference point lies 100 pixels right of the centre, so angle 0 points right.
		return angleBetween(bounds.centerX(), bounds.centerY(), x, y,
				bounds.centerX() + 100, bounds.centerY());
	}

	private boolean isTopSector(float x, float y) {
		if (isInCenter(x, y) || isOutsideCircle(x, y)) {
			return false;
		}
		float angle = getAngleAt(x, y);
		return angle > -135 && angle < -45;
	}

	private boolean isInCenter(float x, float y) {
		return isWithinRadius(bounds.centerX(), bounds.centerY(), x, y, contentBounds.width() / 2.0f);
	}

	private boolean isWithinRadius(float centralX, float centralY, float x, float y, float radius) {
		// Differences and the distance are truncated to whole pixels before the comparison.
		int differenceX = (int) Math.abs(centralX - x);
		int differenceY = (int) Math.abs(centralY - y);

		int distance = (int) Math.sqrt(Math.pow(differenceX, 2) + Math.pow(differenceY, 2));
		return distance <= radius;
	}

	private boolean isLeftSector(float x, float y) {
		if (isInCenter(x, y) || isOutsideCircle(x, y)) {
			return false;
		}
		float angle = getAngleAt(x, y);
		return angle < -135 || angle > 135;
	}

	private boolean isOutsideCircle(float x, float y) {
		return !isWithinRadius(bounds.centerX(), bounds.centerY(), x, y, bounds.width() / 2.0f);
	}

	private boolean isRightSector(float x, float y) {
		if (isInCenter(x, y) || isOutsideCircle(x, y)) {
			return false;
		}
		float angle = getAngleAt(x, y);
		return angle < 45 && angle > -45;
	}

	private boolean isBottomSector(float x, float y) {
		if (isInCenter(x, y) || isOutsideCircle(x, y)) {
			return false;
		}
		float angle = getAngleAt(x, y);
		return angle < 135 && angle > 45;
	}

	private void notifyClick(int which) {
		if (clickListener != null) {
			clickListener.onMenuClick(which);
		}
	}

	private void applyAlpha(Drawable drawable, int sector) {
		// 204 of 255 is 80% opacity for the pressed sector.
		drawable.setAlpha(pressedSector == sector ? 204 : 255);
	}

	private final Rect contentBounds = new Rect();
	private final Rect bounds = new Rect();


	private void loadMenuDrawables(Context context, Theme theme) {
		Resources resources = context.getResources();
		String[] iconNames = theme.getSelectedIconNames();
		Drawable[] drawables;
		// Four names load drawables directly; eight names pair foreground i with background i + 4
		// and tint each pair with the accent colour. Any other count leaves all drawables,
		// including the centre, as they were.
		if (iconNames.length == 4) {
			drawables = new Drawable[iconNames.length];
			for (int i = 0; i < iconNames.length; i++) {
				int resId = resources.getIdentifier(iconNames[i], "drawable", context.getPackageName());
				drawables[i] = DrawableLoader.load(context, resId);
			}
		} else if (iconNames.length == 8) {
			drawables = new Drawable[4];
			for (int i = 0; i < 4; i++) {
				int idFg = resources.getIdentifier(iconNames[i], "drawable", context.getPackageName());
				int idBg = resources.getIdentifier(iconNames[i + 4], "drawable", context.getPackageName());
				Drawable fg = context.getResources().getDrawable(idFg);
				Drawable bg = context.getResources().getDrawable(idBg);
				drawables[i] = DrawableLayers.tintLayer(fg, bg, theme.getAccentColor());
			}
		} else {
			return;
		}
		// Order of the theme names is left, bottom, right, top.
		leftDrawable = drawables[0];
		bottomDrawable = drawables[1];
		rightDrawable = drawables[2];
		topDrawable = drawables[3];
		centerDrawable = theme.createStateDrawable(context);
	}

	private void layoutBounds(int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		// Largest square fitting inside the padding, centred; 300 by 200 with no padding gives a
		// 200 square offset 50 pixels right.
		int size = Math.min(width, height);
		bounds.set(0, 0, size, size);
		bounds.offsetTo(getPaddingLeft() + (width - size) / 2, getPaddingTop() + (height - size) / 2);
		contentBounds.set(bounds);
		String themeName = ((Theme) ThemeManager.getInstance().getCurrentTheme()).getName();
		// the center button covers about 4/9 of the menu diameter
		if (themeName.equals("theme_two") || themeName.equals("theme_ten")
                || themeName.equals("theme_eleven")) {
			// With a 180-pixel square, 180 * 0.44444442 / 2 truncates to 39, leaving a 102-pixel
			// centre in the default branch; these themes subtract 3 for 36 and a 108-pixel centre.
			int innerCount = (int) (bounds.width() * 0.44444442f / 2.0f - 3);
			contentBounds.inset(innerCount, innerCount);
		} else if (themeName.equals("theme_nine")) {
			int innerCount = (int) (bounds.width() * 0.44444442f / 2.0f);
			// Moves the left and top edges in by inset + 1 and the right and bottom edges in by
			// inset - 2; a 180-pixel square gives a 103-pixel centre.
			contentBounds.left = contentBounds.left + innerCount + 1;
			contentBounds.top = contentBounds.top + innerCount + 1;
			contentBounds.right = contentBounds.right - innerCount + 2;
			contentBounds.bottom = contentBounds.bottom - innerCount + 2;
		} else {
			int innerCount = (int) (bounds.width() * 0.44444442f / 2.0f);
			contentBounds.inset(innerCount, innerCount);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (leftDrawable != null) {
			applyAlpha(leftDrawable, 1);
			// All four quarter drawables share the full square; each one's artwork is expected to
			// fill only its own quarter.
			leftDrawable.setBounds(bounds);
			leftDrawable.draw(canvas);
		}
		if (bottomDrawable != null) {
			applyAlpha(bottomDrawable, 2);
			bottomDrawable.setBounds(bounds);
			bottomDrawable.draw(canvas);
		}

		if (rightDrawable != null) {
			applyAlpha(rightDrawable, 3);
			rightDrawable.setBounds(bounds);
			rightDrawable.draw(canvas);
		}

		if (topDrawable != null) {
			applyAlpha(topDrawable, 4);
			topDrawable.setBounds(bounds);
			topDrawable.draw(canvas);
		}

		if (centerDrawable != null) {
			applyAlpha(centerDrawable, 5);
			centerDrawable.setBounds(contentBounds);
			// The centre's state follows the playing flag, not the touch, which only changes its
			// alpha.
			centerDrawable.setState(playing ? ColorUtil2.STATE_PRESSED : ColorUtil2.STATE_DEFAULT);
			centerDrawable.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bounds stay empty until the first size change, so nothing is drawn or hit before layout.
		layoutBounds(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			// Consumes nothing while disabled or not clickable, so touches pass to other views.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedSector = getSectorAt(event.getX(), event.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedSector = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Clears the press and redraws before notifying, so the listener sees the menu already
			// released.
			int pressed = pressedSector;
			pressedSector = 0;
			invalidate();
			switch (pressed) {
			case 1:
				// The release must still be inside the pressed sector; sliding off it cancels the
				// click.
				if (isLeftSector(event.getX(), event.getY())) {
					notifyClick(1);
				}
				break;
			case 2:
				if (isBottomSector(event.getX(), event.getY())) {
					notifyClick(2);
				}
				break;
			case 3:
				if (isRightSector(event.getX(), event.getY())) {
					notifyClick(3);
				}
				break;
			case 4:
				if (isTopSector(event.getX(), event.getY())) {
					notifyClick(4);
				}
				break;
			case 5:
				if (isInCenter(event.getX(), event.getY())) {
					notifyClick(5);
				}
				break;
			}
			break;
		}
		// Returns true for every action so the rest of the gesture, including ACTION_UP, reaches
		// this view.
		return true;
	}

	public void setMenuDrawable(Theme theme) {
		loadMenuDrawables(getContext(), theme);
		// Bounds are recomputed because the centre inset depends on the theme name.
		layoutBounds(getWidth(), getHeight());
		invalidate();
	}


	public void setOnCircleMenuClickListener(OnCircleMenuClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
		invalidate();
	}
}
