/*
 * Shows the signed-in user's glucose meters and their service status. It lets the user pick a
 * default meter, delete one by swiping, and open the add-device and add-service screens. Each
 * onResume reloads the check bitmaps and calls bindData, which sends two asynchronous HTTP
 * requests: one for the device list and one for product service usage. Their callbacks post
 * messages to mHandler, which updates the views: 1 rebuilds the adapter and swipe menu, 0 resets
 * to an empty list, 2 hides the loading dialog, and 3 shows the service days. The default meter is
 * stored in LxPreferenceCenter and matched to list rows by name only, so the adapter, the click
 * handler, the delete path and the reload all compare getName() values.
 */
package com.norrifen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.swipemenulistview.SwipeMenu;
import com.norrifen.swipemenulistview.SwipeMenuCreator;
import com.norrifen.swipemenulistview.SwipeMenuItem;
import com.norrifen.swipemenulistview.SwipeMenuListView;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.ImageLoaderUtil;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;
import com.norrifen.view.CustomDialog5;
import com.norrifen.view.CustomDialog6;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：我的血糖仪Activity
 */
public class MyXueTangYiActivityFromGeRen extends FrameActivity {

	// 返回上一个界面
	private ImageView iv_relayout_shouye_yongyao_top_left;

	// 服务按钮
	private TextView tv_fu_wu_tian_jia_fu_wu;
	/**
	 * Shown only when the service days reported by message 3 are zero.
	 */
	private TextView tv_zan_wu_fu_wu;
	/**
	 * Together with the next two views, shown only when message 3 reports a non-zero day count.
	 */
	private TextView tv_shen_min_xue_tang_fu_wu;
	private TextView tv_sheng_yu_tian_shu;
	/**
	 * Receives the day count followed by the day suffix, for example "30天".
	 */
	private TextView tv_sheng_yu_tian_shu_value;

	// 血糖仪列表
	private SwipeMenuListView lv_my_xue_tang_yi;

	// 血糖仪点击view
	private LinearLayout llayout_tian_jia_xue_tang_yi;

	// 有血糖仪
	private RelativeLayout relayout_you_xue_tang_yi;

	// 没有血糖仪
	private RelativeLayout relayout_mei_you_xue_tang_yi;

	// 默认测试血糖仪
	private TextView tv_mo_ren_xue_tang_yi;

	// 加载中对话框
	private Dialog mDialogLoading;

	/**
	 * Rebuilt by handler messages 0 and 1, so it is null until the first response arrives; the
	 * delete and item-click paths use it only after message 1 has built it.
	 */
	private MyXueTangYiAdapter mMyXueTangYiAdapter;

	// 以前设备列表信息
	private ArrayList<ModelMySheBeiLieBiao> mSheBeiLieBiaoListPre;

	// 现在设备列表信息
	private ArrayList<ModelMySheBeiLieBiao> mSheBeiLieBiaoList;

	// 未点中时的图像
	private Bitmap mBitMapCheckNotSelected = null;

	// 点中时的图像
	private Bitmap mBitMapCheckSelected = null;

