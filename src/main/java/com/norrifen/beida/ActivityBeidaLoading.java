package com.norrifen.beida;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.activity.base.BaseActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.utils.Logger;
import com.weltero.device.wrapper.DeviceListener;
import com.weltero.device.wrapper.DeviceResult;
import com.weltero.device.wrapper.DeviceServer;
import com.weltero.device.wrapper.exception.DeviceWrapperException;

import java.util.ArrayList;

/**
 * Loading screen of the beida variant: reads the readings of the meter on the connection cable
 * through DeviceServer into ActivityBeidaTestMain.recordsList (newest first) and returns to
 * ActivityBeidaTestMain with result 105 (read, possibly no readings) or 107 (no meter found).
 */
public class ActivityBeidaLoading extends FrameActivity {
	private static final String LOG_TAG = "ActivityBeidaLoading";

	public static final int RESULT_READ = 105;
	public static final int RESULT_NO_DEVICE = 107;

	// The read ends this long after the last reading, or after MAX_READ_TIME in all.
	private static final long QUIET_TIME = 3000;
	private static final long MAX_READ_TIME = 20000;

	private Handler mHandler = new Handler();
	private DeviceServer mServer;
	private String mDeviceSN = "";
	private boolean mFinished = false;

	private final Runnable mEndRead = new Runnable() {
		@Override
		public void run() {
			finishWith(RESULT_READ);
		}
	};

	private final DeviceListener mListener = new DeviceListener() {
		@Override
		public void setResult(final DeviceResult result) {
			// Results come on the engine thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					handleResult(result);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.addView(new ProgressBar(this));
		TextView hint = new TextView(this);
		hint.setText("正在读取血糖仪数据，请稍候...");
		hint.setTextColor(Color.DKGRAY);
		hint.setTextSize(16);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, (int) (16 * getResources().getDisplayMetrics().density), 0, 0);
		root.addView(hint);
		setContentView(root);

		ActivityBeidaTestMain.recordsList = new ArrayList<HistDataBloodsugar>();
		if (!isCableInserted()) {
			finishWith(RESULT_NO_DEVICE);
			return;
		}
		mServer = DeviceServer.getInstance(getApplicationContext());
		mServer.addAudioListener(mListener);
		try {
			mServer.setDeviceType(0);
		} catch (DeviceWrapperException e) {
			Logger.log_w(LOG_TAG, "setDeviceType:" + e.getMessage());
			finishWith(RESULT_NO_DEVICE);
			return;
		}
		mServer.setMode(0);
		mServer.start();
		mHandler.postDelayed(mEndRead, MAX_READ_TIME);
	}

	// The meter cable is a headset plug with a microphone line.
	private boolean isCableInserted() {
		if (BaseActivity.isInsert) {
			return true;
		}
		Intent plug = registerReceiver(null, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
		return plug != null && plug.getIntExtra("state", 0) == 1 && plug.getIntExtra("microphone", 0) != 0;
	}

	private void handleResult(DeviceResult result) {
		if (mFinished) {
			return;
		}
		if (result.getError() == DeviceResult.ERROR_CANNOT_DETECT_DEVICE) {
			finishWith(RESULT_NO_DEVICE);
			return;
		}
		if (result.getStatus() == DeviceResult.DEVICE_SN_GOT && result.getDeviceSN() != null) {
			mDeviceSN = result.getDeviceSN();
		}
		if (result.getStatus() == DeviceResult.DEVICE_TEST_END && result.getError() == 0) {
			HistDataBloodsugar data = new HistDataBloodsugar();
			data.userId = UserInfor.userid;
			// The meter gives mg/dL; one decimal of mmol/L is kept.
			data.testResult = Math.round(result.getResult() * 10 / 18.0f) / 10.0f;
			data.testResult2 = result.getResult();
			data.testSegment = HistDataBloodsugar.TEST_SEGMENT_ANYTIME;
			data.testTime = System.currentTimeMillis();
			data.isHistory = result.getIsHistory() ? 1 : 0;
			data.sn = result.getDeviceSN() != null ? result.getDeviceSN() : mDeviceSN;
			ActivityBeidaTestMain.recordsList.add(0, data);
			mHandler.removeCallbacks(mEndRead);
			mHandler.postDelayed(mEndRead, QUIET_TIME);
		}
	}

	private void finishWith(int resultCode) {
		if (mFinished) {
			return;
		}
		mFinished = true;
		mHandler.removeCallbacks(mEndRead);
		stopDevice();
		// The caller ignores a result without data.
		setResult(resultCode, new Intent());
		finish();
	}

	private void stopDevice() {
		if (mServer != null) {
			mServer.removeAudioListener(mListener);
			mServer.stop();
			mServer = null;
		}
	}

	// Back leaves without a result, which the caller ignores.
	@Override
	protected void onDestroy() {
		mFinished = true;
		mHandler.removeCallbacks(mEndRead);
		stopDevice();
		super.onDestroy();
	}
}
