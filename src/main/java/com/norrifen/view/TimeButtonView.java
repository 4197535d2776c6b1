/*
 * Styles a TextView as a round button with two prebuilt circle backgrounds of the same translucent
 * color, one filled and one outlined. The two-argument constructor sizes them to a fifth of the
 * display width and scales the outline thickness from a 720-pixel reference. setBackground then
 * switches between them and picks a text color that stands out against each.
 */
package com.norrifen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

public class TimeButtonView extends TextView 
{
	private final float CRICLE_LINE_WIDTH = 6.0f;
	
	private BitmapDrawable mFillBGBitmap   = null;
	private BitmapDrawable mStrokeBGBitmap = null;
	
	private int  mCRICLE_WIDTH  	 = 0;
	private int  mCRICLE_HALF_WIDTH  = 0;
	
	public TimeButtonView(Context context) 
	{
		// Builds no backgrounds, so both drawables stay null for instances made this way.
		super(context);
	}
	
	public TimeButtonView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        float rWidth = (display.getWidth()/720.0f);
        
        mCRICLE_WIDTH = display.getWidth()/5;
        mCRICLE_HALF_WIDTH = mCRICLE_WIDTH/2;
        
        float lineWidth = CRICLE_LINE_WIDTH * rWidth;
               
        Paint cPaint = new Paint();
        cPaint.setAntiAlias(true);
        cPaint.setColor(0xa03bafda);
        cPaint.setStrokeWidth(lineWidth);
        cPaint.setStyle(Paint.Style.STROKE);
        
        Paint fPaint = new Paint();
        fPaint.setAntiAlias(true);
        fPaint.setColor(0xa03bafda);
        fPaint.setStyle(Paint.Style.FILL);
        
        Bitmap bitmap =  Bitmap.createBitmap(mCRICLE_WIDTH, mCRICLE_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The radius is inset by the line width so the outline, centered on the path, stays inside
        // the bitmap: 108 - 9 = 99 px.
        canvas.drawCircle(mCRICLE_HALF_WIDTH, 
          		          mCRICLE_HALF_WIDTH, 
          		          mCRICLE_HALF_WIDTH - lineWidth, 
          		          fPaint);
        
        mFillBGBitmap = new BitmapDrawable(context.getResources(), bitmap);
        
        
        Bitmap bitmap2 =  Bitmap.createBitmap(mCRICLE_WIDTH, mCRICLE_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap2);
        canvas2.drawCircle(mCRICLE_HALF_WIDTH, 
          		          mCRICLE_HALF_WIDTH, 
          		          mCRICLE_HALF_WIDTH - lineWidth, 
          		          cPaint);
        
        mStrokeBGBitmap = new BitmapDrawable(context.getResources(), bitmap2);
	}
	
	/**
	 * Overloads rather than overrides View.setBackground(Drawable); true gives the filled circle
	 * with white text, false the outline with black text.
	 */
	public void setBackground(boolean full_circle)
	{
		if(full_circle)
		{
			setBackgroundDrawable(mFillBGBitmap);
			setTextColor(Color.WHITE);
		}
		else
		{
			setBackgroundDrawable(mStrokeBGBitmap);
			setTextColor(Color.BLACK);
		}
    }
}
