/*
 * Animates a blood drop and, outside calibration mode, a finger image that slide down together
 * while fading in over three stacked background bitmaps anchored to the view's bottom edge.
 * onSizeChanged must run before onDraw, because it loads every bitmap at the width ratio and
 * builds the matrices, paint and per-frame steps that onDraw reads. Each onDraw call draws one
 * frame, advances mCurrentIndex and schedules the next UPDATE_VIEW message: 40 ms between frames,
 * and 1000 ms after the last frame before the cycle restarts. onDetachedFromWindow recycles the
 * bitmaps and drops the paint.
 */
package com.norrifen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.norrifen.R;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;

public class Step3View extends StepBaseView {
	private int mViewHeight;
	public Bitmap mBottomBmp;
	public Bitmap mMidBmp;
	public Bitmap mTopBmp;
	public Bitmap mBloodBmp;
	public Bitmap mFingerBmp;

	private int mTopBmpHeight, mMidBmpHeight, mBloodBmpHeight, mBottomBmpHeight;
	private Paint mPaint = null;
	private float mBloodOffsetX, mBloodOffsetY, mFingerOffsetX;
	private Matrix mBloodMatrix, mFingerMatrix;
	
	private final float BLOOD_OFFSET_X = 292;
	/**
	 * Equals 322, so in onSizeChanged the finger's X is (292 - 322) * mRatioWidth. At a ratio of
	 * 1.5 the blood sits at x = 438 and the finger at x = -45, partly off the left edge.
	 */
	private final float FINGER_OFFSET_X_DEVICE = 292 + (3 + 27);

	public Step3View(Context context) {
		super(context);
		mBottomBmp = null;
		mMidBmp = null;
		mTopBmp = null;
		mBloodBmp = null;
		mFingerBmp = null;
		mViewHeight = 0;
		mTopBmpHeight = mMidBmpHeight = mBloodBmpHeight = mBottomBmpHeight = 0;
		mPaint = null;
		mBloodOffsetX = mBloodOffsetY = mFingerOffsetX = 0;
		mBloodMatrix = mFingerMatrix = null;
		mContext = context;
	}

