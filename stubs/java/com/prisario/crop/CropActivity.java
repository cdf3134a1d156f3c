// Stand-in for the crop screen of the maker's com.prisario.crop library: it cuts the centre
// square out of the source image, scales it to the requested size and writes it as a JPEG to the
// output uri, then returns at once (RESULT_OK with the output, or RESULT_CANCELED).
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getWindow().setStatusBarColor(intent.getIntExtra(ImageCrop.EXTRA_TOOLBAR_COLOR, 0xff000000));
        Uri output = intent.getParcelableExtra(ImageCrop.EXTRA_OUTPUT);
        boolean done = false;
        try {
            done = crop(intent.getParcelableExtra(ImageCrop.EXTRA_SOURCE), output,
                    intent.getIntExtra(ImageCrop.EXTRA_MAX_SIZE, 0), intent.getIntExtra(ImageCrop.EXTRA_MAX_BITMAP_SIZE, 0));
        } catch (Exception e) {
            // An unreadable source or unwritable output ends as a cancelled crop.
        }
        setResult(done ? RESULT_OK : RESULT_CANCELED, done ? new Intent().putExtra(ImageCrop.EXTRA_OUTPUT, output) : null);
        finish();
    }

    private boolean crop(Uri source, Uri output, int maxSize, int maxBitmapSize) throws Exception {
        if (source == null || output == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        // Halve while the decoded image would exceed maxBitmapSize, to bound memory use.
        options.inSampleSize = 1;
        while (maxBitmapSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxBitmapSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            return false;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (maxSize > 0 && side > maxSize) {
            square = Bitmap.createScaledBitmap(square, maxSize, maxSize, true);
        }
        if ("file".equals(output.getScheme())) {
            File parent = new File(output.getPath()).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            return out != null && square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws Exception {
        try (InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
