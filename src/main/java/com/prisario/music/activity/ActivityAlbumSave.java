/*
 * Shows a cover image full screen through a shared-element transition and lets the user save it.
 * initView derives the URL and a GIF flag from the intent and starts loadImage, which holds the
 * enter transition until Glide reports success or failure through onImageLoaded. saveState tracks
 * loading, failure, loaded and saving. In the loaded state onClick downloads the file on a
 * background executor, stores it with MusicSupport and reports the outcome in a toast. Back,
 * cancel and taps on the content view all leave with a custom exit animation.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.core.MusicSupport;

import executor.BackgroundExecutor;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import ui.image.MusicImageLoader;

import java.io.File;
import java.util.Arrays;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import mp3player.theme.music.player.R;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

import theme.ThemeColors;
import app.theme.ThemeManager;

import toast.GenericText;
import toast.ToastBackground;
import app.core.ToastHelper;
import toast.ToastPosition;

import util.AppContext;
import util.DensityUtil;
import util.ExceptionFormatter;
import util.Logger;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {
    private String imageUrl;
    private boolean isGif;
    private ImageView imageView;
    private ProgressBar progressBar;
    private View saveButton;
    private View cancelButton;
    // 0: loading, 1: load failed, 2: loaded, 3: saving
    private int saveState;

    public static void launch(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        // The cover key is passed as the image URL; the transition name must match the one
        // initView sets on imageView.
        intent.putExtra("KEY_IMAGE_URL", MusicImageLoader.getCoverKey(music));
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "ActivityAlbumSave").toBundle());
    }

    private void loadImage() {
        // Postponing keeps the shared-element animation from running before the image is in place;
        // onImageLoaded resumes it.
        supportPostponeEnterTransition();
        // Save stays disabled while loading, so the button cannot produce clicks in state 0.
        saveButton.setEnabled(false);
        saveState = 0;
        ViewUtil.setHidden(progressBar, false);
        // GIFs load as GifDrawable so they animate; other images use dontAnimate, which turns off
        // Glide's transition animation.
        if (isGif) {
            Glide.with(this).asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<GifDrawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            onImageLoaded(false);
                            // Returning false lets Glide still put the error drawable into
                            // imageView; in onResourceReady it lets Glide set the loaded image.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            onImageLoaded(true);
                            return false;
                        }
                    }).into(imageView);
            return;
        }
        Glide.with(this).load(imageUrl)
                .placeholder(R.drawable.vector_album_error)
                .error(R.drawable.vector_album_error)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Failures are logged only when Logger.enabled is set.
                        if (Logger.enabled) {
                            Log.e("ActivityAlbumSave", "onLoadFailed :"
                                    + ExceptionFormatter.format(e));
                        }
                        onImageLoaded(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        onImageLoaded(true);
                        return false;
                    }
                }).into(imageView);
    }

    private void onImageLoaded(boolean success) {
        // Runs for both outcomes, so the transition always resumes and the button is enabled
        // again; on failure a click shows the load-failed toast.
        supportStartPostponedEnterTransition();
        ViewUtil.setHidden(progressBar, true);
        saveState = success ? 2 : 1;
        saveButton.setEnabled(true);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object tag, View view) {
        // Views tagged saveButton or cancelButton get a pill background: a 1.5dp white stroke over
        // a see-through dark fill with 50dp corners. It is wrapped in a ripple whose mask has the
        // same radius, so the ripple stays inside the rounded shape. Returning true tells the
        // caller the view is handled.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int strokeWidth = DensityUtil.dp2px(this, 1.5F);
            int radius = DensityUtil.dp2px(this, 50.0F);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(strokeWidth, 0xFFFFFFFF);
            background.setCornerRadius(radius);
            background.setColor(0x26000000);
            float[] f = new float[8];
            Arrays.fill(f, (float) radius);
            RoundRectShape s = new RoundRectShape(f, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(s);
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x1AFFFFFF), background,
                    shapeDrawable));
            return true;
        }
        return super.applyThemeToView(themeColors, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // A plain suffix test on the URL string, so a name ending in gif counts even without a
        // dot; a null URL counts as not a GIF.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (Logger.enabled) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // Tapping the content view outside the buttons closes the screen the same way as back.
        contentView.setOnClickListener(v -> onBackPressed());
        loadImage();
    }

    @Override
    public void onBackPressed() {
        // Hiding the progress bar and buttons first leaves only the image for the exit animation.
        ViewUtil.setHidden(progressBar, true);
        ViewUtil.setHidden(saveButton, true);
        ViewUtil.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        // State 0 ignores the click. State 3 has no case and also does nothing, so a second tap
        // during a save has no effect.
        switch (saveState) {
            case 0:
                return;
            case 1:
                ToastUtil.show(this, R.string.album_load_failed);
                return;
            case 2:
                // Switching to 3 before the background work starts blocks repeated saves.
                saveState = 3;
                BackgroundExecutor.getExecutor().execute(() -> {
                    // If the activity is already destroyed the task does nothing, and saveState
                    // stays 3.
                    if (!isDestroyed()) {
                        File imageFile = null;
                        try {
                            // downloadOnly fetches the source file, and get blocks this background
                            // thread until Glide finishes; any failure is caught and leaves
                            // imageFile null.
                            imageFile = (File) Glide.with(ActivityAlbumSave.this).downloadOnly()
                                    .load(imageUrl)
                                    .submit()
                                    .get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String result = null;
                        Application application = AppContext.getInstance().getApplication();
                        // A null file or a null result from saveImage both lead to the load-failed
                        // message; otherwise the message is the saved-to text followed by the
                        // returned result.
                        if (imageFile != null) {
                            result = MusicSupport.saveImage(application, imageFile, isGif);
                        }
                        GenericText text = new GenericText(ActivityAlbumSave.this).setText(result != null ? (getString(R.string.saved_to) + " " + result) : getString(R.string.album_load_failed));
                        text.setBackgroundStyle(new ToastBackground().setColor(-14277082).setCornerRadius(DensityUtil.dp2px(ActivityAlbumSave.this, 24.0F)).setPadding(DensityUtil.dp2px(ActivityAlbumSave.this, 6.0F)));
                        text.setPosition(new ToastPosition().setGravity(81).setOffsetY(DensityUtil.dp2px(ActivityAlbumSave.this, 92.0F)));
                        ToastHelper.show(text);
                        // Back to the loaded state so the user can save again.
                        saveState = 2;
                    }
                });
                return;
        }
    }
}
