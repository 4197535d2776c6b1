/*
 * Animates three stacked bitmaps. The bottom bitmap is pinned to the view's lower edge, the middle
 * bitmap sits directly above it, and the top bitmap fades in while sliding down. onSizeChanged
 * reloads the bitmaps at mRatioWidth and derives the step sizes. Each onDraw then draws one frame
 * and schedules an UPDATE_VIEW message on mUpdateHandle.
 */
package com.norrifen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norrifen.R;
import com.norrifen.utils.BitmapUtil;

public class Step1View extends StepBaseView {
	public Bitmap mBottomBmp = null;
	public Bitmap mMidBmp = null;
	public Bitmap mTopBmp = null;		
	
	private int mViewHeight = 0;
	private int mTopBmpHeight = 0;
	private int mMidBmpHeight = 0;
	private int mBottomBmpHeight = 0;	
	
	private Paint mPaint = null;
	
	public Step1View(Context context) {
		super(context);
		mContext = context;
	}

	public Step1View(Context context, AttributeSet attrs) {
		this(context);		
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		// Frees the bitmaps from the previous size before new ones replace them.
		BitmapUtil.releaseBitmapResource(mTopBmp);
		BitmapUtil.releaseBitmapResource(mMidBmp);
		BitmapUtil.releaseBitmapResource(mBottomBmp);
		
		mTopBmp = BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.test1_01, mRatioWidth);
		mMidBmp = BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.test1_02, mRatioWidth);
		mBottomBmp = BitmapUtil.scaleBitmapToFit(getResources(), R.drawable.test1_03, mRatioWidth);
		
		mTopBmpHeight = mTopBmp.getHeight();
		mMidBmpHeight = mMidBmp.getHeight();
		mBottomBmpHeight = mBottomBmp.getHeight();			
		
		// After FRAME_COUNT steps the top image has moved down by the middle image's height plus
		// 28% of its own height. Its top then sits at start_top minus 0.72 of its height, so its
		// lowest 28% lies under the bottom image.
		mMoveStep = (float) ((mMidBmpHeight + mTopBmpHeight * 0.28) / FRAME_COUNT);
		mAlphaStep = 255 / FRAME_COUNT;		
		mCurrentIndex = 0;
		mPaint = new Paint();
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);
	}
	
	protected void onDraw(Canvas canvas) {
		// The top edge of the bottom bitmap, aligned to the view's bottom edge.
		int start_top = mViewHeight - mBottomBmpHeight;			
		long cur_time = System.currentTimeMillis();		
		// 叠加绘制三层图片，上层图片逐帧下移并渐显
		canvas.drawBitmap(mMidBmp, 0, (float) start_top - mMidBmpHeight, null);
		mPaint.setAlpha((int) (mAlphaStep*mCurrentIndex));
		canvas.drawBitmap(mTopBmp, 0, (float) (start_top - mMidBmpHeight - mTopBmpHeight+mCurrentIndex*mMoveStep), mPaint);		
		// The bottom bitmap is drawn last, so it covers the part of the top image that slides
		// below start_top.
		canvas.drawBitmap(mBottomBmp, 0, (float) start_top, null);		
		
		mCurrentIndex++;
		// Frames are drawn for index 0 through FRAME_COUNT, which is FRAME_COUNT + 1 frames in
		// all.
		if (mCurrentIndex < FRAME_COUNT + 1) {			
			// Example: if drawing took 12 ms, the next frame waits 38 ms; if it took 60 ms, it
			// waits 1 ms.
			long end_time = System.currentTimeMillis() - cur_time;
			// 通过时间计算后的剩余可等待时间，为保证帧率
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, Math.max(1, 50 - end_time));			
		} else {
			mCurrentIndex = 0;
			// After the last frame the index returns to 0 and the loop pauses for one second
			// before restarting.
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 1000);			
		}
	}	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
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
