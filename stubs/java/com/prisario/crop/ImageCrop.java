// Stand-in for the maker's com.prisario.crop image cropper (a uCrop-style library): the same
// builder, started for a result. Its activity crops the centre square without a crop UI.
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImageCrop {
    static final String EXTRA_SOURCE = "com.prisario.crop.Source";
    static final String EXTRA_OUTPUT = "com.prisario.crop.Output";
    static final String EXTRA_MAX_SIZE = "com.prisario.crop.MaxSize";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.MaxBitmapSize";
    static final String EXTRA_TOOLBAR_COLOR = "com.prisario.crop.ToolbarColor";

    private final Intent intent = new Intent();

    private ImageCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCrop of(Uri source, Uri destination) {
        return new ImageCrop(source, destination);
    }

    /**
     * The stand-in only crops squares, which is all its callers ask for (1:1).
     */
    public ImageCrop withAspectRatio(float x, float y) {
        return this;
    }

    public ImageCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE, Math.min(width, height));
        return this;
    }

    public ImageCrop withOptions(Options options) {
        intent.putExtra(EXTRA_MAX_BITMAP_SIZE, options.maxBitmapSize);
        intent.putExtra(EXTRA_TOOLBAR_COLOR, options.toolbarColor);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropped file, from the result of start.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class Options {
        int maxBitmapSize;
        int toolbarColor;

        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }

        public void setToolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
        }
    }
}
