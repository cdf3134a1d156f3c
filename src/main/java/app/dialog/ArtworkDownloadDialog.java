/*
 * Shows a preview of a remote artwork image and, once the user taps save, hands the loaded bitmap
 * to the hosting ActivityArtworkSearch for cropping. createContentView reads the URL from the
 * arguments, shows the spinner, disables save, records the start time, queues a 30-second dismiss
 * on the save button and starts a Glide bitmap load. Both Glide listener callbacks go through
 * finishDownload. On success it hides the spinner and enables save; on failure it shows the
 * activity's toast and dismisses, but not before two seconds from the start have passed. The host
 * activity must be an ActivityArtworkSearch, because the save and failure paths cast to it.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.prisario.music.activity.ActivityArtworkSearch;

import loader.PreviewImageTarget;

import app.base.BaseDialog;

import java.util.Arrays;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DensityUtil;
import util.EffectUtils;
import util.ExceptionFormatter;
import util.Logger;
import util.MainThreadExecutor;

import ui.image.MusicImageLoader;

public class ArtworkDownloadDialog extends BaseDialog {


    /**
     * Comes from the "imageUrl" argument; when it is missing no load starts and the dialog closes
     * only through the timeout or the user.
     */
    private String imageUrl;
    private ImageView previewImage;
    /**
     * Set only in onResourceReady, and saveArtwork does nothing while it is null, so save has an
     * effect only after a successful load.
     */
    private Bitmap bitmap;
    private TextView saveButton;
    private ProgressBar progressBar;
    /**
     * Taken from elapsedRealtime in createContentView just before the load starts; finishDownload
     * subtracts it to work out how much of the two-second failure delay remains.
     */
    private long startTime;
    /**
     * A single stored Runnable lets the same reference be posted to saveButton and later removed
     * by removeCallbacks; a fresh lambda at each site could not be matched for removal.
     */
    private final Runnable dismissRunnable = this::dismiss;

    /**
     * Puts the URL in the arguments bundle so it survives fragment recreation; createContentView
     * reads it back under the same key.
     */
    public static ArtworkDownloadDialog newInstance(String imageUrl) {
        ArtworkDownloadDialog dialog = new ArtworkDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void saveArtwork() {
        if (bitmap != null) {
            // The dialog is dismissed before the held bitmap is passed to cropArtwork.
            dismiss();
            ((ActivityArtworkSearch) activity).cropArtwork(bitmap);
        }
    }

    private void loadPreviewImage(String imageUrl) {
        // When the activity is already destroyed, the Glide request is skipped and the dialog
        // simply closes.
        if (MusicImageLoader.isActivityDestroyed(activity)) {
            dismiss();
        } else {
            // The requested width is the app's artwork size while the height stays at
            // Target.SIZE_ORIGINAL, so only the width is constrained.
            Glide.with(activity).asBitmap().load(imageUrl).override(EffectUtils.getArtworkSize(activity), Target.SIZE_ORIGINAL).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (Logger.enabled)
                                Log.e("DialogArtworkDownload", "loadPreviewImage Failed:" + ExceptionFormatter.format(e));
                            finishDownload(false);
                            // Returning false leaves the event unhandled, so Glide still passes
                            // the failure or the bitmap on to the PreviewImageTarget in the normal
                            // way.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The bitmap is stored before finishDownload runs, so saveArtwork has
                            // it by the time save is enabled.
                            ArtworkDownloadDialog.this.bitmap = bitmap;
                            finishDownload(bitmap != null);
                            return false;
                        }
                    }).into(new PreviewImageTarget(previewImage));
        }
    }

    /**
     * Trace of the delay: a failure 500 ms after the start waits 2000 - 500 = 1500 ms; a failure
     * after 3000 ms gives max(0, -1000) = 0, so it acts at once; a success always waits 0.
     */
    private void finishDownload(boolean success) {
        // a failed load keeps the dialog open for at least two seconds
        long delay = !success ? Math.max(0, 2000 - (SystemClock.elapsedRealtime() - startTime)) : 0;
        // The view and toast work is posted to the main thread, with the computed delay applied.
        MainThreadExecutor.getInstance().postDelayed(() -> {
            // Removes the pending 30-second dismiss, so a loaded preview stays open until the user
            // acts.
            saveButton.removeCallbacks(dismissRunnable);
            if (success) {
                progressBar.setVisibility(View.GONE);
                saveButton.setEnabled(true);
            } else {
                ((ActivityArtworkSearch) activity).showToast();
                dismiss();
            }
        }, delay);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
        }
        View view = inflater.inflate(R.layout.dialog_artwork_download, null);
        previewImage = view.findViewById(R.id.artwork_preview);
        saveButton = view.findViewById(R.id.artwork_save);
        progressBar = view.findViewById(R.id.artwork_progress);
        // Initial state: the spinner shows and save stays disabled until finishDownload reports
        // success.
        progressBar.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> saveArtwork());
        // Recorded before loadPreviewImage is called, so the failure delay is measured from the
        // start of the request.
        startTime = SystemClock.elapsedRealtime();
        // 设置 30s 超时关闭
        saveButton.postDelayed(dismissRunnable, 30000);
        if (imageUrl != null) {
            loadPreviewImage(imageUrl);
        }
        return view;
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        // Each tag gets its own styling. The preview gets a faint rounded backing, black in light
        // themes and white in dark ones.
        if ("previewImage".equals(tag)) {
            int color = themeColors.isLightTheme() ? 0x0d000000 : 0x0dffffff;
            int radius = DensityUtil.dp2px(activity, 8f);
            view.setBackground(ColorUtil.createRoundDrawable(radius, color));
            return true;
        }
        if ("progressBar".equals(tag)) {
            ProgressBar b = (ProgressBar) view;
            Drawable progressDrawable = b.getIndeterminateDrawable();
            // The indeterminate drawable can be null, so it is tinted with the accent colour only
            // when present.
            if (progressDrawable != null)
                DrawableCompat.setTintList(progressDrawable, ColorStateList.valueOf(themeColors.getAccentColor()));

            return true;
        }
        // The save button is filled with the accent colour, with a translucent white stroke and
        // 48dp corners.
        if ("saveButton".equals(tag)) {
            int strokeColor = 0x33ffffff;
            int radius = DensityUtil.dp2px(activity, 48f);
            view.setBackground(ColorUtil.createStrokedRoundDrawable(themeColors.getAccentColor(), strokeColor, radius));
            return true;
        }
        // Any other tag is left to the base dialog's theming.
        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    public void onDestroyView() {
        // Cancels the timeout so dismiss is not called after the view is gone, and clears the
        // Glide request tied to previewImage.
        saveButton.removeCallbacks(dismissRunnable);
        Glide.with(activity).clear(previewImage);
        super.onDestroyView();
    }

    @Override
    protected float[] getCornerRadii() {
        // In Android's eight-value corner order (an x and y radius per corner, top-left first),
        // filling indices 0 to 3 rounds only the two top corners at 16dp and leaves the bottom
        // corners square.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dp2px(activity, 16f));
        return radii;
    }
}
