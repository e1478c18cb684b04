/*
 * Background task that crops a bitmap to a size derived from the screen width and then shows the
 * result in an ImageView.
 */
package com.norrinex.mobilecommerce.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Run with execute(); the scaling happens off the UI thread, and the result is handed back through
 * a main-looper Handler rather than through onPostExecute.
 */
public class HelperImageEditor extends AsyncTask<Void, Void, Void> {
    private ImageView imageView;
    private Bitmap bitmap;
    private Activity context;

    public HelperImageEditor(Activity context, ImageView itemImage, Bitmap bitmap){
        this.context = context;
        this.imageView = itemImage;
        this.bitmap = bitmap;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        try{
            // Passes widthPixels / 1.6 and widthPixels to scaleCenterCrop, e.g. 675 and 1080 on a
            // screen 1080 px wide.
            final Bitmap scaled = HelperImages.scaleCenterCrop(bitmap, (int) (context.getResources().getDisplayMetrics().widthPixels / 1.6f), context.getResources().getDisplayMetrics().widthPixels);
            // The ImageView must be touched on the main thread; any exception during scaling
            // leaves the image unchanged.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(scaled);
                }
            });
        }catch (Exception ignored){}
        return null;
    }
}