	/**
	 * Network callbacks post UI work here by message code: 0 empties the list, 1 shows the loaded
	 * devices, 2 closes the loading dialog, and 3 shows the service days carried in msg.obj as an
	 * Integer.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Sent when the device request fails, returns success false, or returns JSON that
				// cannot be parsed; the list is emptied and gengXinIsSelected switches to the
				// no-device layout.
				case 0:
					tv_mo_ren_xue_tang_yi
							.setVisibility(View.INVISIBLE);

					mSheBeiLieBiaoList.clear();
					// A fresh adapter wraps the same shared list object, so later
					// notifyDataSetChanged calls reflect edits made to mSheBeiLieBiaoList.
					mMyXueTangYiAdapter = new MyXueTangYiAdapter(
							MyXueTangYiActivityFromGeRen.this, mSheBeiLieBiaoList);
					lv_my_xue_tang_yi.setAdapter(mMyXueTangYiAdapter);
					gengXinIsSelected();
					break;
				case 1:
					// Reached after onSuccess has filled mSheBeiLieBiaoList; the stored default
					// may already have been replaced there by a newly added device.
					if (mSheBeiLieBiaoList.size() > 0) {
						tv_mo_ren_xue_tang_yi
								.setVisibility(View.VISIBLE);
						// 默认设备
						ModelMySheBeiLieBiao model = LxPreferenceCenter.getInstance()
								.getDefaultSheBei(MyXueTangYiActivityFromGeRen.this);
						if (model != null) {
							tv_mo_ren_xue_tang_yi
									.setText("目前默认测试血糖仪为:"
											+ model.getName());
						} else {
							tv_mo_ren_xue_tang_yi
									.setText("目前默认测试血糖仪为: 未选择");
							// With exactly one device and no stored default, that device becomes
							// the default automatically. For example, a user whose first meter was
							// just added sees it named here without tapping it.
							if(mSheBeiLieBiaoList.size()==1){
								LxPreferenceCenter.getInstance().saveDefaultSheBei(
										MyXueTangYiActivityFromGeRen.this, mSheBeiLieBiaoList.get(0));
								tv_mo_ren_xue_tang_yi
								.setText("目前默认测试血糖仪为:"
										+ mSheBeiLieBiaoList.get(0).getName());
							}
						}
						gengXinIsSelected();

						mMyXueTangYiAdapter = new MyXueTangYiAdapter(
								MyXueTangYiActivityFromGeRen.this, mSheBeiLieBiaoList);
						lv_my_xue_tang_yi.setAdapter(mMyXueTangYiAdapter);
						lv_my_xue_tang_yi
								.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						// Called on every successful load that has devices, so the menu creator
						// and all list listeners are set again on each resume.
						initSwipeMenuListView();
						mMyXueTangYiAdapter.notifyDataSetChanged();
						// Schedules a second close of the dialog after 500 ms; the isShowing check
						// in case 2 makes this harmless when the callback has already cancelled
						// the dialog.
						mHandler.sendEmptyMessageDelayed(2, 500);
					} else {
						tv_mo_ren_xue_tang_yi
								.setVisibility(View.INVISIBLE);
						gengXinIsSelected();
						if (mMyXueTangYiAdapter != null) {
							mMyXueTangYiAdapter.notifyDataSetChanged();
						}
						mHandler.sendEmptyMessageDelayed(2, 500);
					}
					break;
				case 2:// 隐藏加载对话框
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
						mDialogLoading.cancel();
					}
					break;
				case 3:// 更新服务天数
					// obj comes from obtainMessage(3, days), where Java boxes the int, so the cast
					// back to Integer holds; 0 also stands for any failure.
					int days = (Integer) msg.obj;

					// Zero shows only the no-service text. Any other value, for example 30, shows
					// the three service views and "30天". Negative values are not filtered out and
					// also take the else branch.
					if (days == 0) {
						tv_zan_wu_fu_wu.setVisibility(View.VISIBLE);
						tv_shen_min_xue_tang_fu_wu.setVisibility(View.GONE);
						tv_sheng_yu_tian_shu.setVisibility(View.GONE);
						tv_sheng_yu_tian_shu_value
								.setVisibility(View.GONE);
					} else {
						tv_zan_wu_fu_wu.setVisibility(View.GONE);
						tv_shen_min_xue_tang_fu_wu.setVisibility(View.VISIBLE);
						tv_sheng_yu_tian_shu.setVisibility(View.VISIBLE);
						tv_sheng_yu_tian_shu_value
								.setVisibility(View.VISIBLE);
						tv_sheng_yu_tian_shu_value.setText(days + "天");
					}
					break;
				default:
					break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before initViews looks up views, and
		// initVariables must create the lists before any listener reads them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_xue_tang_yi_from_ge_ren);
		initVariables();
		initViews();
		initListeners();
	}

	// ------------------------------init methods begin
	// ------------------------------
	// --------------------------------------------------------------------------
	// -----------------------------------------------------初始化变量
	private void initVariables() {
		// Both lists are assigned only here and never replaced, so the handler and the adapter can
		// keep references to them.
		mSheBeiLieBiaoListPre = new ArrayList<ModelMySheBeiLieBiao>();
		// Created once and reused; every show and cancel call checks isShowing, so repeated
		// requests do not stack dialogs.
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(this,
						getResources().getString(R.string.data_loading));

		mSheBeiLieBiaoList = new ArrayList<ModelMySheBeiLieBiao>();
	}

	// -----------------------------------初始化视图
	private void initViews() {
		// All fields looked up here stay null until this runs; the handler and the listeners
		// assume they are set.
		iv_relayout_shouye_yongyao_top_left = (ImageView) findViewById(R.id.iv_relayout_shouye_yongyao_top_left);

		// 服务按钮
		tv_fu_wu_tian_jia_fu_wu = (TextView) findViewById(R.id.tv_fu_wu_tian_jia_fu_wu);
		tv_zan_wu_fu_wu = (TextView) findViewById(R.id.tv_zan_wu_fu_wu);
		tv_shen_min_xue_tang_fu_wu = (TextView) findViewById(R.id.tv_shen_min_xue_tang_fu_wu);
		tv_sheng_yu_tian_shu = (TextView) findViewById(R.id.tv_sheng_yu_tian_shu);
		tv_sheng_yu_tian_shu_value = (TextView) findViewById(R.id.tv_sheng_yu_tian_shu_value);

		// 血糖仪列表
		lv_my_xue_tang_yi = (SwipeMenuListView) findViewById(R.id.lv_my_xue_tang_yi);
		// 血糖仪点击view
		llayout_tian_jia_xue_tang_yi = (LinearLayout) findViewById(R.id.llayout_tian_jia_xue_tang_yi);

		// 有血糖仪
		relayout_you_xue_tang_yi = (RelativeLayout) findViewById(R.id.relayout_you_xue_tang_yi);
		// 默认血糖仪
		tv_mo_ren_xue_tang_yi = (TextView) findViewById(R.id.tv_mo_ren_xue_tang_yi);

		// 没有血糖仪
		relayout_mei_you_xue_tang_yi = (RelativeLayout) findViewById(R.id.relayout_mei_you_xue_tang_yi);
	}

	// ---------------------------------初始化监听器
	private void initListeners() {
		// Opens the add-service screen with an empty sn and name, unlike the per-row button in the
		// adapter, which passes that device's serial number and name.
		tv_fu_wu_tian_jia_fu_wu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetWorkUtil
						.checkNetAvailable(MyXueTangYiActivityFromGeRen.this)) {
					Intent intent = new Intent(
							MyXueTangYiActivityFromGeRen.this,
							TianJiaFuWuFromWoDeXueTangYi.class);
					intent.putExtra("sn", "");
					intent.putExtra("name", "");
					startActivity(intent);
				} else {
					Toast.makeText(
							MyXueTangYiActivityFromGeRen.this,
							getResources().getString(
									R.string.network_not_connected),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Passes the current list as a Serializable extra so the add screen can see the existing
		// devices; request code 0 is the value onActivityResult checks before reading forward.
		llayout_tian_jia_xue_tang_yi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetWorkUtil
						.checkNetAvailable(MyXueTangYiActivityFromGeRen.this)) {
					Intent intent = new Intent(
							MyXueTangYiActivityFromGeRen.this,
							TianJiaXueTangYiFromGeRen.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("sheBieList",
							mSheBeiLieBiaoList);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(
							MyXueTangYiActivityFromGeRen.this,
							getResources().getString(
									R.string.network_not_connected),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		iv_relayout_shouye_yongyao_top_left
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyXueTangYiActivityFromGeRen.this.finish();
					}
				});
	}

	/**
	 * Ends the analytics page "P_MyGlucometer" that onResume starts; the start and end calls use
	 * the same page name so they pair up.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_MyGlucometer"); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Runs on the first show and on every return from a screen launched here, so the list and
		// service days are fetched again each time and pick up devices added elsewhere.
		super.onResume();
		// 未被点中
		mBitMapCheckNotSelected = BitmapUtil
				.getBitmap(
						getResources(),
						R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_not_checked);
		// 被选中
		mBitMapCheckSelected = BitmapUtil
				.getBitmap(
						getResources(),
						R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_checked);

		// The bitmaps are decoded before bindData, so any adapter built from its responses already
		// has both check images.
		bindData();
		MobclickAgent.onPageStart("P_MyGlucometer"); //统计页面
		MobclickAgent.onResume(this);
	}

	// --------------------------------------------------------------------------
	// ----------------------------------------------------------联网获取数据
	private void bindData() {
		// Without a network connection nothing is fetched or cleared, and the views keep what they
		// last showed.
		if (NetWorkUtil.checkNetAvailable(MyXueTangYiActivityFromGeRen.this)) {
			if (mDialogLoading != null && !mDialogLoading.isShowing()) {
				mDialogLoading.show();
			}

			// Keeps a snapshot of the previous load; onSuccess compares names against it to find
			// newly added devices. On the first call the snapshot is empty.
			mSheBeiLieBiaoListPre.clear();
			for (int i = 0; i < mSheBeiLieBiaoList.size(); i++) {
				mSheBeiLieBiaoListPre.add(mSheBeiLieBiaoList.get(i));
			}

			// Cleared before the response arrives; the adapter still points at this list, so any
			// redraw in between shows no rows.
			mSheBeiLieBiaoList.clear();
			String url = ConstantDefine.basePath + "device/getMyDevices";

			RequestParams params = new RequestParams();
			// Both requests identify the user from values stored in LxPreferenceCenter: the device
			// request sends sessionid and userid, and the service request sends only UserId.
			params.put("sessionid", LxPreferenceCenter.getInstance()
					.getUserAssion(MyXueTangYiActivityFromGeRen.this));
			params.put("userid", LxPreferenceCenter.getInstance()
					.getUserId(MyXueTangYiActivityFromGeRen.this));
			SMAsynchronousHttpClient.get(
					MyXueTangYiActivityFromGeRen.this, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, String responseBody) {
							// The dialog is cancelled first so that it closes even if the parsing
							// below throws.
							if (mDialogLoading != null
									&& mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							try {
								JSONObject object = new JSONObject(responseBody);
								boolean success = object.getBoolean("success");
								if (success) {
									JSONArray array = object
											.getJSONArray("devices");
									// Only a non-empty array sets the stored has-devices flag to
									// true; an empty array leaves it unchanged here, and only
									// deleteSheBie sets it to false.
									if (array.length() > 0) {
										LxPreferenceCenter.getInstance()
												.saveMyDevices(
														MyXueTangYiActivityFromGeRen.this,
														true);
									}
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										int type = o.getInt("deviceType");
										String name = o.getString("deviceName");
										String deviceId = o
												.getString("deviceId");
										String deviceSN = o
												.getString("deviceSN");
										String imgUrl = o.getString("imgUrl");
										// The last four constructor arguments are fixed values in
										// this code, not read from the response; the adapter hides
										// a row's term and remaining-days panels whenever
										// getValidityTerm or getRemainSrvDays returns -1.
										ModelMySheBeiLieBiao model = new ModelMySheBeiLieBiao(
												type, name, deviceId, deviceSN,
												imgUrl, false, -1L, -1, -1);
										mSheBeiLieBiaoList.add(model);
									}

									// Devices are compared by name, not by deviceId, so two
									// devices with the same name count as one for the new-device
									// check.
									List<String> strPre = new ArrayList<String>();
									List<String> strCur = new ArrayList<String>();

									for (int i = 0; i < mSheBeiLieBiaoListPre
											.size(); i++) {
										strPre.add(mSheBeiLieBiaoListPre.get(i)
												.getName());
									}
									for (int i = 0; i < mSheBeiLieBiaoList
											.size(); i++) {
										strCur.add(mSheBeiLieBiaoList.get(i)
												.getName());
									}

									System.out.println("here");
									// On the first load the previous snapshot is empty; copying
									// the current names into it means no device counts as new, so
									// the stored default is not overwritten.
									if (strPre.size() == 0) {
										strPre.addAll(strCur);
									}

									// 新添加的设备设为默认设备
									for (int i = 0; i < strCur.size(); i++) {
										if (!strPre.contains(strCur.get(i))) {
											for (int k = 0; k < mSheBeiLieBiaoList
													.size(); k++) {
												ModelMySheBeiLieBiao m = mSheBeiLieBiaoList
														.get(k);
												if (m.getName().equals(
														strCur.get(i))) {
													LxPreferenceCenter
															.getInstance()
															.saveDefaultSheBei(
																	MyXueTangYiActivityFromGeRen.this,
																	m);
													break;
												}

											}

											break;
										}
									}

									// 发送消息
									mHandler.sendEmptyMessage(1);

								} else {
									// A success value of false and any parse exception both reset
									// the screen to the empty state through message 0.
									mHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(int statusCode,
                                              Header[] headers, String responseString,
                                              Throwable throwable) {
							if (mDialogLoading != null
									&& mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							// A failed request also empties the list; together with the earlier
							// clear, the screen shows no devices until the next successful load.
							mHandler.sendEmptyMessage(0);
						}
					});

			// 获取服务列表
			String url2 = Constants.GetMyProductServiceUse;
			// Requests page 1 with a page size of 10000, yet only the first element of Result is
			// read below.
			RequestParams params2 = new RequestParams();
			params2.put("UserId", LxPreferenceCenter.getInstance().getUserId(
					MyXueTangYiActivityFromGeRen.this));
			params2.put("CustomerId", "0");
			params2.put("PageIndex", 1);
			params2.put("PageSize", 10000);

			SMAsynchronousHttpClient.post(
					MyXueTangYiActivityFromGeRen.this, url2, params2,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
                                              Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								int code = object.getInt("Code");
								// Any Code other than 1 posts no message, so the service views
								// keep their previous state.
								if (1 == code) {
									String str = object.getString("Result");
									// When Result is JSON null, getString returns the text "null",
									// which is handled like an empty result and shows zero days.
									if (str == null || "null".equals(str)) {
										mHandler.sendMessage(mHandler
												.obtainMessage(3, 0));
									} else {
										JSONArray array = object
												.getJSONArray("Result");
										if (array != null && array.length() > 0) {
											JSONObject o = array
													.getJSONObject(0);
											// Reading Sn and Months requires both keys to be
											// present; if either is missing, an exception is
											// thrown and the catch reports zero days.
											o.getString("Sn");
											o.getInt("Months");
											int days = o.getInt("Days");
											// The stored has-services flag is set to true only
											// here; zero or negative days are posted without
											// touching it.
											if (days > 0) {
												LxPreferenceCenter.getInstance()
														.saveMyServices(
																MyXueTangYiActivityFromGeRen.this,
																true);
											}
											mHandler.sendMessage(mHandler
													.obtainMessage(3, days));
										} else {
											mHandler.sendMessage(mHandler
													.obtainMessage(3, 0));
										}
									}
								}
							} catch (Exception e) {
								// Parse errors here, and network errors in onFailure, both report
								// zero days.
								mHandler.sendMessage(mHandler.obtainMessage(3,
										0));
							}
						}

						@Override
						public void onFailure(int statusCode,
                                              Header[] headers, String responseString,
                                              Throwable throwable) {
							mHandler.sendMessage(mHandler
									.obtainMessage(3, 0));
						}
					});
		}
	}

	// --------------------------------------------------------------------------
	// -----------------------------------------------------SwipeMenuListView的初始化
	private void initSwipeMenuListView() {
		// 左滑删除菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Builds the only menu item, which sits at index 0 and is handled by
				// onMenuItemClick; its width of 90 dp goes through dp2px, giving 180 px at a
				// density of 2.0.
				SwipeMenuItem deleteItem1 = new SwipeMenuItem(
						getApplicationContext());
				deleteItem1.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem1.setWidth(dp2px(90));
				deleteItem1.setTitle("删除");
				deleteItem1.setTitleSize(18);
				deleteItem1.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem1);
			}
		};
		lv_my_xue_tang_yi.setMenuCreator(creator);

		// 监听菜单click
		lv_my_xue_tang_yi
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
												   int index) {
						// index is the item's slot in the swipe menu; only slot 0 exists, as
						// created above.
						switch (index) {
							case 0:
								// Copied into a final local so the dialog's anonymous listener can
								// use it after this method returns.
								final int p = position;

								// 判断当前血糖仪是否为默认血糖仪
								ModelMySheBeiLieBiao model = LxPreferenceCenter
										.getInstance().getDefaultSheBei(
												MyXueTangYiActivityFromGeRen.this);
								// A stored default whose name matches the swiped row gets a
								// confirmation first; deleteSheBie then receives isDefault as true
								// so that a new default is chosen.
								if (model != null && !("".equals(model))) {
									ModelMySheBeiLieBiao model2 = mSheBeiLieBiaoList
											.get(position);
									if (model.getName().equals(
											model2.getName())) {
										// setPositiveButton carries the dismiss action and
										// setNegativeButton carries the delete action.
										new CustomDialog5.Builder(
												MyXueTangYiActivityFromGeRen.this)
												.setTitle("你删除的血糖仪是默认血糖仪，确定删除吗？")
												.setTitleTop("提示")
												.setPositiveButton(
														"取消",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														})
												.setNegativeButton(
														"删除",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// 删除血糖仪
																if (NetWorkUtil
																		.checkNetAvailable(MyXueTangYiActivityFromGeRen.this)) {
																	// The row index and device id are read when the user
																	// confirms, not when the menu was opened.
																	deleteSheBie(
																			p,
																			mSheBeiLieBiaoList
																					.get(p)
																					.getDeviceId(),
																			true);
																} else {
																	Toast.makeText(
																			MyXueTangYiActivityFromGeRen.this,
																			getResources()
																					.getString(
																							R.string.network_not_connected),
																			Toast.LENGTH_SHORT)
																			.show();
																}
																dialog.dismiss();
															}
														}).create().show();
									} else {
										// 删除血糖仪
										if (NetWorkUtil
												.checkNetAvailable(MyXueTangYiActivityFromGeRen.this)) {
											// A non-default device is deleted at once without
											// confirmation, and the stored default is left as it
											// is.
											deleteSheBie(
													position,
													mSheBeiLieBiaoList
															.get(position)
															.getDeviceId(),
													false);
										} else {
											Toast.makeText(
													MyXueTangYiActivityFromGeRen.this,
													getResources()
															.getString(
																	R.string.network_not_connected),
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									// 删除血糖仪
									if (NetWorkUtil
											.checkNetAvailable(MyXueTangYiActivityFromGeRen.this)) {
										// When no default is stored, the delete also runs at once,
										// with isDefault false.
										deleteSheBie(
												position,
												mSheBeiLieBiaoList.get(position)
														.getDeviceId(), false);
									} else {
										Toast.makeText(
												MyXueTangYiActivityFromGeRen.this,
												getResources()
														.getString(
																R.string.network_not_connected),
												Toast.LENGTH_SHORT).show();
									}
								}
								break;
							default:
								break;
						}
						return false;
					}
				});
		lv_my_xue_tang_yi
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {
					}

					@Override
					public void onSwipeEnd(int position) {
					}
				});
		lv_my_xue_tang_yi
				.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

					@Override
					public void onMenuOpen(int position) {
					}

					@Override
					public void onMenuClose(int position) {
					}
				});
		// Tapping a row makes that device the default; nothing changes when it already is,
		// compared by name.
		lv_my_xue_tang_yi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final ModelMySheBeiLieBiao model = mSheBeiLieBiaoList
						.get(position);
				// String.valueOf turns a null name into the text "null", so the equals calls below
				// cannot throw on this model.
				model.setName(String.valueOf(model.getName()));

				ModelMySheBeiLieBiao defaultSheBei = LxPreferenceCenter
						.getInstance().getDefaultSheBei(
								MyXueTangYiActivityFromGeRen.this);
				if (defaultSheBei != null) {
					// 设备不同时
					if (!(model.getName()
							.equals(LxPreferenceCenter
									.getInstance()
									.getDefaultSheBei(
											MyXueTangYiActivityFromGeRen.this)
									.getName()))) {
						// The default is saved before notifyDataSetChanged because getView reads
						// the stored default to decide which row gets the checked image.
						LxPreferenceCenter.getInstance().saveDefaultSheBei(
								MyXueTangYiActivityFromGeRen.this, model);
						tv_mo_ren_xue_tang_yi
								.setText("目前默认测试血糖仪为:"
										+ model.getName());
						mMyXueTangYiAdapter.notifyDataSetChanged();

						new CustomDialog6.Builder(
								MyXueTangYiActivityFromGeRen.this)
								.setTitle("你的默认测试血糖仪已改为" + model.getName())
								.setTitleTop("提示")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
				} else {
					// With no stored default, the tapped device is saved without a comparison, and
					// the label, redraw and dialog follow as above.
					LxPreferenceCenter.getInstance().saveDefaultSheBei(
							MyXueTangYiActivityFromGeRen.this, model);
					tv_mo_ren_xue_tang_yi.setText("目前默认测试血糖仪为:"
							+ model.getName());
					mMyXueTangYiAdapter.notifyDataSetChanged();

					new CustomDialog6.Builder(
							MyXueTangYiActivityFromGeRen.this)
							.setTitle("你的默认测试血糖仪已改为" + model.getName())
							.setTitleTop("提示")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates; for example, 90 dp
	 * at a density of 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 删除血糖仪
	private void deleteSheBie(final int position, String deviceId,
							  final boolean isDefault) {
		// Shows the shared loading dialog; both callbacks cancel it.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}

		String url = ConstantDefine.basePath + "device/deleteDevice";

		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(
				MyXueTangYiActivityFromGeRen.this));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(
				MyXueTangYiActivityFromGeRen.this));
		// The server deletes by deviceId, while the local list is updated by position.
		params.put("deviceId", deviceId);
		SMAsynchronousHttpClient.get(
				MyXueTangYiActivityFromGeRen.this, url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseBody) {
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.cancel();
						}

						JSONObject object;
						try {
							object = new JSONObject(responseBody);
							boolean success = object.getBoolean("success");
							if (success) {
								Toast.makeText(
										MyXueTangYiActivityFromGeRen.this,
										"删除血糖仪成功", Toast.LENGTH_SHORT).show();
								// 删除成功后需更新
								mSheBeiLieBiaoList.remove(position);
								// The default is cleared first and then replaced by the first
								// remaining device, if any. For example, deleting default A from
								// [A, B, C] leaves [B, C] and stores B.
								if (isDefault) {
									LxPreferenceCenter
											.getInstance()
											.saveDefaultSheBei(
													MyXueTangYiActivityFromGeRen.this,
													null);
									if (mSheBeiLieBiaoList.size() > 0) {
										LxPreferenceCenter.getInstance()
												.saveDefaultSheBei(
														MyXueTangYiActivityFromGeRen.this,
														mSheBeiLieBiaoList
																.get(0));
									}
								}
								gengXinIsSelected();
								mMyXueTangYiAdapter.notifyDataSetChanged();

								// An empty list hides the default label and stores the has-devices
								// flag as false; otherwise the label is refreshed from the stored
								// default.
								if (mSheBeiLieBiaoList == null
										|| mSheBeiLieBiaoList.size() == 0) {
									tv_mo_ren_xue_tang_yi
											.setVisibility(View.INVISIBLE);
									LxPreferenceCenter.getInstance()
											.saveMyDevices(
													MyXueTangYiActivityFromGeRen.this,
													false);
								} else {
									ModelMySheBeiLieBiao model = LxPreferenceCenter
											.getInstance()
											.getDefaultSheBei(
													MyXueTangYiActivityFromGeRen.this);
									if (model != null
											&& !("".equals(model))) {
										tv_mo_ren_xue_tang_yi
												.setText("目前默认测试血糖仪为:"
														+ model.getName());
									} else {
										tv_mo_ren_xue_tang_yi
												.setText("目前默认测试血糖仪为: 未选择");
									}
								}
							}
						} catch (Exception e) {
							// Covers JSON parse errors as well as any exception thrown while
							// updating the list or the views.
							Toast.makeText(
									MyXueTangYiActivityFromGeRen.this, "删除血糖仪失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						Toast.makeText(MyXueTangYiActivityFromGeRen.this, "删除血糖仪失败",
								Toast.LENGTH_SHORT).show();
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.cancel();
						}
					}
				});
	}

	/**
	 * 功能:回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used both by the add-device launch and by the adapter's add-service
		// button, so either screen can deliver resultCode 1 here.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (1 == resultCode) {
				// A forward of 1 opens ActivityAddTestResult and 2 opens the shop page in
				// ActivityJSWebview, and both then finish this activity; any other value,
				// including the default -1, does nothing here, and onResume reloads the list.
				int forward = data.getIntExtra("forward", -1);

				if (1 == forward) {
					Intent shoudongIntent = new Intent(
							MyXueTangYiActivityFromGeRen.this,
							ActivityAddTestResult.class);
					startActivity(shoudongIntent);
					finish();
				} else if (2 == forward) {
					Intent shangcheng = new Intent(
							MyXueTangYiActivityFromGeRen.this,
							ActivityJSWebview.class);
					shangcheng.putExtra("url", ConstantDefine.H5basePath
							+ "index.html#@shopPage");
					startActivity(shangcheng);
					finish();
				}
			}
		}
	}

	// --------------------------------------------------------------------------
	// --------------------------------------------------------更新实时是否有血糖仪
	private void gengXinIsSelected() {
		// Chooses between the two containers: any device shows relayout_you_xue_tang_yi, and an
		// empty list shows relayout_mei_you_xue_tang_yi.
		if (mSheBeiLieBiaoList != null && mSheBeiLieBiaoList.size() != 0) {
			relayout_mei_you_xue_tang_yi
					.setVisibility(View.GONE);
			relayout_you_xue_tang_yi
					.setVisibility(View.VISIBLE);
		} else {
			relayout_mei_you_xue_tang_yi
					.setVisibility(View.VISIBLE);
			relayout_you_xue_tang_yi
					.setVisibility(View.GONE);
		}
	}

	// --------------------------------------------------------------------------
	// ----------------------------------------------自定义血糖仪Adapter
	public class MyXueTangYiAdapter extends BaseAdapter {
		/**
		 * A view holder kept in each row's tag, so findViewById runs only when a row view is first
		 * inflated.
		 */
		class Holder {
			// 血糖仪是否被选中
			ImageView iv_xue_tang_yi_selected;

