/*
 * Plays the same three-layer loop as Step1View with different drawables. The top bitmap fades in
 * while moving down by the middle bitmap's height plus a quarter of its own height. onSizeChanged
 * scales the bitmaps to mRatioWidth and recomputes the step sizes. onDraw draws one frame and
 * posts the next UPDATE_VIEW message to mUpdateHandle, waiting either about 50 ms or one second.
 */
package com.norrifen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norrifen.R;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.ConstantDefine;

public class Step2View extends StepBaseView {
	public Bitmap mBottomBmp = null;
	public Bitmap mMidBmp = null;
	public Bitmap mTopBmp = null;		
	
	private int mViewHeight = 0;
	private int mTopBmpHeight = 0;
	private int mMidBmpHeight = 0;
	private int mBottomBmpHeight = 0;		
	private Paint mPaint = null;
	private Paint mCirclePaint = null;
		
	public Step2View(Context context) {
		super(context);
		mContext = context;
	}

	public Step2View(Context context, AttributeSet attrs) {
		this(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
		// Releases the bitmaps from the previous size before mViewHeight and the new bitmaps are
		// set.
		BitmapUtil.releaseBitmapResource(mTopBmp);
		BitmapUtil.releaseBitmapResource(mMidBmp);
		BitmapUtil.releaseBitmapResource(mBottomBmp);
		mViewHeight = h;
		
		mTopBmp = BitmapUtil.scaleBitmapToFit(getResources(),R.drawable.test_testpaper,mRatioWidth);
		mMidBmp = BitmapUtil.scaleBitmapToFit(getResources(),R.drawable.test3_02,mRatioWidth);
		mBottomBmp = BitmapUtil.scaleBitmapToFit(getResources(),R.drawable.test3_03,mRatioWidth);
		
		mTopBmpHeight = mTopBmp.getHeight();
		mMidBmpHeight = mMidBmp.getHeight();
		mBottomBmpHeight = mBottomBmp.getHeight();		

		// Example: with a middle image 200 px high, a top image 400 px high and FRAME_COUNT 10,
		// each step is 30 px. The top image ends 300 px lower, with its top at start_top − 300,
		// and its lowest 100 px is covered by the bottom bitmap.
		mMoveStep = (float)(mMidBmpHeight + mTopBmpHeight / 4.0f) / (float)FRAME_COUNT;
		// Alpha grows by this amount each frame, starting at 0 on frame 0.
		mAlphaStep = 255 / FRAME_COUNT;
		mCurrentIndex = 0;
		mPaint = new Paint();
		mPaint.setAlpha(255);			
		mPaint.setAntiAlias(true);
		
		// A stroked, semi-transparent red paint with a 40 px stroke, built again on every size
		// change.
		mCirclePaint = new Paint();
		mCirclePaint.setAlpha(255);			
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(0xa0ff0000);
		mCirclePaint.setStrokeWidth(40);
		mCirclePaint.setStyle(Paint.Style.STROKE);
	}
	
	protected void onDraw(Canvas canvas) {
		// Each frame anchors the bottom bitmap to the view's lower edge; the middle bitmap ends
		// exactly at start_top.
		int start_top = mViewHeight - mBottomBmpHeight;		
		long cur_time = System.currentTimeMillis();		
		// 上层图片逐帧渐显
		mPaint.setAlpha((int)(mAlphaStep*mCurrentIndex));

		if (ConstantDefine.PHONE_DEVICE == true)
		{
			// Draw order matters: middle, then the fading top over it, then the bottom over both.
			canvas.drawBitmap(mMidBmp, 0, start_top - mMidBmpHeight, null);
			canvas.drawBitmap(mTopBmp, 0, start_top - mMidBmpHeight - mTopBmpHeight + mCurrentIndex * mMoveStep, mPaint);		
			canvas.drawBitmap(mBottomBmp, 0, start_top,null);			
		} else {
			canvas.drawBitmap(mMidBmp, 0, start_top - mMidBmpHeight, null);
			canvas.drawBitmap(mTopBmp, 0, start_top - mMidBmpHeight - mTopBmpHeight + mCurrentIndex * mMoveStep, mPaint);
			canvas.drawBitmap(mBottomBmp, 0, start_top, null);
		}
		
		// After frame FRAME_COUNT the index reaches FRAME_COUNT + 1, so the else branch resets it.
		mCurrentIndex++;
		if (mCurrentIndex < FRAME_COUNT + 1) {			
			// The time already spent drawing is subtracted so frames keep close to a 50 ms rhythm,
			// with a wait of at least 1 ms.
			long end_time = System.currentTimeMillis() - cur_time;
			// 通过时间计算后的剩余可等待时间，为保证帧率
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, Math.max(1, 50 - end_time));			
		} else {
			mCurrentIndex = 0;
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 1000);			
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycles the bitmaps and clears the references once the view leaves the window.
		if (mBottomBmp != null)
		{
			mBottomBmp.recycle();
			mBottomBmp = null;
		}
			
		if (mMidBmp != null)
		{
			mMidBmp.recycle();
			mMidBmp = null;
		}
		
		if (mTopBmp != null)
		{
			mTopBmp.recycle();
			mTopBmp = null;
		}		
		mPaint = null;		
	}
}
