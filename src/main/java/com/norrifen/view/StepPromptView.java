/*
 * Animates a three-layer prompt: a top image fades in while sliding down over a middle image, and
 * a bottom image is drawn along the view's bottom edge. onSizeChanged loads the scaled images,
 * caches their heights and derives the per-frame steps. onDraw draws one frame and posts the next
 * through the inherited handler, about every 50 ms for FRAME_COUNT + 1 frames, then after a
 * one-second pause. Detaching recycles the images, and the next draw reloads them.
 */
package com.norrifen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.norrifen.R;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.ConstantDefine;

public class StepPromptView extends StepBaseView 
{
	public Bitmap mBottomBmp 	= null;
	public Bitmap mMidBmp	 	= null;
	public Bitmap mTopBmp  	= null;
	
	private int mViewHeight 		= 0;
	private int mTopBmpHeight 		= 0;
	private int mMidBmpHeight 		= 0;
	private int mBottomBmpHeight 	= 0;
	
	private Paint mPaint = null;
	private Paint mCirclePaint = null;
	
	public StepPromptView(Context context) 
	{
		super(context);
		
		mContext = context;
	}
	
	public StepPromptView(Context context, AttributeSet attrs) 
	{
		this(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// Runs first so mRatioWidth already reflects the current screen when the images are
		// scaled.
		super.onSizeChanged(w, h, oldw, oldh);
		Log.e("TAG","step2 onSizeChanged");
		
		mViewHeight = h;
		
		BitmapUtil.releaseBitmapResource(mTopBmp);
		BitmapUtil.releaseBitmapResource(mMidBmp);
		BitmapUtil.releaseBitmapResource(mBottomBmp);
		if(ConstantDefine.PHONE_DEVICE)
		{
			mTopBmp	   	= BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.device_test3_01, mRatioWidth);
			mMidBmp	   	= BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.device_test3_02, mRatioWidth);
			mBottomBmp	= BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.device_test3_03, mRatioWidth);
		}
		else
		{
			mTopBmp	   	= BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.test3_01, mRatioWidth);
			mMidBmp	   	= BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.test3_02, mRatioWidth);
			mBottomBmp	= BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.test3_03, mRatioWidth);
		}
		
		mTopBmpHeight 	= mTopBmp.getHeight();
		mMidBmpHeight 	= mMidBmp.getHeight();
		mBottomBmpHeight = mBottomBmp.getHeight();
		
		// In total the top image travels the middle height plus an eighth of its own height; with
		// a 200 px middle and a 160 px top, (200 + 20) / 20 = 11 px per frame. The alpha step uses
		// integer division, 255 / 20 = 12, so the last frame reaches 240.
		mMoveStep  = (mMidBmpHeight + mTopBmpHeight/8.0f)/FRAME_COUNT;
		mAlphaStep = 255/FRAME_COUNT;
		mCurrentIndex = 0;
		
		mPaint = new Paint();
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);
		
		mCirclePaint = new Paint();
		mCirclePaint.setAlpha(255);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(0xa0ff0000);
		mCirclePaint.setStrokeWidth(40.0f);
		mCirclePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Reloads the bitmaps released on detach when the view comes back at the same size.
		if(mPaint == null)
		{
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		
		// With a 1000 px view and a 300 px bottom image, start_top is 700; a 200 px middle image
		// then sits at 500, and a 160 px top image starts at 340.
		int start_top = mViewHeight - mBottomBmpHeight;
		long cur_time = System.currentTimeMillis();
		
		// The top bitmap fades in and moves down frame by frame; the bottom one, drawn last, hides
		// the part that has moved below the middle one.
		mPaint.setAlpha((int)(mAlphaStep*mCurrentIndex));
		canvas.drawBitmap(mMidBmp, 0, start_top - mMidBmpHeight, null);
		canvas.drawBitmap(mTopBmp, 0, start_top - mMidBmpHeight - mTopBmpHeight + mCurrentIndex * mMoveStep, mPaint);
		
		canvas.drawBitmap(mBottomBmp, 0, start_top, null);
		
		mCurrentIndex++;
		// Frames 0 through FRAME_COUNT are drawn. The delay subtracts this frame's drawing time,
		// so an 8 ms draw waits 42 ms, and the delay is never less than 1 ms.
		if(mCurrentIndex < FRAME_COUNT + 1)
		{
			long end_time = System.currentTimeMillis() - cur_time;
	        mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, (long)Math.max(1.0f, 50.0f-end_time));
		}
		else
		{
			mCurrentIndex = 0;
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		if(mBottomBmp != null)
		{
			mBottomBmp.recycle();
			mBottomBmp = null;
		}
		
		if(mMidBmp != null)
		{
			mMidBmp.recycle();
			mMidBmp = null;
		}
		
		if(mTopBmp != null)
		{
			mTopBmp.recycle();
			mTopBmp = null;
		}
		
		// onDraw treats a null paint as the signal to reload the images.
		mPaint = null;
	}
	
}
