/*
 * Glide bitmap transformation that center-crops through CenterCrop and then clips the result to a
 * circle. One shared INSTANCE serves MusicImageLoader. The disk cache key and hashCode come from a
 * fixed id string, and equals accepts any instance.
 */
package ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.security.MessageDigest;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class CircleTransformation extends CenterCrop {
    public static final CircleTransformation INSTANCE = new CircleTransformation();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key bytes come from the id, so cached circle results are keyed apart from other
        // transformations.
        messageDigest.update(getId().getBytes(CHARSET));
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        if (bitmap == null) {
            return null;
        }

        // Clip the parent's result to a circle
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The center and radius use integer halves of the width, so 300x300 gives center (150,
        // 150) and radius 150. Pixels outside the circle stay transparent in the new ARGB_8888
        // bitmap.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        return circleBitmap;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which matches hashCode depending only on the constant id.
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getId() {
        return "CircleTransformation.com.prisario.music.model.image";
    }
}
