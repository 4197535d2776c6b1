/*
 * Decodes drawable resources into Bitmaps, optionally scaled by a ratio or by a target-density
 * trick, and makes rounded-corner copies. The decode helpers use RGB_565 and retry a failed decode
 * once after System.gc(). A second OutOfMemoryError on that retry is not caught.
 */
package com.norrifen.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {
	static String LOG_TAG = "BitmapUtil";
	
	/**
	 * This is a plain decode with the platform's default density scaling, unlike the helpers
	 * below.
	 */
	public static Bitmap getBitmap(Resources res, int id) {
		Bitmap result = BitmapFactory.decodeResource(res, id);
		return result;
	}

	/*
	 * 对图像进行缩放 @param ratio_width
	 */
	public static Bitmap scaleBitmapToFit(Resources res, int id,
			float ratio_width) {
		Bitmap bmResult = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the resource's pixel size regardless of the drawable folder's
		// density.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap dest_bitmap = null;
		try {
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		}

		// The ratio check is exact, so 1 returns the decoded bitmap unscaled.
		if (ratio_width == 1) {
			return dest_bitmap;
		} else {
			int width = dest_bitmap.getWidth();
			int height = dest_bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Both axes are scaled by the same factor with filtering. For example, 400x300 at 0.5
			// becomes 200x150.
			matrix.postScale(ratio_width, ratio_width);
			boolean createbitmap_ok = false;

			try{
				bmResult = Bitmap.createBitmap(dest_bitmap, 0, 0, width, height,
						matrix, true);
				createbitmap_ok = true;
			}catch(OutOfMemoryError err){
				Logger.log_e(LOG_TAG, "Out of memory err:"+err.getMessage());
				System.gc();  
			    try{
			    	bmResult = Bitmap.createBitmap(dest_bitmap, 0, 0, width, height,
							matrix, true);
			    	createbitmap_ok = true;
			    }catch(OutOfMemoryError err2){
			    	Logger.log_e(LOG_TAG, "Out of memory err2:"+err2.getMessage());
			    }
			    
			}finally{
				// The source is recycled only when the scaled copy was created. If both attempts
				// failed, the unscaled source is returned below.
				if(createbitmap_ok==true && dest_bitmap!=null && !dest_bitmap.isRecycled()){
					dest_bitmap.recycle();
					dest_bitmap = null;
				} 
				CommonTools.printMemoryUsage("(a)");
			}
			
			if (bmResult != null) {
				return bmResult;
			} else {
				return dest_bitmap;
			}
		}
	}
	
	public static Bitmap scaleBitmapToFit1(Resources res, int id, int screenWidth){
		Bitmap dest_bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		// inScaled with inDensity 720 and inTargetDensity set to the width scales every decoded
		// dimension by screenWidth/720. For example, 1080 gives 1.5, so a 720-pixel-wide image
		// becomes 1080 wide.
		options.inScaled = true; 
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		options.inDensity = 720;
		options.inTargetDensity = screenWidth;
		
		try {
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			System.gc();            
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		}
		
		return dest_bitmap;
	}
	
	/**
	 * Same decode as the first step of scaleBitmapToFit, with no scaling afterward.
	 */
	public static Bitmap scaleBitmapToFit2(Resources res, int id){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap dest_bitmap = null;
		try {
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		}
		
		return dest_bitmap;
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roudPx)
    {
		// The output is always ARGB_8888 so that the cut-off corners can be transparent. The input
		// bitmap is neither changed nor recycled.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, roudPx, roudPx, paint);

        // SRC_IN keeps source pixels only where the white rounded rectangle was drawn, so
        // everything outside the rounded corners stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    };

    
    public static void releaseBitmapResource(Bitmap mBitmap)
    {
    	// Null and already-recycled bitmaps are ignored, so calling this twice does no harm.
    	if(mBitmap != null && !mBitmap.isRecycled())
    	{
    		mBitmap.recycle(); 
    	}
    };
}
