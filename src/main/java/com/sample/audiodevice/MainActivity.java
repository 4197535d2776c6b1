/*
 * Test screen for a device on the audio jack. Each command button sends one text command through
 * AudioDeviceInstance, and the device's replies come back as messages to handler, which fills the
 * send, receive and result views. Static flags in Utils decide whether a click is sent now,
 * retried later, or refused while a result is pending. Saved record files can be uploaded: they
 * are read, Base64-encoded and sent by HttpLoadDataTask, started through texthandler. onResume
 * registers the insertion receivers, and onPause unregisters them and powers the device off.
 */
package com.sample.audiodevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sample.audiodevice.filehelper.CacheUtil;
import com.sample.audiodevice.uploadaudio.HttpLoadDataTask;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.sample.audiodevice.uploadaudio.UploadingPortraitRequest;
import com.sample.tools.Logger;
import com.sample.tools.ResultListAdapter;
import com.weltero.logcat.CrashLogger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.json.JSONObject;

public class MainActivity extends Activity {
	static final String TAG = "AUDIODEVICE-Main";

	public static final String ACTIVITY_MAIN_PAUSE = "com.weltero.activity.pause";
	public static final String ACTIVITY_MAIN_RESUME = "com.weltero.activity.resume";

	Button b1, b2, cmd1, cmd3, cmd4, cmd5, cmd6, cmd7, cmd11, cmd13, cmd14,
			cmd15, cmd13_1, cmd14_1, cmd15_1, upload, uploadidlefile, on;

