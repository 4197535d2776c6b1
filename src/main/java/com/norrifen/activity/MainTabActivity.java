/*
 * Hosts the app's main screen: a three-tab FragmentTabHost with a left sliding menu and several
 * guide overlays that fragments can show. Each onResume starts HTTP requests for system config,
 * the user's devices and medicine plans, and also asks AlarmManagerUtil for its list; responses
 * are written to preferences and to shared static lists in Constants. Plans are fetched at most
 * once per day unless the stored fetch date is reset to "0". A fresh plan list is rewritten into
 * the tiXing table, then getTiXing reads today's due rows back, sorts them and hands them to
 * AlarmManagerUtil. The tab host and the red-dot handler are static, and the handler does nothing
 * while no tab host is set.
 */
package com.norrifen.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelmetro.concurrent.util.DatabaseManager;
import com.pelmetro.concurrent.util.QueryExecutor;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.application.CustomApplication;
import com.norrifen.entities.Medicine;
import com.norrifen.entities.UserInfor;
import com.norrifen.fragment.FragmentPage1;
import com.norrifen.fragment.FragmentPage2;
import com.norrifen.fragment.FragmentPage3;
import com.norrifen.fragment.MenuFragment;
import com.norrifen.lib.SlidingMenu;
import com.norrifen.lib.app.SlidingFragmentActivity;
import com.norrifen.model.ModelMeiRiYongYaoShiJian;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.model.ModelShouYeYongYaoTiXing;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.utils.AlarmManagerUtil;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.GuideUtils;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MedicineList;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabActivity extends SlidingFragmentActivity {
	protected SlidingMenu slidingMenu;
	protected Fragment mFrag;

	private LayoutInflater layoutInflater;
	/**
	 * Static so mHandler and other classes can reach it; set in initView and cleared in onDestroy
	 * only by the instance that owns it.
	 */
	public static FragmentTabHost mTabHost;
	/**
	 * The three arrays are parallel: index i gives tab i its fragment class, icon and label, and
	 * the label also serves as the tab tag.
	 */
	private Class fragmentArray[] = { FragmentPage1.class, FragmentPage2.class, FragmentPage3.class };
	private int mImageViewArray[] = { R.drawable.tab_home_btn, R.drawable.tab_tangxun_btn,
			R.drawable.tab_guanzhu_btn };
	private String mTextviewArray[] = { "首页", "糖讯", "关注" };
	public LinearLayout glView;
	/**
	 * Holds the plans parsed from the latest server response; reFreshConstantsListFangAn copies
	 * them into Constants.listFangAn.
	 */
	private ArrayList<ModelYongYaoFangAn> mFangAnList;
	/**
	 * Message what 0 shows and what 1 hides the red dot on the third tab (index 2); any other
	 * value is ignored, and nothing happens while mTabHost is null.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				changeFragmentTabHostImageView(2, true);
				break;
			case 1:
				changeFragmentTabHostImageView(2, false);
				break;
			default:
				break;
			}
		}
	};

	public RelativeLayout rlZhidao1, rlZhidao2, rlZhidao3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		CustomApplication.getInstance().addActivity(this);
		// initView must run before anything touches mTabHost or the guide layouts; bindData only
		// queues a database task.
		initVariables();
		initSlidingMenu();
		initView();
		bindData();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);

		Intent intent = getIntent();
		if (intent != null) {
			// Passing needUpdate=1 triggers an update check (unless Constants.beida is set) and
			// resets the last plan-fetch date to "0", so the onResume that follows onCreate
			// downloads plans even if they were already fetched today.
			int needUpdate = intent.getIntExtra("needUpdate", 0);
			if (needUpdate == 1) {
				if (!Constants.beida) {
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.update(MainTabActivity.this);
				}
				LxPreferenceCenter.getInstance().saveLastGetFangAnDate(MainTabActivity.this, "0");
			}
		}

	}

	@Override
	protected void onResume() {
		// The three network calls below only start requests, so their responses can arrive in any
		// order and none of them may rely on another having finished.
		super.onResume();
		// 从其他地方回到 MainTabActivity
		SMLog.i("MainTabActivity onResume");

		// 获取自动记录开关的值
		getSystemConfig();
		// 查询我的设备列表
		getMyDevices();
		// 从服务器获取方案
		getFangAnFromServer();
		// 获得当前的血糖提醒列表
		AlarmManagerUtil.getXueTangJianCeFangAnNaoZhongList(this);

		MobclickAgent.onResume(this);
	}
	private void initVariables() {
		// Writing back the value just read stores whatever getJieShouTuiSongXiaoXi returns,
		// including a default, under its key.
		mFangAnList = new ArrayList<ModelYongYaoFangAn>();
		// 初始化SharePreferences
		LxPreferenceCenter.getInstance().saveJieShouTuiSongXiaoXi(this,
				LxPreferenceCenter.getInstance().getJieShouTuiSongXiaoXi(this));
	}

	private void initSlidingMenu() {
		setBehindContentView(R.layout.menu_frame);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFrag = new MenuFragment(MainTabActivity.this);
		mFragementTransaction.replace(R.id.menu_frame, mFrag);
		mFragementTransaction.commit();
		// customize the SlidingMenu
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Both sizes scale with display width: on a 1080-pixel-wide screen the shadow is 27 px
		// (1080/40) and the behind offset is 216 px (1080/5).
		slidingMenu.setShadowWidth(getWindowManager().getDefaultDisplay()
				.getWidth() / 40);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay()
				.getWidth() / 5);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.4f);
		slidingMenu.setBehindScrollScale(0.0f);
		// With TOUCHMODE_NONE, swipes on the content do not open the menu; slidingMenuToggle opens
		// or closes it.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; tab fragments are placed into realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().setDividerDrawable(null);
			final int index = i;
			// This listener replaces the tab's default click handling, so it must hide the red dot
			// on the clicked tab and switch tabs itself.
			mTabHost.getTabWidget().getChildTabViewAt(i)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.iv_reddot);
							imageView.setVisibility(View.GONE);
							mTabHost.setCurrentTab(index);
						}
					});
		}
		rlZhidao1 = (RelativeLayout) findViewById(R.id.zhidao_shouye);
		rlZhidao2 = (RelativeLayout) findViewById(R.id.zhidao_xuetangjilu);
		rlZhidao3 = (RelativeLayout) findViewById(R.id.zhidao_yongyao1);
	}

	/**
	 * Both branches look up the same iv_reddot view on tab pPosition; a missing view is skipped
	 * silently.
	 */
	private static void changeFragmentTabHostImageView(int pPosition,
			Boolean show) {
		if (mTabHost != null) {
			if (show) {
				ImageView imageView = (ImageView) mTabHost.getTabWidget()
						.getChildTabViewAt(pPosition)
						.findViewById(R.id.iv_reddot);
				if (imageView != null)
					imageView.setVisibility(View.VISIBLE);
			} else {
				ImageView imageView = (ImageView) mTabHost.getTabWidget()
						.getChildTabViewAt(pPosition)
						.findViewById(R.id.iv_reddot);
				if (imageView != null)
					imageView.setVisibility(View.GONE);
			}
		}
	}

	private View getTabItemView(int index) {
		// The view is inflated with a null parent so it can be passed to setIndicator; index must
		// be valid for all three parallel arrays.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	public void setCurrentTabItemView(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * Installs an empty listener on the tab at index, so tapping it neither switches content nor
	 * clears its red dot; setCurrentTabItemView can still select it.
	 */
	public void setOnTabItemClickListener(int index) {
		mTabHost.getTabWidget().getChildTabViewAt(index)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMLog.i("MainTabActivity onDestryo");
		// The context check keeps an older instance being destroyed from nulling a tab host that a
		// newer instance has already stored in the static field.
		if (mTabHost != null && mTabHost.getContext() == this) {
			mTabHost = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void slidingMenuToggle() {
		slidingMenu.toggle();
	}

	private void bindData() {
		// The static field gets the application context rather than the activity.
		CommonTools.context = getApplicationContext();
		// The medicine lists are rebuilt only when listAllMedicine is empty, and the work is
		// queued through DatabaseManager.
		if (Constants.listAllMedicine == null || Constants.listAllMedicine.size() <= 0) {
			// 把药品列表保存到本地数据库
			DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {

				@Override
				public void run(SQLiteDatabase db) {
					// All five lists are cleared first so a rerun does not append duplicates;
					// listAllMedicine then receives the four category lists in the order kouFu,
					// zhuShe, jiangYa, jiangZhi.
					Constants.listAllMedicine.clear();
					Constants.listKouFuJiangTangYao.clear();
					Constants.listZhuSheJiangTangYao.clear();
					Constants.listJiangYaYao.clear();
					Constants.listJiangZhiYao.clear();
					ArrayList<Medicine> kouFuJiangTangYaoList = MedicineList.getJiangTangYaoList();
					ArrayList<Medicine> zhuSheJiangTangYaoList = MedicineList.getYiDaoSuList();
					ArrayList<Medicine> jiangYaYaoList = MedicineList.getJiangYaYaoList();
					ArrayList<Medicine> jiangZhiYao = MedicineList.getJiangZhiYaoList();
					Constants.listAllMedicine.addAll(kouFuJiangTangYaoList);
					Constants.listAllMedicine.addAll(zhuSheJiangTangYaoList);
					Constants.listAllMedicine.addAll(jiangYaYaoList);
					Constants.listAllMedicine.addAll(jiangZhiYao);

					Constants.listKouFuJiangTangYao.addAll(kouFuJiangTangYaoList);
					Constants.listZhuSheJiangTangYao.addAll(zhuSheJiangTangYaoList);
					Constants.listJiangYaYao.addAll(jiangYaYaoList);
					Constants.listJiangZhiYao.addAll(jiangZhiYao);

					// Each saveToDB call queues its own task, so the five tables are written after
					// this task returns, not inside it.
					saveToDB(Constants.listAllMedicine, "listAllMedicine");
					saveToDB(Constants.listKouFuJiangTangYao, "listKouFuJiangTangYao");
					saveToDB(Constants.listZhuSheJiangTangYao, "listZhuSheJiangTangYao");
					saveToDB(Constants.listJiangYaYao, "listJiangYaYao");
					saveToDB(Constants.listJiangZhiYao, "listJiangZhiYao");
				}
			});
		}
	}

	/**
	 * Replaces the whole content of pTableName with one row per medicine, in list order; a null or
	 * empty list returns without touching the table, leaving its old rows in place.
	 */
	private void saveToDB(final List<Medicine> pMedicine, final String pTableName) {
		if (pMedicine == null || pMedicine.size() == 0) {
			return;
		}
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {

			@Override
			public void run(SQLiteDatabase db) {
				Cursor c = db.query(pTableName, null, null, null, null, null, null);
				// Deleting the table's row in sqlite_sequence resets its AUTOINCREMENT counter, so
				// ids of the new rows restart instead of continuing after the deleted ones.
				if (c.getCount() > 0) {
					db.delete(pTableName, null, null);
					db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + pTableName + "'");
				}
				c.close();

				String id = "";
				String name = "";
				String shortName = "";
				String unit = "";

				// Column names are the table name plus Id, Name, ShortName and Unit; a table name
				// outside these five leaves every column name empty.
				if (pTableName.equals("listAllMedicine")) {
					id = "listAllMedicineId";
					name = "listAllMedicineName";
					shortName = "listAllMedicineShortName";
					unit = "listAllMedicineUnit";
				} else if (pTableName.equals("listKouFuJiangTangYao")) {
					id = "listKouFuJiangTangYaoId";
					name = "listKouFuJiangTangYaoName";
					shortName = "listKouFuJiangTangYaoShortName";
					unit = "listKouFuJiangTangYaoUnit";
				} else if (pTableName.equals("listZhuSheJiangTangYao")) {
					id = "listZhuSheJiangTangYaoId";
					name = "listZhuSheJiangTangYaoName";
					shortName = "listZhuSheJiangTangYaoShortName";
					unit = "listZhuSheJiangTangYaoUnit";
				} else if (pTableName.equals("listJiangYaYao")) {
					id = "listJiangYaYaoId";
					name = "listJiangYaYaoName";
					shortName = "listJiangYaYaoShortName";
					unit = "listJiangYaYaoUnit";
				} else if (pTableName.equals("listJiangZhiYao")) {
					id = "listJiangZhiYaoId";
					name = "listJiangZhiYaoName";
					shortName = "listJiangZhiYaoShortName";
					unit = "listJiangZhiYaoUnit";
				}

				for (int i = 0; i < pMedicine.size(); i++) {
					Medicine medicine = pMedicine.get(i);
					ContentValues values = new ContentValues();
					values.put(id, medicine.id);
					values.put(name, medicine.name);
					values.put(shortName, medicine.shortName);
					values.put(unit, medicine.unit);
					db.insert(pTableName, null, values);
				}

				Cursor c2 = db.query(pTableName, null, null, null, null, null, null);
				c2.close();
			}
		});
	}

	private void getFangAnFromServer() {
		// ---------------------------------如果app的安装路径变了（重新安装过），就保存新路径并重新获取方案
		try {
			// A changed APK path is taken as a reinstall: the new path is stored and the fetch
			// date is reset to "0" to force a download. When no path was stored yet (null),
			// nothing is saved here, and any lookup failure is ignored.
			String preAppInstallName = LxPreferenceCenter.getInstance().getAppInstallName(this);
			String curAppInstallName = new File(getPackageManager().getApplicationInfo("com.norrifen", 0).sourceDir)
					.getAbsolutePath();
			if (preAppInstallName != null && curAppInstallName != null && !preAppInstallName.equals(curAppInstallName)) {
				// 路径不同，app被安装过，
				LxPreferenceCenter.getInstance().saveAppInstallName(this, curAppInstallName);
				// 重写保存以前获取方案的日期
				LxPreferenceCenter.getInstance().saveLastGetFangAnDate(this, "0");
			}
		} catch (Exception e) {
		}
		// ---------------------------------如果app的安装路径变了（重新安装过），就保存新路径并重新获取方案

		final String date = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
		// Today's "yyyy.MM.dd" string is compared with the stored date, so plans are downloaded at
		// most once per calendar day; the reset value "0" never matches.
		String lastGetFangAnDate = LxPreferenceCenter.getInstance().getLastGetFangAnDate(this);
		if (date.equals(lastGetFangAnDate)) {
			SMLog.i("MainTabActivity 从本地获取列表");
		} else {
			SMLog.i("MainTabActivity 读取服务器列表");
			String url = ConstantDefine.basePath + "medicine/getMedicinePlans";
			RequestParams params = new RequestParams();
			params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(this));
			params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
			SMAsynchronousHttpClient.get(this, url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						JSONObject obj = new JSONObject(responseBody);
						JSONArray takePlans = obj.getJSONArray("medicinePlans");
						mFangAnList.clear();
						// The date is stored before the entries are parsed, so a parse failure
						// later in this block still counts as today's fetch and the next onResume
						// does not retry.
						LxPreferenceCenter.getInstance().saveLastGetFangAnDate(MainTabActivity.this, date);
						// An empty array still goes through reFreshConstantsListFangAn, which then
						// clears Constants.listFangAn.
						if (takePlans.length() <= 0) {
							SMLog.i("服务器没有方案");
							reFreshConstantsListFangAn();
						} else {
							for (int i = 0; i < takePlans.length(); i++) {
								JSONObject takePlansObj = takePlans.getJSONObject(i);

								// 方案的ID
								String medicinePlanId = takePlansObj.getString("medicinePlanId");
								// 药品ID
								String yaoPinId = takePlansObj.getString("medicineId");
								// 药品名称
								String yaoPin = takePlansObj.getString("medicineName");
								// 服用计量
								int jiLiang = takePlansObj.getInt("quantity");
								// 重复周期
								int[] chongFuZhouQi = new int[7];
								// Slot j is filled from entry j; the array has seven slots, and
								// any slot without an entry stays 0.
								JSONArray repeatTypesArray = takePlansObj.getJSONArray("repeatTypes");
								for (int j = 0; j < repeatTypesArray.length(); j++) {
									chongFuZhouQi[j] = repeatTypesArray.getInt(j);
								}
								JSONArray takeTimesArray = takePlansObj.getJSONArray("takeTimes");
								List<ModelMeiRiYongYaoShiJian> meiRiYongYaoShiJianList = new ArrayList<ModelMeiRiYongYaoShiJian>();
								for (int j = 0; j < takeTimesArray.length(); j++) {
									JSONObject meiRiYongYaoShiJianObj = takeTimesArray.getJSONObject(j);
									String jsonShiJian = meiRiYongYaoShiJianObj.getString("takeTime");
									int jsonTiXingKaiGuan = meiRiYongYaoShiJianObj.getInt("alert");
									int quantity = meiRiYongYaoShiJianObj.getInt("quantity");
									// The alert value is passed to the constructor twice.
									meiRiYongYaoShiJianList.add(new ModelMeiRiYongYaoShiJian(jsonShiJian,
											jsonTiXingKaiGuan, jsonTiXingKaiGuan, quantity));
								}
								// Server timestamps become "yyyy.MM.dd" strings, the form that
								// getTiXing compares against today.
								String chuFangRiQi = DateTools.transferLongToDate("yyyy.MM.dd",
										takePlansObj.getLong("prescriptionDate"));
								String kaiShiJiLuRiQi = DateTools.transferLongToDate("yyyy.MM.dd",
										takePlansObj.getLong("recordDate"));
								String fuJiaXinXi = takePlansObj.getString("takeMemo");
								mFangAnList.add(new ModelYongYaoFangAn(yaoPinId, medicinePlanId, yaoPin, jiLiang,
										chongFuZhouQi, meiRiYongYaoShiJianList, chuFangRiQi, kaiShiJiLuRiQi,
										fuJiaXinXi));
							}

							// 更新Constants里的方案列表
							reFreshConstantsListFangAn();
						}
						// When the server returns no plans, the tiXing table is emptied and
						// getTiXing still runs, so the current alarm list is cleared as well.
						if (mFangAnList != null) {
							// The database task gets a copy, so a later clear of mFangAnList by
							// another response cannot change the rows being written.
							final List<ModelYongYaoFangAn> fangAnList = new ArrayList<ModelYongYaoFangAn>(mFangAnList);
							DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
								public void run(SQLiteDatabase db) {
									// This is the same clear-and-reset as in saveToDB. It is
									// followed by one row per take time of each plan, so a plan
									// with three take times gives three rows that share its plan
									// columns.
									Cursor c = db.query("tiXing", null, null, null, null, null, null);
									if (c.getCount() > 0) {
										db.delete("tiXing", null, null);
										db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'tiXing'");
									}
									c.close();
									for (int i = 0; i < fangAnList.size(); i++) {
										ModelYongYaoFangAn model = fangAnList.get(i);
										ContentValues values = new ContentValues();
										values.put("tiXingMedicinePlanId", model.getMedicinePlanId());
										values.put("tiXingMedicineId", model.getYaoPinId());
										values.put("tiXingMedicineName", model.getYaoPin());
										values.put("tiXingChxOne", 0);
										values.put("tiXingShowImageView", 0);
										values.put("tiXingFuJiaXinXi", model.getFuJiaXinXi());

										int[] mingLingChongFuZhouQi = model.getChongFuZhouQi();
										// The seven repeat slots are stored as one comma-separated
										// string such as 1,0,1,0,1,0,0, which getTiXing splits
										// back apart.
										String chongFuZhouQiStr = mingLingChongFuZhouQi[0] + ","
												+ mingLingChongFuZhouQi[1] + "," + mingLingChongFuZhouQi[2] + ","
												+ mingLingChongFuZhouQi[3] + "," + mingLingChongFuZhouQi[4] + ","
												+ mingLingChongFuZhouQi[5] + "," + mingLingChongFuZhouQi[6];

										values.put("tiXingChongFuZhouQi", chongFuZhouQiStr);
										values.put("tiXingJiLuShiJian", model.getKaiShiJiLuRiQi());
										values.put("tiXingTiJiao", 0);
										List<ModelMeiRiYongYaoShiJian> l = model.getMeiRiYongYaoShiJianList();
										// One ContentValues is reused, and only the three per-time
										// columns change before each insert.
										for (int j = 0; j < l.size(); j++) {
											values.put("tiXingMeiRiYongYaoShiJian", l.get(j).getMeiRiYongYaoShiJian());
											values.put("tiXingChxTwo", l.get(j).getTiXingKaiGuan());
											values.put("tiXingJiLiang", l.get(j).getQuantity());
											db.insert("tiXing", null, values);
										}
									}
									// getTiXing is queued from inside this task, after the
									// rewrite, so it reads the new rows.
									getTiXing();
								}
							});

						}
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					// On failure the fetch date is not saved, so the next onResume tries again;
					// Constants.listFangAn keeps its previous content.
					mFangAnList.clear();
				}
			});
		}
	}

	private void getTiXing() {
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			public void run(SQLiteDatabase db) {
				// Selects rows whose record date is today or earlier and whose tiXingTiJiao is 0;
				// fixed-width year.month.day strings compare in calendar order.
				Cursor c2 = db.query("tiXing", null,
						"tiXingJiLuShiJian <= '" + DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd") + "'"
								+ " and " + "tiXingTiJiao = '" + 0 + "'", null, null, null, null);
				// A null cursor leaves Constants.mTiXingNaoZhongList as it was; an empty cursor
				// clears it.
				if (c2 != null && c2.getCount() > 0) {
					Constants.mTiXingNaoZhongList.clear();
					while (c2.moveToNext()) {
						String tiXingMedicinePlanId = c2.getString(c2.getColumnIndex("tiXingMedicinePlanId"));
						String yaoPinId = c2.getString(c2.getColumnIndex("tiXingMedicineId"));
						String medicineName = c2.getString(c2.getColumnIndex("tiXingMedicineName"));
						int jiLiang = c2.getInt(c2.getColumnIndex("tiXingJiLiang"));
						int chxOne = c2.getInt(c2.getColumnIndex("tiXingChxOne"));
						int showImageView = c2.getInt(c2.getColumnIndex("tiXingShowImageView"));
						int chxTwo = c2.getInt(c2.getColumnIndex("tiXingChxTwo"));
						String fuJiaXinXi = c2.getString(c2.getColumnIndex("tiXingFuJiaXinXi"));
						String chongFuZhouQi = c2.getString(c2.getColumnIndex("tiXingChongFuZhouQi"));
						String meiRiYongYaoShiJian = c2.getString(c2.getColumnIndex("tiXingMeiRiYongYaoShiJian"));
						final String kaishiJiLuShiJian = c2.getString(c2.getColumnIndex("tiXingJiLuShiJian"));
						final int tiJiao = c2.getInt(c2.getColumnIndex("tiXingTiJiao"));
						List<String> chongFuZhouQiList = new ArrayList<String>();
						// Splits the stored string back into its seven weekday slots.
						String[] ss = chongFuZhouQi.split("\\,");
						for (int i = 0; i < ss.length; i++) {
							chongFuZhouQiList.add(ss[i]);
						}
						// A row is kept only if it is not submitted and its weekday slot for today
						// is "1".
						if (tiJiao == 0 && todayIsContainChongFuZhouQi(chongFuZhouQiList)) {
							Constants.mTiXingNaoZhongList.add(new ModelShouYeYongYaoTiXing(tiXingMedicinePlanId,
									yaoPinId, jiLiang, chongFuZhouQiList, kaishiJiLuShiJian, fuJiaXinXi,
									meiRiYongYaoShiJian, chxOne, showImageView, medicineName, chxTwo));
						}
					}
					sortTiXingsList(Constants.mTiXingNaoZhongList);
				} else if (c2 != null && c2.getCount() == 0) {
					Constants.mTiXingNaoZhongList.clear();
				}
				if (c2 != null)
					c2.close();
				SMLog.i("当前所有的闹钟------------------------------------------ 开始");

				for (int i = 0; i < Constants.mTiXingNaoZhongList.size(); i++) {
					ModelShouYeYongYaoTiXing model = Constants.mTiXingNaoZhongList.get(i);
					SMLog.i("闹钟集合: 时间: " + model.getMedicineDate() + " 开关: " + model.getChxTwo() + " 药名: "
							+ model.getMedicineName());
				}
				SMLog.i("当前所有的闹钟------------------------------------------结束");

				// AlarmManagerUtil is called on every run, including when the list is empty.
				AlarmManagerUtil.startAlarmList(MainTabActivity.this);
			}
		});
	}

	/**
	 * 判断今天是否在重复周期内：按今天是星期几取周期列表中对应的位置，值为"1"即表示今天需要用药
	 */
	private boolean todayIsContainChongFuZhouQi(List<String> pList) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index week-1 selects the slot:
		// on a Wednesday week is 4 and pList.get(3) is read. A shorter list or any other exception
		// gives false.
		boolean result = false;
		try {
			Calendar calendar = Calendar.getInstance();
			Date date = new Date();
			calendar.setTime(date);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			if (pList.get(week - 1).equals("1")) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 对于所有的闹钟进行排序，小->大
	private void sortTiXingsList(List<ModelShouYeYongYaoTiXing> pList) {
		Collections.sort(pList, new Comparator<ModelShouYeYongYaoTiXing>() {
			@Override
			public int compare(ModelShouYeYongYaoTiXing arg0, ModelShouYeYongYaoTiXing arg1) {
				// This is plain String.compareTo, so the order follows clock time only when all
				// values share one fixed-width format such as HH:mm.
				return arg0.getMedicineDate().compareTo(arg1.getMedicineDate());
			}

		});
	}

	// 把获取到的方案集合通过粘贴给Constants里面的方案
	private void reFreshConstantsListFangAn() {
		// The list is cleared and refilled in place, so any holder of the Constants.listFangAn
		// reference sees the new plans.
		Constants.listFangAn.clear();
		for (int i = 0; i < mFangAnList.size(); i++) {
			Constants.listFangAn.add(mFangAnList.get(i));
		}
	}

	/**
	 * Sends the same request and parses it the same way as getFangAnFromServer, but it neither
	 * stores the fetch date nor rewrites the tiXing table or alarms. An empty response clears
	 * mFangAnList but returns before Constants.listFangAn is refreshed, and errors are dropped
	 * silently.
	 */
	private void getFangAnServerNotDoTiXing() {
		String url = ConstantDefine.basePath + "medicine/getMedicinePlans";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(this));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
		SMAsynchronousHttpClient.get(MainTabActivity.this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					JSONObject obj = new JSONObject(responseBody);
					JSONArray takePlans = obj.getJSONArray("medicinePlans");
					mFangAnList.clear();
					if (takePlans.length() <= 0) {
						return;
					} else {
						for (int i = 0; i < takePlans.length(); i++) {
							JSONObject takePlansObj = takePlans.getJSONObject(i);

							// 方案的ID
							String medicinePlanId = takePlansObj.getString("medicinePlanId");
							// 药品ID
							String yaoPinId = takePlansObj.getString("medicineId");
							// 药品名称
							String yaoPin = takePlansObj.getString("medicineName");
							// 服用计量
							int jiLiang = takePlansObj.getInt("quantity");
							// 重复周期
							int[] chongFuZhouQi = new int[7];
							JSONArray repeatTypesArray = takePlansObj.getJSONArray("repeatTypes");
							for (int j = 0; j < repeatTypesArray.length(); j++) {
								chongFuZhouQi[j] = repeatTypesArray.getInt(j);
							}
							JSONArray takeTimesArray = takePlansObj.getJSONArray("takeTimes");
							List<ModelMeiRiYongYaoShiJian> meiRiYongYaoShiJianList = new ArrayList<ModelMeiRiYongYaoShiJian>();
							for (int j = 0; j < takeTimesArray.length(); j++) {
								JSONObject meiRiYongYaoShiJianObj = takeTimesArray.getJSONObject(j);
								String jsonShiJian = meiRiYongYaoShiJianObj.getString("takeTime");
								int jsonTiXingKaiGuan = meiRiYongYaoShiJianObj.getInt("alert");
								int quantity = meiRiYongYaoShiJianObj.getInt("quantity");
								meiRiYongYaoShiJianList.add(new ModelMeiRiYongYaoShiJian(jsonShiJian,
										jsonTiXingKaiGuan, jsonTiXingKaiGuan, quantity));
							}
							String chuFangRiQi = DateTools.transferLongToDate("yyyy.MM.dd",
									takePlansObj.getLong("prescriptionDate"));
							String kaiShiJiLuRiQi = DateTools.transferLongToDate("yyyy.MM.dd",
									takePlansObj.getLong("recordDate"));
							String fuJiaXinXi = takePlansObj.getString("takeMemo");

							mFangAnList.add(new ModelYongYaoFangAn(yaoPinId, medicinePlanId, yaoPin, jiLiang,
									chongFuZhouQi, meiRiYongYaoShiJianList, chuFangRiQi, kaiShiJiLuRiQi, fuJiaXinXi));
						}

						// 更新Constants里的方案列表
						reFreshConstantsListFangAn();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

			}
		});

	}

	private void getMyDevices() {
		// Skipped entirely when checkNetAvailable reports no network.
		if (NetWorkUtil.checkNetAvailable(MainTabActivity.this)) {

			String url = ConstantDefine.basePath + "device/getMyDevices";
			RequestParams params = new RequestParams();
			params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(MainTabActivity.this));
			params.put("userid", LxPreferenceCenter.getInstance().getUserId(MainTabActivity.this));
			SMAsynchronousHttpClient.get(MainTabActivity.this, url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						JSONObject object = new JSONObject(responseBody);
						boolean result = object.getBoolean("success");
						if (result) {
							JSONArray devices = object.getJSONArray("devices");
							// Only true is ever saved here, so an empty device list does not reset
							// a flag saved earlier.
							if (devices != null && devices.length() > 0) {
								// 表示已经有设备添加到列表中了
								LxPreferenceCenter.getInstance().saveMyDevices(MainTabActivity.this, true);
								SMLog.i("MainTabActivity 查询我的设备列表 已经添加设备到列表");
							} else {
								SMLog.i("MainTabActivity 查询我的设备列表  还未添加设备到列表");
							}
							// With exactly one device, that device is saved as the default; with
							// two or more, no default is chosen here.
							if (devices != null && devices.length() == 1) {
								JSONObject device = devices.getJSONObject(0);
								int type = device.getInt("deviceType");
								String name = device.getString("deviceName");
								String deviceId = device.getString("deviceId");
								String deviceSN = device.getString("deviceSN");
								String imgUrl = device.getString("imgUrl");
								ModelMySheBeiLieBiao defaultSheBei = new ModelMySheBeiLieBiao(type, name, deviceId,
										deviceSN, imgUrl, false, -1L, -1, -1);
								LxPreferenceCenter.getInstance().saveDefaultSheBei(MainTabActivity.this,
										defaultSheBei);
							}
						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

				}
			});
		}
	}

	private void getSystemConfig() {
		String autoUrl = ConstantDefine.basePath + "management/getSystemConfig";
		RequestParams autoUrlParams = new RequestParams();
		autoUrlParams.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(MainTabActivity.this));
		autoUrlParams.put("userid", LxPreferenceCenter.getInstance().getUserId(MainTabActivity.this));
		SMAsynchronousHttpClient.get(MainTabActivity.this, autoUrl, autoUrlParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					boolean result = object.getBoolean("success");
					if (result) {
						// The value is saved only when success is true; a missing autoCommit key
						// throws, and the exception is ignored.
						int autoCommit = object.getInt("autoCommit");
						LxPreferenceCenter.getInstance().saveZiDongJiLuCheckBox(MainTabActivity.this, autoCommit);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

			}
		});
	}

	public void showZhiDao(int toY) {
		try {
			rlZhidao1.setVisibility(View.VISIBLE);
			// setOnClickListener marks the view clickable even with a null listener, so taps land
			// on the overlay instead of the screen under it.
			rlZhidao1.setOnClickListener(null);
			glView = (LinearLayout) findViewById(R.id.linear_gl_clxt);
			// toY becomes the top padding of linear_gl_clxt, which places the guide content at
			// that vertical offset.
			glView.setPadding(0, toY, 0, 0);
		} catch (Exception e) {
		}
	}

	public void showXTJLZhiDao(Bitmap bm, int toY) {
		rlZhidao2.setVisibility(View.VISIBLE);
		rlZhidao2.setOnClickListener(null);
		ImageView ivXTJL = (ImageView) findViewById(R.id.iv_zhidao_xuetangjilu);
		ivXTJL.setImageBitmap(bm);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivXTJL.getLayoutParams();
		// A top margin of toY positions the guide image vertically.
		lp.setMargins(0, toY, 0, 0);
		ivXTJL.setLayoutParams(lp);

		ImageView ivIKonw = (ImageView) findViewById(R.id.iv_zhidao_ikonw);
		ivIKonw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((View) v.getParent()).setVisibility(View.GONE);
				// Tapping iv_zhidao_ikonw records the guide as seen in UserInfor.showGuide and
				// then persists the flags through GuideUtils.
				UserInfor.showGuide.put("bloodSugerRecordGuide", 1);
				GuideUtils.setUserGuideFlags(MainTabActivity.this);
			}
		});
	}

	public void showYYJLZhiDao(final Bitmap bm1, final Bitmap bm2, int type) {
		// Type 0 shows the first guide page with bm1 and type 1 shows the second with bm2; any
		// other value does nothing.
		if (type == 0) {
			rlZhidao3.setVisibility(View.VISIBLE);
			rlZhidao3.setOnClickListener(null);
			ImageView ivYY1 = (ImageView) findViewById(R.id.iv_zhidao_yongyao1);
			ivYY1.setImageBitmap(bm1);
			ivYY1.setOnTouchListener(new View.OnTouchListener() {
				// eventX holds the x of ACTION_DOWN until ACTION_UP, when it becomes the leftward
				// swipe distance.
				int eventX;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						eventX = (int) event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// A touch down at x 300 and up at 250 gives 50, which is over the 20-pixel
						// threshold, so the second page opens. Up at 290 gives only 10 and nothing
						// happens. A rightward swipe gives a negative value.
						eventX = eventX - (int) event.getX();
						// 向左滑动超过20像素则切换到第二张引导图
						if (eventX > 20) {
							((View) v.getParent()).setVisibility(View.GONE);
							showYYJLZhiDao(bm1, bm2, 1);
						}
					}
					// Returning true for every event, ACTION_DOWN included, is what lets the view
					// receive the matching ACTION_UP.
					return true;
				}
			});
		} else if (type == 1) {
			RelativeLayout rlZhidao = (RelativeLayout) findViewById(R.id.zhidao_yongyao2);
			rlZhidao.setVisibility(View.VISIBLE);
			rlZhidao.setOnClickListener(null);
			ImageView ivYY2 = (ImageView) findViewById(R.id.iv_zhidao_yongyao2);
			ivYY2.setImageBitmap(bm2);
			ImageView ivIkonw = (ImageView) findViewById(R.id.iv_zhidao_ikonw2);
			ivIkonw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((View) v.getParent()).setVisibility(View.GONE);
					// Closing the second page records medicineRecordGuide in the same way the
					// record guide above records its flag.
					UserInfor.showGuide.put("medicineRecordGuide", 1);
					GuideUtils.setUserGuideFlags(MainTabActivity.this);
				}
			});
		}
	}
}
