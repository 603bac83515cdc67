/*
 * Builds a watermarked image of the article web view on a background thread. The view's drawing
 * cache is drawn at the top of a new bitmap over a solid fill, and a logo resource is centred
 * beneath it with padding above and below. The result is saved through the owner. Then every
 * bitmap still held is released, and a DismissAndRunRunnable carrying the saved path is posted to
 * the owner, whether or not saving succeeded.
 */
package com.netease.pris.hd.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.netease.pris.hd.R;

final class WatermarkThread extends Thread {
    final ArticleContentView owner;

    final Dialog dialog;

    WatermarkThread(ArticleContentView owner, Dialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Bitmap webViewBitmap = null;
        Bitmap logoBitmap = null;
        Bitmap compoundBitmap = null;
        String path = null;
        try {
            // Dropping the old cache first makes getDrawingCache render the current page content.
            this.owner.webView.destroyDrawingCache();
            this.owner.webView.setDrawingCacheEnabled(true);
            webViewBitmap = this.owner.webView.getDrawingCache();
            logoBitmap = BitmapFactory.decodeResource(this.owner.getResources(),
                    R.drawable.shuiyin);
            int padding = this.owner.getResources().getDimensionPixelSize(
                    R.dimen.shuiyin_padding_top_bottom);
            int logoHeight = logoBitmap.getHeight();
            int logoWidth = logoBitmap.getWidth();
            int webViewHeight = webViewBitmap.getHeight();
            int webViewWidth = webViewBitmap.getWidth();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The height is page plus logo plus padding twice: a 1000 px page, a 60 px logo and 20
            // px padding give 1100 px.
            compoundBitmap = Bitmap.createBitmap(webViewWidth, padding * 2 + (logoHeight
                    + webViewHeight), webViewBitmap.getConfig());
            Canvas canvas = new Canvas(compoundBitmap);
            canvas.drawColor(0xffe7e7e7);
            canvas.drawBitmap(webViewBitmap, 0, 0, paint);
            if (webViewBitmap != null) {
                // Released as soon as it is drawn to lower peak memory; set to null so finally
                // does not release it twice.
                this.owner.webView.setDrawingCacheEnabled(false);
                webViewBitmap = null;
            }
            // Logo is centred horizontally below the page snapshot
            canvas.drawBitmap(logoBitmap, (webViewWidth - logoWidth) / 2, webViewHeight
                    + padding, paint);
            if (logoBitmap != null) {
                logoBitmap.recycle();
                logoBitmap = null;
            }
            // path stays null if anything fails before this point, and it is posted as null.
            path = this.owner.saveBitmapToFile(compoundBitmap);
        } catch (OutOfMemoryError error) {
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (webViewBitmap != null) {
                this.owner.webView.setDrawingCacheEnabled(false);
            }
            if (logoBitmap != null) {
                logoBitmap.recycle();
            }
            if (compoundBitmap != null) {
                compoundBitmap.recycle();
            }
            System.gc();
            this.owner.post(new DismissAndRunRunnable(this, path));
        }
    }
}