	AudioDeviceInstance mInstance;
	TextView minBuffer_tv;
	private TextView mobileinfo_tv;
	/**
	 * Static so other classes can reach them. tb1 shows the wrapper's loop setting, tb2 its
	 * save-file setting and tb3 Utils.isFactoryMode.
	 */
	public static ToggleButton tb1, tb2, tb3;
	TestDeciceInsert deciceInsert;
	HeadsetPlugReceiver plugReceivers;
	/**
	 * Written only by TestDeciceInsert. While false, every click except the "on" button is refused
	 * with a toast.
	 */
	public static boolean isInsert = false;
	public static TextView mResultView, mRcvText, mSendText;
	public static ListView show_result_listview;
	boolean testmode = false;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MESSAGE: // SEND
				String sendMsg = (String) msg.obj;
				// Null or empty text is ignored, so the last sent text stays on screen.
				if (mSendText != null && sendMsg != null && !sendMsg.equals("")) {
					mSendText.setText(sendMsg);
				}
				break;
			case CLEAR_DATA_RESULTLIST:
				Utils.resultList.clear();
				mResultView.setText("");
				mResultView.setBackgroundColor(Color.BLACK);
				break;
			case SHOW_COMMAND_SEND_RESULT:
				mRcvText.setText(Utils.deviceSendResult);
				// Command keys were disabled when the click was dispatched, and they are enabled
				// again once the device answers.
				enableAllKeys(true);
				break;
			case SHOW_MCU_SEND_RESULT:
				StringBuilder results = new StringBuilder();
				// Joins the entries with CRLF and adds none after the last one, so ["A","B"] shows
				// as "A\r\nB". The blue background marks an MCU result until a clear resets it to
				// black.
				if (Utils.resultList.size() > 0) {
					for (int i = 0; i < Utils.resultList.size(); i++) {
						results.append(Utils.resultList.get(i));
						if (i != Utils.resultList.size() - 1) {
							results.append("\r\n");
						}
					}
				}
				mResultView.setBackgroundColor(Color.BLUE);
				mResultView.setText(results);
				break;
			case BUTTON_ONCLICK:
				Button btn = (Button)msg.obj;
				procCommands(btn);
				break;
			case CLEAR_ALL_DATA:
				mSendText.setText("");
				mRcvText.setText("");
				mResultView.setText("");
				mResultView.setBackgroundColor(Color.BLACK);
				Utils.resultList.clear();
				break;
			case SHOW_OVERTIME_TOAST:
				// A timeout also re-enables the keys, otherwise they would stay disabled after a
				// command that gets no reply.
				Toast.makeText(MainActivity.this, R.string.device_overtime,
						Toast.LENGTH_SHORT).show();
				enableAllKeys(true);
				break;
			case DEVICE_CONNECT_FAIL:
				Toast.makeText(MainActivity.this, R.string.device_busy,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler texthandler = new Handler(){
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				mSendText.setText("success");
				break;
			case 102:
				mSendText.setText("fail");
				break;
			case 103:
				// Reads the shared request field, so the upload method must set request before it
				// sends this code.
				new HttpLoadDataTask(MainActivity.this, idleCallback,
						false)
						.execute(request);
				break;
			case 107:
				new HttpLoadDataTask(MainActivity.this, recCallback,
						false)
						.execute(request);
				break;
			case 104:
				mSendText.setText("无文件");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		// Set first, because the helpers used later in onCreate may read Utils.context.
		Utils.context = getApplicationContext();
        CrashLogger2 crashHandler = CrashLogger2.getInstance();// 提出奔溃日志
        crashHandler.init(getApplicationContext());
		// Builds the adapter over the shared Utils.resultList.
		Utils.adapter = new ResultListAdapter(Utils.resultList,
				getApplicationContext());
		mobileinfo_tv = (TextView) findViewById(R.id.mobileinfo_tv);
		b1 = (Button) findViewById(R.id.button1);
		b2 = (Button) findViewById(R.id.button2);
		
		cmd1 = (Button) findViewById(R.id.cmd1);
		cmd3 = (Button) findViewById(R.id.cmd3);
		cmd4 = (Button) findViewById(R.id.cmd4);
		cmd5 = (Button) findViewById(R.id.cmd5);
		cmd6 = (Button) findViewById(R.id.cmd6);
		cmd7 = (Button) findViewById(R.id.cmd7);
		cmd11 = (Button) findViewById(R.id.cmd11);
		cmd13 = (Button) findViewById(R.id.cmd13);
		cmd14 = (Button) findViewById(R.id.cmd14);
		cmd15 = (Button) findViewById(R.id.cmd15);
		cmd13_1 = (Button) findViewById(R.id.cmd13_1);
		cmd14_1 = (Button) findViewById(R.id.cmd14_1);
		cmd15_1 = (Button) findViewById(R.id.cmd15_1);
		upload = (Button) findViewById(R.id.upload);
		uploadidlefile = (Button) findViewById(R.id.uploadidlefile);
		on = (Button) findViewById(R.id.poweron);
		mRcvText = (TextView) findViewById(R.id.recvtext);
		mSendText = (TextView) findViewById(R.id.sendtext);
		mResultView = (TextView) findViewById(R.id.show_result_view);

		ButtonListener bl = new ButtonListener();

		b1.setOnClickListener(bl);
		b2.setOnClickListener(bl);
		cmd1.setOnClickListener(bl);
		cmd3.setOnClickListener(bl);
		cmd4.setOnClickListener(bl);
		cmd5.setOnClickListener(bl);
		cmd6.setOnClickListener(bl);
		cmd7.setOnClickListener(bl);
		cmd11.setOnClickListener(bl);
		cmd13.setOnClickListener(bl);
		cmd14.setOnClickListener(bl);
		cmd15.setOnClickListener(bl);
		cmd13_1.setOnClickListener(bl);
		cmd14_1.setOnClickListener(bl);
		cmd15_1.setOnClickListener(bl);
		upload.setOnClickListener(bl);
		uploadidlefile.setOnClickListener(bl);
		on.setOnClickListener(bl);
		tb1 = (ToggleButton) findViewById(R.id.toggleButton1);
		tb1.setOnClickListener(bl);
		tb2 = (ToggleButton) findViewById(R.id.toggleButton2);
		tb2.setOnClickListener(bl);
		tb3 = (ToggleButton) findViewById(R.id.toggleButton3);
		tb3.setOnClickListener(bl);
		// Created only after every view is bound, because handler messages write to those views.
		mInstance = new AudioDeviceInstance(this, handler);
		tb1.setChecked(mInstance.getCommandsWrapper().getLoop());
		// The setter's return value becomes the toggle state, so saving to a file starts switched
		// off.
		tb2.setChecked(mInstance.getCommandsWrapper().setSaveFile(false));
		mobileinfo_tv.setText(Utils.getMobileInfo());
		
		minBuffer_tv = (TextView) findViewById(R.id.minBuffer_tv);
		// The minimum buffer sizes are shown after 2000 ms instead of right away.
		texthandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				minBuffer_tv.setText("minRecord :"
						+ AudioDeviceController.getMinRecordBufferSize()
						+ ", minPlay : "
						+ AudioDeviceController.getMinPlayBufferSize());
			}
		}, 2000);
		AudioDeviceController.setHandler(handler);
	}

	/**
	 * Maps a command button to its command text and stores it in curCMDS. It then stores the
	 * expected result length minus one in curr_command_len. It returns false only when that length
	 * is greater than Utils.lastCommandResultLength. For example, a minimum length of 10 gives 9,
	 * and 9 > 8 returns false. Views with no command (upload, b1) return true.
	 */
	boolean contrastCommandLength(View v) {
		curCMDS = "";

		if (v == cmd1) {
			curCMDS = "00\r";
		} else if (v == cmd3) {
			curCMDS = "44\r";
		} else if (v == cmd4) {
			curCMDS = "55\r";
		} else if (v == cmd5) {
			curCMDS = "22\r";
		} else if (v == cmd6) {
			curCMDS = "33\r";
		} else if (v == cmd7) {
			curCMDS = "66\r";
		} else if (v == cmd11) {
			curCMDS = "checkmeterid";
		} else if (v == cmd13) {
			curCMDS = "7700\r";
		} else if (v == cmd13_1) {
			curCMDS = "JJ\r";
		} else if (v == cmd14) {
			curCMDS = "AA\r";
		} else if (v == cmd14_1) {
			curCMDS = "AA\r";
		} else if (v == cmd15) {
			curCMDS = "GG\r";
		} else if (v == cmd15_1) {
			curCMDS = "GG\r";
		}

		if (!curCMDS.equals("")) {
			curr_command_len = Utils.getResultMinLen(curCMDS) - 1;
			if (curr_command_len > Utils.lastCommandResultLength) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs on the main thread through BUTTON_ONCLICK. Every dispatched click first marks a result
	 * as pending (isReturnCommandResult false), so further clicks get the wait toast until
	 * something sets the flag back.
	 */
	void procCommands(View v) {
		Utils.isRecordToFile = true;
		Utils.isReturnCommandResult = false;
		Utils.commandStr = "";
		Utils.resultList.isEmpty();
		if (v == cmd1) {
			mInstance.getDevice();
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd3) {
			mInstance.getMeterStatus();
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd4) {
			mRcvText.setText("");
			// Command 4 and command 7 differ only in the index passed with the 30-byte buffer, 0
			// or 1.
			byte[] res = new byte[30];
			mInstance.getTestResult(0, res);
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd5) {
			mInstance.getMeterID();
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd6) {
			mInstance.getModelID();
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd7) {
			mRcvText.setText("");
			byte[] res = new byte[30];
			mInstance.getTestResult(1, res);
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd11) {
			curCMDS = "";
			mInstance.getCheckMeterID();
			Message msg = Message.obtain();
			msg.what = SEND_MESSAGE;
			handler.sendMessage(msg);
		}
		if (v == cmd13) {
			// The setTestCode variants send a two-character code, and curCMDS records it with the
			// "77" prefix. The *_1 variants pass the full command text, ending in "\r", to
			// setTestCodeWithout77.
			curCMDS = "7700";
			testmode = false;
			mInstance.setTestCode("00");
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd13_1) {
			curCMDS = "JJ";
			testmode = true;
			mInstance.setTestCodeWithout77("JJ\r");
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd14) {
			curCMDS = "77A0";
			testmode = true;
			mInstance.setTestCode("A0");
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd14_1) {
			curCMDS = "AA";
			testmode = true;
			mInstance.setTestCodeWithout77("AA\r");
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd15) {
			curCMDS = "G0";
			testmode = false;
			mInstance.setTestCode("G0");
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		if (v == cmd15_1) {
			curCMDS = "GG";
			testmode = false;
			mInstance.setTestCodeWithout77("GG\r");
			Message msg = Message.obtain();
			msg.what = TOAST;
			handler.sendMessage(msg);
		}
		// isUploadEnd allows only one upload at a time. It is set back to true only by the upload
		// callbacks.
		if(v == upload && isUploadEnd){
			
			uploadingCms(CacheUtil.rec_file);
		}
		
		if(v == uploadidlefile && isUploadEnd){
			uploadingIdleFile("idlerec.txt");
		}
		
	}
	/**
	 * Shared by both upload methods and texthandler. The callbacks clear it when an upload
	 * finishes.
	 */
	UploadingPortraitRequest request = null;
	boolean isUploadEnd = true;
	/**
	 * Nothing is uploaded when the file is missing or empty, and in that case isUploadEnd stays
	 * true.
	 */
	public void uploadingCms(String fileName){
		String uploadString = getUploadString(fileName);
		if(uploadString != null && !uploadString.equals("")){
			isUploadEnd = false;
			String recText = mRcvText.getText().toString();
			// Carriage returns are removed before the text goes into the file name. With curCMDS
			// "GG" and received text "OK\r", the name is "<info>--GG--OK".
			if(recText.contains("\r")){
				recText = recText.replace("\r", "");
			}
			
			request = new UploadingPortraitRequest();
			// The text is encoded with the platform default charset before Base64.
			request.voiceFile = Base64.encodeToString(uploadString.getBytes(), Base64.DEFAULT);
			request.fileName = CommonTools.getMobileInfo() + "--" + curCMDS + "--"+ recText;
			request.phoneInfo = CommonTools.getMobileInfo();
			// The task is started from texthandler instead of here.
			texthandler.sendEmptyMessage(107);
		}
	}
	
	
	
	public void uploadingIdleFile(String fileName){
		String uploadString = getUploadString(fileName);
		// Also checks isUploadEnd itself, because it can be called apart from procCommands.
		if(uploadString != null && !"".equals(uploadString) && isUploadEnd){
			isUploadEnd = false;
			request = new UploadingPortraitRequest();
			request.voiceFile = Base64.encodeToString(uploadString.getBytes(), Base64.DEFAULT);
			// The timestamp from getTodayStr keeps idle upload names apart.
			request.fileName = CommonTools.getMobileInfo() + "-- idle --"+ getTodayStr();
			request.phoneInfo = CommonTools.getMobileInfo();
			texthandler.sendEmptyMessage(103);
		}
	}
	
	/**
	 * Reads the file under CacheUtil's save path line by line and ends every line with CRLF,
	 * including the last. An empty file gives "". A missing file gives null after sending 104, and
	 * a read exception gives null with no message.
	 */
	private String getUploadString(String fileName){
		StringBuffer sb = null;
		File file = new File(CacheUtil.getSavePath(fileName));
		if(file.exists()){
			try{
				BufferedReader br = new BufferedReader(new FileReader(file));
				sb = new StringBuffer();
				while(true){
					String line = br.readLine();
					if(line == null){
						break;
					}else {
						sb.append(line);
						sb.append("\r\n");
					}
				}
				br.close();
				
				return sb.toString();
			}catch(Exception e){
				
			}
		}else {
			texthandler.sendEmptyMessage(104);
		}
		return null;
	}
	
	/**
	 * Builds the path from the external storage root plus the name, not through
	 * CacheUtil.getSavePath.
	 */
	private void deleteRecFile(String fileName){
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ fileName);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Written by contrastCommandLength and procCommands, cleared by the upload callbacks, and used
	 * in the record upload file name.
	 */
	String curCMDS = "";
	int curr_command_len = 0;

	/**
	 * One listener serves every button and toggle. Toggle state changes happen before the
	 * insertion check, so they apply even when the device is absent.
	 */
	class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (tb1 == v) {
				// The setter's return value sets the checked state, so the toggle shows what the
				// wrapper accepted.
				boolean z = (!mInstance.getCommandsWrapper().getLoop());
				tb1.setChecked(mInstance.getCommandsWrapper().setLoop(z));
			}
			if (tb2 == v) {
				boolean z = (!mInstance.getCommandsWrapper().getSaveFile());
				tb2.setChecked(mInstance.getCommandsWrapper().setSaveFile(z));
			}
			if (tb3 == v) {
				if (Utils.isFactoryMode) {
					Utils.isFactoryMode = false;
				} else {
					Utils.isFactoryMode = true;
				}
				tb3.setChecked(Utils.isFactoryMode);
			}
			// Clearing the results is the only action that works without an inserted device.
			if (v == on) {
				handler.sendEmptyMessage(CLEAR_DATA_RESULTLIST);
			} else {
				if (!isInsert) {
					Toast.makeText(getApplicationContext(),
							R.string.insert_device, Toast.LENGTH_LONG).show();
					return;
				}
				// Toggles have no command to send, so they stop here after the insertion check.
				if (v == tb1 || v == tb2 || v == tb3)
					return;

				Logger.log_i(TAG, "----onclick " + Utils.isReturnCommandResult
						+ " " + Utils.isWaitAnalyze);

				// The click is posted again while the previous result is still being analyzed and
				// the clicked command's expected length fits the last result length, so the UI
				// thread is not blocked. Each check also rewrites curCMDS and curr_command_len
				// through contrastCommandLength.
				if (Utils.isReturnCommandResult) {
					// wait while the previous result is still being analyzed
					if (Utils.isWaitAnalyze && contrastCommandLength(v)) {
						final View clicked = v;
						handler.post(new Runnable() {
							@Override
							public void run() {
								onClick(clicked);
							}
						});
						return;
					}
					Message message = new Message();
					message.what = BUTTON_ONCLICK;
					message.obj = v;
					handler.sendMessage(message);
					// Upload clicks leave the command keys enabled. Command clicks disable them
					// until a reply, a timeout or onResume enables them again.
					if (v != upload && v != uploadidlefile) {
						enableAllKeys(false);
					}
				} else {
					// A false flag means an earlier command has not finished, so the click is
					// dropped.
					Toast.makeText(getApplicationContext(),
							R.string.wait_result, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	public void onPause() {
		Utils.commandStr = "";
		Utils.isReturnCommandResult = true;

		if (mInstance != null) {
			mInstance.powerOff();
		}
		if (deciceInsert != null) {
			unregisterReceiver(deciceInsert);
			deciceInsert = null;
		}
		if (plugReceivers != null) {
			unregisterReceiver(plugReceivers);
			plugReceivers = null;
		}

		super.onPause();
	}

	/**
	 * Sets the music stream to its maximum minus decrease. A maximum of 15 with decrease 2 gives
	 * 13, and decrease 0 gives the maximum. FLAG_SHOW_UI shows the system volume panel.
	 */
	public static void setMaxVolume(Context c, int decrease) {
		AudioManager mAudioManager = (AudioManager) c
				.getSystemService(Context.AUDIO_SERVICE);

		if (mAudioManager != null) {
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - decrease,
					AudioManager.FLAG_SHOW_UI);
		}
	}
	/**
	 * Both flags are cleared when the device is removed.
	 */
	public static boolean checkWorkStatus = false;
	public static boolean isMicCheckOK = false;
	/**
	 * Marks a result as pending before sending, so user clicks are held off during the automatic
	 * check after insertion.
	 */
	private void getCheckMeterID(){
		Utils.isReturnCommandResult = false;
		mInstance.getCheckMeterID();
	}
	
	int chcekCount = 0;
	Timer saveFileTimer = null;
	int aaa = 0;
	int power = 0;
	/**
	 * Polls checkWorkStatus every 100 ms, up to 50 times (about 5 seconds). On success it resets
	 * the counter and sends 1000000. After a timeout chcekCount stays at 50, so later calls return
	 * at once until a removal resets it.
	 */
	private void getStatusTrue(){
		while(chcekCount < 50){
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
			if(checkWorkStatus){
				chcekCount = 0;
				texthandler.sendEmptyMessage(1000000);
				break;
			}
			chcekCount++;
			
		}
	}
	
	/**
	 * Listens for the custom insertion action, which carries a "flag" extra, and for
	 * ACTION_HEADSET_PLUG.
	 */
	private void registerReceiver() {
		deciceInsert = new TestDeciceInsert();
		IntentFilter deciceInsertFilter = new IntentFilter();
		deciceInsertFilter.addAction("com.weltero.insertdecice");
		registerReceiver(deciceInsert, deciceInsertFilter);
		
		plugReceivers = new HeadsetPlugReceiver();
		IntentFilter plugReceiversFilter = new IntentFilter();
		plugReceiversFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(plugReceivers, plugReceiversFilter);
	}

	@Override
	protected void onResume() {
		// Registered again on each resume, because onPause unregisters them.
		registerReceiver();
		super.onResume();
		enableAllKeys(true);
	}

	@Override
	protected void onDestroy() {
		// After a normal onPause the fields are already null, so usually only powerOff runs here.
		if (mInstance != null) {
			mInstance.powerOff();
		}
		if (deciceInsert != null) {
			unregisterReceiver(deciceInsert);
			deciceInsert = null;
		}
		if (plugReceivers != null) {
			unregisterReceiver(plugReceivers);
			plugReceivers = null;
		}
		super.onDestroy();
	}
	/**
	 * Clears the upload gate and state, then reports 101 only when the reply is JSON with a true
	 * "success". Non-JSON replies or a missing key give 102. The idle file is deleted on success
	 * and on failure.
	 */
	IUpdateData idleCallback = new IUpdateData() {
		
		@Override
		public void updateUi(Object o) {
			isUploadEnd = true;
			curCMDS = "";
			request = null;
			try {
				JSONObject jo = new JSONObject(o.toString());
				if(jo.has("success") && jo.getBoolean("success")){
					texthandler.sendEmptyMessage(101);
				}else {
					texthandler.sendEmptyMessage(102);
				}
			} catch (Exception e) {
				texthandler.sendEmptyMessage(102);
			}
			deleteRecFile("idlerec.txt");
		}
		
		@Override
		public void handleErrorData(String info) {
			isUploadEnd = true;
			curCMDS = "";
			request = null;
			mSendText.setText(info);
			deleteRecFile("idlerec.txt");
		}
	};
	
	
	/**
	 * Same handling as idleCallback, but it deletes the record file.
	 */
	IUpdateData recCallback = new IUpdateData() {
		
		@Override
		public void updateUi(Object o) {
			isUploadEnd = true;
			curCMDS = "";
			request = null;
			try {
				JSONObject jo = new JSONObject(o.toString());
				if(jo.has("success") && jo.getBoolean("success")){
					texthandler.sendEmptyMessage(101);
				}else {
					texthandler.sendEmptyMessage(102);
				}
			} catch (Exception e) {
				texthandler.sendEmptyMessage(102);
			}
			deleteRecFile(CacheUtil.rec_file);
		}
		
		@Override
		public void handleErrorData(String info) {
			isUploadEnd = true;
			curCMDS = "";
			request = null;
			mSendText.setText(info);
			deleteRecFile(CacheUtil.rec_file);
		}
	};
	/**
	 * 广播接收者，用于区别耳机的插入
	 */
	public class TestDeciceInsert extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "yes" means the device was inserted. Any other value takes the removal path.
			if (intent.getStringExtra("flag").equals("yes")) {
				isInsert = true;
				if (mInstance != null) {
					mInstance.powerOn();
				}
				// Waits delayTimes after power-on on a background thread, so the main thread is
				// not blocked. It then empties the audio record queue, so the check starts with no
				// queued data.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(delayTimes);
						} catch (Exception e) {
						}
						AudioRecordQueue.getInstance().cleanAll();
						getCheckMeterID();
					}
				}).start();

			} else {
				// Resets the poll counter and both status flags, sends 1000001 to texthandler and
				// powers the device off.
				chcekCount = 0;
				texthandler.sendEmptyMessage(1000001);
				checkWorkStatus = false;
				isMicCheckOK = false;
				isInsert = false;
				if (mInstance != null) {
					Logger.log_e("AudioDeviceController123sizemm:", "===TestDeciceInsert record stop====");
					mInstance.powerOff();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, System.exit ends the process, so the super call below is not reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @SuppressLint("SimpleDateFormat")
	public static String getTodayStr(){
		Date date = new Date();
		SimpleDateFormat df =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSSS"); 
		String todyStr =   df.format(date);
		return todyStr;
	}

	/**
	 * Message codes for handler. texthandler uses its own literal codes.
	 */
	static final int RECEIVE_MESSAGE = 2;
	static final int SEND_MESSAGE = 1;
	static final int TOAST = 3;
	static final int CLEAR_DATA_RESULTLIST = 4;
	static final int SHOW_COMMAND_SEND_RESULT = 5;
	static final int SHOW_MCU_SEND_RESULT = 6;
	static final int BUTTON_ONCLICK = 7;
	static final int CLEAR_ALL_DATA = 8;
	static final int SHOW_OVERTIME_TOAST = 9;
	static final int DEVICE_CONNECT_FAIL = 10;
	/**
	 * Milliseconds to wait after power-on before the automatic meter-ID check.
	 */
	private static final int delayTimes = 800;

	/**
	 * Affects only the thirteen command buttons. b1, b2, upload, uploadidlefile, on and the
	 * toggles stay usable while a command is pending.
	 */
	private void enableAllKeys(boolean en) {
		cmd1.setEnabled(en);
		cmd3.setEnabled(en);
		cmd4.setEnabled(en);
		cmd5.setEnabled(en);
		cmd6.setEnabled(en);
		cmd7.setEnabled(en);
		cmd11.setEnabled(en);
		cmd13.setEnabled(en);
		cmd14.setEnabled(en);
		cmd15.setEnabled(en);
		cmd13_1.setEnabled(en);
		cmd14_1.setEnabled(en);
		cmd15_1.setEnabled(en);
	}
}
