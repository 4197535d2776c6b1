/*
 * Drives a three-tab medication screen: plans that are read from and saved to the server's
 * medicine endpoints, today's reminder and confirm lists built from a local tiXing table, and a
 * history of taken doses cached in a local yongYao table. Network replies arrive in
 * TextHttpResponseHandler callbacks and database work runs in DatabaseManager tasks; results that
 * must touch views come back through mHandler messages or mHandler.post. The plan list is mirrored
 * into Constants.listFangAn, and getFangAnServer later compares that copy with the server to
 * decide which tiXing rows to add, rewrite or delete, after which getTiXing rebuilds today's lists
 * and restarts the alarms. Child screens are started for results under request codes 0 (add plan),
 * 1 (modify or delete plan) and 2 (add or edit history), and onActivityResult turns each result
 * into a server call. The adapters keep references to the activity's lists, so those lists are
 * changed in place and never reassigned.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.concurrent.util.DatabaseManager;
import com.pelmetro.concurrent.util.QueryExecutor;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.ShouYeYongYaoFangAnAdapter;
import com.norrifen.adapter.ShouYeYongYaoQueRenAdapter;
import com.norrifen.adapter.ShouYeYongYaoTiXingAdapter;
import com.norrifen.adapter.YongYaoJiLuAdapter2;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelMeiRiYongYaoShiJian;
import com.norrifen.model.ModelMeiRiYongYaoShiJian2;
import com.norrifen.model.ModelShouYeYongYaoTiXing;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.model.ModelYongYaoTiJiao;
import com.norrifen.swipemenulistview.SwipeMenu;
import com.norrifen.swipemenulistview.SwipeMenuCreator;
import com.norrifen.swipemenulistview.SwipeMenuItem;
import com.norrifen.swipemenulistview.SwipeMenuListView;
import com.norrifen.utils.AlarmManagerUtil;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.GuideUtils;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.SettingProgressBarDialog;
import com.norrifen.view.CustomDialog;
import com.norrifen.view.CustomDialog3;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one list object per view for its whole life: mFangAnList, mTiXingList, mQueRenList and
 * mYongYaoJiLuStructedList are created once in initVariables and handed to adapters. Every later
 * change is therefore a clear, add, set or remove on the same object followed by
 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
 */
public class YongYaoActivity extends FrameActivity {
	/**
	 * Row holding the auto-record checkbox; the plan-list handlers show it while mFangAnList has
	 * entries and hide it when the list is empty.
	 */
	private RelativeLayout relayout_zi_dong_ji_lu;
	/**
	 * Its checked state mirrors the server's autoCommit value: getSystemConfig sets it from the
	 * server, and a click sends the new value back.
	 */
	private CheckBox chx_zi_dong_ji_lu;
	private RelativeLayout relayout_shouye_yongyao_fangan_no_data;
	private RelativeLayout relayout_shouye_yongyao_fangan_middle;
	/**
	 * Opens the add-record screen under request code 2, the same code that edits from the history
	 * list use.
	 */
	private LinearLayout mLlinearShouyeYongyaoYongyaojilu;
	private ImageView mIVRelayoutShouyeYongyaoTopLeft;
	//方案
	private SwipeMenuListView mLVShouyeYongyaoFangan;
	//方案-添加，修改，删除用药方案
	private ArrayList<ModelYongYaoFangAn> mFangAnList;
	/**
	 * Adapter over mFangAnList, built in initListeners; the tab switch in initViews runs before it
	 * exists and does not use it.
	 */
	private ShouYeYongYaoFangAnAdapter mShouYeYongYaoFangAnAdapter;
	//方案-底部
	private LinearLayout llayout_shouye_yongyao_fangan_bottom;
		//方案-添加，修改用药方案
		private ModelYongYaoFangAn tianJiaModelYongYaoFangAn;
		/**
		 * Plan picked by a tap on the plan list; onActivityResult for request code 1 applies a
		 * modify result only while this is non-null.
		 */
		private ModelYongYaoFangAn xiuGaiModelYongYaoFangAn;
	//今日-提醒
	private ListView mLVShouyeYongyaoTixing;
	/**
	 * Given the same mTiXingList object and mHandler, so the reminder rows it shows are exactly
	 * the entries showTiXing places in that list.
	 */
	private ShouYeYongYaoTiXingAdapter mShouYeYongYaoTiXingAdapter;
	//今日-确认
	private ListView mLVShouyeYongyaoQueren;
	/**
	 * Shows mQueRenList, the entries still waiting for today's confirmation; the bottom button
	 * submits that list to medicine/commitMedicineTake.
	 */
	private ShouYeYongYaoQueRenAdapter mShouYeYongYaoQueRenAdapter;
	//今日-提醒-今日用药确认new
	private ImageView iv_yongyaotixing_yongyaoqueren;
	/**
	 * Text of the shared no-data panel, which both today sub-lists reuse with their own icon and
	 * wording.
	 */
	private TextView tv_yongyaotixing_yongyaoqueren;
	
