/*
 * Shows a blood sugar test. While the test runs, it draws up to three fading rings around a
 * centered in-progress label. Once a static setter marks the test as ended, it draws the result in
 * mmol/L, then either a two-line alert or a level label, an optional previous-result block, and a
 * fixed ring. Result state lives in static fields, so setTestResult, setTestResultBad, resetTime
 * and setTestEnd affect every instance and can be called before the view exists. onSizeChanged
 * builds the paints that onDraw needs, and each onDraw schedules the next UPDATE_VIEW message
 * about 50 ms after it began.
 */
package com.norrifen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.norrifen.R;

public class Step4View extends StepBaseView {
	/**
	 * Level codes passed to setTestResult. onDraw shows any value other than BLOOD_NORMAL or
	 * BLOOD_HIGH as low.
	 */
	public static final int BLOOD_HIGH = 0;
	public static final int BLOOD_NORMAL = 1;
	public static final int BLOOD_LOW = 2;
	private static boolean mTestEnd = false;
	private static boolean mIsCalibration = false;
	private static String mTestResult = null;
	private static String mTestPreResult = null;
	private static String mTestPreResultTime = null;
	private static boolean mTestResultBad = false;
	private static int mBoolLevel = BLOOD_HIGH;
	private int mViewHeight = 0;
	private Paint mNumberPaint = null;
	private Paint mCirclePaint = null;
	private Paint mBloodSugerPaint = null;
	private Paint mAlertPaint = null;
	private Paint mPreResultPaint = null;
	private int mCircleCount = 0;
	private int mCircleDelay = 0;
	/**
	 * Alpha for ring i, lowered by 10 on each frame in which that ring is drawn.
	 */
	private int mAlphaArray[] = new int[3];
	private static String mErrStr1 = null;
	private static String mErrStr2 = null;
	private final float CRICLE_LINE_WIDTH = 6f;
	private final int CRICLE_MAX_COUNT = 3;
	private final int CRICLE_BASE_WIDTH = 200;
	private final int CRICLE_SPACE_WIDTH = 40;
	private final int NUMBER_SIZE = 60;
	private final int RESULT_SIZE = 35;
	private final int ALERT_SIZE = 54;
	private final int PRE_RESULT_SIZE = 25;
	private float mTextYOffset = 0;
	private final int TEXT_Y_OFFSET = 15;

	public Step4View(Context context) {
		super(context);
		mContext = context;
	}

