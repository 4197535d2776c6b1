/*
 * Plays a 12-frame image sequence above two fixed background bitmaps anchored to the view's bottom
 * edge. onSizeChanged loads the backgrounds at the width ratio and computes the band from
 * start_top2 down to start_top in which frames are drawn. onDraw decodes one frame per call,
 * replacing the previous frame bitmap, and schedules the next UPDATE_VIEW message after 100 ms, or
 * after 1000 ms once the last frame is shown, before starting again at index 0. The bitmaps are
 * recycled both on detach and in destroyDrawingCache.
 */
package com.norrifen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import com.norrifen.R;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.Logger;

public class Step5View extends StepBaseView {

	public Bitmap mBottomBmp;
	public Bitmap mMidBmp;
	public Bitmap mTopBmp;

	private int mViewHeight, mMidBmpHeight, mBottomBmpHeight, mTopBmpHeigth;
	private Paint mPaint = null;
	/**
	 * Frame resources in playback order, indexed by mCurrentIndex.
	 */
	public int arrayInt[] = { R.drawable.putout_01, R.drawable.putout_02,
			R.drawable.putout_03, R.drawable.putout_04, R.drawable.putout_05,
			R.drawable.putout_06, R.drawable.putout_07, R.drawable.putout_08,
			R.drawable.putout_09, R.drawable.putout_10, R.drawable.putout_11,
			R.drawable.putout_12 };
	@SuppressLint("UseSparseArrays")
	int start_top = 0;
	float start_top2 = 0;
	int length = 0;

	private Matrix matrix = new Matrix();

	public Step5View(Context context) {
		super(context);
		mBottomBmp = null;
		mMidBmp = null;
		mTopBmp = null;
		mViewHeight = 0;
		mMidBmpHeight = mBottomBmpHeight = mTopBmpHeigth = 0;
		mPaint = null;
		mContext = context;
	}

	public Step5View(Context context, AttributeSet attrs) {
		this(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;

		BitmapUtil.releaseBitmapResource(mTopBmp);
		BitmapUtil.releaseBitmapResource(mMidBmp);
		BitmapUtil.releaseBitmapResource(mBottomBmp);

		mTopBmp = BitmapUtil.scaleBitmapToFit2(getResources(),
				arrayInt[mCurrentIndex]);
		mMidBmp = BitmapUtil.scaleBitmapToFit(getResources(),
				R.drawable.test3_02_noarrow_02, mRatioWidth);
		mBottomBmp = BitmapUtil.scaleBitmapToFit(getResources(),
				R.drawable.test3_03, mRatioWidth);

		mTopBmpHeigth = (int) (mTopBmp.getHeight() * mRatioWidth);
		mMidBmpHeight = mMidBmp.getHeight();
		mBottomBmpHeight = mBottomBmp.getHeight();

		mCurrentIndex = 0;
		mPaint = new Paint();
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);

		start_top = mViewHeight - mBottomBmpHeight;
		start_top2 = start_top - mTopBmpHeigth;
		// Holds the last valid index, 11, which splits onDraw into an advancing branch and a
		// final-frame branch.
		length = arrayInt.length - 1;

		Log.i("Step5View", "mMidBmpHeight=" + mMidBmpHeight);
		Log.i("Step5View", "mBottomBmpHeight=" + mBottomBmpHeight);
		Log.i("Step5View", "mTopBmpHeigth=" + mTopBmpHeigth);

		Log.i("Step5View", "start_top=" + start_top);
		Log.i("Step5View", "start_top2=" + start_top2);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		try {
			canvas.drawBitmap(mMidBmp, 0, start_top - mMidBmpHeight, null);
			canvas.drawBitmap(mBottomBmp, 0, start_top, null);
			// Indices 0 to 10 draw their frame and advance with 100 ms delays. Index 11 draws the
			// last frame, returns to 0 and waits 1000 ms, so one cycle shows all 12 frames.
			if (mCurrentIndex < length) {
				Logger.log(Step5View.class, mCurrentIndex + "=====" + length);
				BitmapUtil.releaseBitmapResource(mTopBmp);
				mTopBmp = BitmapUtil.scaleBitmapToFit2(getResources(),
						arrayInt[mCurrentIndex]);
				mCurrentIndex++;
				matrix.postTranslate(0, start_top2);
				// The source rows are the destination rows divided by the ratio, because the frame
				// bitmap keeps its unscaled size. At a ratio of 2, destination rows 400 to 600
				// read source rows 200 to 300.
				Rect src = new Rect(0, (int) (start_top2 / mRatioWidth),
						mTopBmp.getWidth(), (int) (start_top / mRatioWidth));
				Rect dst = new Rect(0, (int) (start_top2),
						(int) (mTopBmp.getWidth() * mRatioWidth), start_top);
				canvas.drawBitmap(mTopBmp, src, dst, mPaint);
				mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 100);
			} else {
				Logger.log(Step5View.class, mCurrentIndex + "=====" + length);
				BitmapUtil.releaseBitmapResource(mTopBmp);
				mTopBmp = BitmapUtil.scaleBitmapToFit2(getResources(),
						arrayInt[mCurrentIndex]);
				matrix.postTranslate(0, start_top2);
				Rect src = new Rect(0, (int) (start_top2 / mRatioWidth),
						mTopBmp.getWidth(), (int) (start_top / mRatioWidth));
				Rect dst = new Rect(0, (int) (start_top2),
						(int) (mTopBmp.getWidth() * mRatioWidth), start_top);
				canvas.drawBitmap(mTopBmp, src, dst, mPaint);
				mCurrentIndex = 0;
				mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 1000);
			}
		} catch (Exception e) {
			e.toString();
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mBottomBmp != null) {
			mBottomBmp.recycle();
			mBottomBmp = null;
		}
		if (mMidBmp != null) {
			mMidBmp.recycle();
			mMidBmp = null;
		}
		if (mTopBmp != null) {
			mTopBmp.recycle();
			mTopBmp = null;
		}

		mPaint = null;
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();

		if (mBottomBmp != null) {
			mBottomBmp.recycle();
			mBottomBmp = null;
		}
		if (mMidBmp != null) {
			mMidBmp.recycle();
			mMidBmp = null;
		}
		if (mTopBmp != null) {
			mTopBmp.recycle();
			mTopBmp = null;
		}

		mPaint = null;
	}
}