	//提醒数据
	private List<ModelShouYeYongYaoTiXing> mTiXingList;        //用药提醒
	/**
	 * Both lists are filled only through showTiXing on the main thread, sorted by scheduled time
	 * text in ascending order.
	 */
	private List<ModelShouYeYongYaoTiXing> mQueRenList;        //用药确认
	//提醒-选中位置
	private ArrayList<Integer> mSelectedPositionList;
	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread, so database
	 * tasks and network callbacks hand view work back by sending one of the message numbers
	 * handled below. The numbers are local to this class, and sender and case must agree on what
	 * obj holds.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("YongYaoActivity", "Message" + msg.what + Thread.currentThread());
			switch (msg.what) {
			// Message 0 carries the reminder positions currently selected, as an
			// ArrayList<Integer>. It is sent here by refreshTiXingBottomButton and, with an empty
			// list, by message 4; both today adapters are also handed mHandler. The list becomes
			// mSelectedPositionList, kept largest first so message 4 can remove rows by index.
			case 0://全选之后确认用药完成1,(确认用药完成数目发生变化,提醒列表底部显示数目)
				@SuppressWarnings("unchecked")
				ArrayList<Integer> count = (ArrayList<Integer>) msg.obj;
				if (count.size() == 0) {//没有选中时,提醒列表底部显示"确认用药完成"
					mTVRelayoutShouyeYongyaoTixingBottom.setText("确认用药完成");
					mTVRelayoutShouyeYongyaoTixingBottom.setTextColor(getResources().getColor(R.color.gray_third));
					mTVRelayoutShouyeYongyaoTixingBottom.setBackgroundResource(R.drawable.icon_relayout_shouye_yongyao_bottom_tixing_hui_kuang);
				} else {//有选中时,提醒列表底部显示选中数目
					mTVRelayoutShouyeYongyaoTixingBottom.setText("确认用药完成(" + count.size() + ")");
					mTVRelayoutShouyeYongyaoTixingBottom.setTextColor(getResources().getColor(R.color.blue_five));
					mTVRelayoutShouyeYongyaoTixingBottom.setBackgroundResource(R.drawable.icon_relayout_shouye_yongyao_bottom_tixing_kuang);
				}
				mSelectedPositionList = count;
				// Descending order matters for removal: removing index 3 before index 1 leaves
				// index 1 pointing at the same row, whereas removing 1 first would shift the row
				// at 3 down to 2.
				sortList(mSelectedPositionList);
				mShouYeYongYaoTiXingAdapter.notifyDataSetChanged();
				break;
			// Message 1 only redraws both today lists after their entries changed state.
			case 1://全选(确认用药完成2)
				mShouYeYongYaoTiXingAdapter.notifyDataSetChanged();
				mShouYeYongYaoQueRenAdapter.notifyDataSetChanged();
				break;
			// Message 2 is sent by deleteAndRefreshFangAnList once the server accepts a delete;
			// obj is the plan's position in mFangAnList as it was when the request was built.
			case 2://删除用药方案
				final int position = (Integer) msg.obj;
				DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
					@Override
					public void run(SQLiteDatabase db) {
						// Reminder rows are matched by medicine id here, not by plan id.
						String selection = "tiXingMedicineId = ?";
						db.delete("tiXing", selection, new String[] { String.valueOf(mFangAnList.get(position).getYaoPinId()) });
					}
				});
				// getTiXing queues its own database task, which rebuilds today's lists from the
				// rows that remain and restarts the alarms.
				getTiXing();
				mFangAnList.remove(position);
				// The size check chooses between the list panel with the auto-record row and the
				// empty-plan panel.
				if (mFangAnList != null && mFangAnList.size() > 0) {
					Log.i("YongYaoActivity", "自动录入显示");
					relayout_zi_dong_ji_lu.setVisibility(View.VISIBLE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.VISIBLE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.GONE);
				} else {
					Log.i("YongYaoActivity", "自动录入隐藏");
					relayout_zi_dong_ji_lu.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
				}
				mShouYeYongYaoFangAnAdapter.notifyDataSetChanged();
				Toast.makeText(YongYaoActivity.this, "删除用药方案成功", Toast.LENGTH_SHORT).show();
				// Copies the shortened list into Constants.listFangAn, so the next getFangAnServer
				// comparison no longer counts this plan among the previous ones.
				reFreshConstantsListFangAn();
				break;
			case 3://删除用药方案失败
				Toast.makeText(YongYaoActivity.this, "删除用药方案失败请连接网络", Toast.LENGTH_SHORT).show();
				break;
			// Message 4 drops the selected reminders from mTiXingList, walking
			// mSelectedPositionList largest index first, then sends message 0 with an empty list
			// to reset the bottom button. Example: selections [4, 1] remove the fifth entry and
			// then the second.
			case 4://确认用药完成3
				Toast.makeText(YongYaoActivity.this, "确认用药完成", Toast.LENGTH_SHORT).show();
				if (mSelectedPositionList != null && mSelectedPositionList.size() > 0) {
					for (int i = 0; i < mSelectedPositionList.size(); i++) {
						mTiXingList.remove((int) mSelectedPositionList.get(i));
					}
					mShouYeYongYaoTiXingAdapter.notifyDataSetChanged();
					mHandler.sendMessage(mHandler.obtainMessage(0, new ArrayList<Integer>()));
				}
				break;
			// Message 5 republishes the plan list to Constants.listFangAn and switches to the
			// today tab; getFangAnServer sends it after syncing the reminder table unless the
			// screen was opened on history or on the plan tab with the dialog extra.
			case 5://修改删除移动之后,更新用药方案
				reFreshConstantsListFangAn();
				setLayoutVisiableAndGone(0, 1, 0);
				mShouYeYongYaoFangAnAdapter.notifyDataSetChanged();
				break;
			// Message 6 keeps the today tab with its confirm sub-list in front, and when visiable
			// is neither 0 nor 2 and plans are known, chains into message 5.
			case 6://提醒列表发生变化
				setLayoutVisiableAndGone(0, 1, 0);
				setYongYaoTiXingInVisiableAndYongYaoQueRenVisiable();
				if (visiable != 0 && visiable != 2 && null != Constants.listFangAn && Constants.listFangAn.size() > 0) {
					mHandler.sendEmptyMessage(5);
				}
				break;
			// Message 7 repeats what a successful confirm submit does: stores today as the
			// confirmed day, empties mQueRenList, disables the bottom button and shows the no-data
			// panel.
			case 7://点击确认用药完成完成更新数据，清除数据
				// Once saved, getTiXing and jinRiVisiableAndOtherGone compare this stored value
				// with today's yyyy.MM.dd text, so the confirm list stays empty and the button
				// stays disabled for the rest of that day.
				LxPreferenceCenter.getInstance().saveTodayPressedQueRenYongYao(YongYaoActivity.this);
				Toast.makeText(YongYaoActivity.this, "确认用药完成", Toast.LENGTH_SHORT).show();
				mQueRenList.clear();
				mShouYeYongYaoQueRenAdapter.notifyDataSetChanged();
				mTVRelayoutShouyeYongyaoTixingBottom.setClickable(false);
				mTVRelayoutShouyeYongyaoTixingBottom.setText("确认用药完成");
				mTVRelayoutShouyeYongyaoTixingBottom.setTextColor(getResources().getColor(R.color.gray_third));
				mTVRelayoutShouyeYongyaoTixingBottom.setBackgroundResource(R.drawable.icon_relayout_shouye_yongyao_bottom_tixing_hui_kuang);
				relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.VISIBLE);
				relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.GONE);
				relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
				relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
				iv_yongyaotixing_yongyaoqueren.setImageResource(R.drawable.icon_no_fang_an_data);
				tv_yongyaotixing_yongyaoqueren.setText("暂无用药");
				break;
			// Message 8 is sent by getTiXing after showTiXing has posted its runnable; both go
			// through the same queue, so the lists are already replaced when this shows the
			// confirm sub-list.
			case 8:
				setYongYaoTiXingInVisiableAndYongYaoQueRenVisiable();
				break;
			// Message 9 shows the reminder sub-list instead.
			case 9:
				setYongYaoTiXingVisiableAndYongYaoQueRenInVisiable();
				break;
			// Message 10 switches to history, which reloads records from the server or from the
			// local cache.
			case 10:
				liShiVisiableAndOtherGone();
				break;
			// Message 11 is sent by getFangAnServer when the screen was opened on the plan tab
			// with the dialog extra; it sets the plan panel's empty or filled state and shows the
			// plan tab.
			case 11:
				if (mFangAnList != null && mFangAnList.size() > 0) {
					relayout_zi_dong_ji_lu.setVisibility(View.VISIBLE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.VISIBLE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.GONE);
				} else {
					relayout_zi_dong_ji_lu.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
				}
				fangAnVisiableAndOtherGone();
				break;
			// Message 99 retries the second guide overlay, which needs the checkbox to be laid
			// out; showZhiDao reposts it every 10 ms until the checkbox has a height.
			case 99:
				showZhiDao(1);
				break;
			}
		}
	};

	/**
	 * Builds the screen in a fixed order: initVariables creates the lists and reads the intent,
	 * initViews looks up views and picks the starting tab, initListeners builds the plan and today
	 * adapters and click handlers, and bindData starts the server requests.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When opened for history with the dialog extra, the add-record screen is started at once;
		// its result arrives in onActivityResult under request code 2, which the platform delivers
		// only after onCreate has finished the steps below.
		if (getIntent().getBooleanExtra("dialog", false) && 2 == getIntent().getIntExtra("visiable", 0)) {
			Intent intent = new Intent(YongYaoActivity.this, TianJiaJiLuActiivty.class);
			startActivityForResult(intent, 2);
		}
		setContentView(R.layout.layout_shouye_yongyao);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	private void initVariables() {
		// visiable picks the starting tab in initViews: 0 plans, 1 today, 2 history;
		// getFangAnServer and message 6 read it again later.
		visiable = getIntent().getIntExtra("visiable", 0);
		// getFangAnServer reads this flag to send message 11 instead of message 5 when the screen
		// started on the plan tab.
		dialog = getIntent().getBooleanExtra("dialog", false);
		mSelectedPositionList = new ArrayList<Integer>();
		mFangAnList = new ArrayList<ModelYongYaoFangAn>();
		mTiXingList = new ArrayList<ModelShouYeYongYaoTiXing>();
		mQueRenList = new ArrayList<ModelShouYeYongYaoTiXing>();
		// One loading dialog is shared by the history requests; each path shows it only if hidden
		// and cancels it only if showing.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(YongYaoActivity.this, getResources().getString(R.string.data_loading));
		mYongYaoJiLuList = new ArrayList<ModelYongYaoJiLu>();
		mYongYaoJiLuStructedList = new ArrayList<ModelYongYaoJiLu>();
		// The history adapter is built here, before initViews attaches it, and reads
		// mYongYaoJiLuStructedList rather than mYongYaoJiLuList.
		mYongYaoJiLuAdapter = new YongYaoJiLuAdapter2(YongYaoActivity.this, mYongYaoJiLuStructedList);
	}
	
	/**
	 * Looks up views, then selects the starting tab. That selection runs before initListeners
	 * creates the plan and today adapters; with the today lists still empty,
	 * jinRiVisiableAndOtherGone takes its no-data branches and does not use them, while the
	 * history tab reloads through the adapter created in initVariables.
	 */
	private void initViews() {
		relayout_zi_dong_ji_lu = (RelativeLayout) findViewById(R.id.relayout_zi_dong_ji_lu);
		chx_zi_dong_ji_lu = (CheckBox) findViewById(R.id.chx_zi_dong_ji_lu);
		relayout_shouye_yongyao_fangan_no_data = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_fangan_no_data);
		relayout_shouye_yongyao_fangan_middle = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_fangan_middle);
		mLlinearShouyeYongyaoYongyaojilu = (LinearLayout) findViewById(R.id.llinear_shouye_yongyao_yongyaojilu);
		mIVRelayoutShouyeYongyaoTopLeft = (ImageView) findViewById(R.id.iv_relayout_shouye_yongyao_top_left);
		mLVShouyeYongyaoFangan = (SwipeMenuListView) findViewById(R.id.lv_shouye_yongyao_fangan);
		mLVShouyeYongyaoTixing = (ListView) findViewById(R.id.lv_shouye_yongyao_tixing);
		mLVShouyeYongyaoQueren = (ListView) findViewById(R.id.lv_shouye_yongyao_queren);
		mTVShouyeYongyaoFangan = (TextView) findViewById(R.id.tv_shouye_yongyao_fangan);
		mTVShouyeYongyaoTixing = (TextView) findViewById(R.id.tv_shouye_yongyao_tixing);
		tv_shouye_yongyao_lishi = (TextView) findViewById(R.id.tv_shouye_yongyao_lishi);
		tv_shouye_yongyao_tixing_middle_top_week = (TextView) findViewById(R.id.tv_shouye_yongyao_tixing_middle_top_week);
		tv_shouye_yongyao_tixing_middle_top_data = (TextView) findViewById(R.id.tv_shouye_yongyao_tixing_middle_top_data);
		mRelayoutShouyeYongyaoFanganMiddleAndBottom = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_fangan_middle_and_bottom);
		mRelayoutShouyeYongyaoTixingMiddleAndBottom = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_tixing_middle_and_bottom);
		
		relayout_jin_ri_yongyaotixing = (RelativeLayout) findViewById(R.id.relayout_jin_ri_yongyaotixing);
		tv_yytx = (TextView) findViewById(R.id.tv_yytx);
		view_yytx_line = findViewById(R.id.view_yytx_line);
		
		relayout_jin_ri_yongyaotixing_listview = (RelativeLayout) findViewById(R.id.relayout_jin_ri_yongyaotixing_listview);
		
		relayout_jin_ri_yongyaoqueren = (RelativeLayout) findViewById(R.id.relayout_jin_ri_yongyaoqueren);
		tv_yyqr = (TextView) findViewById(R.id.tv_yyqr);
		view_yyqr_line = findViewById(R.id.view_yyqr_line);
		
		relayout_jin_ri_yongyaoqueren_listview = (RelativeLayout) findViewById(R.id.relayout_jin_ri_yongyaoqueren_listview);
		relayout_shouye_yongyao_tixing_queren_date_and_week = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_tixing_queren_date_and_week);
		relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data = (RelativeLayout) findViewById(R.id.relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data);
		iv_yongyaotixing_yongyaoqueren = (ImageView) findViewById(R.id.iv_yongyaotixing_yongyaoqueren);
		tv_yongyaotixing_yongyaoqueren = (TextView) findViewById(R.id.tv_yongyaotixing_yongyaoqueren);
		
		relayout_shouye_yongyao_lishi_middle_and_bottom = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_lishi_middle_and_bottom);
		relayout_shouye_yongyao_lishi_no_data = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_lishi_no_data);
		relayout_shouye_yongyao_lishi_has_data = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_lishi_has_data);
		mYongYaoJiLuLV = (SwipeMenuListView) findViewById(R.id.lv_yong_yao_ji_lu);
		mYongYaoJiLuLV.setAdapter(mYongYaoJiLuAdapter);
		// Sets the delete menu and listeners on the history list, which must already be assigned
		// above.
		initSwapListView();
		
		//用药历史
		iv_relayout_yongyaojilu_top_left = (ImageView) findViewById(R.id.iv_relayout_yongyaojilu_top_left);	
		llinear_yongyaojilu_add = (LinearLayout) findViewById(R.id.llinear_yongyaojilu_add);
		mTVRelayoutShouyeYongyaoTixingBottom = (TextView) findViewById(R.id.tv_relayout_shouye_yongyao_tixing_bottom);
		relayout_shouye_yongyao_tixing_bottom = (RelativeLayout) findViewById(R.id.relayout_shouye_yongyao_tixing_bottom);
		llayout_shouye_yongyao_fangan_bottom = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom);
		if (visiable == 0) {
			setLayoutVisiableAndGone(1, 0, 0);
			// The plan guide overlay appears while the medicinePlanGuide flag is 0; its button
			// does not change the flag, which is set only by the second overlay's confirm button.
			if(UserInfor.showGuide.get("medicinePlanGuide")==0){				
				showZhiDao(0);
			}
		} else if (1 == visiable) {
			setLayoutVisiableAndGone(0, 1, 0);
		} else if (2 == visiable) {
			setLayoutVisiableAndGone(0, 0, 1);
		}
	}
	
	/**
	 * Creates the plan and today adapters over the shared lists and wires the click handlers. Tab
	 * buttons switch panels directly, while buttons that change data either start a child screen
	 * for a result or call the server and update the lists in the reply.
	 */
	private void initListeners() {
		//方案-数据
		mShouYeYongYaoFangAnAdapter = new ShouYeYongYaoFangAnAdapter(YongYaoActivity.this, mFangAnList);
		mLVShouyeYongyaoFangan.setAdapter(mShouYeYongYaoFangAnAdapter);
		//方案-滑动删除
		setSwipeMenu();
		//方案-修改
		mLVShouyeYongyaoFangan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// Remembers the tapped plan and sends it with its position to
				// ModifyYongYaoFangAnActivity under request code 1; onActivityResult reads the
				// position back from the result intent.
				xiuGaiModelYongYaoFangAn = (ModelYongYaoFangAn) mShouYeYongYaoFangAnAdapter.getItem(position);
				Intent intent = new Intent(YongYaoActivity.this, ModifyYongYaoFangAnActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("position", position);
				mBundle.putSerializable("modelYongYaoFangAn", xiuGaiModelYongYaoFangAn);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 1);
			}
		});
		//今日-数据
		mShouYeYongYaoTiXingAdapter = new ShouYeYongYaoTiXingAdapter(YongYaoActivity.this, mTiXingList, mHandler);
		mLVShouyeYongyaoTixing.setAdapter(mShouYeYongYaoTiXingAdapter);
		mShouYeYongYaoQueRenAdapter = new ShouYeYongYaoQueRenAdapter(YongYaoActivity.this, mQueRenList, mHandler);
		mLVShouyeYongyaoQueren.setAdapter(mShouYeYongYaoQueRenAdapter);
		
		// mTiXingList is still empty here, so this returns without sending message 0 and the
		// button keeps its layout state.
		refreshTiXingBottomButton(mTiXingList);
		
		//点击用药方案
		mTVShouyeYongyaoFangan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Picks the plan sub-panel from the current list size before showing the plan tab.
				if (mFangAnList != null && mFangAnList.size() > 0) {
					relayout_zi_dong_ji_lu.setVisibility(View.VISIBLE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.VISIBLE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.GONE);
				} else {
					relayout_zi_dong_ji_lu.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
				}
				fangAnVisiableAndOtherGone();
				MobclickAgent.onEvent(YongYaoActivity.this, "Medicine_Get");
			}
		});
		//点击提醒
		mTVShouyeYongyaoTixing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Besides switching panels, this re-evaluates whether the confirm button may be
				// pressed today.
				jinRiVisiableAndOtherGone();
			}
		});
		//点击历史
		tv_shouye_yongyao_lishi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				liShiVisiableAndOtherGone();
				MobclickAgent.onEvent(YongYaoActivity.this, "MedicineHistory_GetList");
			}
		});
		//设置提醒
		relayout_jin_ri_yongyaotixing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The two today sub-lists are switched by these headers without reloading any
				// data.
				setYongYaoTiXingVisiableAndYongYaoQueRenInVisiable();
				MobclickAgent.onEvent(YongYaoActivity.this, "Medicine_Reminder");
			}
		});
		//设置确认用药
		relayout_jin_ri_yongyaoqueren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setYongYaoTiXingInVisiableAndYongYaoQueRenVisiable();
				MobclickAgent.onEvent(YongYaoActivity.this, "Medicine_Confirm");
			}
		});
		//点击用药记录
		mLlinearShouyeYongyaoYongyaojilu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 2 shares onActivityResult with record edits from the history list;
				// resultCode tells them apart.
				Intent intent = new Intent(YongYaoActivity.this, TianJiaJiLuActiivty.class);
				startActivityForResult(intent, 2);
			}
		});
		//点击退出
		mIVRelayoutShouyeYongyaoTopLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlarmManagerUtil.getXueTangJianCeFangAnNaoZhongList(YongYaoActivity.this);
				finish();
			}
		});
		//点击添加用药方案
		llayout_shouye_yongyao_fangan_bottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A saved plan comes back under request code 0 with resultCode 1 and is sent to
				// medicine/addMedicinePlan.
				Intent intent = new Intent(YongYaoActivity.this, ModifyYongYaoFangAnActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		//确认用药完成,提交到服务器
		mTVRelayoutShouyeYongyaoTixingBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submits only when there is something to confirm and the network is available;
				// otherwise a toast explains which condition failed.
				if(mQueRenList != null && mQueRenList.size() != 0){
					if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
						String url = ConstantDefine.basePath + "medicine/commitMedicineTake";
						RequestParams params = new RequestParams();
						params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
						params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
						
						List<ModelYongYaoTiJiao> modelYongYaoTiJiaoList = new ArrayList<ModelYongYaoTiJiao>();
						// Each entry to confirm becomes one submission with today's date and the
						// entry's own scheduled time, dose and note.
						for (int i = 0; i < mQueRenList.size(); i++) {
							ModelShouYeYongYaoTiXing model = mQueRenList.get(i);
							modelYongYaoTiJiaoList.add(new ModelYongYaoTiJiao(
									model.getYaoPinId(),
									DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"),
									model.getMedicineDate(),
									model.getJiLiang(),
									model.getFuJiaXinXi()));													
						}
						// The whole batch goes as one JSON array in the medicines parameter.
						params.put("medicines", new Gson().toJson(modelYongYaoTiJiaoList));
						
						SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseBody) {
								try {
									JSONObject object = new JSONObject(responseBody);
									boolean success = object.getBoolean("success");
									// On success the screen is reset exactly as message 7 does; a
									// reply with success false, or one that cannot be parsed,
									// changes nothing and shows no message.
									if (success) {
										LxPreferenceCenter.getInstance().saveTodayPressedQueRenYongYao(YongYaoActivity.this);
										Toast.makeText(YongYaoActivity.this, "确认用药完成", Toast.LENGTH_SHORT).show();
										// Clearing mQueRenList in place empties the confirm
										// adapter, which holds the same list.
										mQueRenList.clear();
										mShouYeYongYaoQueRenAdapter.notifyDataSetChanged();
										mTVRelayoutShouyeYongyaoTixingBottom.setClickable(false);
										mTVRelayoutShouyeYongyaoTixingBottom.setText("确认用药完成");
										mTVRelayoutShouyeYongyaoTixingBottom.setTextColor(getResources().getColor(R.color.gray_third));
										mTVRelayoutShouyeYongyaoTixingBottom.setBackgroundResource(R.drawable.icon_relayout_shouye_yongyao_bottom_tixing_hui_kuang);
										
										relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.VISIBLE);
										relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.GONE);
										relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
										relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
										iv_yongyaotixing_yongyaoqueren.setImageResource(R.drawable.icon_no_fang_an_data);
										tv_yongyaotixing_yongyaoqueren.setText("暂无用药");
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
								Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(YongYaoActivity.this, "当前没有需要确认的用药", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//自动记录按钮点击事件
		chx_zi_dong_ji_lu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked already reflects the tap, so it is the value being requested.
				final boolean checked = chx_zi_dong_ji_lu.isChecked();
				if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
					String url = ConstantDefine.basePath + "management/setSystemConfig";
					RequestParams params = new RequestParams();
					params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
					// fontType and recvMsgPush are sent as fixed values with each change,
					// alongside autoCommit as 1 or 0.
					params.put("fontType", 3);
					params.put("recvMsgPush", 0);
					params.put("autoCommit", checked ? 1 : 0);
					SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseBody) {
								try {
									JSONObject object = new JSONObject(responseBody);
									boolean success = object.getBoolean("success");
									if (success) {
										// The preference changes only after the server accepts;
										// jinRiVisiableAndOtherGone reads it to grey out the
										// confirm button while auto-record is on.
										LxPreferenceCenter.getInstance().saveZiDongJiLuCheckBox(YongYaoActivity.this, checked ? 1 : 0);
										if (checked) {
											Toast.makeText(YongYaoActivity.this, "您打开了自动记录到用药历史的功能", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(YongYaoActivity.this, "您关闭了自动记录到用药历史的功能，请每天到用药确认中进行确认用药", Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {
									Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
								Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
					});
				} else {
						Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//----------------------用药记录------------------------------
		iv_relayout_yongyaojilu_top_left.setOnClickListener(new CustomOnClickListener());
		// Both history header buttons share one listener that switches on the view id.
		llinear_yongyaojilu_add.setOnClickListener(new CustomOnClickListener());
	}
	
	/**
	 * Starts the auto-record and plan requests and fills today's date and weekday labels.
	 */
	private void bindData() {
		//设置系统配置是否自动记录到用药历史
		getSystemConfig();
		
		tv_shouye_yongyao_tixing_middle_top_data.setText(DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"));
		// The weekday label is derived from the same yyyy.MM.dd text as the date label.
		tv_shouye_yongyao_tixing_middle_top_week.setText(DateTools.getChinaDayOfWeek2(DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd")));
		
		DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
		LxPreferenceCenter.getInstance().getLastGetFangAnDate(YongYaoActivity.this);
		//获取方案列表
		getFangAnServer();
	}
	
	/**
	 * Attaches one delete item to each plan row; menu index 0 is that item, so only case 0 is
	 * handled.
	 */
	private void setSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem1 = new SwipeMenuItem(
						getApplicationContext());
				deleteItem1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 90 dp converted to pixels for this display, for example 180 px at density 2.0.
				deleteItem1.setWidth(dp2px(90));
				deleteItem1.setTitle("删除");
				deleteItem1.setTitleSize(18);
				deleteItem1.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem1);
			}
		};
		// set creator
		mLVShouyeYongyaoFangan.setMenuCreator(creator);
		
		mLVShouyeYongyaoFangan.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// Deletion waits for the user to accept the dialog and then goes to the server
				// through deleteAndRefreshFangAnList.
				case 0:
					final int p = position;
					new CustomDialog.Builder(YongYaoActivity.this)
							.setTitle("确认要删除该方案吗？")
							.setPositiveButton(getString(R.string.positive), new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// p is the swiped position captured for this callback; it
									// indexes mFangAnList.
									deleteAndRefreshFangAnList(p);
								}
							})
							.setNegativeButton(getString(R.string.negative), new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create().show();
					break;
				}
				return false;
			}
		});
		
		mLVShouyeYongyaoFangan.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mLVShouyeYongyaoFangan.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}
			
			@Override
			public void onMenuClose(int position) {
			}
		});
	}
	
	/**
	 * Scales by the display density and truncates toward zero: at density 1.5, 90 dp gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Collects the positions of reminders whose showImageView value is 1 and reports them through
	 * message 0, which updates the count on the bottom button. A null or empty list returns
	 * without a message. Example: values [1, 0, 1] give positions [0, 2].
	 */
	private void refreshTiXingBottomButton(List pList) {
		if(pList == null || pList.size() == 0){
			return;
		}
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < pList.size(); i++) {
			ModelShouYeYongYaoTiXing _ModelShouYeYongYaoTiXing = (ModelShouYeYongYaoTiXing) pList.get(i);
			if (_ModelShouYeYongYaoTiXing.getShowImageView() == 1) {
				list.add(i);
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(0, list));
	}
	
	/**
	 * Dispatches on request code, then on the custom result code: request 0 adds a plan; request 1
	 * modifies (1) or deletes (-2) a plan; request 2 adds records (1), edits a record (2) or just
	 * shows history (3). Other combinations, such as a cancelled screen, do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (1 == resultCode) {
				// Kept in a field because the reply callback and the database task below both read
				// it after this method has returned.
				tianJiaModelYongYaoFangAn = (ModelYongYaoFangAn) data.getSerializableExtra("modelYongYaoFangAn");
				if (tianJiaModelYongYaoFangAn != null) {
					String url = ConstantDefine.basePath + "medicine/addMedicinePlan";
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
					params.put("medicineId", tianJiaModelYongYaoFangAn.getYaoPinId());
					params.put("quantity", tianJiaModelYongYaoFangAn.getJiLiang());
					int[] repeatTypes = tianJiaModelYongYaoFangAn.getChongFuZhouQi();
					// Expects at least seven repeat values and sends them as comma-joined text;
					// for example [1,1,1,1,1,0,0] becomes 1,1,1,1,1,0,0.
					String str = repeatTypes[0] + ","
							+ repeatTypes[1] + ","
							+ repeatTypes[2] + ","
							+ repeatTypes[3] + ","
							+ repeatTypes[4] + ","
							+ repeatTypes[5] + ","
							+ repeatTypes[6];
					params.put("repeatTypes", str);
					
					List<ModelMeiRiYongYaoShiJian> list = tianJiaModelYongYaoFangAn.getMeiRiYongYaoShiJianList();
					
					List<ModelMeiRiYongYaoShiJian2> list2 = new ArrayList<ModelMeiRiYongYaoShiJian2>();
					// Each daily time is copied into ModelMeiRiYongYaoShiJian2 with its time,
					// reminder switch and dose before being serialised into the takeTimes JSON.
					for (int i = 0; i < list.size(); i++) {
						ModelMeiRiYongYaoShiJian model = list.get(i);
						ModelMeiRiYongYaoShiJian2 model2 = new  ModelMeiRiYongYaoShiJian2(model.getMeiRiYongYaoShiJian(), model.getTiXingKaiGuan(), model.getQuantity());
						list2.add(model2);
					}
					params.put("takeTimes", new Gson().toJson(list2));
				
					// Prescription and start dates travel as epoch milliseconds; a parse result of
					// -1 is replaced with the current time.
					long chufangshijian = DateTools.transferStringDateToLong("yyyy.MM.dd", tianJiaModelYongYaoFangAn.getChuFangRiQi());
					if(-1 == chufangshijian){
						chufangshijian = System.currentTimeMillis();
					}
					
					long kaishijilushijian = DateTools.transferStringDateToLong("yyyy.MM.dd", tianJiaModelYongYaoFangAn.getKaiShiJiLuRiQi());
					if(-1 == kaishijilushijian){
						kaishijilushijian = System.currentTimeMillis();
					}
					
					params.put("prescriptionDate", chufangshijian);
					params.put("recordDate", kaishijilushijian);
					params.put("takeMemo", tianJiaModelYongYaoFangAn.getFuJiaXinXi());
					
					SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								boolean success = object.getBoolean("success");
								if (success) {
									// The server assigns the plan id; it is stored on the plan
									// before the plan joins the list and the tiXing rows, so later
									// deletes and the getFangAnServer comparison can match on it.
									String medicinePlanId = object.getString("medicinePlanId");
									tianJiaModelYongYaoFangAn.setMedicinePlanId(medicinePlanId);
									
									// The plan object that was sent is itself appended, now
									// carrying its server id.
									mFangAnList.add(tianJiaModelYongYaoFangAn);
									if (mFangAnList != null && mFangAnList.size() > 0) {
										Log.i("YongYaoActivity", "自动录入显示");
										relayout_zi_dong_ji_lu.setVisibility(View.VISIBLE);
										relayout_shouye_yongyao_fangan_middle.setVisibility(View.VISIBLE);
										relayout_shouye_yongyao_fangan_no_data.setVisibility(View.GONE);
										// The second guide overlay appears after a plan is added
										// while the guide flag is still 0.
										if(UserInfor.showGuide.get("medicinePlanGuide")==0)
											showZhiDao(1);
									} else {
										Log.i("YongYaoActivity", "自动录入隐藏");
										relayout_zi_dong_ji_lu.setVisibility(View.GONE);
										relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
										relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
									}
									mShouYeYongYaoFangAnAdapter.notifyDataSetChanged();
									Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.tian_jia_yong_yao_fang_an_success), Toast.LENGTH_SHORT).show();
									
									// Writes one tiXing row per daily time for the new plan, each
									// starting unconfirmed, then rebuilds today's lists from the
									// table.
									DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
										@Override
										public void run(SQLiteDatabase db) {
											//添加到今日
											ContentValues values = new ContentValues();
											values.put("tiXingMedicinePlanId", tianJiaModelYongYaoFangAn.getMedicinePlanId());
											values.put("tiXingMedicineId", tianJiaModelYongYaoFangAn.getYaoPinId());
											values.put("tiXingMedicineName", tianJiaModelYongYaoFangAn.getYaoPin());
											values.put("tiXingChxOne", 0);
											values.put("tiXingShowImageView", 0);
											values.put("tiXingFuJiaXinXi", tianJiaModelYongYaoFangAn.getFuJiaXinXi());
											// Same seven-value text as the request parameter;
											// getTiXing splits it on commas and
											// todayIsContainChongFuZhouQi reads it by weekday.
											int[] repeatTypes = tianJiaModelYongYaoFangAn.getChongFuZhouQi();
											String str = repeatTypes[0] + ","
													+ repeatTypes[1] + ","
													+ repeatTypes[2] + ","
													+ repeatTypes[3] + ","
													+ repeatTypes[4] + ","
													+ repeatTypes[5] + ","
													+ repeatTypes[6];
											values.put("tiXingChongFuZhouQi", str);
											
											values.put("tiXingJiLuShiJian", tianJiaModelYongYaoFangAn.getKaiShiJiLuRiQi());
											values.put("tiXingTiJiao",  0);
											List<ModelMeiRiYongYaoShiJian> l = tianJiaModelYongYaoFangAn.getMeiRiYongYaoShiJianList();
											
											// One ContentValues is reused: the plan-level keys
											// stay, and these three keys are overwritten before
											// each insert, so a plan with two daily times gives
											// two rows that differ only in time, reminder switch
											// and dose.
											for (int j = 0; j < l.size(); j++) {
												values.put("tiXingMeiRiYongYaoShiJian",  l.get(j).getMeiRiYongYaoShiJian());
												values.put("tiXingChxTwo",  l.get(j).getTiXingKaiGuan());
												values.put("tiXingJiLiang",  l.get(j).getQuantity());
												db.insert("tiXing", null, values);
											}
											// Called from inside this database task; getTiXing
											// queues a task of its own rather than running its
											// query here.
											getTiXing();
										}
									});
									
									// Republishes the plan list to Constants.listFangAn and moves
									// to the plan tab.
									reFreshConstantsListFangAn();
									setLayoutVisiableAndGone(1, 0, 0);
								}else{
									// error 1 means the medicine already has a plan; any other
									// failure code gets the generic network message.
									int errorInt = object.getInt("error");
									if(1 == errorInt){
										Toast.makeText(YongYaoActivity.this, "该药品的用药方案已存在", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody,	Throwable throwable) {
							Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}else if(1 == requestCode){
			if(1 == resultCode){
				ModelYongYaoFangAn modelYongYaoFangAn = (ModelYongYaoFangAn) data.getSerializableExtra("modelYongYaoFangAn");
				int p = data.getIntExtra("position", -1);
				// A modify result is applied only for a plan opened from this list and a valid
				// returned position; the position reads as -1 when the extra is missing.
				if(xiuGaiModelYongYaoFangAn != null && p >= 0){
					updataAndRefreshFangAnList(modelYongYaoFangAn, p);
				}
			}else if(-2 == resultCode){
				int position = data.getIntExtra("position", -1);
				if(position >= 0){
					deleteAndRefreshFangAnList(position);
				}
			}
		}else if(2 == requestCode){
			if(1 == resultCode){
				// Switches the tab visuals to history without the reload that
				// liShiVisiableAndOtherGone would start.
				liShiVisiableAndOtherGone2();
				Bundle bundle = data.getBundleExtra("bundle");
				@SuppressWarnings("unchecked")
				ArrayList<ModelYongYaoFangAn> list = (ArrayList<ModelYongYaoFangAn>) bundle.getSerializable("list");
				String yongyaoriqi = bundle.getString("yongyaoriqi");
				String yongyaoshijian = bundle.getString("yongyaoshijian");
				// Nothing is sent unless all three values are present.
				if (list != null && yongyaoriqi != null && yongyaoshijian != null) {
					if (mDialogLoading != null && !mDialogLoading.isShowing())mDialogLoading.show();
					String url = ConstantDefine.basePath + "medicine/commitMedicineTake";
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
					List<ModelYongYaoTiJiao> modelYongYaoTiJiaoList = new ArrayList<ModelYongYaoTiJiao>();
					// Each chosen plan becomes one record at the shared date and time, with the
					// plan's dose and note.
					for (int i = 0; i < list.size(); i++) {
						ModelYongYaoFangAn m = list.get(i);
						modelYongYaoTiJiaoList.add(new ModelYongYaoTiJiao(m.getYaoPinId(),yongyaoriqi,yongyaoshijian, m.getJiLiang(),  m.getFuJiaXinXi()));													
					}
					params.put("medicines", new Gson().toJson(modelYongYaoTiJiaoList));
					SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								boolean success = object.getBoolean("success");
								if (success) {
									final List<ModelYongYaoJiLu> tempList = new ArrayList<ModelYongYaoJiLu>();
									JSONArray array = object.getJSONArray("items");
									// The reply holds one item per stored record, each with its
									// own itemId.
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										String yongYaoItemId = o.getString("itemId");
										String yongYaoMedicineId = o.getString("medicineId");
										// The reply carries the medicine id, so the name is looked
										// up locally.
										String yongYaoMedicineName = MedicineUtil.getMedicineNameById(yongYaoMedicineId);
										String yongYaoTakeDate = o.getString("takeDate");
										String yongYaoTakeTime = o.getString("takeTime");
										int yongYaoQuantity = o.getInt("quantity");
										String yongYaoTakeMemo = o.getString("takeMemo");
										long yongYaoLastUpdateTime = o.getLong("serverTime");
										
										// New records start with status 0, the server time as last
										// update and 0 as sync time, in the same constructor order
										// getServerYongYao and getBenDiYongYao use.
										ModelYongYaoJiLu model = new ModelYongYaoJiLu(yongYaoItemId, yongYaoMedicineId, yongYaoMedicineName, yongYaoTakeDate, yongYaoTakeTime, yongYaoQuantity, yongYaoTakeMemo, 0, yongYaoLastUpdateTime, 0L);
										
										tempList.add(model);
									}
									// The new records are appended and the structured rows
									// rebuilt, so they appear under their date and time headers
									// without a reload.
									mYongYaoJiLuList.addAll(tempList);
									// sortYongYaoList sorts mYongYaoJiLuList in place and rebuilds
									// the rows the adapter reads.
									sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
									
									if (mYongYaoJiLuStructedList != null && mYongYaoJiLuStructedList.size() != 0) {
										setLiShiHasDataRelativeLayoutVisiable();
									} else {
										setLiShiNoDataRelativeLayoutVisiable();
									}
									mYongYaoJiLuAdapter.notifyDataSetChanged();
									
									Toast.makeText(YongYaoActivity.this,"添加用药记录成功", Toast.LENGTH_SHORT).show();
									
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									//保存到本地数据库
									DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
										@Override
										public void run(SQLiteDatabase db) {
											for (int i = 0; i < tempList.size(); i++) {
												ModelYongYaoJiLu m = tempList.get(i);
												ContentValues values = new ContentValues();
												values.put("yongYaoItemId", m.getYongYaoItemId());
												values.put("yongYaoMedicineId", m.getYongYaoMedicineId());
												values.put("yongYaoMedicineName", m.getYongYaoMedicineName());
												values.put("yongYaoTakeDate", m.getYongYaoTakeDate());
												values.put("yongYaoTakeTime", m.getYongYaoTakeTime());
												values.put("yongYaoQuantity", m.getYongYaoQuantity());
												values.put("yongYaoTakeMemo", m.getYongYaoTakeMemo());
												values.put("yongYaoStatus", m.getYongYaoStatus());
												values.put("yongYaoLastUpdateTime", m.getYongYaoLastUpdateTime());
												values.put("yongYaoSynrecordUpdateTime", m.getYongYaoSynrecordUpdateTime());
												db.insert("yongYao", null, values);
											}
										}
									});
									//没有对应方案时提示创建用药方案(createTianJiaFangAnDialog)
									setLayoutVisiableAndGone(0, 0, 1);
									// The history switch just before this goes through
									// liShiVisiableAndOtherGone, which clears both record lists
									// and reloads them, so the lists end up rebuilt from that
									// reload rather than from the additions above.
									createTianJiaFangAnDialog(tempList);
								}else{
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseBody,
								Throwable throwable) {
							if (mDialogLoading != null && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else if(2 == resultCode){
				// resultCode 2 returns the edited record; its itemId identifies the record on the
				// server and in the cache.
				final ModelYongYaoJiLu modelYongYaoJiLu = (ModelYongYaoJiLu) data.getSerializableExtra("modelYongYaoJiLu");
				if (modelYongYaoJiLu != null) {
					if (mDialogLoading != null && !mDialogLoading.isShowing()) {
						mDialogLoading.show();
					}
					// The edit is sent with every editable field, not only the changed ones.
					String url = ConstantDefine.basePath + "medicine/updateMedicineTake";
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
					params.put("itemId", modelYongYaoJiLu.getYongYaoItemId());
					params.put("medicineId", modelYongYaoJiLu.getYongYaoMedicineId());
					params.put("takeDate", modelYongYaoJiLu.getYongYaoTakeDate());
					params.put("takeTime", modelYongYaoJiLu.getYongYaoTakeTime());
					params.put("quantity", modelYongYaoJiLu.getYongYaoQuantity());
					params.put("takeMemo", modelYongYaoJiLu.getYongYaoTakeMemo());
					SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params,	new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,	String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								boolean success = object.getBoolean("success");
								if (success) {
									// The server time becomes the cached last-update time of the
									// edited row.
									final long yongYaoLastUpdateTime = object.getLong("serverTime");
									// Replaces the first in-memory record with the same itemId;
									// rebuilding the structured rows afterwards may move it under
									// a different date or time header.
									for (int i = 0; i < mYongYaoJiLuList.size(); i++) {
										ModelYongYaoJiLu m = mYongYaoJiLuList.get(i);
										if(m.getYongYaoItemId().equals(modelYongYaoJiLu.getYongYaoItemId())){
											mYongYaoJiLuList.set(i, modelYongYaoJiLu);
											break;
										}
									}
									
									sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
									
									if (mYongYaoJiLuStructedList != null && mYongYaoJiLuStructedList.size() != 0) {
										setLiShiHasDataRelativeLayoutVisiable();
									} else {
										setLiShiNoDataRelativeLayoutVisiable();
									}
									mYongYaoJiLuAdapter.notifyDataSetChanged();
									
									Toast.makeText(YongYaoActivity.this, "用药记录更新成功", Toast.LENGTH_SHORT).show();
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									// The cached row is updated by itemId in a separate database
									// task after the list has been redrawn.
									DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
										@Override
										public void run(SQLiteDatabase db) {
											//根据yongYaoItemId更新记录
											ContentValues values = new ContentValues();
											values.put("yongYaoTakeDate", modelYongYaoJiLu.getYongYaoTakeDate());
											values.put("yongYaoTakeTime", modelYongYaoJiLu.getYongYaoTakeTime());
											values.put("yongYaoQuantity", modelYongYaoJiLu.getYongYaoQuantity());
											values.put("yongYaoTakeMemo", modelYongYaoJiLu.getYongYaoTakeMemo());
											// An edited cached row gets status 2, while rows
											// written from a full server load keep the status the
											// server sends.
											values.put("yongYaoStatus", 2);
											values.put("yongYaoLastUpdateTime", yongYaoLastUpdateTime);
											long l = db.update("yongYao", values, "yongYaoItemId = ?",
													new String[] { String.valueOf(modelYongYaoJiLu.getYongYaoItemId()) });
											SMLog.i("更新1: " + l);
										}
									});
								}else{
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
							if (mDialogLoading != null && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else if(3 == resultCode){
				// resultCode 3 only switches to history, which reloads it.
				setLayoutVisiableAndGone(0, 0, 1);
			}
		}
			
		}
	
	/**
	 * Sorts integers largest first; used on the selected reminder positions so removal by index
	 * works from the end. Example: [0, 3, 1] becomes [3, 1, 0].
	 */
	private void sortList(List<Integer> pList) {
		Collections.sort(pList, new Comparator<Integer>() {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				return arg1.compareTo(arg0);
			}
		});
	}
	
	/**
	 * Compares scheduled times as text, ascending, so the order is clock order only while the
	 * times share one zero-padded format: 08:00 sorts before 12:30, but 8:00 would sort after it.
	 */
	private void sortTiXingsList(List<ModelShouYeYongYaoTiXing> pList) {
		Collections.sort(pList, new Comparator<ModelShouYeYongYaoTiXing>() {
			@Override
			public int compare(ModelShouYeYongYaoTiXing arg0,
					ModelShouYeYongYaoTiXing arg1) {
				return arg0.getMedicineDate().compareTo(arg1.getMedicineDate());
			}
		});
	}
	
	/**
	 * Replaces the contents of the shared Constants.listFangAn with mFangAnList and shows the
	 * auto-record row only when at least one plan exists. getFangAnServer reads this list as the
	 * previous plan set when it syncs the reminder table.
	 */
	private void reFreshConstantsListFangAn() {
		Constants.listFangAn.clear();
		for (int i = 0; i < mFangAnList.size(); i++) {
			Constants.listFangAn.add(mFangAnList.get(i));
		}
		if (mFangAnList != null && mFangAnList.size() > 0) {
			Log.i("YongYaoActivity", "自动录入显示");
			relayout_zi_dong_ji_lu.setVisibility(View.VISIBLE);
		} else {
			Log.i("YongYaoActivity", "自动录入隐藏");
			relayout_zi_dong_ji_lu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes the list size and each medicine name to SMLog; a null or empty list logs 0.
	 */
	private void logSM(ArrayList<ModelYongYaoFangAn> pList) {
		if (pList != null && pList.size() != 0) {
			SMLog.i("logSM: "+ pList.size() + "\n");
			for (int i = 0; i < pList.size(); i++) {
				ModelYongYaoFangAn model = pList.get(i);
				SMLog.i("name: "+ model.getYaoPin() + "\n");
			}
		} else {
			SMLog.i("logSM: 0");
		}
	}
	
	/**
	 * Tells whether today is a repeat day. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
	 * so index 0 is Sunday: with 0,1,1,1,1,1,0 a Monday reads index 1 and gets true, a Sunday
	 * reads index 0 and gets false. Only the exact text 1 counts, and a short list or any
	 * exception yields false.
	 */
	private boolean todayIsContainChongFuZhouQi(List<String> pList){
		boolean contains = false;
		try {
			Calendar calendar = Calendar.getInstance();
			Date date = new Date();
			calendar.setTime(date);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			
			contains = pList.get(week - 1).equals("1");
		} catch (Exception e) {
		}
		return contains;
	}
	
	/**
	 * Rebuilds Constants.mTiXingNaoZhongList, mTiXingList and mQueRenList from tiXing rows whose
	 * start date is today or earlier and whose tiXingTiJiao is 0, then restarts the alarms. It
	 * runs as a database task; the two shown lists are replaced on the main thread (showTiXing),
	 * and the views are updated through message 8.
	 */
	private void getTiXing(){
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				// Rows qualify when their start date is not after today and they are unconfirmed;
				// the dates compare as text, which follows date order while both sides use
				// yyyy.MM.dd.
				String selection = "tiXingJiLuShiJian <= '" + DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd") + "' and " + "tiXingTiJiao = '0'";
				Cursor c2 = db.query("tiXing", null, selection, null, null, null, null);
				if(c2 != null && c2.getCount() > 0){
					Log.i("YongYaoActivity", "CursorCount" + c2.getCount());
					
					// Snapshot of the previous reminder list, taken before it is cleared, so the
					// chxTwo value each entry had can be carried into its rebuilt entry.
					List<ModelShouYeYongYaoTiXing> preTiXingList = new ArrayList<ModelShouYeYongYaoTiXing>();
					for (int i = 0; i < Constants.mTiXingNaoZhongList.size(); i++) {
						preTiXingList.add(Constants.mTiXingNaoZhongList.get(i));
					}
					
					// The shared alarm list is emptied here and refilled below from the table
					// rows.
					Constants.mTiXingNaoZhongList.clear();
					List<ModelShouYeYongYaoTiXing> tiXingList = new ArrayList<ModelShouYeYongYaoTiXing>();
					List<ModelShouYeYongYaoTiXing> queRenList = new ArrayList<ModelShouYeYongYaoTiXing>();
					while(c2.moveToNext()){
						String tiXingMedicinePlanId = c2.getString(c2.getColumnIndex("tiXingMedicinePlanId"));
						// Rows without a plan id are skipped.
						if(null != tiXingMedicinePlanId){
							String yaoPinId = c2.getString(c2.getColumnIndex("tiXingMedicineId"));
							String medicineName = c2.getString(c2.getColumnIndex("tiXingMedicineName"));
							int jiLiang = c2.getInt(c2.getColumnIndex("tiXingJiLiang"));
							int chxOne = c2.getInt(c2.getColumnIndex("tiXingChxOne"));
							int showImageView = c2.getInt(c2.getColumnIndex("tiXingShowImageView"));
							int chxTwo = c2.getInt(c2.getColumnIndex("tiXingChxTwo"));
							String fuJiaXinXi = c2.getString(c2.getColumnIndex("tiXingFuJiaXinXi"));
							String chongFuZhouQi = c2.getString(c2.getColumnIndex("tiXingChongFuZhouQi"));
							String meiRiYongYaoShiJian = c2.getString(c2.getColumnIndex("tiXingMeiRiYongYaoShiJian"));
							String kaishiJiLuShiJian = c2.getString(c2.getColumnIndex("tiXingJiLuShiJian"));
							int tiJiao = c2.getInt(c2.getColumnIndex("tiXingTiJiao"));
						
							// The seven comma-separated repeat values become list entries for the
							// weekday test.
							List<String> chongFuZhouQiList = new ArrayList<String>();
							String[] ss = chongFuZhouQi.split("\\,");
							for (int i = 0; i < ss.length; i++) {
								chongFuZhouQiList.add(ss[i]);
							}
							//用药提醒
							if(tiJiao == 0 && todayIsContainChongFuZhouQi(chongFuZhouQiList)){
								// A row is matched to a previous entry by scheduled time and
								// medicine name; on a match the previous chxTwo is kept, otherwise
								// the stored value is used.
								boolean isExits = false;
								//添加到Constants.mTiXingNaoZhong里面
								for (int i = 0 ; i < preTiXingList.size() ;i++) {
									ModelShouYeYongYaoTiXing mm = preTiXingList.get(i);
									if (mm.getMedicineDate().equals(meiRiYongYaoShiJian) && mm.getMedicineName().equals(medicineName)) {
										isExits = true;
										//提醒列表
										Constants.mTiXingNaoZhongList.add(new ModelShouYeYongYaoTiXing(tiXingMedicinePlanId, yaoPinId, jiLiang, chongFuZhouQiList, kaishiJiLuShiJian, fuJiaXinXi,
												meiRiYongYaoShiJian, chxOne, showImageView, medicineName, mm.getChxTwo()));//没有确认用药
										//提醒列表
										tiXingList.add(new ModelShouYeYongYaoTiXing(tiXingMedicinePlanId, yaoPinId, jiLiang, chongFuZhouQiList, kaishiJiLuShiJian, fuJiaXinXi,
												meiRiYongYaoShiJian, chxOne, showImageView, medicineName, mm.getChxTwo()));//没有确认用药
										break;
									}
								}
								if(!isExits){
									//提醒列表
									Constants.mTiXingNaoZhongList.add(new ModelShouYeYongYaoTiXing(tiXingMedicinePlanId, yaoPinId, jiLiang, chongFuZhouQiList, kaishiJiLuShiJian, fuJiaXinXi,
											meiRiYongYaoShiJian, chxOne, showImageView, medicineName, chxTwo));//没有确认用药
									//提醒列表
									tiXingList.add(new ModelShouYeYongYaoTiXing(tiXingMedicinePlanId, yaoPinId, jiLiang, chongFuZhouQiList, kaishiJiLuShiJian, fuJiaXinXi,
											meiRiYongYaoShiJian, chxOne, showImageView, medicineName, chxTwo));//没有确认用药
								}
							}
							//用药确认  只要应该服药就假如用药确认列表
							if(tiJiao == 0 && todayIsContainChongFuZhouQi(chongFuZhouQiList) && !DateTools.getFormatDate("yyyy.MM.dd").equals(LxPreferenceCenter.getInstance().getIsTodayPressedQueRenYongYao(YongYaoActivity.this))){
								// Confirm entries need the same conditions plus today not already
								// marked as confirmed, so after a confirm this list stays empty
								// until the date changes.
								queRenList.add(new ModelShouYeYongYaoTiXing(tiXingMedicinePlanId, yaoPinId, jiLiang, chongFuZhouQiList, kaishiJiLuShiJian, fuJiaXinXi,
										meiRiYongYaoShiJian, chxOne, showImageView, medicineName, chxTwo));//没有确认用药
							}
						}
					}
					//排序后设置提醒闹钟
					sortTiXingsList(Constants.mTiXingNaoZhongList);
					// Each list is sorted by time before it is shown and before the alarms
					// restart.
					sortTiXingsList(tiXingList);
					sortTiXingsList(queRenList);
					showTiXing(tiXingList, queRenList);
					// Sent after showTiXing's post, so the runnable that replaces the lists runs
					// first on the main thread.
					mHandler.sendEmptyMessage(8);
					// The alarms restart on both the filled and the empty branch.
					AlarmManagerUtil.startAlarmList(YongYaoActivity.this);
				}else if(null != c2 && c2.getCount() == 0){
					// With no matching rows, all three lists are emptied and the alarms restarted.
					Constants.mTiXingNaoZhongList.clear();
					showTiXing(new ArrayList<ModelShouYeYongYaoTiXing>(), new ArrayList<ModelShouYeYongYaoTiXing>());
					AlarmManagerUtil.startAlarmList(YongYaoActivity.this);
				}
				// The cursor is closed on both branches.
				if(null != c2 ) c2.close();
			}
		});
	}

	/** Replaces today's reminder and confirm lists on the main thread, where their adapters read them. */
	private void showTiXing(final List<ModelShouYeYongYaoTiXing> tiXingList, final List<ModelShouYeYongYaoTiXing> queRenList) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTiXingList.clear();
				mTiXingList.addAll(tiXingList);
				mQueRenList.clear();
				mQueRenList.addAll(queRenList);
				mShouYeYongYaoTiXingAdapter.notifyDataSetChanged();
				mShouYeYongYaoQueRenAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Sends the plan id at pPosition to deleteMedicinePlan. A successful reply becomes message 2,
	 * which removes local reminder rows and the list entry; a failed call or an unreadable reply
	 * becomes message 3. A reply with success false produces no message, and without network only
	 * a toast is shown.
	 */
	private void deleteAndRefreshFangAnList(final int pPosition){
		if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
			String url = ConstantDefine.basePath + "medicine/deleteMedicinePlan";
			RequestParams params = new RequestParams();
			params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
			params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
			// The plan is read from mFangAnList when the request is built; the position travels
			// unchanged into message 2.
			params.put("medicinePlanId", mFangAnList.get(pPosition).getMedicinePlanId());
			SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params,	new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,	String responseBody) {
					try {
						JSONObject object = new JSONObject(responseBody);
						boolean success = object.getBoolean("success");
						if (success) {
							mHandler.sendMessage(mHandler.obtainMessage(2, pPosition));
						}
					} catch (Exception e) {
						// A reply that cannot be read is reported as a failed delete.
						mHandler.sendMessage(mHandler.obtainMessage(3, pPosition));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,	String responseBody, Throwable e) {
					mHandler.sendMessage(mHandler.obtainMessage(3, pPosition));
				}
			});
		} else {
			Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the edited plan to updateMedicinePlan. On success it replaces the list entry at
	 * pPosition, rewrites that medicine's tiXing rows from the new plan, rebuilds today's lists
	 * and republishes the plan list. Error 1 means the plan no longer exists on the server.
	 */
	private void updataAndRefreshFangAnList(final ModelYongYaoFangAn pModelYongYaoFangAn, final int pPosition){
		if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
			if(pModelYongYaoFangAn != null){
				String url = ConstantDefine.basePath + "medicine/updateMedicinePlan";
				RequestParams params = new RequestParams();
				params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
				params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
				params.put("medicinePlanId", pModelYongYaoFangAn.getMedicinePlanId());
				params.put("medicineId", pModelYongYaoFangAn.getYaoPinId());
				params.put("quantity", pModelYongYaoFangAn.getJiLiang());
				int[] repeatTypes = pModelYongYaoFangAn.getChongFuZhouQi();
				String str = repeatTypes[0] + ","
						+ repeatTypes[1] + ","
						+ repeatTypes[2] + ","
						+ repeatTypes[3] + ","
						+ repeatTypes[4] + ","
						+ repeatTypes[5] + ","
						+ repeatTypes[6];
				params.put("repeatTypes", str);
                
				List<ModelMeiRiYongYaoShiJian> list = pModelYongYaoFangAn.getMeiRiYongYaoShiJianList();
				
				List<ModelMeiRiYongYaoShiJian2> list2 = new ArrayList<ModelMeiRiYongYaoShiJian2>();
				for (int i = 0; i < list.size(); i++) {
					ModelMeiRiYongYaoShiJian model = list.get(i);
					ModelMeiRiYongYaoShiJian2 model2 = new  ModelMeiRiYongYaoShiJian2(model.getMeiRiYongYaoShiJian(), model.getTiXingKaiGuan(), model.getQuantity());
					list2.add(model2);
				}
				params.put("takeTimes", new Gson().toJson(list2));
			
				long chufangshijian = DateTools.transferStringDateToLong("yyyy.MM.dd", pModelYongYaoFangAn.getChuFangRiQi());
				if(-1 == chufangshijian){
					chufangshijian = System.currentTimeMillis();
				}
				
				long kaishijilushijian = DateTools.transferStringDateToLong("yyyy.MM.dd", pModelYongYaoFangAn.getKaiShiJiLuRiQi());
				if(-1 == kaishijilushijian){
					kaishijilushijian = System.currentTimeMillis();
				}
				
				params.put("prescriptionDate", chufangshijian);
				params.put("recordDate", kaishijilushijian);
				params.put("takeMemo", pModelYongYaoFangAn.getFuJiaXinXi());
				
				SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params,	new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						try {
							JSONObject object = new JSONObject(responseBody);
							boolean success = object.getBoolean("success");
							if (success) {
								// The entry is replaced and redrawn at once; the tiXing rows
								// follow in a database task.
								mFangAnList.set(pPosition, pModelYongYaoFangAn);
								mShouYeYongYaoFangAnAdapter.notifyDataSetChanged();
								Toast.makeText(YongYaoActivity.this, "用药方案更改成功", Toast.LENGTH_SHORT).show();
								DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
									@Override
									public void run(SQLiteDatabase db) {
										String selection = "tiXingMedicineId = ?";
										// The medicine id is read from the list entry replaced
										// above, so it is the edited plan's id.
										db.delete("tiXing", selection, new String[] { String.valueOf(mFangAnList.get(pPosition).getYaoPinId()) });
										//添加到今日
										ContentValues values = new ContentValues();
										values.put("tiXingMedicinePlanId", pModelYongYaoFangAn.getMedicinePlanId());
										values.put("tiXingMedicineId", pModelYongYaoFangAn.getYaoPinId());
										values.put("tiXingMedicineName", pModelYongYaoFangAn.getYaoPin());
										values.put("tiXingChxOne", 0);
										values.put("tiXingShowImageView", 0);
										values.put("tiXingFuJiaXinXi", pModelYongYaoFangAn.getFuJiaXinXi());
										int[] repeatTypes = pModelYongYaoFangAn.getChongFuZhouQi();
										String str = repeatTypes[0] + ","
												+ repeatTypes[1] + ","
												+ repeatTypes[2] + ","
												+ repeatTypes[3] + ","
												+ repeatTypes[4] + ","
												+ repeatTypes[5] + ","
												+ repeatTypes[6];
										values.put("tiXingChongFuZhouQi", str);
										
										values.put("tiXingJiLuShiJian", pModelYongYaoFangAn.getKaiShiJiLuRiQi());
										values.put("tiXingTiJiao",  0);
										List<ModelMeiRiYongYaoShiJian> l = pModelYongYaoFangAn.getMeiRiYongYaoShiJianList();
										
										// Reuses one ContentValues as the add path does, giving
										// one row per daily time.
										for (int j = 0; j < l.size(); j++) {
											values.put("tiXingMeiRiYongYaoShiJian",  l.get(j).getMeiRiYongYaoShiJian());
											values.put("tiXingChxTwo",  l.get(j).getTiXingKaiGuan());
											values.put("tiXingJiLiang",  l.get(j).getQuantity());
											db.insert("tiXing", null, values);
										}
								}});
								// Rebuilds today's lists and restarts the alarms from the updated
								// table.
								getTiXing();
								reFreshConstantsListFangAn();
							}else{
								// error 1 reports a plan missing on the server; other codes get a
								// network-check message.
								int errorInt = object.getInt("error");
								if(1 == errorInt){
									Toast.makeText(YongYaoActivity.this, "用药方案不存在", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(YongYaoActivity.this, "修改用药方案未成功请检查网络", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,	String responseBody, Throwable throwable) {
						Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.no_network_please_check), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reloads the plan list from getMedicinePlans and updates the plan panel and
	 * Constants.listFangAn, leaving the tiXing table and the alarms as they are. An empty reply, a
	 * parse error or a failed call show the empty-plan panel; an empty reply leaves
	 * Constants.listFangAn unchanged.
	 */
	private void getFangAnServerNotDoTiXing(){
		String url = ConstantDefine.basePath + "medicine/getMedicinePlans";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
		SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					JSONArray array = object.getJSONArray("medicinePlans");
					// Cleared first so the list reflects only this reply.
					mFangAnList.clear();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							String medicinePlanId = o.getString("medicinePlanId");
							String yaoPinId = o.getString("medicineId");
							String yaoPin = o.getString("medicineName");
							int jiLiang = o.getInt("quantity");
							
							// Seven slots, one per weekday with Sunday at index 0 as
							// todayIsContainChongFuZhouQi reads them; fewer server values leave
							// the rest 0, and more than seven throw and end in the catch.
							int[] chongFuZhouQi = new int[7];
							JSONArray repeatTypes = o.getJSONArray("repeatTypes");
							
							for(int j = 0 ; j < repeatTypes.length(); j ++){
								chongFuZhouQi[j] = repeatTypes.getInt(j);
							}
							
							List<ModelMeiRiYongYaoShiJian> _List = new ArrayList<ModelMeiRiYongYaoShiJian>();
							
							JSONArray takeTimes = o.getJSONArray("takeTimes");
							for (int j = 0; j < takeTimes.length(); j++) {
								JSONObject o2 = takeTimes.getJSONObject(j);
								
								String takeTime = o2.getString("takeTime");
								int alert = o2.getInt("alert");
								int quantity = o2.getInt("quantity");
								_List.add(new ModelMeiRiYongYaoShiJian(takeTime, alert, alert, quantity));
							}
							
							// Dates arrive as epoch milliseconds and are kept as yyyy.MM.dd text,
							// the form tiXing start dates use in their text comparison with today.
							String chuFangRiQi = DateTools.transferLongToDate("yyyy.MM.dd", o.getLong("prescriptionDate"));
							
							String kaiShiJiLuRiQi = DateTools.transferLongToDate("yyyy.MM.dd", o.getLong("recordDate"));
							
							String fuJiaXinXi = o.getString("takeMemo");
							
							mFangAnList.add(new ModelYongYaoFangAn(yaoPinId, medicinePlanId, yaoPin, jiLiang, chongFuZhouQi, _List, chuFangRiQi, kaiShiJiLuRiQi, fuJiaXinXi));
						}
						if (mFangAnList != null && mFangAnList.size() > 0) {
							Log.i("YongYaoActivity", "自动录入显示");
							relayout_zi_dong_ji_lu.setVisibility(View.VISIBLE);
							relayout_shouye_yongyao_fangan_middle.setVisibility(View.VISIBLE);
							relayout_shouye_yongyao_fangan_no_data.setVisibility(View.GONE);
						} else {
							Log.i("YongYaoActivity", "自动录入隐藏");
							relayout_zi_dong_ji_lu.setVisibility(View.GONE);
							relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
							relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
						}
						mShouYeYongYaoFangAnAdapter.notifyDataSetChanged();
						// Republishes the new plan list to Constants.listFangAn.
						reFreshConstantsListFangAn();
					}else{
						Log.i("YongYaoActivity", "自动录入显示");
						relayout_zi_dong_ji_lu.setVisibility(View.GONE);
						relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
						relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Log.i("YongYaoActivity", "自动录入隐藏");
					relayout_zi_dong_ji_lu.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
					relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseBody, Throwable throwable) {
				Log.i("YongYaoActivity", "自动录入隐藏");
				relayout_zi_dong_ji_lu.setVisibility(View.GONE);
				relayout_shouye_yongyao_fangan_middle.setVisibility(View.GONE);
				relayout_shouye_yongyao_fangan_no_data.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Fills the history lists from the local yongYao table; liShiVisiableAndOtherGone uses it when
	 * the network is unavailable.
	 */
	private void getBenDiYongYao(){
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				// Cleared before reading so the table replaces, rather than adds to, the list.
				mYongYaoJiLuList.clear();
				Cursor cursor  = db.query("yongYao", null, null, null, null, null,
						"yongYaoLastUpdateTime DESC ");
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				if(cursor != null){
					cursor.close();
				}

				// Display order is set afterwards by sortYongYaoList, so this query needs no
				// ordering.
				Cursor c = db.query("yongYao", null, null, null, null, null, null);
				while (c != null && c.moveToNext()) {
					String yongYaoItemId = c.getString(
							c.getColumnIndex("yongYaoItemId"));
					String yongYaoMedicineId = c.getString(
							c.getColumnIndex("yongYaoMedicineId"));
					String yongYaoMedicineName = c.getString(
							c.getColumnIndex("yongYaoMedicineName"));
					String yongYaoTakeDate = c.getString(
							c.getColumnIndex("yongYaoTakeDate"));
					String yongYaoTakeTime = c.getString(
							c.getColumnIndex("yongYaoTakeTime"));
					int yongYaoQuantity = c.getInt(
							c.getColumnIndex("yongYaoQuantity"));
					String yongYaoTakeMemo = c.getString(
							c.getColumnIndex("yongYaoTakeMemo"));
					int yongYaoStatus = c.getInt(
							c.getColumnIndex("yongYaoStatus"));
					long yongYaoLastUpdateTime = c.getLong(
							c.getColumnIndex("yongYaoLastUpdateTime"));
					long yongYaoSynrecordUpdateTime = c.getLong(
							c.getColumnIndex("yongYaoSynrecordUpdateTime"));
					mYongYaoJiLuList.add(new ModelYongYaoJiLu(
							yongYaoItemId,yongYaoMedicineId,yongYaoMedicineName,
							yongYaoTakeDate,yongYaoTakeTime,yongYaoQuantity,
							yongYaoTakeMemo,yongYaoStatus,yongYaoLastUpdateTime, yongYaoSynrecordUpdateTime));
				}
				
				// Rebuilds the structured rows the adapter shows and picks the filled or empty
				// history panel.
				sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
				
				if (mYongYaoJiLuStructedList != null && mYongYaoJiLuStructedList.size() != 0) {
					setLiShiHasDataRelativeLayoutVisiable();
				} else {
					setLiShiNoDataRelativeLayoutVisiable();
				}
				
				mYongYaoJiLuAdapter.notifyDataSetChanged();
				if (c != null) {
					c.close();
				}
			}
		});
	}
	
	//排序用药记录列表
	private static void sortYongYaoList(List pLists,List pLists2) {
		// Sorts records by take date text descending, and within one date by take time text
		// descending. It then rebuilds pLists2 as grouped rows: type 0 when the date changes, type
		// 1 when the time changes, type 2 for each record. Example: (D2 09:00 a), (D2 09:00 b),
		// (D2 08:00 c), (D1 09:00 d) give 0a 1a 2a 2b 1c 2c 0d 1d 2d.
		Collections.sort(pLists, new Comparator<ModelYongYaoJiLu>() {
			@Override
			public int compare(ModelYongYaoJiLu arg0,
					ModelYongYaoJiLu arg1) {
				int ret = 0;
				if(arg0.getYongYaoTakeDate().compareTo(arg1.getYongYaoTakeDate()) == 0){
					ret = arg1.getYongYaoTakeTime().compareTo(arg0.getYongYaoTakeTime());
				}else{
					ret = arg1.getYongYaoTakeDate().compareTo(arg0.getYongYaoTakeDate());	
				}
				return ret;
			}
		  });
		// Iterates over a copy, so clearing pLists2 cannot affect the records even when a caller
		// passes the same list twice.
		List<ModelYongYaoJiLu> tempList = new ArrayList<ModelYongYaoJiLu>();
		for (int i = 0; i < pLists.size(); i++) {
			tempList.add((ModelYongYaoJiLu) pLists.get(i));
		}
		pLists2.clear();
		
		ModelYongYaoJiLu preModel = null;
		
		for (int i = 0; i < tempList.size(); i++) {
			ModelYongYaoJiLu curModel = tempList.get(i);
			// The first record opens a date group and a time group, so a non-empty result always
			// starts with a type 0 row.
			if (preModel == null) {//添加三条数据
				ModelYongYaoJiLu m0 = new ModelYongYaoJiLu(curModel
						.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
						curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
								.getYongYaoTakeTime(), curModel
								.getYongYaoQuantity(), curModel
								.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
						curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
				m0.setType(0);
				pLists2.add(m0);
				
				ModelYongYaoJiLu m1 = new ModelYongYaoJiLu(curModel
						.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
						curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
								.getYongYaoTakeTime(), curModel
								.getYongYaoQuantity(), curModel
								.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
						curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
				m1.setType(1);
				pLists2.add(m1);
				
				ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel
						.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
						curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
								.getYongYaoTakeTime(), curModel
								.getYongYaoQuantity(), curModel
								.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
						curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
				m2.setType(2);
				pLists2.add(m2);
				
				preModel = curModel;
			} else {
				String preTakeDate = preModel.getYongYaoTakeDate();
				String preTakeTime = preModel.getYongYaoTakeTime();
				String curTakeDate = curModel.getYongYaoTakeDate();
				String curTakeTime = curModel.getYongYaoTakeTime();
				
				// A new date repeats the three-row pattern even when its time equals the previous
				// record's time.
				if (!preTakeDate.equals(curTakeDate)) {//添加三条数据
					ModelYongYaoJiLu m0 = new ModelYongYaoJiLu(curModel
							.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
							curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
							.getYongYaoTakeTime(), curModel
							.getYongYaoQuantity(), curModel
							.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
						curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m0.setType(0);
					pLists2.add(m0);
					
					ModelYongYaoJiLu m1 = new ModelYongYaoJiLu(curModel
							.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
							curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
							.getYongYaoTakeTime(), curModel
							.getYongYaoQuantity(), curModel
							.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
						curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m1.setType(1);
					pLists2.add(m1);
					
					ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel
							.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
							curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
							.getYongYaoTakeTime(), curModel
							.getYongYaoQuantity(), curModel
							.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
						curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m2.setType(2);
					pLists2.add(m2);
					
					preModel = curModel;
				} else {
					// Same date: a new time adds a type 1 row before the record, and an equal time
					// adds the record row alone.
					if (!preTakeTime.equals(curTakeTime)) {//添加两条数据
						ModelYongYaoJiLu m1 = new ModelYongYaoJiLu(curModel
								.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
								curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
								.getYongYaoTakeTime(), curModel
								.getYongYaoQuantity(), curModel
								.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
							curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
						m1.setType(1);
						pLists2.add(m1);
						
						ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel
								.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
								curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
								.getYongYaoTakeTime(), curModel
								.getYongYaoQuantity(), curModel
								.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
							curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
						m2.setType(2);
						pLists2.add(m2);
						
						preModel = curModel;
					} else {//添加一条数据
						ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel
								.getYongYaoItemId(), curModel.getYongYaoMedicineId(),
								curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel
								.getYongYaoTakeTime(), curModel
								.getYongYaoQuantity(), curModel
								.getYongYaoTakeMemo(), curModel.getYongYaoStatus(),
							curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
						m2.setType(2);
						pLists2.add(m2);
						
						preModel = curModel;
					}
				}
			}
		}
	}
	
	/**
	 * Sets up the history list: a delete item on the swipe menu, deletion through
	 * medicine/deleteMedicineTake, and a tap on a type 2 row opening XiuGaiYongYaoJiLu for an edit
	 * that returns under request code 2.
	 */
	private void initSwapListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem deleteItem1 = new SwipeMenuItem(getApplicationContext());
						deleteItem1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,0x25)));
						deleteItem1.setWidth(dp2px(90));
						deleteItem1.setTitle("删除");
						deleteItem1.setTitleSize(18);
						deleteItem1.setTitleColor(Color.WHITE);
						// Only menus whose view type is 2 get the delete item; other view types
						// get an empty menu.
						if(2 == menu.getViewType())
							menu.addMenuItem(deleteItem1);
		}};
		mYongYaoJiLuLV.setMenuCreator(creator);
		mYongYaoJiLuLV.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							// Delete needs the network; the local row and list entry are removed
							// only after the server answers.
							if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
								
								String url = ConstantDefine.basePath + "medicine/deleteMedicineTake";
								RequestParams params = new RequestParams();
								params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
								params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
								// The itemId is read from the structured list, so position refers
								// to mYongYaoJiLuStructedList. The reply finds the row by this itemId,
								// as other replies may have moved it by then.
								final String itemId = mYongYaoJiLuStructedList.get(position).getYongYaoItemId();
								params.put("itemId", itemId);
								SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseBody) {
											try {
												JSONObject object = new JSONObject(responseBody);
												boolean success = object.getBoolean("success");
												if (success) {
													//根据yongYaoItemId删除
													DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
														@Override
														public void run(SQLiteDatabase db) {
															long l = db.delete("yongYao", "yongYaoItemId = ?", new String[] { itemId });
															SMLog.i("删除1: " + l);
														}
													});
													
													deleteItemWithId(itemId);
													Toast.makeText(YongYaoActivity.this, "用药记录删除成功", Toast.LENGTH_SHORT).show();
												}else{
													// Error codes other than 1 leave the record in place
													// and show no message.
													int errorInt = object.getInt("error");
													//错误码为1时同样删除本地记录
													if(errorInt == 1){
														DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
															@Override
															public void run(SQLiteDatabase db) {
																long l = db.delete("yongYao", "yongYaoItemId = ?", new String[] { itemId });
																SMLog.i("删除2: " + l);
															}
														});
														deleteItemWithId(itemId);
														Toast.makeText(YongYaoActivity.this, "用药记录删除成功", Toast.LENGTH_SHORT).show();
													}
												}
											} catch (Exception e) {
												Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
											}
										}
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseBody,Throwable throwable) {
											Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
										}
									});
							} else {
								Toast.makeText(YongYaoActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
							}
							break;
						}
						return false;
					}
				});
		mYongYaoJiLuLV.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
					@Override
					public void onSwipeStart(int position) {
					}
					@Override
					public void onSwipeEnd(int position) {
					}
		});
		mYongYaoJiLuLV.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
					@Override
					public void onMenuOpen(int position) {
					}
					@Override
					public void onMenuClose(int position) {
					}
		});
		mYongYaoJiLuLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// position indexes the structured list, which includes header rows; only
						// type 2 rows are records and open the edit screen.
						ModelYongYaoJiLu mm = mYongYaoJiLuStructedList.get(position);
						if(mm.getType() == 2){
							if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
								Intent intent = new Intent(YongYaoActivity.this,XiuGaiYongYaoJiLu.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("modelYongYaoJiLu", mm);
								intent.putExtras(mBundle);
								startActivityForResult(intent, 2);
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
							}
						}
					}
		});

		mYongYaoJiLuLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
	}

	/** Removes the record row with this itemId, wherever it stands now, as deleteItemInPosition does. */
	private void deleteItemWithId(String itemId){
		for (int i = 0; i < mYongYaoJiLuStructedList.size(); i++) {
			ModelYongYaoJiLu mm = mYongYaoJiLuStructedList.get(i);
			if(mm.getType() == 2 && itemId.equals(mm.getYongYaoItemId())){
				deleteItemInPosition(i);
				return;
			}
		}
	}

	/**
	 * Removes the type 2 row at position together with any header rows it leaves empty, and
	 * removes its record from mYongYaoJiLuList. If another record shares its date and time, only
	 * the row goes; if it was alone at that time but the date has other records, its type 1 row
	 * goes too; if it was the date's only record, the date's type 0 and type 1 rows go too.
	 * Example: [0a 1a 2a 2b 1c 2c], deleting c at 5 removes rows 5 and 4.
	 */
	private void deleteItemInPosition(int position){
		ModelYongYaoJiLu mm = mYongYaoJiLuStructedList.get(position);
		for (int i = 0; i < mYongYaoJiLuList.size(); i++) {
			if(mm.getYongYaoItemId().equals(mYongYaoJiLuList.get(i).getYongYaoItemId())){
				mYongYaoJiLuList.remove(i);
			}
		}
		
		// removes1 gathers record rows at the same date and time, removes2 record rows on the same
		// date; both include the deleted row itself.
		ArrayList<Integer> removes1 = new ArrayList<Integer>();
		ArrayList<Integer> removes2 = new ArrayList<Integer>();
		
		// Scanning from the end collects indexes largest first.
		for (int i = mYongYaoJiLuStructedList.size() - 1; i >= 0; i--) {
			ModelYongYaoJiLu temp = mYongYaoJiLuStructedList.get(i);
			if(temp.getType() == 2 && temp.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate()) && temp.getYongYaoTakeTime().equals(mm.getYongYaoTakeTime())){
				removes1.add(i);
			}
			if(temp.getType() == 2 && temp.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate())){
				removes2.add(i);
			}
		}
		
		if(removes1.size() <= 1){
			if (removes2.size() > 1) {
				for (int i = mYongYaoJiLuStructedList.size() - 1; i >= 0; i--) {
					ModelYongYaoJiLu tt = mYongYaoJiLuStructedList.get(i);
					if(tt.getType() == 1 && tt.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate()) && tt.getYongYaoTakeTime().equals(mm.getYongYaoTakeTime())){
						removes1.add(i);
					}
				}
				// Header indexes were appended after the record indexes, so the list is re-sorted
				// descending before removing by index.
				sortInteger(removes1);
				for (int i = 0; i < removes1.size(); i++) {
					mYongYaoJiLuStructedList.remove((int)removes1.get(i));
				}
				if (mYongYaoJiLuStructedList != null && mYongYaoJiLuStructedList.size() != 0) {
					setLiShiHasDataRelativeLayoutVisiable();
				} else {
					setLiShiNoDataRelativeLayoutVisiable();
				}
				mYongYaoJiLuAdapter.notifyDataSetChanged();
				return;
			}else{
				// The date's last record: each type 0 and type 1 row for that date is removed with
				// it.
				for (int i = mYongYaoJiLuStructedList.size() - 1; i >= 0; i--) {
					ModelYongYaoJiLu tt = mYongYaoJiLuStructedList.get(i);
					if((tt.getType() == 1 || tt.getType() == 0) && tt.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate())){
						removes1.add(i);
					}
				}
				sortInteger(removes1);
				for (int i = 0; i < removes1.size(); i++) {
					mYongYaoJiLuStructedList.remove((int)removes1.get(i));
				}
				if (mYongYaoJiLuStructedList != null && mYongYaoJiLuStructedList.size() != 0) {
					setLiShiHasDataRelativeLayoutVisiable();
				} else {
					setLiShiNoDataRelativeLayoutVisiable();
				}
				mYongYaoJiLuAdapter.notifyDataSetChanged();
				return;
			}
		}else{//同一时间还有其他记录,只删除这一条
			// Other records share this time, so the headers stay.
			mYongYaoJiLuStructedList.remove(position);
			if (mYongYaoJiLuStructedList != null && mYongYaoJiLuStructedList.size() != 0) {
				setLiShiHasDataRelativeLayoutVisiable();
			} else {
				setLiShiNoDataRelativeLayoutVisiable();
			}
			mYongYaoJiLuAdapter.notifyDataSetChanged();
			return;
		}
	}
	
	//降序排序
	private static void sortInteger(ArrayList<Integer> list){
		// Exchange sort into descending order; example [2, 5, 3] becomes [5, 3, 2].
		int i, j, len = list.size(), temp;  
        for (i = 0; i < len; i ++)  
          for (j = i + 1; j < len; j ++)  
              if(list.get(i) < list.get(j)){
            	  temp=list.get(i);  
            	  list.set(i, list.get(j));  
            	  list.set(j, temp);  
               }  
	}
	
	/**
	 * Fetches the whole history in one request and, on success, replaces both in-memory lists and
	 * the cached yongYao table with it. It does nothing without network, and each reply path
	 * cancels the loading dialog.
	 */
	private void getServerYongYao(){
		if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
			// Cleared before the request, so the lists stay empty while the loading dialog shows.
			mYongYaoJiLuList.clear();
			mYongYaoJiLuStructedList.clear();
			if (mDialogLoading != null && !mDialogLoading.isShowing()) {
				mDialogLoading.show();
			}
			String url = ConstantDefine.basePath + "medicine/getMedicineTakes";
			RequestParams params = new RequestParams();
			params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
			params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
			// This single page of up to 1000000 rows, with -1 for both time bounds, is the whole
			// request; no further pages are asked for.
			params.put("beforeTime", -1L);
			params.put("afterTime", -1L);
			params.put("rowsPerPage", 1000000);
			params.put("pageNo", 1);
			SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(
										responseBody);
								// Success is marked by error 0 here, unlike the success flag the
								// other endpoints return.
								int error = object.getInt("error");
								if (0 == error) {
									final long lastUpdateTime = object.getLong("lastUpdateTime");
									final List<ModelYongYaoJiLu> _YongYaoJiLuList = new ArrayList<ModelYongYaoJiLu>();
									JSONArray medicines = object.getJSONArray("medicines");
									if (medicines != null	&& medicines.length() > 0) {
										for (int i = 0; i < medicines .length(); i++) {
											JSONObject o = medicines.getJSONObject(i);
											String itemId = o.getString("itemId");
											String medicineId = o.getString("medicineId");
											String medicineName = o.getString("medicineName");
											String takeDate = o.getString("takeDate");
											String takeTime = o.getString("takeTime");
											int quantity = o.getInt("quantity");
											String takeMemo = o.getString("takeMemo");
											int status = o.getInt("status");
											
											// Each record is stamped with the response's
											// lastUpdateTime and a sync time of 0.
											_YongYaoJiLuList.add(new ModelYongYaoJiLu(itemId, medicineId, medicineName,takeDate, takeTime, quantity, takeMemo, status, lastUpdateTime, 0L));
										}
										if (_YongYaoJiLuList != null && _YongYaoJiLuList.size() > 0) {
											// The fetched records are appended to the just-cleared
											// list, so the result equals the server's set.
											mYongYaoJiLuList.addAll(_YongYaoJiLuList);
											sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
											if (mYongYaoJiLuStructedList != null
													&& mYongYaoJiLuStructedList.size() != 0) {
												setLiShiHasDataRelativeLayoutVisiable();
											} else {
												setLiShiNoDataRelativeLayoutVisiable();
											}
											mYongYaoJiLuAdapter.notifyDataSetChanged();
											if (mDialogLoading != null
													&& mDialogLoading
															.isShowing()) {
												mDialogLoading.cancel();
											}
											//存入本地数据库
											DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
												@Override
												public void run(SQLiteDatabase db) {
													// The whole history was fetched, so it replaces the cached rows.
													db.delete("yongYao", null, null);
													for (int i = 0; i < _YongYaoJiLuList.size(); i++) {
														ModelYongYaoJiLu m = _YongYaoJiLuList.get(i);
														ContentValues values = new ContentValues();
														values.put("yongYaoItemId", m.getYongYaoItemId());
														values.put("yongYaoMedicineId", m.getYongYaoMedicineId());
														values.put("yongYaoMedicineName", m.getYongYaoMedicineName());
														values.put("yongYaoTakeDate", m.getYongYaoTakeDate());
														values.put("yongYaoTakeTime", m.getYongYaoTakeTime());
														values.put("yongYaoQuantity", m.getYongYaoQuantity());
														values.put("yongYaoTakeMemo", m.getYongYaoTakeMemo());
														values.put("yongYaoStatus", m.getYongYaoStatus());
														values.put("yongYaoLastUpdateTime", m.getYongYaoLastUpdateTime());
														values.put("yongYaoSynrecordUpdateTime", m.getYongYaoSynrecordUpdateTime());
														db.insert("yongYao", null, values);
													}
												}
											});
										}else{
											if (mDialogLoading != null && mDialogLoading.isShowing()) 	mDialogLoading.cancel();
											Toast.makeText(YongYaoActivity.this, "用药记录更新完毕", Toast.LENGTH_SHORT).show();
										}
									} else {
										// An empty history shows the empty panel.
										setLiShiNoDataRelativeLayoutVisiable();
										mYongYaoJiLuAdapter.notifyDataSetChanged();
										DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
											@Override
											public void run(SQLiteDatabase db) {
												// The whole history is empty, so the cached rows are dropped.
												db.delete("yongYao", null, null);
											}
										});
										if (mDialogLoading != null && mDialogLoading.isShowing()) {
											mDialogLoading.cancel();
										}
										Toast.makeText(YongYaoActivity.this, "用药记录更新完毕", Toast.LENGTH_SHORT).show();
									}
								} else {
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									Toast.makeText(YongYaoActivity.this,
											getResources().getString(R.string.network_anomaly),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								Toast.makeText(YongYaoActivity.this,
										getResources().getString(R.string.network_anomaly),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseBody,
								Throwable throwable) {
							if (mDialogLoading != null	&& mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(YongYaoActivity.this,
									getResources().getString(R.string.network_not_connected),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * Shows the plan panel, hides the other two, and highlights the plan tab;
	 * jinRiVisiableAndOtherGone and liShiVisiableAndOtherGone do the same for their panels and add
	 * their own refresh work.
	 */
	private void fangAnVisiableAndOtherGone(){
		mRelayoutShouyeYongyaoFanganMiddleAndBottom.setVisibility(View.VISIBLE);
		mRelayoutShouyeYongyaoTixingMiddleAndBottom.setVisibility(View.GONE);
		relayout_shouye_yongyao_lishi_middle_and_bottom.setVisibility(View.GONE);
		mTVShouyeYongyaoFangan.setBackgroundResource(R.drawable.icon_yongyao_fangan_sel);
		mTVShouyeYongyaoFangan.setTextColor(getResources().getColor(R.color.blue_four));
		mTVShouyeYongyaoTixing.setBackgroundResource(R.drawable.icon_yongyao_jinri_not_sel);
		mTVShouyeYongyaoTixing.setTextColor(getResources().getColor(R.color.white));
		tv_shouye_yongyao_lishi.setBackgroundResource(R.drawable.icon_yongyao_lishi_not_sel);
		tv_shouye_yongyao_lishi.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Shows the today panel and then refreshes whichever of its two sub-lists is currently
	 * visible. If both sub-lists are hidden, as after the no-data panel was shown, only the tab
	 * and the bottom button change.
	 */
	private void jinRiVisiableAndOtherGone(){
		mRelayoutShouyeYongyaoFanganMiddleAndBottom.setVisibility(View.GONE);
		mRelayoutShouyeYongyaoTixingMiddleAndBottom.setVisibility(View.VISIBLE);
		relayout_shouye_yongyao_lishi_middle_and_bottom.setVisibility(View.GONE);
		mTVShouyeYongyaoFangan.setBackgroundResource(R.drawable.icon_yongyao_fangan_not_sel);
		mTVShouyeYongyaoFangan.setTextColor(getResources().getColor(R.color.white));
		mTVShouyeYongyaoTixing.setBackgroundResource(R.drawable.icon_yongyao_jinri_sel);
		mTVShouyeYongyaoTixing.setTextColor(getResources().getColor(R.color.blue_four));
		tv_shouye_yongyao_lishi.setBackgroundResource(R.drawable.icon_yongyao_lishi_not_sel);
		tv_shouye_yongyao_lishi.setTextColor(getResources().getColor(R.color.white));
		// The confirm button is disabled when auto-record is on (preference 1) or when today was
		// already confirmed; both cases show the same disabled text.
		boolean ziDongJiLuCheckBox = LxPreferenceCenter.getInstance().getZiDongJiLuCheckBox(YongYaoActivity.this) == 1 ? true : false;
		boolean IsTodayPressedQueRenYongYao = DateTools.getFormatDate("yyyy.MM.dd").equals(LxPreferenceCenter.getInstance().getIsTodayPressedQueRenYongYao(YongYaoActivity.this));
		if(ziDongJiLuCheckBox || IsTodayPressedQueRenYongYao){
			mTVRelayoutShouyeYongyaoTixingBottom.setClickable(false);
			mTVRelayoutShouyeYongyaoTixingBottom.setText("已开启自动确认用药");
			mTVRelayoutShouyeYongyaoTixingBottom.setTextColor(getResources().getColor(R.color.gray_third));
			mTVRelayoutShouyeYongyaoTixingBottom.setBackgroundResource(R.drawable.icon_relayout_shouye_yongyao_bottom_tixing_hui_kuang);
		}else{
			mTVRelayoutShouyeYongyaoTixingBottom.setClickable(true);
			mTVRelayoutShouyeYongyaoTixingBottom.setText("确认用药完成");
			mTVRelayoutShouyeYongyaoTixingBottom.setTextColor(getResources().getColor(R.color.blue_five));
			mTVRelayoutShouyeYongyaoTixingBottom.setBackgroundResource(R.drawable.icon_relayout_shouye_yongyao_bottom_tixing_kuang);
		}
		// The sub-list's current visibility decides which list is refreshed; each shows its own
		// no-data icon and text when empty.
		if(relayout_jin_ri_yongyaotixing_listview.getVisibility() == View.VISIBLE){
			if(mTiXingList != null && mTiXingList.size() != 0){
				relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.VISIBLE);
				relayout_jin_ri_yongyaotixing_listview.setVisibility(View.VISIBLE);
				relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
				relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.GONE);
				ModelShouYeYongYaoTiXing model = mTiXingList.get(0);
				model.setFuJiaXinXi(model.getFuJiaXinXi() + "");
				mShouYeYongYaoTiXingAdapter.notifyDataSetChanged();
			}else{
				relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.VISIBLE);
				relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.GONE);
				relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
				relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
				iv_yongyaotixing_yongyaoqueren.setImageResource(R.drawable.icon_yong_yao_ti_xing_no_data);
				tv_yongyaotixing_yongyaoqueren.setText("暂无用药提醒");
			}
		}else if(relayout_jin_ri_yongyaoqueren_listview.getVisibility() == View.VISIBLE){
			if(mQueRenList != null && mQueRenList.size() != 0){
				relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.VISIBLE);
				relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
				relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.VISIBLE);
				relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.GONE);
				ModelShouYeYongYaoTiXing model = mQueRenList.get(0);
				model.setFuJiaXinXi(model.getFuJiaXinXi() + "");
				mShouYeYongYaoQueRenAdapter.notifyDataSetChanged();
			}else{
				relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.VISIBLE);
				relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.GONE);
				relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
				relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
				iv_yongyaotixing_yongyaoqueren.setImageResource(R.drawable.icon_no_fang_an_data);
				tv_yongyaotixing_yongyaoqueren.setText("暂无用药");
			}
		}
	}
	
	/**
	 * Switching to history always clears both lists and reloads them from the server, or from the
	 * local cache when there is no network.
	 */
	private void liShiVisiableAndOtherGone(){
		mRelayoutShouyeYongyaoFanganMiddleAndBottom.setVisibility(View.GONE);
		mRelayoutShouyeYongyaoTixingMiddleAndBottom.setVisibility(View.GONE);
		relayout_shouye_yongyao_lishi_middle_and_bottom.setVisibility(View.VISIBLE);
		mTVShouyeYongyaoFangan.setBackgroundResource(R.drawable.icon_yongyao_fangan_not_sel);
		mTVShouyeYongyaoFangan.setTextColor(getResources().getColor(R.color.white));
		mTVShouyeYongyaoTixing.setBackgroundResource(R.drawable.icon_yongyao_jinri_not_sel);
		mTVShouyeYongyaoTixing.setTextColor(getResources().getColor(R.color.white));
		tv_shouye_yongyao_lishi.setBackgroundResource(R.drawable.icon_yongyao_lishi_sel);
		tv_shouye_yongyao_lishi.setTextColor(getResources().getColor(R.color.blue_four));
		
		//先清空列表数据,再从服务器得到数据
		mYongYaoJiLuList.clear();
		mYongYaoJiLuStructedList.clear();
		mYongYaoJiLuAdapter.notifyDataSetChanged();
		if (NetWorkUtil.checkNetAvailable(YongYaoActivity.this)) {
			getServerYongYao();
		} else {
			getBenDiYongYao();
		}
	}
	
	/**
	 * Tab visuals for history only; used while a record submission is pending, so the lists are
	 * neither cleared nor reloaded.
	 */
	private void liShiVisiableAndOtherGone2(){
		mRelayoutShouyeYongyaoFanganMiddleAndBottom.setVisibility(View.GONE);
		mRelayoutShouyeYongyaoTixingMiddleAndBottom.setVisibility(View.GONE);
		relayout_shouye_yongyao_lishi_middle_and_bottom.setVisibility(View.VISIBLE);
		mTVShouyeYongyaoFangan.setBackgroundResource(R.drawable.icon_yongyao_fangan_not_sel);
		mTVShouyeYongyaoFangan.setTextColor(getResources().getColor(R.color.white));
		mTVShouyeYongyaoTixing.setBackgroundResource(R.drawable.icon_yongyao_jinri_not_sel);
		mTVShouyeYongyaoTixing.setTextColor(getResources().getColor(R.color.white));
		tv_shouye_yongyao_lishi.setBackgroundResource(R.drawable.icon_yongyao_lishi_sel);
		tv_shouye_yongyao_lishi.setTextColor(getResources().getColor(R.color.blue_four));
	}
	
	/**
	 * Flags are checked in the order plan, today, history, and the first equal to 1 wins; all zero
	 * falls back to the plan tab. Example: (0, 1, 1) selects today.
	 */
	private void setLayoutVisiableAndGone(int fangAnFlag, int jinRiFalg, int liShiFlag) {
		if (1 == fangAnFlag) {//选中用药方案
			fangAnVisiableAndOtherGone();
		} else if (1 == jinRiFalg){//	选中今日提醒
			jinRiVisiableAndOtherGone();
		} else if (1 == liShiFlag) {//	选中用药历史
			liShiVisiableAndOtherGone();
		} else {//默认
			fangAnVisiableAndOtherGone();
		}
	}
	
	/**
	 * Looks for a medicine among the new records that has no plan, matching by name, and offers to
	 * create one. With no plans at all the first record's name is offered; otherwise the first
	 * record whose name matches no plan name is offered, and when every record has a plan no
	 * dialog appears.
	 */
	private void createTianJiaFangAnDialog(List<ModelYongYaoJiLu> tempList){
		boolean isExits = false;
		final List<String> names = new ArrayList<String>();
		if(mFangAnList == null || mFangAnList.size() == 0){
			names.add(tempList.get(0).getYongYaoMedicineName());
		}else{
			for (int i = 0; i < tempList.size(); i++) {
				isExits = false;
				String medicineName = tempList.get(i).getYongYaoMedicineName();
				for (int j = 0; j < mFangAnList.size(); j++) {
					String yaoPinName = mFangAnList.get(j).getYaoPin();
					if(yaoPinName.equals(medicineName)){
						isExits = true;
						break;
					}
				}
				if(!isExits){
					names.add(medicineName);
					break;
				}
			}
		}
		// isExits stays false when the scan stopped at an unmatched name or when there were no
		// plans.
		if(!isExits){
			new CustomDialog3.Builder(YongYaoActivity.this).setTitle(getString(R.string.create_new_fang_an))
			.setPositiveButton(getString(R.string.positive), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(YongYaoActivity.this, ModifyYongYaoFangAnActivity.class);
					// The offered name goes to ModifyYongYaoFangAnActivity under request code 0,
					// so a saved plan returns through the add-plan path.
					intent.putExtra("yaoPinName", names.get(0));
					startActivityForResult(intent, 0);
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.negative), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
		}
	}
	
	/**
	 * Selects the reminder sub-list: highlights its label and underline, then shows either the
	 * list with the date header or the no-reminder panel.
	 */
	private void setYongYaoTiXingVisiableAndYongYaoQueRenInVisiable(){
		tv_yytx.setTextColor(getResources().getColor(R.color.blue_four));
		view_yytx_line.setBackgroundColor(getResources().getColor(R.color.blue_four));
		tv_yyqr.setTextColor(getResources().getColor(R.color.balck));
		view_yyqr_line.setBackgroundColor(getResources().getColor(R.color.white));
		if(mTiXingList != null && mTiXingList.size() != 0){
			relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.VISIBLE);
			relayout_jin_ri_yongyaotixing_listview.setVisibility(View.VISIBLE);
			relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
			relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.GONE);
			ModelShouYeYongYaoTiXing model = mTiXingList.get(0);
			model.setFuJiaXinXi(model.getFuJiaXinXi() + "");
			mShouYeYongYaoTiXingAdapter.notifyDataSetChanged();
		}else{
			relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.VISIBLE);
			relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.GONE);
			relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
			relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
			iv_yongyaotixing_yongyaoqueren.setImageResource(R.drawable.icon_yong_yao_ti_xing_no_data);
			tv_yongyaotixing_yongyaoqueren.setText("暂无用药提醒");
		}
	}
	
	/**
	 * Selects the confirm sub-list the same way, showing the no-medication icon and text when
	 * mQueRenList is empty.
	 */
	private void setYongYaoTiXingInVisiableAndYongYaoQueRenVisiable(){
		tv_yytx.setTextColor(getResources().getColor(R.color.balck));
		view_yytx_line.setBackgroundColor(getResources().getColor(R.color.white));
		tv_yyqr.setTextColor(getResources().getColor(R.color.blue_four));
		view_yyqr_line.setBackgroundColor(getResources().getColor(R.color.blue_four));
		if(mQueRenList != null && mQueRenList.size() != 0){
			relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.VISIBLE);
			relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
			relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.VISIBLE);
			relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.GONE);
			ModelShouYeYongYaoTiXing model = mQueRenList.get(0);
			model.setFuJiaXinXi(model.getFuJiaXinXi() + "");
			mShouYeYongYaoQueRenAdapter.notifyDataSetChanged();
		}else{
			relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data.setVisibility(View.VISIBLE);
			relayout_shouye_yongyao_tixing_queren_date_and_week.setVisibility(View.GONE);
			relayout_jin_ri_yongyaotixing_listview.setVisibility(View.GONE);
			relayout_jin_ri_yongyaoqueren_listview.setVisibility(View.GONE);
			iv_yongyaotixing_yongyaoqueren.setImageResource(R.drawable.icon_no_fang_an_data);
			tv_yongyaotixing_yongyaoqueren.setText("暂无用药");
		}
	}
	
	/**
	 * The filled and empty history panels are toggled as a pair.
	 */
	private void setLiShiHasDataRelativeLayoutVisiable() {
		relayout_shouye_yongyao_lishi_has_data.setVisibility(View.VISIBLE);
		relayout_shouye_yongyao_lishi_no_data.setVisibility(View.GONE);
	}
	private void setLiShiNoDataRelativeLayoutVisiable() {
		relayout_shouye_yongyao_lishi_has_data.setVisibility(View.GONE);
		relayout_shouye_yongyao_lishi_no_data.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Registers the reminder receiver once; the null check keeps later resumes from registering it
	 * again, and onDestroy unregisters it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("P_Medicine");
		MobclickAgent.onResume(this);
		
		if(mYongYaoTiXingReceiver == null){
			mYongYaoTiXingReceiver = new mYongYaoTiXingReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.norrifen.yongyaotixing_receiver");
			registerReceiver(mYongYaoTiXingReceiver, filter);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_Medicine");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Unregisters the receiver that onResume registered; the field is only ever set there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mYongYaoTiXingReceiver != null) {
			unregisterReceiver(mYongYaoTiXingReceiver);
		}
	}
	
	/**
	 * Receives the reminder action registered in onResume while the activity is alive and rebuilds
	 * today's reminder and confirm lists on each broadcast.
	 */
	public class mYongYaoTiXingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("YongYaoActivity","mYongYaoTiXingReceiver" + Thread.currentThread());
			intent.getStringExtra("time");
			getTiXing();
			
		}
	}
	
	/**
	 * Reads autoCommit from the server, stores it as the local preference and sets the checkbox
	 * from that stored value; a failed call or an unreadable reply leaves both as they were.
	 */
	private void getSystemConfig() {//设置系统配置是否自动记录到用药历史
		String autoUrl = ConstantDefine.basePath + "management/getSystemConfig";
		RequestParams autoUrlParams = new RequestParams();
		autoUrlParams.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
		autoUrlParams.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
		SMAsynchronousHttpClient.get(YongYaoActivity.this, autoUrl, autoUrlParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,Header[] headers, String responseBody) {
						try {
							JSONObject object = new JSONObject(responseBody);
							boolean success = object.getBoolean("success");
							if (success) {
								// The value is stored first and the checkbox then reads the
								// preference, so the two agree.
								LxPreferenceCenter.getInstance().saveZiDongJiLuCheckBox(YongYaoActivity.this, object.getInt("autoCommit"));
								chx_zi_dong_ji_lu.setChecked(LxPreferenceCenter.getInstance().getZiDongJiLuCheckBox(YongYaoActivity.this) == 1 ? true : false);
							}
						} catch (Exception e) {}
					}
						
					@Override
					public void onFailure(int statusCode,Header[] headers, String responseBody, Throwable throwable) {}
				});
	}
	
	/**
	 * Loads the plans, fills mFangAnList and brings the tiXing table in line with them before
	 * rebuilding today's lists. Previous plan ids come from Constants.listFangAn: ids new on the
	 * server get rows inserted, ids gone from the server lose their rows, and ids in both have
	 * their rows deleted and rewritten from the server copy. A reply with no plans empties the
	 * table. After the sync, mHandler picks the panel from visiable and dialog.
	 */
	private void getFangAnServer(){
		SMLog.i("YongYaoActivity 读取方案列表");
		Log.i("YongYaoActivity", "读取方案列表");
		String url = ConstantDefine.basePath + "medicine/getMedicinePlans";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoActivity.this));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoActivity.this));
		SMAsynchronousHttpClient.get(YongYaoActivity.this, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Log.i("YongYaoActivity", "读取方案列表onSuccess");
				try {
					JSONObject object = new JSONObject(responseBody);
					JSONArray array = object.getJSONArray("medicinePlans");
					// The list is cleared before parsing, so a reply that fails part way leaves
					// only the plans parsed so far, and the catch only logs.
					mFangAnList.clear();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							String medicinePlanId = o.getString("medicinePlanId");
							String yaoPinId = o.getString("medicineId");
							String yaoPin = o.getString("medicineName");
							int jiLiang = o.getInt("quantity");
							
							// As in getFangAnServerNotDoTiXing: slot 0 is Sunday for
							// todayIsContainChongFuZhouQi, missing values stay 0 and an eighth
							// value throws into the catch.
							int[] chongFuZhouQi = new int[7];
							JSONArray repeatTypes = o.getJSONArray("repeatTypes");
							
							for(int j = 0 ; j < repeatTypes.length(); j ++){
								chongFuZhouQi[j] = repeatTypes.getInt(j);
							}
							
							List<ModelMeiRiYongYaoShiJian> _List = new ArrayList<ModelMeiRiYongYaoShiJian>();
							
							JSONArray takeTimes = o.getJSONArray("takeTimes");
							for (int j = 0; j < takeTimes.length(); j++) {
								JSONObject o2 = takeTimes.getJSONObject(j);
								
								String takeTime = o2.getString("takeTime");
								int alert = o2.getInt("alert");
								int quantity = o2.getInt("quantity");
								_List.add(new ModelMeiRiYongYaoShiJian(takeTime, alert, alert, quantity));
							}
							
							String chuFangRiQi = DateTools.transferLongToDate("yyyy.MM.dd", o.getLong("prescriptionDate"));
							
							String kaiShiJiLuRiQi = DateTools.transferLongToDate("yyyy.MM.dd", o.getLong("recordDate"));
							
							String fuJiaXinXi = o.getString("takeMemo");
							
							mFangAnList.add(new ModelYongYaoFangAn(yaoPinId, medicinePlanId, yaoPin, jiLiang, chongFuZhouQi, _List, chuFangRiQi, kaiShiJiLuRiQi, fuJiaXinXi));
						}
						if (mFangAnList != null && mFangAnList.size() > 0) {
							//同步提醒数据库与服务器方案
							DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
								@Override
								public void run(SQLiteDatabase db) {
									// This task runs after the reply, so mFangAnList holds the
									// server plans while Constants.listFangAn still holds the
									// plans as of its last refresh.
									List<String> preList = new ArrayList<String>();
									List<String> curList = new ArrayList<String>();
									List<String> xinZengList = new ArrayList<String>();
									
									for (int i = 0; i < mFangAnList.size(); i++) {
										curList.add(mFangAnList.get(i).getMedicinePlanId());
									}
									
									for (int i = 0; i < Constants.listFangAn.size(); i++) {
										preList.add(Constants.listFangAn.get(i).getMedicinePlanId());
									}
									
									//新添加
									for (int i = 0; i < curList.size(); i++) {
										// A plan id on the server but not in the previous set
										// counts as new.
										if(!preList.contains(curList.get(i))){
											xinZengList.add(curList.get(i));
										}
									}
									
									//服务器上已删除的方案
									for (int i = 0; i < preList.size(); i++) {
										// A previous id the server no longer returns loses all its
										// reminder rows.
										if(!curList.contains(preList.get(i))){
											db.delete("tiXing", "tiXingMedicinePlanId = ?", new String[] { String.valueOf(preList.get(i)) });
										}
									}
									
									// Rows are written per plan from the server copy, one per
									// daily time, with the same reused ContentValues as the add
									// path.
									for (int i = 0; i < mFangAnList.size(); i++) {
										ModelYongYaoFangAn model = mFangAnList.get(i);
										if(xinZengList.contains(model.getMedicinePlanId())){
											ContentValues values = new ContentValues();
											values.put("tiXingMedicinePlanId", model.getMedicinePlanId());
											values.put("tiXingMedicineId", model.getYaoPinId());
											values.put("tiXingMedicineName", model.getYaoPin());
											values.put("tiXingChxOne", 0);
											values.put("tiXingShowImageView", 0);
											values.put("tiXingFuJiaXinXi", model.getFuJiaXinXi());
											int[] repeatTypes = model.getChongFuZhouQi();
											String str = repeatTypes[0] + ","
													+ repeatTypes[1] + ","
													+ repeatTypes[2] + ","
													+ repeatTypes[3] + ","
													+ repeatTypes[4] + ","
													+ repeatTypes[5] + ","
													+ repeatTypes[6];
											values.put("tiXingChongFuZhouQi", str);
											
											values.put("tiXingJiLuShiJian", model.getKaiShiJiLuRiQi());
											values.put("tiXingTiJiao",  0);
											List<ModelMeiRiYongYaoShiJian> l = model.getMeiRiYongYaoShiJianList();
											
											for (int j = 0; j < l.size(); j++) {
												values.put("tiXingMeiRiYongYaoShiJian",  l.get(j).getMeiRiYongYaoShiJian());
												values.put("tiXingChxTwo",  l.get(j).getTiXingKaiGuan());
												values.put("tiXingJiLiang",  l.get(j).getQuantity());
												db.insert("tiXing", null, values);
											}
										}else{
											// For a known plan the old rows are dropped and
											// rewritten, so changes made elsewhere reach the
											// reminder table.
											db.delete("tiXing", "tiXingMedicinePlanId = ?", new String[] { String.valueOf(model.getMedicinePlanId()) });
											//添加到今日
											ContentValues values = new ContentValues();
											values.put("tiXingMedicinePlanId", model.getMedicinePlanId());
											values.put("tiXingMedicineId", model.getYaoPinId());
											values.put("tiXingMedicineName", model.getYaoPin());
											values.put("tiXingChxOne", 0);
											values.put("tiXingShowImageView", 0);
											values.put("tiXingFuJiaXinXi", model.getFuJiaXinXi());
											int[] repeatTypes = model.getChongFuZhouQi();
											String str = repeatTypes[0] + ","
													+ repeatTypes[1] + ","
													+ repeatTypes[2] + ","
													+ repeatTypes[3] + ","
													+ repeatTypes[4] + ","
													+ repeatTypes[5] + ","
													+ repeatTypes[6];
											values.put("tiXingChongFuZhouQi", str);
											
											values.put("tiXingJiLuShiJian", model.getKaiShiJiLuRiQi());
											values.put("tiXingTiJiao",  0);
											List<ModelMeiRiYongYaoShiJian> l = model.getMeiRiYongYaoShiJianList();
											
											for (int j = 0; j < l.size(); j++) {
												values.put("tiXingMeiRiYongYaoShiJian",  l.get(j).getMeiRiYongYaoShiJian());
												values.put("tiXingChxTwo",  l.get(j).getTiXingKaiGuan());
												values.put("tiXingJiLiang",  l.get(j).getQuantity());
												db.insert("tiXing", null, values);
											}
										}
									}
									// visiable 2 sends nothing, visiable 0 with the dialog extra
									// sends 11, and any other case sends 5, which republishes the
									// plan list and shows the today tab.
									if (visiable == 2 || (visiable == 0 && dialog)) {
										if(visiable == 0 && dialog){
											mHandler.sendEmptyMessage(11);
										}
									}else{
										mHandler.sendEmptyMessage(5);
									}
									// Runs last, once the table matches the server, and restarts
									// the alarms.
									getTiXing();
								}
							});
						} else {
							AlarmManagerUtil.startAlarmList(YongYaoActivity.this);
						}
					}else {
						// With no plans on the server, the plan list and tiXing are emptied, and
						// getTiXing rebuilds today's reminders and restarts the alarms.
						reFreshConstantsListFangAn();
						mShouYeYongYaoFangAnAdapter.notifyDataSetChanged();
						DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase db) {
								db.delete("tiXing", null, null);
								getTiXing();
							}
						});
						SMLog.i("服务器没有方案");
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				// A failed request empties mFangAnList.
				mFangAnList.clear();
			}
		});
	}
	
	/**
	 * Handles the two history header buttons: the back icon closes the screen and the add button
	 * starts TianJiaJiLuActiivty under request code 2.
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_relayout_yongyaojilu_top_left:
				finish();
				break;
			case R.id.llinear_yongyaojilu_add:
				Intent intent = new Intent(YongYaoActivity.this,TianJiaJiLuActiivty.class);
				startActivityForResult(intent, 2);
				break;
			}
		}
	}

	// -------------------------------用药历史---------------------------------
	private ImageView iv_relayout_yongyaojilu_top_left;
	private LinearLayout llinear_yongyaojilu_add ;

	private SwipeMenuListView mYongYaoJiLuLV;
	private YongYaoJiLuAdapter2 mYongYaoJiLuAdapter;
	private Dialog mDialogLoading;
	/**
	 * Flat list of records in server or cache form; sortYongYaoList sorts it in place and derives
	 * mYongYaoJiLuStructedList from it.
	 */
	private List<ModelYongYaoJiLu> mYongYaoJiLuList; 
	/**
	 * Rows the history adapter shows: copies of the records with type 0, 1 or 2 set, so its
	 * positions include header rows and differ from mYongYaoJiLuList indexes.
	 */
	private List<ModelYongYaoJiLu> mYongYaoJiLuStructedList;// 结构化

	private RelativeLayout relayout_shouye_yongyao_lishi_has_data;
	private RelativeLayout relayout_shouye_yongyao_lishi_no_data;
	// ----今日提醒
	private RelativeLayout relayout_shouye_yongyao_tixing_queren_date_and_week;
	private RelativeLayout relayout_jin_ri_yongyaotixing;
	private TextView tv_yytx;
	private View view_yytx_line;
	private RelativeLayout relayout_jin_ri_yongyaotixing_listview;
	private RelativeLayout relayout_jin_ri_yongyaotixing_yongyaoqueren_no_data;

	// ----今日用药确认
	private RelativeLayout relayout_jin_ri_yongyaoqueren;
	private TextView tv_yyqr;
	private View view_yyqr_line;
	private RelativeLayout relayout_jin_ri_yongyaoqueren_listview;

	private RelativeLayout relayout_shouye_yongyao_lishi_middle_and_bottom;
	private RelativeLayout relayout_shouye_yongyao_tixing_bottom;
	private TextView tv_shouye_yongyao_tixing_middle_top_week;
	private TextView tv_shouye_yongyao_tixing_middle_top_data;
	private TextView tv_shouye_yongyao_lishi;

	private RelativeLayout mRelayoutShouyeYongyaoFanganMiddleAndBottom;
	private RelativeLayout mRelayoutShouyeYongyaoTixingMiddleAndBottom;

	private TextView mTVRelayoutShouyeYongyaoTixingBottom;
	private TextView mTVShouyeYongyaoFangan;
	private TextView mTVShouyeYongyaoTixing;
	/**
	 * Starting tab from the intent extra, 0 when absent.
	 */
	private int visiable;

	/**
	 * From the dialog intent extra; together with visiable 2 it has already opened the add-record
	 * screen in onCreate.
	 */
	private boolean dialog;
	
	// 用药提醒广播接收者
	private BroadcastReceiver mYongYaoTiXingReceiver;
	
	/**
	 * Shows one of two first-use guide overlays. Type 0 covers the plan tab and its button opens
	 * the add-plan screen; type 1 draws a snapshot of the auto-record row at the same screen
	 * height, and its confirm button sets the guide flag and saves it.
	 */
	private void showZhiDao(int type){
		if(type==0){
			RelativeLayout rlZhidao = (RelativeLayout) findViewById(R.id.zhidao_yongyaofangan);
			rlZhidao.setVisibility(View.VISIBLE);
			// Setting a listener, even a null one, makes the overlay clickable, so taps on it do
			// not reach the views underneath.
			rlZhidao.setOnClickListener(null);
			LinearLayout llYYPlan = (LinearLayout) findViewById(R.id.llayout_zhidao_tianjiayongyaofangan);
			llYYPlan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((View)v.getParent()).setVisibility(View.GONE);
					Intent intent = new Intent(YongYaoActivity.this, ModifyYongYaoFangAnActivity.class);
					startActivityForResult(intent, 0);
				}
			});
		}else{
			// Type 1 overlay: its image view receives the snapshot and is placed over the real
			// row.
			RelativeLayout rlZhidao = (RelativeLayout) findViewById(R.id.zhidao_yongyaofangan1);
			rlZhidao.setVisibility(View.VISIBLE);
			rlZhidao.setOnClickListener(null);
			ImageView ivZDJL = (ImageView)findViewById(R.id.iv_zhidao_zidongjilu);
			View view = findViewById(R.id.relayout_zi_dong_ji_lu);
			// The row is copied through its drawing cache, so the overlay shows a picture of the
			// real row.
			view.setDrawingCacheEnabled(true);
			Bitmap bm = view.getDrawingCache(); 
			ivZDJL.setImageBitmap(bm);
			int height = findViewById(R.id.chx_zi_dong_ji_lu).getHeight();
			// A height of 0 means layout has not run yet; message 99 calls this again after 10 ms.
			if(height==0){
				//布局尚未完成,稍后重试
				mHandler.sendEmptyMessageDelayed(99, 10L);
			}else{
				// The snapshot image is as tall as the checkbox plus 10 dp.
				ivZDJL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,findViewById(R.id.chx_zi_dong_ji_lu).getHeight()+dp2px(10)));
				int statusBarHeight = 0;
				// The status bar height comes from the platform dimension resource and stays 0
				// when that resource is not found.
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if(resourceId > 0)
					statusBarHeight = getResources().getDimensionPixelSize(resourceId);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivZDJL.getLayoutParams();
				// getLocationOnScreen counts from the top of the screen, so the status bar height
				// is subtracted to get the top margin; for example a row at y 300 with a 60 px bar
				// gets a 240 px margin.
				lp.setMargins(0,location[1]-statusBarHeight,0,0);
				ivZDJL.setLayoutParams(lp);
				ImageView ivIKonw = (ImageView) findViewById(R.id.iv_zhidao_ikonw);
				ivIKonw.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only this button records that the guide was seen; GuideUtils then saves
						// the flags.
						UserInfor.showGuide.put("medicinePlanGuide", 1);
						GuideUtils.setUserGuideFlags(YongYaoActivity.this);
						((View)v.getParent()).setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
}
