/*
 * Each helper creates a new ARGB_8888 bitmap, draws on it with a Canvas and returns it; a source
 * bitmap is only read, never written. The masking helpers draw a shape first and then draw the
 * source with SRC_IN, so only pixels inside the shape remain. The icon helpers share one stroke
 * paint and one inset circle, so the plus and minus icons match.
 */
package com.norrinex.mobilecommerce.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class HelperImages {
    /**
     * Raio dos cantos arredondados, em pixels
     */
    private static final float ROUNDED_CORNER_RADIUS = 12f;
    /**
     * Diâmetro do marcador dos banners, em dp
     */
    private static final int MARKER_SIZE_DP = 8;

    /**
     * Redimensiona a imagem para preencher newWidth x newHeight, cortando o que sobra ao centro
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // The arguments come height first, then width. Taking the larger ratio makes the image
        // cover both sides: a 400x200 source into 100x100 gives scale max(0.25, 0.5) = 0.5, a
        // 200x100 image, left = -50 and top = 0, so 50 px are cut from each side.
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        // FILTER_BITMAP_FLAG smooths the resampling, and the parts of targetRect that fall outside
        // dest are clipped.
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * Ícone de menos: um círculo com um traço horizontal, na cor dada
     */
    public static Bitmap createImageIconLess(Activity context, int color, int size) {
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = createIconPaint(color, size);
        drawIconCircle(canvas, paint, size);
        // The line runs from 30% to 70% of the width at mid height; the plus icon adds the same
        // line vertically.
        canvas.drawLine(size * 0.3f, size / 2f, size * 0.7f, size / 2f, paint);
        return icon;
    }

    /**
     * Ícone de mais: um círculo com uma cruz, na cor dada
     */
    public static Bitmap createImageIconMore(Activity context, int color, int size) {
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = createIconPaint(color, size);
        drawIconCircle(canvas, paint, size);
        canvas.drawLine(size * 0.3f, size / 2f, size * 0.7f, size / 2f, paint);
        canvas.drawLine(size / 2f, size * 0.3f, size / 2f, size * 0.7f, paint);
        return icon;
    }

    private static Paint createIconPaint(int color, int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width scales with the icon: size 60 gives 3 px. Round caps soften the line
        // ends.
        paint.setStrokeWidth(size / 20f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    private static void drawIconCircle(Canvas canvas, Paint paint, int size) {
        // The radius is reduced by the stroke width so the ring, which straddles its path, stays
        // inside the bitmap. Size 60 gives radius 27, so the outer edge sits at 28.5 of 30.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - paint.getStrokeWidth(), paint);
    }

    /**
     * Recorta a imagem num círculo (do tamanho do menor lado)
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Clears to transparent so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square source window on the longer side: a 300x200 bitmap gives size 200,
        // left 50 and top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Arredonda os cantos da imagem
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        // The radius is a fixed pixel value, so the curve covers less of the image on denser
        // screens.
        canvas.drawRoundRect(new RectF(rect), ROUNDED_CORNER_RADIUS, ROUNDED_CORNER_RADIUS, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Faz da ImageView um marcador de banner: um ponto na cor dada
     */
    public static ImageView convertImage(ImageView image, int color) {
        // Converts dp to pixels: 8 dp at density 2.0 is 16 px, and the int cast drops any
        // fraction.
        int size = (int) (MARKER_SIZE_DP * image.getResources().getDisplayMetrics().density);
        Bitmap marker = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        image.setImageBitmap(marker);
        return image;
    }
}
