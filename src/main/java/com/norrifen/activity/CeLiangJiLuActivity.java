/*
 * Shows the current user's blood sugar test records as a list, filtered by two drop-down menus
 * (time segment and result level) and sorted newest first, and keeps the local record database in
 * step with the server. onResume chooses the path. The first time, HistTestRecordsFirstCallback
 * pulls the full history page by page while a progress dialog runs. After that, syncData fetches
 * rows changed since the saved last update time. A pull-to-refresh first pushes pending local
 * deletes, uploads and status changes through mHandler, then syncs. Every path ends by reloading
 * mRecordsList from the database and filtering it into mItemList, which the adapter shows. These
 * lists, the adapter, the list view and mContext are static, so the static request methods and
 * callbacks share them.
 */
package com.norrifen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolio.dropdownmenu.DropDownMenu;
import com.mivolio.dropdownmenu.OnMenuSelectedListener;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.history.HistListView;
import com.norrifen.history.HistRecordsAdapter;
import com.norrifen.history.HistRecordsDeleteTestResultReq;
import com.norrifen.history.HistRecordsReq;
import com.norrifen.history.HistRecordsRsp;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.history.HistRecordsUpdateTestStatusReq;
import com.norrifen.history.HistRecordsUpdateTestStatusRsp;
import com.norrifen.history.HistRecordsUploadTestResultReq;
import com.norrifen.history.HistRecordsUploadTestResultRsp;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.RequestUploadResult;
import com.norrifen.request.SyncAllRecordsReqest;
import com.norrifen.response.SyncAllRecordsRsp;
import com.norrifen.response.UploadResultResponse;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.TestUtil;
import com.norrifen.view.MyProgressBarDialog;
import com.norrifen.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CeLiangJiLuActivity extends FrameActivity implements XListView.IXListViewListener {
	// Simple class name used as the log tag: the text after the last dot, so
	// "com.norrifen.activity.CeLiangJiLuActivity" gives "CeLiangJiLuActivity".
	String LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	// Static so that the static request methods and static callback classes, which have no
	// activity instance, can reach the database and start requests; set in initView and again in
	// onCreate.
	private static Context mContext;
	private TextView tv_record_title;
	private LinearLayout linear_history_nocontent;
    private LinearLayout history_main_graphLayout;
    private ImageView history_main_cancel_iv;
	// Page size for the first full sync. HistTestRecordsFirstCallback also compares the server's
	// recordCount against it to decide whether to ask for another page.
	private static final int HIST_LIST_ROWS_PER_PAGE = 30;
	// mItemList is what the adapter shows: the filtered, time-sorted subset of mRecordsList, which
	// holds every loaded record for the user. mItemList is typed Object, and the sort and cleanup
	// code also handle entries that are not HistRecordsItem.
	public static HistListView mLv;
	public static ArrayList<Object> mItemList;
	public static ArrayList<HistRecordsItem> mRecordsList;
	// Records of the requests in flight; each request method sets its field and the matching
	// callback clears it when the response or error arrives.
	private static HistDataBloodsugar mCurrUpdateBloodsugarData = null;
	private static HistDataBloodsugar mCurrDeleteBloodsugarData = null;
	private static int mCurrDeleteBloodsugarIndex = -1;
	private static HistDataBloodsugar mCurrUploadBloodsugarData = null;

	DropDownMenu mDropDownMenu;
	// User whose records are loaded; set by onCreate, initData, the first sync request and the
	// database reload.
	public static String mCurrRequestUserid;
    
    public static HistRecordsAdapter mAdapter;
    // headers are the starting titles of the two menus. A segments row index is compared with a
    // record's status and a levels row index with HistDataBloodsugar.statusForChinaStardard; row 0
    // in each turns that filter off.
    private String[] headers = { "全部时段", "全部血糖" };
	private String[] segments = {"全部时段", "空腹", "餐前", "餐后", "睡前", "随机"};
	private String[] levels = {"全部血糖", "严重高血糖","超高血糖","高血糖", "超标", "达标", "低血糖临界", "低血糖"};
	// Server time from an upload response, passed to TestUtil.checkFutureTimeToRight; message 0
	// resets it to 0.
	private long serverTime = 0;
	// Sent as beforeTime in the paged first sync. Starts as the latest test time stored locally
	// and is then moved to rsp.synrecord_updateTime for each following page.
	long beforeTimeLong = 0;
	int pageSum = 0;
	// currSyncRecordNum over syncRecordSum gives the progress shown during the first sync; both
	// are saved in preferences, so a sync that resumes keeps its count.
	int currSyncRecordNum = 0;
	int syncRecordSum = 0;
	public ProgressBar progressBar;
	long start;
	long stop;
	// A pull-to-refresh is discarded unless this many milliseconds have passed since the last
	// accepted one.
	final long MIN_REFRESH_INTERVAL = 30000; // 30 Seconds
	final long SYNC_DELAY_TIME = 1000; // delay one second

	// isRefreshing blocks overlapping pull refreshes and isSyncing blocks overlapping syncData
	// calls; each is cleared on every way out of its work.
	boolean isRefreshing = false;
	boolean isSyncing = false;
	long lastRefreshTime = 0;

	// Selected row of each menu, kept so that every reload applies the same filter again.
	int indexsegment;
	int indexlevel;
	
	// Must run before initData, which binds the adapter to mLv found here. The order of menu item
	// arrays fixes the column index seen in onSelected: column 0 is segments, column 1 is levels.
	public void initView() {
		mContext = this;
		setContentView(R.layout.activity_history_main);
		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		mDropDownMenu.setmMenuCount(2);
		mDropDownMenu.setmShowCount(8);
		mDropDownMenu.setShowCheck(true);
		mDropDownMenu.setmMenuTitleTextSize(16);
		mDropDownMenu.setmMenuTitleTextColor(Color.parseColor("#ff4077af"));
		mDropDownMenu.setmMenuListTextSize(16);
		mDropDownMenu.setmMenuListTextColor(Color.BLACK);
		mDropDownMenu.setmMenuBackColor(Color.parseColor("#ffffffff"));
		mDropDownMenu.setmMenuPressedBackColor(Color.WHITE);
		mDropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#ff4077af"));
		mDropDownMenu.setmCheckIcon(R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_checked);
		mDropDownMenu.setMunCheckIcon(R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_not_checked);
		mDropDownMenu.setmUpArrow(R.drawable.arrow_up);
		mDropDownMenu.setmDownArrow(R.drawable.arrow_down);
		mDropDownMenu.setDefaultMenuTitle(headers);
		mDropDownMenu.setShowDivider(true);
		mDropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
		mDropDownMenu.setmMenuListSelectorRes(R.color.white);
		mDropDownMenu.setmArrowMarginTitle(20);
		final List<String[]> items = new ArrayList<String[]>();
		items.add(segments);
		items.add(levels);
		mDropDownMenu.setmMenuItems(items);
		mDropDownMenu.setIsDebug(false);
		tv_record_title = (TextView) findViewById(R.id.tv_record_title);
		// The title switches to the beta string when the configured base path points at one
		// particular server.
		if(ConstantDefine.basePath.contains("203.0.113.10")){
			tv_record_title.setText(R.string.record_beta);
		}
		linear_history_nocontent = (LinearLayout) findViewById(R.id.linear_history_nocontent);
		history_main_graphLayout = (LinearLayout) findViewById(R.id.llinear_main_graph);
		history_main_cancel_iv = (ImageView) findViewById(R.id.history_main_cancle_iv);
		// Opens the graph screen with request code 0; onActivityResult only reacts to that code
		// with result code 1.
		history_main_graphLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CeLiangJiLuActivity.this, CeLiangJiLuGraphActivity.class);
				CeLiangJiLuActivity.this.startActivityForResult(intent, 0);
			}
		});
		history_main_cancel_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CeLiangJiLuActivity.this.finish();
			}
		});
		mLv = (HistListView) findViewById(R.id.histRecordslist);
		mLv.setContext(this);
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				System.out.println("isRefreshing: " + isRefreshing);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		// A selection changes only the index for its own column; the other filter stays. For
		// example, with level 3 already chosen, picking row 2 in column 0 keeps only records with
		// status 2 and computed level 3.
		mDropDownMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
			
			@Override
			public void onSelected(View listview, int RowIndex, int ColumnIndex) {
				if(ColumnIndex == 0){
					indexsegment = RowIndex;
				}else{
					indexlevel = RowIndex;
				}
				sortAndFreshData(indexsegment,indexlevel);
			}
		});
		// The no-content layout appears whenever the adapter reports no rows.
		mLv.setEmptyView(linear_history_nocontent);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When the graph screen returns result 1, message 0 pushes pending local changes to the
		// server if online, then non-record entries are removed from the shown list, which is
		// sorted and redrawn.
		if(requestCode == 0 && resultCode == 1){
			mHandler.sendEmptyMessage(0);
			for(int i = 0; i < mItemList.size(); i++){
				if(!mItemList.get(i).getClass().equals(HistRecordsItem.class)){
					mItemList.remove(i);
				}
			}
			setSortListForTime();
			
			if (mItemList != null && mItemList.size() == 0) {
				mLv.removeAllViewsInLayout();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	// The adapter is built over mItemList itself, so later changes to that list reach the screen
	// only after notifyDataSetChanged. Pull-to-refresh calls onRefresh through this listener;
	// load-more is turned off.
	public void initData() {
		mCurrRequestUserid = UserInfor.userid;

		mRecordsList = new ArrayList<HistRecordsItem>();
		mItemList = new ArrayList<Object>();
	    mAdapter = new HistRecordsAdapter(mContext, mItemList,true);
		mLv.setAdapter(mAdapter);
		
		mLv.setXListViewListener(this);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		mContext = this;
		mCurrRequestUserid = UserInfor.userid;
		// Setting this flag lets onResume start the paged first sync if the preferences say it has
		// not finished.
		ConstantDefine.isNotFirstSyncData = true;
		// Both filters start at row 0, which shows every record.
		indexsegment = 0;
		indexlevel = 0;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Analytics page timing, paired with onPageStart and onResume at the end of onResume.
		MobclickAgent.onPageEnd("P_GIHistory");
		MobclickAgent.onPause(this);	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A record added on another screen is taken and cleared at once, so it is merged only one
		// time.
		if (HistDatabaseImpl.histHasAddedNewRecord()) {
			HistDataBloodsugar bloodsugar = HistDatabaseImpl.getHistDataBloodsugar();
			HistDatabaseImpl.setHistDataBloodsugar(null);

			// With records already shown, the new one is put at the front of mRecordsList and the
			// filter runs again; with an empty list the whole set is read from the database
			// instead.
			if (mItemList != null && mItemList.size() > 0 && bloodsugar != null) {
				HistRecordsItem recordsItem = new HistRecordsRsp().new HistRecordsItem();
				recordsItem.itemId =  bloodsugar.itemId;
				recordsItem.result = bloodsugar.testResult;
				recordsItem.sn = bloodsugar.sn;
				// The record's test segment is stored as status, the field the segment filter
				// compares against.
				recordsItem.status = bloodsugar.testSegment;
				recordsItem.time = bloodsugar.testTime;
				mRecordsList.add(0, recordsItem);
				sortAndFreshData(indexsegment, indexlevel);
				for(int i = 0; i < mItemList.size(); i++){
					if(!mItemList.get(i).getClass().equals(HistRecordsItem.class)){
						mItemList.remove(i);
					}
				}
				setSortListForTime();
				if (mItemList != null && mItemList.size() == 0) {
					mLv.removeAllViewsInLayout();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				histTestRecordsFromDatabase(UserInfor.userid);
			}
		}
		// A status change made elsewhere: the shown row with the same test time gets the new
		// status, and the adapter is rebuilt so the list shows it.
		if (ConstantDefine.isNotChangeStatus && ConstantDefine.data != null) {
			int itemNum = mItemList.size();
			for (int i = 0; i < itemNum; i++) {
				Object object = mItemList.get(i);
				if (object instanceof HistRecordsItem) {
					HistRecordsItem records = (HistRecordsRsp.HistRecordsItem) mItemList.get(i);
					if (records.time == ConstantDefine.data.getTestTime()) {
						records.status = (ConstantDefine.data.getTestSegment());
						mItemList.remove(i);
						mItemList.add(i, records);
						mAdapter = new HistRecordsAdapter(mContext, mItemList,true);
						mLv.setAdapter(mAdapter);
					}
				}
			}
		}
		// Latest test time in local storage, used as beforeTime for the first page request.
		beforeTimeLong = HistDatabaseImpl.getInstance(mContext).getLastTimeFromTestRecords();
		int isNotUpdateTestRecord = LxPreferenceCenter.getInstance().getIsNotUpdateTestRecord(mContext);
		// The full paged sync runs only when the preference flag is 0, the static flag allows it
		// and the network is up. The flag is cleared right away so another onResume cannot start a
		// second page chain; the first sync callbacks set it back.
		if (isNotUpdateTestRecord == 0 && ConstantDefine.isNotFirstSyncData && CommonTools.checkNetWorkStatus(mContext)) {
			syncRecordSum = LxPreferenceCenter.getInstance().getRecordCount(mContext);
			currSyncRecordNum = LxPreferenceCenter.getInstance().getCurrSyncRecordNum(mContext);
			// An empty database gives 0, which is sent as -1.
			beforeTimeLong = beforeTimeLong == 0 ? -1:beforeTimeLong;
			ConstantDefine.isNotFirstSyncData = false;
			// The dialog is shown only when a saved total exists, which also avoids dividing by
			// zero. For example, 45 of 150 gives 45 * 100 / 150 = 30, shown as "30%" and "45/150".
			if (syncRecordSum > 0) {
				MyProgressBarDialog
				.getInstance().progressDialog(mContext);
				int progressInt = currSyncRecordNum * 100 / syncRecordSum ;
				MyProgressBarDialog.getInstance().setProgressDialog(progressInt+"%",currSyncRecordNum+"/"+syncRecordSum, progressInt);
			}
			start = System.currentTimeMillis();
			histTestRecordsFirstReq(UserInfor.userid, 1);
		} else {
			// Otherwise only an incremental sync runs. If nothing is shown yet, records are read
			// from the database now, so the list is not empty while the sync waits.
			if(!CommonTools.checkNetWorkStatus(mContext)){
				Toast.makeText(this, getResources().getString(R.string.no_network_please_check), Toast.LENGTH_LONG).show();
			}
			syncData();
			if(mItemList!=null&&mItemList.size()<=0)
				histTestRecordsFromDatabase(UserInfor.userid);
		}
		
		MobclickAgent.onPageStart("P_GIHistory");
		MobclickAgent.onResume(this);
	}

	// Sends one local record to the server, with the result passed through CommonTools.round. On
	// success the record is saved again with upload state 1 and the server's itemId. An error does
	// nothing, so the stored record keeps its previous state.
	public synchronized void upload(boolean isHistory, final HistDataBloodsugar bloodsugar) {

		RequestUploadResult request = new RequestUploadResult();
		// testType is set to 1 only when Constants.beida is on; in that mode the future-time check
		// after upload is also skipped.
		if(Constants.beida){
			request.testType = 1;
		}
		request.userid = LxPreferenceCenter.getInstance().getUserId(this);
		request.time = bloodsugar.testTime + "";
		request.sessionid = UserInfor.assionid;
		request.status = bloodsugar.testSegment + "";
		request.result = CommonTools.round(bloodsugar.testResult) + "";
		request.sn = bloodsugar.sn;
		request.phoneType = CommonTools.getMobileInfo();

		new HttpLoadDataTask(CeLiangJiLuActivity.this, new IUpdateData() {

			@Override
			public void updateUi(Object o) {
				UploadResultResponse resp = new UploadResultResponse();
				resp.paseRespones(o.toString());
				Logger.log("upload result success, itemid = " + resp.itemId);
				saveDatabase(1, resp.itemId, bloodsugar.testResult, bloodsugar.testSegment, bloodsugar.testTime + "",
						bloodsugar.sn);
				
				serverTime = Long.parseLong(resp.serverTime);
				if(!Constants.beida){
					TestUtil.checkFutureTimeToRight(mContext, serverTime, bloodsugar.testTime, resp.itemId);
				}
			}

			@Override
			public void handleErrorData(String info) {

			}
		}, false).execute(request);
	}

	// Asks the server to delete the record by itemId. The local row is removed only when the
	// server reports success, so a failed request leaves it stored.
	public synchronized void deleteBloodsugar(final HistDataBloodsugar bloodsugar) {

		HistRecordsDeleteTestResultReq request = new HistRecordsDeleteTestResultReq();
		request.userid = UserInfor.userid;
		request.sessionid = UserInfor.assionid;
		request.itemId = bloodsugar.itemId;

		new HttpLoadDataTask(mContext, new IUpdateData() {

			@Override
			public void updateUi(Object o) {
				if (o != null) {
					HistRecordsUpdateTestStatusRsp rsp = new HistRecordsUpdateTestStatusRsp();
					rsp.paseRespones(o.toString());
					if (rsp.success) {
						HistDatabaseImpl.getInstance(mContext).deleteBloodsugar(bloodsugar);
					}
				}
			}

			@Override
			public void handleErrorData(String info) {

			}
		}, false).execute(request);
	}

	// The time arrives as text and must parse as a long; if parsing fails nothing is stored.
	// uploaded becomes the stored upload state, for example 1 after a successful upload.
	private void saveDatabase(int uploaded, String itemid, float value, int segment, String time, String sn) {
		long ltime;
		try {
			ltime = Long.valueOf(time);
		} catch (Exception e) {
			return;
		}
		HistDataBloodsugar his = new HistDataBloodsugar(itemid, UserInfor.userid, value, segment, ltime, 0, null,
				uploaded, sn, 0, 0);
		HistDatabaseImpl.getInstance(this).addHistDataBloodsugar(his);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 10);
	}
	
	// Incremental sync. isSyncing is reset on the offline return, after any parsed response and
	// after an error, so one call can never block later ones for good. The request is sent
	// SYNC_DELAY_TIME ms later from the handler.
	public void syncData() {
		if(isSyncing){
			Logger.log_e(LOG_TAG, "SyncData: last sync not completed!");
			return;
		}
		isSyncing = true;
		if(!CommonTools.checkNetWorkStatus(mContext)){
			isSyncing = false;
			return;
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				final SyncAllRecordsReqest request = new SyncAllRecordsReqest();
				// One request asks for up to 1000 rows changed since the saved last update time.
				request.pageNo = 1;
				request.rowsPerPage = 1000;
				request.userid = UserInfor.userid;
				request.sessionid = UserInfor.assionid;
				request.lastUpdateTime = Long.valueOf(LxPreferenceCenter.getInstance().getLastUpdateTime(mContext));

				new HttpLoadDataTask(mContext, new IUpdateData() {

					@Override
					public void updateUi(Object o) {
						long syncStartTime = System.currentTimeMillis();
						SyncAllRecordsRsp rsp = new SyncAllRecordsRsp();
						rsp.paseRespones(o.toString());
						if (rsp.success) {
							ArrayList<SyncAllRecordsRsp.HistRecordsItem> recordList = rsp.histRecordsItemList;
							// Each changed row first has its stored copy removed by itemId. It is
							// written back as uploaded (state 1) when deleted is 0 or 2; deleted
							// 1, or any other value, leaves it removed.
							for (SyncAllRecordsRsp.HistRecordsItem item : recordList) {
								HistDataBloodsugar data = new HistDataBloodsugar(item.itemId,mCurrRequestUserid,
										item.result, item.status, item.time, 0, "", 1, "", 0, 0);

								HistDatabaseImpl.getInstance(mContext).deleteBloodsugarForItemId(data);

								if (item.deleted == 0) {
									HistDatabaseImpl.getInstance(mContext).addHistDataBloodsugarForItemId(data);
								} else if (item.deleted == 1) {

								} else if (item.deleted == 2) {
									HistDatabaseImpl.getInstance(mContext).addHistDataBloodsugarForItemId(data);
								}
							}
							// The new last update time is saved only after a successful response,
							// so a failed sync repeats from the same point next time.
							LxPreferenceCenter.getInstance().saveLastUpdateTime(rsp.lastUpdateTime, mContext);
							histTestRecordsFromDatabase(mCurrRequestUserid);
						}
						long syncEndTime = System.currentTimeMillis();
						Logger.log_e(LOG_TAG, "SyncData startTime:" + syncStartTime + " endTime:" + syncEndTime + " spend time:" + (syncEndTime - syncStartTime));
						isSyncing = false;
					}

					@Override
					public void handleErrorData(String info) {
						// On error the refresh header stops, the message is shown and the list
						// falls back to what is stored locally.
						onRefreshFinish();
						showToast(info);
						histTestRecordsFromDatabase(UserInfor.userid);
						isSyncing = false;
					}
				}, false).execute(request);
			}
		}, SYNC_DELAY_TIME);
	}
	
	// A pull is accepted only when no refresh is running and at least MIN_REFRESH_INTERVAL has
	// passed; after an accepted pull at time 0, a pull at 10000 ms gives 10000 < 30000 and is
	// discarded. Message 0 (push local changes) and message 1 (sync) are queued 300 ms apart, and
	// the calling thread sleeps in between.
	@Override
	public void onRefresh() {
		if (!isRefreshing && (System.currentTimeMillis() - lastRefreshTime) >= MIN_REFRESH_INTERVAL) {
			isRefreshing = true;
			lastRefreshTime = System.currentTimeMillis();
			mHandler.sendEmptyMessage(0);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(1);
		} else {
			Logger.log_e(LOG_TAG, "IsRefresing or too frequecy refresh, discard this refresh ...");
			onRefreshFinish();
		}
	}

	// Every message, including values other than 0 and 1, ends with onRefreshFinish, so the pull
	// header always stops.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			// While online, pending work is sent in this order: server deletes for rows stored
			// with state "2", uploads for rows not yet uploaded, then status updates for rows with
			// state "3". Each request runs on its own, and nothing here waits for the results.
			case 0: {
				if (CommonTools.checkNetWorkStatus(mContext)) {
					serverTime =0;
					ArrayList<HistDataBloodsugar> bloodsugarList = null;
					int len = 0;
					ArrayList<HistDataBloodsugar> deleteList = HistDatabaseImpl.getInstance(mContext)
							.getBloodsugarForNotSync(UserInfor.userid, "2");

					if (deleteList != null && deleteList.size() > 0) {
						for (int i = 0; i < deleteList.size(); i++) {
							HistDataBloodsugar bloodsugar = deleteList.get(i);
							deleteBloodsugar(bloodsugar);
						}
					}
					bloodsugarList = HistDatabaseImpl.getInstance(mContext).getBloodsugarForNotUpload(UserInfor.userid);
					if (bloodsugarList != null) {
						len = bloodsugarList.size();
					}
					if (bloodsugarList != null && len > 0) {
						for (HistDataBloodsugar bloodsugar : bloodsugarList) {
							upload(false, bloodsugar);
						}
					}
					ArrayList<HistDataBloodsugar> updateBloodsugarList = HistDatabaseImpl
							.getInstance(mContext).getBloodsugarForNotSync(UserInfor.userid, "3");
					if (updateBloodsugarList != null && updateBloodsugarList.size() > 0) {
						for (HistDataBloodsugar histDataBloodsugar : updateBloodsugarList) {
							histUpdateTestStatusRequest(histDataBloodsugar);
						}
					}
				}
				break;
			}
			// Message 1 only starts the incremental sync; its result reloads the list later.
			case 1: {
				syncData();
				break;
			}
			}

			onRefreshFinish();

		}
	};

	// Stops the pull header, shows the current time as the last refresh time and allows the next
	// refresh.
	private void onRefreshFinish() {
		mLv.stopRefresh();
		mLv.setRefreshTime(getHistDatetimeText(CommonTools.getCurrentTimeMillis()));
		isRefreshing = false;
	}

	// Formats epoch milliseconds in the device's default time zone with seconds; the two methods
	// below use the same approach with minutes only and with the date only.
	public static String getHistDatetimeText(long milliSeconds) {
		String dateFormat = "yyyy.MM.dd HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = new Date(milliSeconds);
		return formatter.format(date);
	}

	public static String getHistTimeText(long milliSeconds) {
		String dateFormat = "yyyy.MM.dd HH:mm";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = new Date(milliSeconds);
		return formatter.format(date);
	}

	public static String getHistDateText(long milliSeconds) {
		String dateFormat = "yyyy.MM.dd";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = new Date(milliSeconds);
		return formatter.format(date);
	}
	
	// Rebuilds mItemList from mRecordsList with one of four filter cases. Segment compares
	// item.status with the segment row; level compares statusForChinaStardard(status, result) with
	// the level row. For example, segment 0 with level 3 keeps records of any status whose
	// computed level is 3. The result is then sorted newest first and the adapter is notified.
	public void sortAndFreshData(int segment,int level){
		mItemList.clear();
		ArrayList<HistRecordsItem> sortlist = new ArrayList<HistRecordsRsp.HistRecordsItem>();
		if(segment == 0 && level != 0){
			for(int i = 0; i < mRecordsList.size(); i++){
				HistRecordsItem item = mRecordsList.get(i);
				if(HistDataBloodsugar.statusForChinaStardard(item.status, item.result) == level){
					sortlist.add(item);
				}
			}
			mItemList.addAll(sortlist);
		}else if(segment != 0 && level == 0){
			for(int i = 0; i < mRecordsList.size(); i++){
				HistRecordsItem item = mRecordsList.get(i);
				if(item.status == segment){
					sortlist.add(item);
				}
			}
			mItemList.addAll(sortlist);
		}else if(segment == 0 && level == 0){
			mItemList.addAll(mRecordsList);
		}else if(segment != 0 && level != 0){
			for(int i = 0; i < mRecordsList.size(); i++){
				HistRecordsItem item = mRecordsList.get(i);
				if(item.status == segment && HistDataBloodsugar.statusForChinaStardard(item.status, item.result) == level){
					sortlist.add(item);
				}
			}
			mItemList.addAll(sortlist);
		}
		setSortListForTime();
		if (mItemList != null && mItemList.size() == 0) {
			// With no rows left, the list's child views are removed before the adapter is
			// notified.
			mLv.removeAllViewsInLayout();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	// Replaces both lists with every record stored for the user and applies the current filters
	// again; the log lines give the time spent on the query, on copying and in total. It always
	// returns true.
	public boolean histTestRecordsFromDatabase(String userId) {
		long startTime = System.currentTimeMillis();
		mCurrRequestUserid = userId;
		
		mItemList.clear();
		mRecordsList.clear();
		ArrayList<HistRecordsItem> bloodsugarList = HistDatabaseImpl.getInstance(mContext)
				.getBloodsugarList(userId);
		long afterSqlDataBaseTime = System.currentTimeMillis();
        Logger.log_i(LOG_TAG,"histTestRecordsFromDatabase, startTime:"+startTime+" afterSqlDataBaseTime:"+afterSqlDataBaseTime +" delta:"+(afterSqlDataBaseTime -startTime));
		mRecordsList.addAll(bloodsugarList);
		long constructDataTime = System.currentTimeMillis();
        Logger.log_i(LOG_TAG,"histTestRecordsFromDatabase, startTime:"+startTime+" constructDataTime:"+constructDataTime +" delta:"+(constructDataTime -startTime));
        sortAndFreshData(indexsegment, indexlevel);
        long endTime = System.currentTimeMillis();
        Logger.log_i(LOG_TAG,"histTestRecordsFromDatabase, startTime:"+startTime+" endTime:"+endTime +" delta:"+(endTime -startTime));
        
		return true;
	}

	// Sorts newest first: compare returns time2 against time1, so times 100 and 200 put the 200
	// record first. Entries that are not HistRecordsItem count as time 0 and go to the end.
	public void setSortListForTime() {
		Collections.sort(mItemList, new Comparator<Object>() {
			@SuppressLint("UseValueOf")
			@SuppressWarnings("unused")
			public int compare(Object o1, Object o2) {
				long time1 = 0;
				long time2 = 0;
				if (o1.getClass().equals(HistRecordsItem.class)) {
					HistRecordsItem it = (HistRecordsItem) o1;
					time1 = it.time;
				}
				if (o2.getClass().equals(HistRecordsItem.class)) {
					HistRecordsItem it = (HistRecordsItem) o2;
					time2 = it.time;
				}
				return new Double(time2).compareTo(new Double(time1));
			}
		});
	}
	
	
	// Requests one page of HIST_LIST_ROWS_PER_PAGE rows older than beforeTimeLong, with afterTime
	// -1. onResume passes page 1 and the callback passes 0 for each following page, moving the
	// window only through beforeTime.
	public void histTestRecordsFirstReq(String currRequestUserid, int pageNo) {
		mCurrRequestUserid = currRequestUserid;
		HistRecordsReq rquest = new HistRecordsReq();
		rquest.pageNo = pageNo;
		rquest.rowsPerPage = HIST_LIST_ROWS_PER_PAGE;
		rquest.userid = UserInfor.userid;
		rquest.sessionid = UserInfor.assionid;
		rquest.afterTime = -1;
		rquest.beforeTime = beforeTimeLong;
		new HttpLoadDataTask(mContext, new HistTestRecordsFirstCallback(), false).execute(rquest);
	}

	// Static, so it depends on mContext having been set. The callback receives this record, so a
	// late response updates the record it was sent for.
	public static void histUpdateTestStatusRequest(HistDataBloodsugar data) {
		if (data != null) {
			mCurrUpdateBloodsugarData = data;
			HistRecordsUpdateTestStatusReq request = new HistRecordsUpdateTestStatusReq();
			request.userid = UserInfor.userid;
			request.sessionid = UserInfor.assionid;
			request.itemId = data.itemId;
			request.status = data.testSegment;
			request.testTime = data.testTime;

			new HttpLoadDataTask(mContext, new histUpdateTestStatusCallback(data), false).execute(request);
		}
	}

	// itemIndex is a position in the shown list, not in mRecordsList. Upload state 0 deletes the
	// row locally only; states 1 and 3 go through the server path below; any other state changes
	// nothing in storage. Both tracked fields are cleared before this method returns.
	public void histDeleteTestResultRequest(HistDataBloodsugar data, int itemIndex) {
		if (data != null) {
			mCurrDeleteBloodsugarData = data;
			mCurrDeleteBloodsugarIndex = itemIndex;

			// Index -1 leaves the shown list unchanged and only updates storage. The row leaves the
			// unfiltered list too, so a later filter change does not show it again.
			if (mCurrDeleteBloodsugarIndex > -1) {
				// The removed shown item is then removed from the unfiltered list by equality,
				// which takes out the first matching entry.
				mRecordsList.remove(mItemList.remove(mCurrDeleteBloodsugarIndex));
				if (mItemList != null && mItemList.size() == 0) {
					mLv.removeAllViewsInLayout();
				}
				mAdapter.notifyDataSetChanged();
			}
			if (data.isUpload == 0) {
				HistDatabaseImpl.getInstance(mContext).deleteBloodsugar(data);
			} else if (data.isUpload == 1 || data.isUpload == 3) {
				// Rows with upload state 1 or 3 are stored again with upload state 2 instead of being
				// deleted. The row stays until deleteBloodsugar gets the server's confirmation,
				// and offline no request is sent now.
				HistDataBloodsugar his = new HistDataBloodsugar(data.itemId,data.userId,data.testResult,
						data.testSegment, data.testTime, 0, null, 2, data.sn, 0, 0);
				HistDatabaseImpl.getInstance(mContext).addHistDataBloodsugar(his);
				if(CommonTools.checkNetWorkStatus(mContext))
					deleteBloodsugar(data);
			}
			mCurrDeleteBloodsugarData = null;
			mCurrDeleteBloodsugarIndex = -1;
		}
	}

	// Sends a record's segment, result, time and sn as a new test result; the callback holds the
	// record and updates it when the server answers.
	public static void histUploadTestResultRequest(HistDataBloodsugar data) {
		if (data != null) {
			mCurrUploadBloodsugarData = data;
			HistRecordsUploadTestResultReq request = new HistRecordsUploadTestResultReq();
			request.userid = UserInfor.userid;
			request.sessionid = UserInfor.assionid;
			request.status = data.testSegment;
			request.result = data.testResult;
			request.time = data.testTime;
			request.sn = data.sn;

			new HttpLoadDataTask(mContext, new histUploadTestResultCallback(data), false).execute(request);
		}
	}

	// Only starts an incremental sync; the list reloads when that sync finishes.
	public void listViewRefresh(){
		syncData();
	}
	// Holds the latest parsed first-sync page.
	HistRecordsRsp rsp = null;
	// Handles each page of the first sync. It stores the page, advances the progress count and
	// either requests the next page or marks the full sync finished. Every outcome reloads the
	// list from the database, so records appear page by page.
	private class HistTestRecordsFirstCallback implements IUpdateData {
		@Override
		public void updateUi(Object obj) {
			
			if(obj != null){
				rsp = new HistRecordsRsp();
				rsp.userId = mCurrRequestUserid;
				rsp.paseRespones(obj.toString());
				if (rsp.success) {
					MyProgressBarDialog
					.getInstance().progressDialog(mContext);
					pageSum = rsp.pageSumCount;
					if (rsp.histRecordsItemList != null && rsp.histRecordsItemList.size() > 0) {
						HistDatabaseImpl.getInstance(mContext).addHistDataBloodsugarList(rsp.histRecordsItemList);
					}
					if (rsp.histMedicineItemList != null) {
						int size = rsp.histMedicineItemList.size();
						if (size > 0) {
							
						}
					}
					
					// Each page adds its timeSum to the running count, which is saved at once so
					// that an interrupted sync resumes with the right progress.
					currSyncRecordNum += rsp.timeSum;
					LxPreferenceCenter.getInstance().saveCurrSyncRecordNum(mContext, currSyncRecordNum);
					// Only a response received with no saved total sets it; that response also
					// saves the last update time the following incremental syncs start from.
					if(syncRecordSum == 0){
						syncRecordSum = rsp.recordCount;
						LxPreferenceCenter.getInstance().saveLastUpdateTime(rsp.lastUpdateTime, mContext);
						LxPreferenceCenter.getInstance().saveRecordCount(mContext, rsp.recordCount);
					}
					int percentage = 0;
					// The guard avoids dividing by zero; for example, 60 of 240 gives 25%.
					if(syncRecordSum != 0){
						percentage = currSyncRecordNum * 100 / syncRecordSum;
					}
					MyProgressBarDialog.getInstance().setProgressDialog(percentage+"%",currSyncRecordNum+"/"+syncRecordSum, percentage);
					// more records than one page: request the next page
					if(rsp.recordCount > HIST_LIST_ROWS_PER_PAGE)
					{
						// Moves the window to older records and asks again, so the chain continues
						// as long as the server reports more records than one page holds.
						beforeTimeLong = rsp.synrecord_updateTime;
						histTestRecordsFirstReq(UserInfor.userid, 0);
					}else{
						// Last page: the static flag is reset, an incremental sync picks up any
						// later changes, and preference value 1 keeps future onResume calls from
						// running the full sync again.
						ConstantDefine.isNotFirstSyncData = true;
						syncData();
						LxPreferenceCenter.getInstance().saveIsNotUpdateTestRecord(mContext, 1);
						MyProgressBarDialog.getInstance().cancelProgressBarDialog();
					}
				} else {
					// A failed response ends the chain without setting the preference, so the full
					// sync is tried again on a later resume.
					ConstantDefine.isNotFirstSyncData = true;
					MyProgressBarDialog.getInstance().cancelProgressBarDialog();
				}
			}else{
				ConstantDefine.isNotFirstSyncData = true;
				MyProgressBarDialog.getInstance().cancelProgressBarDialog();
			}
			histTestRecordsFromDatabase(mCurrRequestUserid);
		}

		@Override
		public void handleErrorData(String info) {
			// Errors end the chain the same way as a failed response and also show the error text.
			ConstantDefine.isNotFirstSyncData = true;
			MyProgressBarDialog.getInstance().cancelProgressBarDialog();
			histTestRecordsFromDatabase(mCurrRequestUserid);
			showToast(info);
		}
	}

	// On success deletes the tracked record locally and reloads the list; on failure shows the
	// server's message when it is not blank. Both tracked fields are cleared once a response
	// arrives and also on error.
	private class histDeleteTestResultCallback implements IUpdateData {
		@Override
		public void updateUi(Object obj) {
			
			if(obj != null){
				HistRecordsUpdateTestStatusRsp rsp = new HistRecordsUpdateTestStatusRsp();
				rsp.paseRespones(obj.toString());
				if (rsp.success) {
					if (mCurrDeleteBloodsugarData != null) {						
						HistDatabaseImpl.getInstance(mContext).deleteBloodsugar(mCurrDeleteBloodsugarData);
						histTestRecordsFromDatabase(mCurrRequestUserid);
					}
				} else {
					if (rsp.msg != null && !rsp.msg.trim().equals("")) {
						Toast.makeText(mContext, rsp.msg, Toast.LENGTH_SHORT).show();
					}
				}
				mCurrDeleteBloodsugarData = null;
				mCurrDeleteBloodsugarIndex = -1;
			}
		}

		@Override
		public void handleErrorData(String info) {
			if (info != null && info.equals("")) {

			}
			mCurrDeleteBloodsugarData = null;
			mCurrDeleteBloodsugarIndex = -1;
		}
	}

	// On success marks the record this request was sent for as uploaded and writes it back. The
	// tracked field is cleared in every case.
	private static class histUpdateTestStatusCallback implements IUpdateData {
		private final HistDataBloodsugar mData;

		histUpdateTestStatusCallback(HistDataBloodsugar data) {
			mData = data;
		}

		@Override
		public void updateUi(Object obj) {
			if(obj != null){
				HistRecordsUpdateTestStatusRsp rsp = new HistRecordsUpdateTestStatusRsp();
				rsp.paseRespones(obj.toString());
				if (rsp.success) {
					if (mData != null) {
						// Upload state 1 marks the record as sent, so it no longer matches the
						// state "3" lookup in message 0.
						mData.isUpload = 1;
						HistDatabaseImpl.getInstance(mContext).updateBloodsugar(mData);
					}
				} else {
					if (rsp.msg != null && rsp.msg.equals("")) {

					}
				}
			}
			mCurrUpdateBloodsugarData = null;
		}

		@Override
		public void handleErrorData(String info) {
			if (info != null && info.equals("")) {

			}
			mCurrUpdateBloodsugarData = null;
		}
	}

	// On success stores the server's itemId and marks the record this request was sent for as
	// uploaded. A missing or empty itemId leaves the record unchanged.
	private static class histUploadTestResultCallback implements IUpdateData {
		private final HistDataBloodsugar mData;

		histUploadTestResultCallback(HistDataBloodsugar data) {
			mData = data;
		}

		@Override
		public void updateUi(Object obj) {
			if(obj != null){
				HistRecordsUploadTestResultRsp rsp = new HistRecordsUploadTestResultRsp();
				rsp.paseRespones(obj.toString());
				if (rsp.success) {
					if (rsp.itemId != null && rsp.itemId.length() > 0 && mData != null) {
						mData.itemId = rsp.itemId;
						mData.isUpload = 1;
						HistDatabaseImpl.getInstance(mContext).updateBloodsugar(mData);
						// The views are refreshed from mItemList as it stands; this callback does
						// not reload the list from storage.
						if (mItemList != null && mItemList.size() == 0) {
							mLv.removeAllViewsInLayout();
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (rsp.msg != null && rsp.msg.equals("")) {

					}
				}
			}
			mCurrUploadBloodsugarData = null;
		}

		@Override
		public void handleErrorData(String info) {
			if (info != null && info.equals("")) {
			}
			mCurrUploadBloodsugarData = null;
		}
	}

}
