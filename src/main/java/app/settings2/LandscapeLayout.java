/*
 * Sizes a root view as a box centred in a FrameLayout, using the screen size minus the status bar.
 * sizeLandscapeRoot makes a wide box 1.8 times as wide as it is tall. sizeLandscapeRootWithRatios
 * makes a tall box 1.8 times as tall as it is wide and stores its ratios to the screen in static
 * fields. Both shrink the box to fit the screen height minus 80dp.
 */
package app.settings2;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import util.DensityUtil;
import app.util.ScreenUtil;

public abstract class LandscapeLayout {
    private static float heightRatio;
    private static float widthRatio;
    private static float inverseHeightRatio;
    private static float inverseWidthRatio;

    public static void sizeLandscapeRoot(Context context, View rootView) {
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context);

        int paddingBottom = DensityUtil.dp2px(context, 80.0f);

        // Example: width 2000 on a phone gives 1720 and a height of 955. With screenHeight 1000
        // and paddingBottom 200, 955 > 800, so the box becomes 1440 by 800.
        int rootViewWidth = (int) (((float) screenWidth) * (AppUtils.isTablet(context) ? 0.66f : 0.86f));
        int rootViewHeight = (int) (((float) rootViewWidth) / 1.8f);

        Log.d("TAG", "setLandRootViewSize: " + (rootViewHeight > screenHeight - paddingBottom) + rootViewWidth + ",," + rootViewHeight + screenHeight);
        if (rootViewHeight > screenHeight - paddingBottom) {
            rootViewWidth = (int) (((float) (screenHeight - paddingBottom)) * 1.8f);
            rootViewHeight = (int) (((float) rootViewWidth) / 1.8f);
        }

        // Gravity 17 is Gravity.CENTER, the same as in sizeLandscapeRootWithRatios.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootViewWidth, rootViewHeight, 17);
        rootView.setLayoutParams(layoutParams);
    }

    public static void sizeLandscapeRootWithRatios(Context context, View rootView) {
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context);

        int paddingBottom = DensityUtil.dp2px(context, 80.0f);

        int rootViewWidth = (int) (screenWidth * (AppUtils.isTablet(context) ? .66f : .86f));
        int rootViewHeight = (int) (rootViewWidth * 1.8f);

        if (rootViewHeight > screenHeight - paddingBottom) {
            rootViewWidth = (int) ((screenHeight - paddingBottom) / 1.8f);
            rootViewHeight = (int) (rootViewWidth * 1.8f);
        }

        // Each call overwrites these static ratios with the box just computed. The inverse pair is
        // the reciprocal of the first pair.
        heightRatio = (float) rootViewHeight / screenHeight;
        widthRatio = (float) rootViewWidth / screenWidth;
        inverseHeightRatio = (float) screenHeight / rootViewHeight;
        inverseWidthRatio = (float) screenWidth / rootViewWidth;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                rootViewWidth,
                rootViewHeight,
                Gravity.CENTER
        );
        rootView.setLayoutParams(layoutParams);
    }
}
