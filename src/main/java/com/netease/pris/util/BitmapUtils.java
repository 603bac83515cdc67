/*
 * Decodes images from content URIs and file paths at reduced size, and turns bitmaps into scaled,
 * cropped, rotated, rounded or compressed copies. Most decode helpers work in two passes. A
 * bounds-only decode with inJustDecodeBounds fills outWidth and outHeight, a sample factor is
 * worked out from a target edge or box, and a second decode reads the pixels with that
 * inSampleSize, which BitmapFactory may round down to a power of two. Several helpers catch
 * OutOfMemoryError and either return null or raise the factor and retry. scaleToFill, rotateBitmap
 * and scaleDownBitmap recycle the bitmap they replace, so callers must stop using what they passed
 * in.
 */
package com.netease.pris.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.netease.cache2.HttpResponse2;
import com.netease.logging.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils
{

    public final static int MAX_WIDTH = 256;
    public final static int MAX_HEIGHT = 256;
    public final static float SCALE_FACTOR = 1.1f;
    
    /**
     * Multiplies by the display density; adding 0.5 before the int cast rounds positive results to
     * the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dipToPx(Context context, float value)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * The inverse of dipToPx with the same rounding, e.g. 5 px at density 1.5 gives 3.33 + 0.5,
     * truncated to 3 dp.
     */
    public static int pxToDip(Context context, float value)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value / scale + 0.5f);
    }

    /**
     * 使用BitmapFactory.options.inSampleSize按比例缩小图片，内存不足时增大采样重试
     * 
     * @param context
     * @param uri
     * @param inSampleSize 最大边长（像素），不大于0时不缩放
     * @return Bitmap
     */
    @SuppressWarnings("finally")
    public static Bitmap decodeUriSampled(Context context, Uri uri, int inSampleSize)
    {
        // The stream is opened once for the bounds pass and closed, then reopened for each pixel
        // decode, because decodeStream consumes it and it cannot be rewound; a
        // FileNotFoundException at either open returns null.
        Bitmap b = null;
        InputStream in = null;
        try
        {
            in = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return b;
        }

        // A factor of 1 decodes at full size, which is what happens when no positive maximum edge
        // is given.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;

        if (inSampleSize > 0)
        {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            o.inJustDecodeBounds = false;

            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // The larger ratio to the maximum edge decides the factor, and adding 0.9 before
            // truncating rounds up any fraction above 0.1: a 3000x2000 image with a 1024 edge
            // gives 2.93 and 1.95, so 3.83 truncates to 3. If both ratios are at most 1 the factor
            // stays 1.
            float scaleWidth = (float) o.outWidth / inSampleSize;
            float scaleHeight = (float) o.outHeight / inSampleSize;

            if (scaleWidth > 1.0f || scaleHeight > 1.0f)
            {
                if (scaleWidth > scaleHeight)
                {
                    o.inSampleSize = (int) (scaleWidth + 0.9f);
                }
                else
                {
                    o.inSampleSize = (int) (scaleHeight + 0.9f);
                }
            }
        }
        else
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The check admits retryCount 0 through 10, so there are at most eleven attempts; each
        // OutOfMemoryError adds one to the factor, and if every attempt fails the method returns
        // null.
        boolean retry = true;
        int retryCount = 0;
        while (retry && (retryCount <= 10))
        {
            retryCount++;
            try
            {
                in = context.getContentResolver().openInputStream(uri);
                b = BitmapFactory.decodeStream(in, null, o);

                retry = false;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return b;
            }
            catch (OutOfMemoryError e)
            {
                o.inSampleSize++;
                e.printStackTrace();
                Logger.d("解大图内存不足时尝试10次, samplesize增大", "" + o.inSampleSize);
            }
            finally
            {
                // Closes each reopened stream whether the decode succeeded or ran out of memory.
                try
                {
                    if (in != null)
                        in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return b;
    }

    /**
     * Same two-pass decode as decodeUriSampled but against a target box, with a single pixel
     * decode and no retry, so an OutOfMemoryError there is not caught. A null or unopenable URI
     * returns null.
     */
    public static Bitmap decodeUriScaled(Context context, Uri uri,
            int scaleWidth, int scaleHeight)
    {
        Bitmap b = null;

        if (uri == null)
        {
            return b;
        }

        InputStream in = null;
        try
        {
            in = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return b;
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, o);
        o.inJustDecodeBounds = false;

        try
        {
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The ratio that exceeds the box most sets the factor, rounded up past 0.1: a 1600x900
        // image into 400x400 gives 4 and 2.25, so 4.9 truncates to 4.
        float scaleX = o.outWidth / (float) scaleWidth;
        float scaleY = o.outHeight / (float) scaleHeight;

        o.inSampleSize = 1;
        if (scaleX > 1.0f || scaleY > 1.0f)
        {
            float scale = scaleX > scaleY ? scaleX : scaleY;
            o.inSampleSize = (int) (scale + 0.9f);
        }

        try
        {
            in = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return b;
        }

        try
        {
            b = BitmapFactory.decodeStream(in, null, o);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return b;
    }
    
    /**
     * Draws a rounded mask with a 5 px corner radius into a new ARGB_8888 bitmap of the same size
     * and clips the source to it; the source bitmap is left intact.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = 5;

        paint.setAntiAlias(true);
        // The output starts fully transparent so pixels outside the rounded mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the opaque mask was drawn, so the mask colour
        // itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 等比例缩放图片，使图片一边与边框相同，并回收原图
     */
    public static final Bitmap scaleToFill(Bitmap bitmap, float frameWidth,
            float frameHight)
    {
        Matrix matrix = new Matrix();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleX = width / frameWidth;
        float scaleY = height / frameHight;

        float scale;
        int bitX;
        int bitY;

        // Dividing by the larger ratio makes the whole image fit inside the frame: 800x400 into
        // 200x200 gives ratios 4 and 2, so scale 4 and a 200x100 result.
        if (scaleX > scaleY)
        {
            scale = scaleX;
            bitX = (int) frameWidth;
            bitY = (int) (height / scale);
        }
        else
        {
            scale = scaleY;
            bitY = (int) frameHight;
            bitX = (int) (width / scale);
        }

        matrix.setScale(1.0f, 1.0f);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitX, bitY, false);

        // createScaledBitmap may return the source itself when the size is unchanged
        if (scaledBitmap != bitmap)
        {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Rotates about the bitmap centre with filtering; angle 0 or a null bitmap is returned as is.
     * On success the source is recycled and the rotated copy returned, while an OutOfMemoryError
     * returns the source unrotated and unrecycled.
     */
    static Bitmap rotateBitmap(Bitmap bitmap, int angle)
    {
        if (angle == 0 || bitmap == null)
        {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2.0f,
                bitmap.getHeight() / 2.0f);
        try
        {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (bitmap != newBitmap)
            {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 如果图片超过宽度或高度的最大值，则等比例缩小并回收原图
     * @param bitmap
     * @param width 最大宽度
     * @param hight 最大高度
     * @return
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int width, int hight)
    {

        if (bitmap == null)
        {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHight = bitmap.getHeight();

        // The smaller limit-to-size ratio is applied to both axes, and only when a side is over
        // its limit: 1000x500 within 256x256 gives 0.256 and 0.512, so about 256x128. A bitmap
        // within both limits is returned unchanged and not recycled.
        float scaleX = width / (float) bitmapWidth;
        float scaleY = hight / (float) bitmapHight;

        if (scaleX < 1.0f || scaleY < 1.0f)
        {
            float scale = scaleX < scaleY ? scaleX : scaleY;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmapWidth, bitmapHight, matrix, true);
            bitmap.recycle();
            return scaledBitmap;
        }
        else
            return bitmap;
    }


    /**
     * Renders at the drawable's intrinsic size, choosing RGB_565 only when the drawable reports
     * itself opaque and ARGB_8888 otherwise to keep transparency. A drawable without an intrinsic
     * size reports -1, which Bitmap.createBitmap rejects with IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap
                .createBitmap(
                        width,
                        height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * 获得图片的文件而不进行缩放
     */
    public static Bitmap decodeFileSafely(String filePath)
    {
        // Decodes at full resolution; an OutOfMemoryError is caught and yields null, as does a
        // file BitmapFactory cannot decode.
        Bitmap b = null;

        try
        {
            b = BitmapFactory.decodeFile(filePath);
        }
        catch (OutOfMemoryError e)
        {
            b = null;
            e.printStackTrace();
            if (b != null)
            {
                b.recycle();
            }
            b = null;
            System.gc();
        }
        return b;
    }

    /**
     * 获得图片的文件并通过指定最大边长，自动计算缩放比例来进行采样
     * 
     * @param filePath
     * @param inSampleSize
     *            最大边长（像素），不大于0时不缩放
     * @return
     */
    public static Bitmap decodeFileSampled(String filePath, int inSampleSize)
    {
        // Sizes the same way as decodeUriSampled, but decodeFile opens the file on each call, so
        // the bounds pass and every retry read it afresh without stream handling. A null path
        // returns null.
        Bitmap b = null;
        if (filePath != null)
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;

            if (inSampleSize > 0)
            {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, o);
                o.inJustDecodeBounds = false;

                // A 2048x1536 image with a 512 edge gives ratios 4 and 3, so 4.9 truncates to a
                // factor of 4.
                float scaleX = o.outWidth / (float) inSampleSize;
                float scaleY = o.outHeight / (float) inSampleSize;

                if (scaleX > 1.0f || scaleY > 1.0f)
                {
                    // 缩放因子取较大的一个
                    if (scaleX > scaleY)
                    {
                        o.inSampleSize = (int) (scaleX + 0.9f);
                    }
                    else
                    {
                        o.inSampleSize = (int) (scaleY + 0.9f);
                    }
                }
            }

            // At most eleven attempts, each OutOfMemoryError adding one to the factor; the result
            // is null if all of them fail.
            boolean retry = true;
            int retryCount = 0;
            while (retry && (retryCount <= 10))
            {
                retryCount++;
                try
                {
                    b = BitmapFactory.decodeFile(filePath, o);
                    // 如果成功则停止重试
                    retry = false;
                    // 成功则退出该循环
                    break;
                }
                catch (OutOfMemoryError e)
                {
                    // 内存不足时 尝试缩小采样
                    o.inSampleSize++;
                    e.printStackTrace();
                    Logger.d("解大图内存不足时尝试10次, samplesize增大", "" + o.inSampleSize);
                }
            }
        }
        return b;
    }

    /**
     * 获得图片的文件并通过指定尺寸，自动计算缩放比例来进行采样
     * 
     * @param filePath
     * @param scaleWidth
     * @param scaleHeight
     * @return
     */
    public static Bitmap decodeFileScaled(String filePath, int scaleWidth,
            int scaleHeight)
    {
        Bitmap b = null;
        if (filePath != null)
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);
            o.inJustDecodeBounds = false;

            float scaleX = o.outWidth / (float) scaleWidth;
            float scaleY = o.outHeight / (float) scaleHeight;

            o.inSampleSize = 1;
            // Unlike decodeFileFit, this takes the smaller ratio and truncates it, so the decoded
            // image can stay larger than the box on one side: 2000x1000 into 400x400 gives 5 and
            // 2.5, so a factor of 2. BitmapFactory treats a factor below 1, as for an image
            // already smaller than the box, like 1. An OutOfMemoryError yields null.
            float scale = scaleX > scaleY ? scaleY : scaleX;
            o.inSampleSize = (int) (scale);
            try
            {
                b = BitmapFactory.decodeFile(filePath, o);
            }
            catch (OutOfMemoryError e)
            {
                b = null;
                e.printStackTrace();
                if (b != null)
                {
                    b.recycle();
                }
                o.requestCancelDecode();
                b = null;
                System.gc();
            }
        }
        return b;
    }

    /**
     * Stretches the drawable's bitmap to exactly newWidth by newHeight, scaling each axis on its
     * own, so the aspect ratio changes when the ratios differ; e.g. 100x50 to 200x200 scales x by
     * 2 and y by 4.
     */
    public static Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight)
    {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
                matrix, true);
        return new BitmapDrawable(newbmp);
    }

    /**
     * 压缩Bitmap到指定流
     * 
     * @param bitmap
     * @param quality
     *            范围为0到100
     * @param cacheStream
     *            提供输出流的HttpResponse2
     * 
     * @param format
     *            图片格式
     * 
     * @return 是否成功压缩
     */
    public static boolean compressBitmap(Bitmap bitmap, int quality,
            HttpResponse2 cacheStream, Bitmap.CompressFormat format)
    {
        // Returns false when no output stream can be opened; closeOutputStream is called whether
        // or not opening succeeded. Bitmap.compress reports whether the write succeeded, and PNG
        // ignores the quality value.
        boolean bResult = false;
        OutputStream out = null;
        try
        {
            out = cacheStream.openOutputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (out != null)
            bResult = bitmap.compress(format, quality, out);
        cacheStream.closeOutputStream();
        return bResult;
    }
    
    /**
     * 给Bitmap对象添加圆角，只有上面两个角是圆弧
     * 
     * @param bitmap Bitmap对象
     * @return 带圆角的Bitmap对象
     */
    public static Bitmap getTopRoundedBitmap(Bitmap bitmap)
    {
        // Builds the same SRC_IN mask as getRoundedBitmap but with a 3 px radius, returning a new
        // ARGB_8888 bitmap and leaving the source intact.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = 3;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        //将下半部的圆弧区域变成矩形
        canvas.drawRect(0, height/2, width, height, paint); 
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

	/**
	 * Decodes the file at full resolution, then center-crops it. A null path or an undecodable
	 * file gives null, since centerCropBitmap passes null through. Only NullPointerException is
	 * caught, so an OutOfMemoryError from the full decode reaches the caller.
	 */
	public static Bitmap decodeFileCropped(String fileName, int dstWidth, int dstHeight) {
    	Bitmap bitmap = null;
    	
    	if (fileName != null)
    	{
        	Bitmap imagecrop;
        	
        	try {
        		imagecrop = BitmapFactory.decodeFile(fileName);
        	}
        	catch (NullPointerException e) {
        	    e.printStackTrace();
                if (bitmap != null)
                {
                    bitmap.recycle();
                }    	    
        	    
        		return bitmap;
        	}
        	
        	// centerCropBitmap returns its input when either target size is not positive, and in
        	// that case the decoded bitmap must stay unrecycled.
        	bitmap = BitmapUtils.centerCropBitmap(imagecrop, dstWidth, dstHeight);
        	
        	// the crop may return the decoded bitmap itself
        	if (imagecrop != null && imagecrop != bitmap) imagecrop.recycle();
    	}
    	
    	return bitmap;
	}

	public static Bitmap decodeFileFit(String filePath, int frameWidth, int frameHeight)
    {
        Bitmap b = null;
        if (filePath != null)
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);
            o.inJustDecodeBounds = false;
            
            // As in decodeUriScaled, the ratio exceeding the frame most sets the factor: 1280x720
            // into 480x480 gives 2.67 and 1.5, so 3.57 truncates to 3. An OutOfMemoryError yields
            // null.
            final float scaleX = o.outWidth / (float) frameWidth;
            final float scaleY = o.outHeight / (float) frameHeight;

            o.inSampleSize = 1;

            // 如果图片长宽都比框小，则直接显示
            if (scaleX > 1.0f || scaleY > 1.0f){
                // 缩放因子取较大的一个
                float scale = scaleX > scaleY ? scaleX : scaleY;
                o.inSampleSize = (int) (scale + 0.9f);
            }

            try
            {
                b = BitmapFactory.decodeFile(filePath, o);
            }
            catch (OutOfMemoryError e)
            {
                b = null;
                e.printStackTrace();
                if (b != null)
                {
                    b.recycle();
                }
                o.requestCancelDecode();
                b = null;
                System.gc();
            }
        }
        return b;
    }

    /**
     * Crops the largest region with the target aspect ratio and scales it to dstWidth by
     * dstHeight. A null bitmap returns null, and a non-positive target returns the input itself.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null)
        {
            return null;
        }
        if (dstWidth <= 0 || dstHeight <= 0)
        {
            return bitmap;
        }
        
    	Matrix m = new Matrix();
    	
        // The smaller ratio sets the crop size so the crop fits inside the image: 1000x600 to
        // 200x200 gives 5 and 3, so scale 3, a 600x600 crop and a 1/3 scale down to 200x200.
        float sx = (float) bitmap.getWidth() / dstWidth;
    	float sy = (float) bitmap.getHeight() / dstHeight;
    	
    	float scale = sx < sy ? sx : sy;
    	
    	int w = (int) (scale * dstWidth); 
    	int h = (int) (scale * dstHeight);
    	
        // Clamping keeps the crop within the source bounds, which createBitmap requires.
        if (w > bitmap.getWidth())
            w = bitmap.getWidth();
        
        if (h > bitmap.getHeight())
            h = bitmap.getHeight();
        
    	m.setScale(1.0f / scale, 1.0f / scale);
    	
    	// Centres horizontally, e.g. (1000 - 600) / 2 = 200 in the example above.
    	int cx = (bitmap.getWidth() - w) >> 1;
        // crop vertically around the upper third
        int cy = bitmap.getHeight() / 3 - h / 2;
        // A crop taller than two thirds of the image would start above the top, e.g. 600/3 - 300 =
        // -100, so it is clamped to 0; cy + h then stays within the height because h never exceeds
        // it.
        if (cy < 0) {
            cy = 0;
        }
    	Bitmap scaledBitmap = null;

        try {
            System.currentTimeMillis();
            scaledBitmap = Bitmap.createBitmap(bitmap, cx, cy, w, h, m, true);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            if (scaledBitmap != null)
            {
                scaledBitmap.recycle();
            }

            scaledBitmap = null;
            System.gc();
        }

        return scaledBitmap;
	}

}