			// 血糖仪图标
			ImageView iv_xue_tang_yi_image;

			// 血糖仪名称
			TextView tv_xue_tang_yi_name;

			// 服务期限
			TextView tv_fu_wu_qi_xian;

			// 剩余时间
			TextView tv_sheng_yu_shi_jian;

			// 添加服务
			TextView tv_tian_jia_fu_wu;

			// 服务期限linearlayout
			LinearLayout llinear_fu_wu_qi_xian;

			// 剩余时间linearlayout
			LinearLayout llinear_sheng_yu_shi_jian;
		}

		/**
		 * The activity passed in; the row button casts it to Activity to call
		 * startActivityForResult.
		 */
		private Context context;

		/**
		 * A raw List of ModelMySheBeiLieBiao; it holds the list reference passed in, not a copy,
		 * so the activity's edits show after notifyDataSetChanged.
		 */
		private List items;

		public MyXueTangYiAdapter(Context context, List list) {
			this.context = context;
			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so the ids shift when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled views skip inflation and reuse their Holder; every holder view is set again
			// below, so nothing from the previous row remains.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_my_xue_tang_yi_listview_item, null);

				// 血糖仪是否被选中
				holder.iv_xue_tang_yi_selected = (ImageView) convertView
						.findViewById(R.id.iv_xue_tang_yi_selected);

				// 血糖仪图标
				holder.iv_xue_tang_yi_image = (ImageView) convertView
						.findViewById(R.id.iv_xue_tang_yi_image);

				// 血糖仪名称
				holder.tv_xue_tang_yi_name = (TextView) convertView
						.findViewById(R.id.tv_xue_tang_yi_name);

				// 服务期限
				holder.tv_fu_wu_qi_xian = (TextView) convertView
						.findViewById(R.id.tv_fu_wu_qi_xian);

				// 剩余时间
				holder.tv_sheng_yu_shi_jian = (TextView) convertView
						.findViewById(R.id.tv_sheng_yu_shi_jian);

				// 添加服务
				holder.tv_tian_jia_fu_wu = (TextView) convertView
						.findViewById(R.id.tv_tian_jia_fu_wu);

				// 服务期限linearlayout
				holder.llinear_fu_wu_qi_xian = (LinearLayout) convertView
						.findViewById(R.id.llinear_fu_wu_qi_xian);

				// 剩余时间linearlayout
				holder.llinear_sheng_yu_shi_jian = (LinearLayout) convertView
						.findViewById(R.id.llinear_sheng_yu_shi_jian);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ModelMySheBeiLieBiao modelMySheBeiLieBiao = (ModelMySheBeiLieBiao) items
					.get(position);

			// 设置是否选中
			ModelMySheBeiLieBiao model = LxPreferenceCenter.getInstance()
					.getDefaultSheBei(MyXueTangYiActivityFromGeRen.this);
			// Only the row whose name equals the stored default's name gets the checked bitmap;
			// with no default, every row is unchecked. Both bitmaps come from onResume.
			if (model == null) {
				holder.iv_xue_tang_yi_selected
						.setImageBitmap(mBitMapCheckNotSelected);
			} else {
				if (model.getName().equals(
						modelMySheBeiLieBiao.getName())) {
					holder.iv_xue_tang_yi_selected
							.setImageBitmap(mBitMapCheckSelected);
				} else {
					holder.iv_xue_tang_yi_selected
							.setImageBitmap(mBitMapCheckNotSelected);
				}
			}

			// 加载图片
			ImageLoaderUtil.initImageLoader(MyXueTangYiActivityFromGeRen.this)
					.displayImage(modelMySheBeiLieBiao.getImageUrl(),
							holder.iv_xue_tang_yi_image);

			// 名称
			holder.tv_xue_tang_yi_name.setText(modelMySheBeiLieBiao.getName());

			// 服务期限
			holder.tv_fu_wu_qi_xian.setText(modelMySheBeiLieBiao
					.getValidityTerm() + "个月");

			// 剩余时间
			holder.tv_sheng_yu_shi_jian.setText(modelMySheBeiLieBiao
					.getRemainSrvDays() + "天");

			// 服务期限
			if (modelMySheBeiLieBiao.getValidityTerm() == -1) {
				// INVISIBLE hides the panel but keeps its space, so rows keep the same height
				// whether or not a term is known.
				holder.llinear_fu_wu_qi_xian.setVisibility(View.INVISIBLE);
			} else {
				holder.llinear_fu_wu_qi_xian.setVisibility(View.VISIBLE);
			}

			// 剩余时间
			if (modelMySheBeiLieBiao.getRemainSrvDays() == -1) {
				// The same -1 rule applies to the remaining-days panel.
				holder.llinear_sheng_yu_shi_jian.setVisibility(View.INVISIBLE);
			} else {
				holder.llinear_sheng_yu_shi_jian.setVisibility(View.VISIBLE);
			}

			// 添加服务
			holder.tv_tian_jia_fu_wu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on every getView call, so a recycled row's button
					// uses the device captured in this call; request code 0 routes its result to
					// onActivityResult.
					if (NetWorkUtil.checkNetAvailable(context)) {
						Intent intent = new Intent(context,
								TianJiaFuWuFromGeRen.class);
						intent.putExtra("enter", "我的血糖仪");
						intent.putExtra("sn",
								modelMySheBeiLieBiao.getDeviceSN());
						intent.putExtra("name",
								modelMySheBeiLieBiao.getName());
						((Activity) context).startActivityForResult(intent, 0);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.network_not_connected),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;
		}
	}

}