	public Step4View(Context context, AttributeSet attrs) {
		this(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mCirclePaint = new Paint();
		mCirclePaint.setAlpha(255);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(0xA03BAFDA);
		mCirclePaint.setStrokeWidth(mRatioWidth * CRICLE_LINE_WIDTH);
		mCirclePaint.setStyle(Style.STROKE);
		mCircleCount = 1;

		mNumberPaint = new Paint();
		mNumberPaint.setAntiAlias(true);
		mNumberPaint.setColor(0xFF3BAFDA);
		mNumberPaint.setTextSize(NUMBER_SIZE * mRatioWidth);

		mBloodSugerPaint = new Paint();
		mBloodSugerPaint.setAntiAlias(true);
		mBloodSugerPaint.setTextSize(RESULT_SIZE * mRatioWidth);

		mAlertPaint = new Paint();
		mAlertPaint.setAlpha(255);
		mAlertPaint.setAntiAlias(true);
		mAlertPaint.setColor(Color.RED);
		mAlertPaint.setTextSize(ALERT_SIZE * mRatioWidth);

		mPreResultPaint = new Paint();
		mPreResultPaint.setAlpha(255);
		mPreResultPaint.setAntiAlias(true);
		mPreResultPaint.setColor(Color.GRAY);
		mPreResultPaint.setTextSize(PRE_RESULT_SIZE * mRatioWidth);

		mTextYOffset = TEXT_Y_OFFSET * mRatioWidth;

		mAlphaArray[2] = mAlphaArray[1] = mAlphaArray[0] = 255;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int start_top = mViewHeight / 2;
		String temp_text = null;

		long cur_time = System.currentTimeMillis();

		Rect rect = new Rect();

		if (!mTestEnd) {
			mNumberPaint.setColor(0xFF3BAFDA);
			// Ring i has radius (200 + 40 * i) * mRatioWidth, giving 200, 240 and 280 at a ratio
			// of 1. Its alpha is clamped to at least 20 when drawn, even after the stored value
			// goes negative.
			for (int i = 0; i < mCircleCount; i++) {
				mAlphaArray[i] -= 10;
				mCirclePaint.setAlpha(Math.max(20, mAlphaArray[i]));
				canvas.drawCircle(mScreenWidth / 2, start_top, (CRICLE_BASE_WIDTH + i * CRICLE_SPACE_WIDTH) * mRatioWidth,
						mCirclePaint);
			}
			// Every 6 frames a ring is added at alpha 220, up to three. The count then stays at
			// three until ring 0's alpha is negative, which restarts with one ring. Trace from
			// 255: the check at frame 18 finds 75 and frame 24 finds 15, so both keep three rings;
			// frame 30 finds -45 and resets. Later cycles start at 220 and reset at frame 24.
			mCircleDelay++;
			if (mCircleDelay == 6) {
				mCircleDelay = 0;
				mCircleCount++;
				if (mCircleCount > CRICLE_MAX_COUNT && mAlphaArray[0] < 0) {
					mCircleCount = 1;
					mAlphaArray[0] = 220;
				} else if (mCircleCount > CRICLE_MAX_COUNT) {
					mCircleCount = CRICLE_MAX_COUNT;
				} else {
					mAlphaArray[mCircleCount - 1] = 220;
				}
			}

			temp_text = "测试中";
			mNumberPaint.getTextBounds(temp_text, 0, temp_text.length(), rect);
			canvas.drawText(temp_text, (mScreenWidth - rect.width()) / 2, start_top, mNumberPaint);
		} else {
			// TEST PRE TEST RESULT
			if (mTestPreResult == null) {
				// Without a previous result, the current result is shown. The empty string stored
				// by setTestResultBad suppresses the number entirely.
				if (mTestResult.equals("")) {
					temp_text = "";
				} else {
					temp_text = mTestResult + "mmol/L";
				}

			} else {
				if (mTestPreResult.equals("")) {
					temp_text = "";
				} else {
					temp_text = mTestPreResult + "mmol/L";
				}

			}
			if (temp_text != null) {
				mNumberPaint.getTextBounds(temp_text, 0, temp_text.length(), rect);
				canvas.drawText(temp_text, (mScreenWidth - rect.width()) / 2, start_top, mNumberPaint);
			}

			String temp_text2 = null;
			// Falls back to resource strings when no error text was given. The alert's second line is
			// drawn one text height above the center line, with the first line above it.
			if (mTestResultBad) {
				temp_text2 = mErrStr1 != null ? mErrStr1 : mContext.getString(R.string.blood_sugar_alert1);
				temp_text = mErrStr2 != null ? mErrStr2 : mContext.getString(R.string.blood_sugar_alert2);
				mAlertPaint.getTextBounds(temp_text, 0, temp_text.length(), rect);
				int line_height = rect.height();
				canvas.drawText(temp_text, (mScreenWidth - rect.width()) / 2, start_top - line_height, mAlertPaint);
				mAlertPaint.getTextBounds(temp_text2, 0, temp_text2.length(), rect);
				canvas.drawText(temp_text2, (mScreenWidth - rect.width()) / 2,
						start_top - line_height - mTextYOffset - rect.height(), mAlertPaint);
			} else {
				// TEST RESULT STRING
				if (mTestResult != null) {
					// Normal levels pair a blue number with a green label; high and low levels use
					// red for both.
					int text_id = R.string.blood_sugar_high;
					int text_color = Color.RED;
					if (mBoolLevel == BLOOD_NORMAL) {
						mNumberPaint.setColor(0xFF3BAFDA);
						text_color = Color.GREEN;
						text_id = R.string.blood_sugar_normal;
					} else if (mBoolLevel == BLOOD_HIGH) {
						mNumberPaint.setColor(Color.RED);
						text_color = Color.RED;
						text_id = R.string.blood_sugar_high;
					} else {
						mNumberPaint.setColor(Color.RED);
						text_color = Color.RED;
						text_id = R.string.blood_sugar_low;
					}

					// In calibration mode the number stays blue and the level line is not drawn.
					// start_top still moves down by that line's height, so the ring and
					// previous-result block keep the same placement.
					if (mIsCalibration) {
						mNumberPaint.setColor(0xFF3BAFDA);
					}

					temp_text = mContext.getString(R.string.blood_sugar_level);
					mBloodSugerPaint.setColor(Color.BLACK);
					mBloodSugerPaint.getTextBounds(temp_text, 0, temp_text.length(), rect);
					// Moves the baseline below the result number by one text height plus
					// mTextYOffset.
					start_top += rect.height() + mTextYOffset;

					int level_width = rect.width();

					temp_text2 = "  " + mContext.getString(text_id);
					mBloodSugerPaint.getTextBounds(temp_text2, 0, temp_text2.length(), rect);
					// Centers the label and level text as one combined line: half of the width
					// left over after both is used as the left margin.
					int start_left = (mScreenWidth - level_width - rect.width()) / 2;

					if (!mIsCalibration) {
						canvas.drawText(temp_text, start_left, start_top, mBloodSugerPaint);
					}

					start_left += level_width;
					mBloodSugerPaint.setColor(text_color);
					if (!mIsCalibration) {
						canvas.drawText(temp_text2, start_left, start_top, mBloodSugerPaint);
					}
				}

				// Two gray lines, the label and then mTestPreResultTime, each one text height plus
				// gap lower than the line before. mTestPreResultTime has to be non-null here,
				// since its bounds are measured.
				if (mTestPreResult != null) {
					// PRE TEST INFORMATION
					temp_text = mContext.getString(R.string.pre_test_result) + ":";
					mPreResultPaint.getTextBounds(temp_text, 0, temp_text.length(), rect);
					start_top += rect.height() + mTextYOffset;
					canvas.drawText(temp_text, (mScreenWidth - rect.width()) / 2, start_top, mPreResultPaint);

					start_top += rect.height() + mTextYOffset;
					temp_text = mTestPreResultTime;
					mPreResultPaint.getTextBounds(temp_text, 0, temp_text.length(), rect);
					canvas.drawText(temp_text, (mScreenWidth - rect.width()) / 2, start_top, mPreResultPaint);

				}
			}
			// The fixed ring is centered relative to the final start_top. At a ratio of 1 its
			// radius is 200, and its center is 120 px above start_top with a previous result or
			// about 66.7 px above without one.
			mCirclePaint.setAlpha(255);
			if (!mTestResultBad) {
				if (mTestPreResult != null) {
					canvas.drawCircle(mScreenWidth / 2, start_top - (float) CRICLE_BASE_WIDTH * 1.2f * mRatioWidth
							/ 2, CRICLE_BASE_WIDTH * mRatioWidth, mCirclePaint);
				} else {
					canvas.drawCircle(mScreenWidth / 2, start_top - (float) CRICLE_BASE_WIDTH * mRatioWidth / 3,
							CRICLE_BASE_WIDTH * mRatioWidth, mCirclePaint);
				}
			}
		}
		long end_time = System.currentTimeMillis() - cur_time;
		// Subtracts the time spent drawing from 50 ms, with a floor of 1 ms. A 12 ms draw gives a
		// 38 ms delay.
		mUpdateHandle.sendEmptyMessageDelayed(UPDATE_VIEW, (long) Math.max(1.0f, 50 - end_time));
	}

	/**
	 * In history mode both fields hold now_result, so onDraw takes its previous-result branch and
	 * shows pre_time. Otherwise mTestPreResult is cleared and only the current result is shown.
	 */
	public static void setTestResult(boolean is_history, String now_result, int level, String pre_time,
			boolean isCalibration) {
		mTestResultBad = false;
		mIsCalibration = isCalibration;
		if (is_history) {
			mTestResult = now_result;
			mTestPreResult = now_result;
			mBoolLevel = level;
			mTestPreResultTime = pre_time;
		} else {
			mTestPreResult = null;
			mTestResult = now_result;
			mBoolLevel = level;
		}
		mTestEnd = true;
	}

	/**
	 * The empty result strings keep onDraw from drawing a number. Null arguments make onDraw use
	 * the alert resource strings instead.
	 */
	public static void setTestResultBad(String str1, String str2) {
		mTestResultBad = true;
		mErrStr1 = str1;
		mErrStr2 = str2;
		mTestResult = "";
		mTestPreResult = "";
		mTestEnd = true;
	}

	/**
	 * Returns onDraw to the in-progress rings. The ring count and alphas carry over from where
	 * they stopped.
	 */
	public static void resetTime() {
		mTestEnd = false;
	}

	public static void setTestEnd(boolean f) {
		mTestEnd = f;
	}

}