	public Step3View(Context context, AttributeSet attrs) {
		this(context);
		mContext = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		Log.e("TAG", "step3 onSizeChanged");

		mViewHeight = h;
		
		mBloodOffsetX = BLOOD_OFFSET_X * mRatioWidth;
		mFingerOffsetX = mBloodOffsetX - FINGER_OFFSET_X_DEVICE * mRatioWidth;

		// Drops the previous background and blood bitmaps before reloading them at the new scale.
		BitmapUtil.releaseBitmapResource(mTopBmp);
		BitmapUtil.releaseBitmapResource(mMidBmp);
		BitmapUtil.releaseBitmapResource(mBottomBmp);
		BitmapUtil.releaseBitmapResource(mBloodBmp);
		
		mTopBmp = BitmapUtil.scaleBitmapToFit(getResources(),
				R.drawable.test_testpaper, mRatioWidth);
		mMidBmp = BitmapUtil.scaleBitmapToFit(getResources(),
				R.drawable.test3_02_noarrow, mRatioWidth);
		mBottomBmp = BitmapUtil.scaleBitmapToFit(getResources(),
				R.drawable.test3_03, mRatioWidth);
		// The finger bitmap is loaded only outside calibration mode, and onDraw checks the same
		// condition before drawing it, so in calibration mode mFingerBmp may stay null.
		if (mContext != null && !CommonTools.isCalibrationMode(mContext)) {
			BitmapUtil.releaseBitmapResource(mFingerBmp);
			mFingerBmp = BitmapUtil.scaleBitmapToFit(getResources(),
					R.drawable.test_finger, mRatioWidth);
		}
		mBloodBmp = BitmapUtil.scaleBitmapToFit(getResources(),
				R.drawable.test3_04, mRatioWidth);

		mTopBmpHeight = mTopBmp.getHeight();
		mMidBmpHeight = mMidBmp.getHeight();
		mBottomBmpHeight = mBottomBmp.getHeight();
		mBloodBmpHeight = mBloodBmp.getHeight();
		
		// The drop starts three of its own heights above its resting place. mMoveStep spreads that
		// distance over FRAME_COUNT frames; a 40 px drop gives a 120 px path, covered in steps of
		// 120 / FRAME_COUNT.
		mBloodOffsetY = mBloodBmpHeight * 3;
		
		mBloodMatrix = new Matrix();
		mFingerMatrix = new Matrix();
		mMoveStep = mBloodOffsetY / FRAME_COUNT;
		mAlphaStep = 255 / FRAME_COUNT;
		mCurrentIndex = 0;
		mPaint = new Paint();
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the bottom bitmap is anchored to the view height; every other Y position is
		// measured upward from its top edge.
		int start_top_static = mViewHeight - mBottomBmpHeight;	//底部的静止定位参考
		mPaint.setAlpha((int)(mAlphaStep * mCurrentIndex));
		
		float bloodX = mBloodOffsetX;
		float bloodY = start_top_static//底部的静止定位
					   - mMidBmpHeight	//再减去中间装饰链的高度
					   - (mTopBmpHeight >> 2)	//再减去血液和中间装饰链间的距离，用bitmap的技巧
					   - (mBloodBmpHeight >> 1);//血液shift的距离，光标在血液图像的底部
		
		float fingerX = mFingerOffsetX;
		float fingerY = start_top_static//底部的静止定位
						- mMidBmpHeight	//减去中间装饰链的高度
					    - (mTopBmpHeight >> 2)	//再减去血液和中间装饰链间的距离，用bitmap的技巧
					    - (mBloodBmpHeight >> 2) //再减去手指的偏移量
					    - mRatioHeight * 369;
		
		// The alpha is set from the old index before this increment, so the first frame is fully
		// transparent. Translations use the new index, so at index FRAME_COUNT the drop reaches
		// bloodY + 10.
		mCurrentIndex++;
		mBloodMatrix.reset();
		mBloodMatrix.preTranslate(bloodX, bloodY - mBloodOffsetY + mCurrentIndex * mMoveStep + 10);
		mFingerMatrix.reset();
		// On phone layouts the finger follows its own fingerY; otherwise it moves on the same Y
		// path as the blood drop.
		if (ConstantDefine.PHONE_DEVICE) {
			mFingerMatrix.preTranslate(fingerX, fingerY - mBloodOffsetY + mCurrentIndex * mMoveStep);
		} else {
			mFingerMatrix.preTranslate(fingerX, bloodY - mBloodOffsetY + mCurrentIndex * mMoveStep);
		}
		
		// Later draws cover earlier ones. The finger goes first, so the backgrounds cover it, and
		// the blood drop goes last, on top of everything. On phones the top bitmap is drawn after
		// the middle one and covers it where they overlap; in the other branch the order is
		// reversed.
		if (ConstantDefine.PHONE_DEVICE) {
			//DRAW FINGER
			if (mContext != null && !CommonTools.isCalibrationMode(mContext)) {
				canvas.drawBitmap(mFingerBmp, mFingerMatrix, mPaint);
			}
			
			//DRAW BACKGROUND
			canvas.drawBitmap(mMidBmp, 0, start_top_static - mMidBmpHeight, null);
			canvas.drawBitmap(mTopBmp, 0, start_top_static - mMidBmpHeight - (mTopBmpHeight >> 2), null);
			canvas.drawBitmap(mBottomBmp, 0, start_top_static, null);
			
			//DRAW BLOOD
			canvas.drawBitmap(mBloodBmp, mBloodMatrix, mPaint);		
		} else {
			//DRAW FINGER
			if (mContext != null && !CommonTools.isCalibrationMode(mContext)) {
				canvas.drawBitmap(mFingerBmp, mFingerMatrix, mPaint);	//手指定位放到上面去
			}
			
			//DRAW TOP-BACKGROUND
			canvas.drawBitmap(mTopBmp, 0, start_top_static - mMidBmpHeight - (mTopBmpHeight >> 2), null);
			
			//DRAW BALL
			canvas.drawBitmap(mMidBmp, 0, start_top_static - mMidBmpHeight, null);
			canvas.drawBitmap(mBottomBmp, 0, start_top_static, null);
			
			//DRAW BLOOD
			canvas.drawBitmap(mBloodBmp, mBloodMatrix, mPaint);		
		}

		// After FRAME_COUNT frames the index returns to 0, and a one-second pause comes before the
		// next cycle.
		if (mCurrentIndex < FRAME_COUNT) {
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 40);
		} else {
			mCurrentIndex = 0;
			mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// onDraw reads these bitmaps and mPaint, so after detaching it needs onSizeChanged to run
		// again before it can draw.
		if (mBottomBmp != null) {
			mBottomBmp.recycle();
			mBottomBmp = null;
		}
		if (mBloodBmp != null) {
			mBloodBmp.recycle();
			mBloodBmp = null;
		}
		if (mFingerBmp != null) {
			mFingerBmp.recycle();
			mFingerBmp = null;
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
