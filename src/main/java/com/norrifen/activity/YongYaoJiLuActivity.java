/*
 * Shows a user's medication-take records as a grouped list, keeping an in-memory list, a local
 * SQLite table named yongYao and a server in step. Records are first loaded from the table, then
 * bindData fetches records newer than the newest stored update time and appends them. Every change
 * to mYongYaoJiLuList is followed by sortYongYaoList, which rebuilds mYongYaoJiLuStructedList, the
 * list the adapter shows, with date and time header rows between record rows. Adding and editing
 * happen in other screens whose results come back through onActivityResult and are sent to the
 * server, while swipe-to-delete calls the server and then removes the record locally.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmetro.concurrent.util.DatabaseManager;
import com.pelmetro.concurrent.util.QueryExecutor;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.YongYaoJiLuAdapter2;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.model.ModelYongYaoTiJiao;
import com.norrifen.swipemenulistview.SwipeMenu;
import com.norrifen.swipemenulistview.SwipeMenuCreator;
import com.norrifen.swipemenulistview.SwipeMenuItem;
import com.norrifen.swipemenulistview.SwipeMenuListView;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds two views of the same records: mYongYaoJiLuList with one entry per record, and
 * mYongYaoJiLuStructedList with copies of those records plus header rows, which the adapter
 * renders.
 */
public class YongYaoJiLuActivity extends FrameActivity {

	private ImageView iv_relayout_yongyaojilu_top_left;
	private LinearLayout llinear_yongyaojilu_add;
	private SwipeMenuListView mYongYaoJiLuLV;

	/**
	 * One entry per record, sorted in place by sortYongYaoList after every change; records are
	 * matched to server and table rows by itemId.
	 */
	private List<ModelYongYaoJiLu> mYongYaoJiLuList;
	/**
	 * Display list bound to the adapter; it is cleared and refilled, never replaced, so the
	 * adapter keeps seeing the same object. Only rows whose type is 2 can be swiped, edited or
	 * deleted.
	 */
	private List<ModelYongYaoJiLu> mYongYaoJiLuStructedList;
	private YongYaoJiLuAdapter2 mYongYaoJiLuAdapter;

	/**
	 * Newest yongYaoLastUpdateTime found in the table, or -1 when the table is empty or that value
	 * is not positive; bindData sends it as afterTime.
	 */
	private long yongYaoLastUpdateTime;
	/**
	 * Shown by bindData and onActivityResult before their requests and cancelled on each reply,
	 * parse error or failure of those requests.
	 */
	private Dialog mDialogLoading;
	
	/**
	 * Order matters: initVariables creates the adapter that initViews attaches, initViews finds
	 * the views that initListeners wires, and bindData reads the update time set while the table
	 * is read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yong_yao_ji_lu2);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		mYongYaoJiLuList = new ArrayList<ModelYongYaoJiLu>();
		mYongYaoJiLuStructedList = new ArrayList<ModelYongYaoJiLu>();
		// The adapter is built on the display list, so refilling that list and calling
		// notifyDataSetChanged is how the screen updates.
		mYongYaoJiLuAdapter = new YongYaoJiLuAdapter2(this, mYongYaoJiLuStructedList);
		
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
		
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				// Sorting by update time descending puts the largest value in the first row, so
				// only that row is read.
				Cursor cusorLastUpdateTime = db.query("yongYao", null, null, null, null, null, "yongYaoLastUpdateTime DESC ");
				if (cusorLastUpdateTime != null && cusorLastUpdateTime.getCount() > 0) {
					cusorLastUpdateTime.moveToFirst();
					yongYaoLastUpdateTime = cusorLastUpdateTime.getLong(cusorLastUpdateTime.getColumnIndex("yongYaoLastUpdateTime"));
					// Zero or negative stored times are turned into -1, so bindData sends -1
					// rather than those values.
					if (yongYaoLastUpdateTime <= 0) {
						yongYaoLastUpdateTime = -1;
					}
				}else {
					yongYaoLastUpdateTime = -1;
				}
				if (cusorLastUpdateTime != null) {
					cusorLastUpdateTime.close();
				}
				// Second pass reads every row into mYongYaoJiLuList; the null check is part of the
				// loop condition, so a null cursor just skips the loop.
				Cursor cursorAll = db.query("yongYao", null, null, null, null, null, null);
				while (cursorAll != null && cursorAll.moveToNext()) {
					String yongYaoItemId = cursorAll.getString(cursorAll.getColumnIndex("yongYaoItemId"));
					String yongYaoMedicineId = cursorAll.getString(cursorAll.getColumnIndex("yongYaoMedicineId"));
					String yongYaoMedicineName = cursorAll.getString(cursorAll.getColumnIndex("yongYaoMedicineName"));
					String yongYaoTakeDate = cursorAll.getString(cursorAll.getColumnIndex("yongYaoTakeDate"));
					String yongYaoTakeTime = cursorAll.getString(cursorAll.getColumnIndex("yongYaoTakeTime"));
					int yongYaoQuantity = cursorAll.getInt(cursorAll.getColumnIndex("yongYaoQuantity"));
					String yongYaoTakeMemo = cursorAll.getString(cursorAll.getColumnIndex("yongYaoTakeMemo"));
					int yongYaoStatus = cursorAll.getInt(cursorAll.getColumnIndex("yongYaoStatus"));
					// This local shadows the field, so the per-row value does not overwrite the
					// maximum found above.
					long yongYaoLastUpdateTime = cursorAll.getLong(cursorAll.getColumnIndex("yongYaoLastUpdateTime"));
					long yongYaoSynrecordUpdateTime = cursorAll.getLong(cursorAll.getColumnIndex("yongYaoSynrecordUpdateTime"));
					ModelYongYaoJiLu item = new ModelYongYaoJiLu(yongYaoItemId, yongYaoMedicineId, yongYaoMedicineName, yongYaoTakeDate, yongYaoTakeTime, yongYaoQuantity, yongYaoTakeMemo, yongYaoStatus, yongYaoLastUpdateTime, yongYaoSynrecordUpdateTime);
					mYongYaoJiLuList.add(item);
				}
				// Builds the grouped display list from the loaded records before the adapter is
				// told to redraw.
				sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);

				mYongYaoJiLuAdapter.notifyDataSetChanged();
				
				if (cursorAll != null) {
					cursorAll.close();
				}
			}
		});
	}

	private void initViews() {

		// The list gets its adapter before initSwapListView adds the menu creator and listeners.
		mYongYaoJiLuLV = (SwipeMenuListView) findViewById(R.id.lv_yong_yao_ji_lu);
		mYongYaoJiLuLV.setAdapter(mYongYaoJiLuAdapter);
		initSwapListView();

		iv_relayout_yongyaojilu_top_left = (ImageView) findViewById(R.id.iv_relayout_yongyaojilu_top_left);
		llinear_yongyaojilu_add = (LinearLayout) findViewById(R.id.llinear_yongyaojilu_add);
		
	}

	private void initListeners() {
		iv_relayout_yongyaojilu_top_left.setOnClickListener(new CustomOnClickListener());
		llinear_yongyaojilu_add.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {
		// Without a network the screen keeps only the locally loaded records, and no dialog or
		// message is shown.
		if (!NetWorkUtil.checkNetAvailable(this)) {
			return;
		}
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		String url = ConstantDefine.basePath + "medicine/getMedicineTakes";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(this));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
		// beforeTime is always -1 here; afterTime carries the newest local update time, or -1 when
		// nothing usable is stored.
		params.put("beforeTime", -1L);
		params.put("afterTime", yongYaoLastUpdateTime);
		// Everything is asked for as page 1 with a very large page size, so no further pages are
		// requested here.
		params.put("rowsPerPage", 1000000);
		params.put("pageNo", 1);
		SMAsynchronousHttpClient.get(this, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					// error 0 means the reply holds records; any other value shows the
					// network-anomaly message, as does a missing key or parse failure caught
					// below.
					int error = object.getInt("error");
					if (error == 0) {
						// The reply-level lastUpdateTime is given to every parsed record, so the
						// next table load finds it as the newest time.
						long lastUpdateTime = object.getLong("lastUpdateTime");
						List<ModelYongYaoJiLu> _YongYaoJiLuList = new ArrayList<ModelYongYaoJiLu>();
						JSONArray medicines = object.getJSONArray("medicines");
						if (medicines != null && medicines.length() > 0) {
							for (int i = 0; i < medicines.length(); i++) {
								JSONObject o = medicines.getJSONObject(i);
								String itemId = o.getString("itemId");
								String medicineId = o.getString("medicineId");
								String medicineName = o.getString("medicineName");
								String takeDate = o.getString("takeDate");
								String takeTime = o.getString("takeTime");
								int quantity = o.getInt("quantity");
								String takeMemo = o.getString("takeMemo");
								int status = o.getInt("status");
								// Only records with status 0 are kept; others in the reply are
								// dropped and never stored.
								if (status == 0) {

									// Fetched records start with a synrecord update time of 0.
									ModelYongYaoJiLu model = new ModelYongYaoJiLu(itemId, medicineId, medicineName, takeDate, takeTime, quantity, takeMemo, status, lastUpdateTime, 0);
									_YongYaoJiLuList.add(model);

								}
							}
							// The list was created above, so the size check is what separates a
							// reply with no status-0 records from one with new records.
							if (_YongYaoJiLuList != null && _YongYaoJiLuList.size() > 0) {
								// New records are appended and the display is rebuilt before they
								// are written, so the screen updates without waiting for the
								// inserts.
								mYongYaoJiLuList.addAll(_YongYaoJiLuList);
								sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
								mYongYaoJiLuAdapter.notifyDataSetChanged();
								
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								// Inserts run as an asynchronous task; each fetched record becomes
								// one new row, with every model field copied to its column.
								DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
									@Override
									public void run(SQLiteDatabase db) {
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
							}else {
								// The reply had records, but none with status 0.
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								Toast.makeText(YongYaoJiLuActivity.this, "用药记录更新完毕", Toast.LENGTH_SHORT).show();
							}
						}else {
							// An empty medicines array ends here with the same finished message.
							if (mDialogLoading != null && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(YongYaoJiLuActivity.this, "用药记录更新完毕", Toast.LENGTH_SHORT).show();
						}
					}else {
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.cancel();
						}
						Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
						mDialogLoading.cancel();
					}
					Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				}
			}

			// Transport failure shows the not-connected message, while error replies above show
			// the anomaly message.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.cancel();
				}
				Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One listener class serves both the back icon and the add row, dispatching on the clicked
	 * view's id.
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_relayout_yongyaojilu_top_left:
				finish();
				break;
			case R.id.llinear_yongyaojilu_add:
				// Request code 0 is shared with the edit screen opened from item clicks;
				// onActivityResult tells them apart by result code.
				Intent intent = new Intent(YongYaoJiLuActivity.this, TianJiaJiLuActiivty.class);
				startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles request code 0 only: result code 1 carries new records to add, 2 carries an edited
	 * record, and other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (1 == resultCode) {
				Bundle bundle = data.getBundleExtra("bundle");
				// The bundle holds the chosen items as a serializable list plus one date and one
				// time that apply to all of them.
				final ArrayList<ModelYongYaoFangAn> list = (ArrayList<ModelYongYaoFangAn>) bundle.getSerializable("list");
				String yongyaoriqi = bundle.getString("yongyaoriqi");
				String yongyaoshijian = bundle.getString("yongyaoshijian");
				// If any of the three values is missing, nothing is sent and no message is shown.
				if (list != null && yongyaoriqi != null && yongyaoshijian != null) {
					if (mDialogLoading != null && !mDialogLoading.isShowing()) {
						mDialogLoading.show();
					}
					String url = ConstantDefine.basePath + "medicine/commitMedicineTake";
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
					List<ModelYongYaoTiJiao> modelYongYaoTiJiaoList = new ArrayList<ModelYongYaoTiJiao>();
					for (int i = 0; i < list.size(); i++) {
						ModelYongYaoFangAn m = list.get(i);
						// Each chosen item becomes one submission entry with the shared date and
						// time and its own amount and extra text.
						modelYongYaoTiJiaoList.add(new ModelYongYaoTiJiao(m.getYaoPinId(), yongyaoriqi, yongyaoshijian, m.getJiLiang(), m.getFuJiaXinXi()));
					}
					// Gson turns the entries into one JSON array string, sent as the medicines
					// parameter.
					String items = new Gson().toJson(modelYongYaoTiJiaoList);
					params.put("medicines", items);
					SMAsynchronousHttpClient.get(YongYaoJiLuActivity.this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								// This endpoint reports with a success flag, unlike
								// getMedicineTakes, which uses an error code.
								boolean success = object.getBoolean("success");
								if (success) {
									List<ModelYongYaoJiLu> tempList = new ArrayList<ModelYongYaoJiLu>();
									// Each reply item supplies the itemId that later edits and
									// deletes match on.
									JSONArray array = object.getJSONArray("items");
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);

										String yongYaoItemId = o.getString("itemId");
										String yongYaoMedicineId = o.getString("medicineId");
										// The name is not read from the reply but looked up by
										// medicineId through MedicineUtil.
										String yongYaoMedicineName = MedicineUtil.getMedicineNameById(yongYaoMedicineId);
										String yongYaoTakeDate = o.getString("takeDate");
										String yongYaoTakeTime = o.getString("takeTime");
										int yongYaoQuantity = o.getInt("quantity");
										String yongYaoTakeMemo = o.getString("takeMemo");
										// serverTime becomes the record's update time; status and
										// synrecord time are set to 0 below.
										long yongYaoLastUpdateTime = o.getLong("serverTime");

										ModelYongYaoJiLu model = new ModelYongYaoJiLu(yongYaoItemId, yongYaoMedicineId, yongYaoMedicineName, yongYaoTakeDate, yongYaoTakeTime, yongYaoQuantity, yongYaoTakeMemo,
												0, yongYaoLastUpdateTime, 0);

										tempList.add(model);
									}
									// Added records are shown at once, and the table inserts
									// follow in an asynchronous task.
									mYongYaoJiLuList.addAll(tempList);
									sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
									mYongYaoJiLuAdapter.notifyDataSetChanged();

									Toast.makeText(YongYaoJiLuActivity.this, "添加用药记录成功", Toast.LENGTH_SHORT).show();
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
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
								} else {
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							if (mDialogLoading != null && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else if (2 == resultCode) {
				// The edit screen returns the whole edited record as a serializable extra; its
				// itemId picks the record to update.
				final ModelYongYaoJiLu modelYongYaoJiLu = (ModelYongYaoJiLu) data.getSerializableExtra("modelYongYaoJiLu");
				if (modelYongYaoJiLu != null) {
					if (mDialogLoading != null && !mDialogLoading.isShowing()) {
						mDialogLoading.show();
					}
					String url = ConstantDefine.basePath + "medicine/updateMedicineTake";
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
					// Only itemId, medicineId, date, time, quantity and memo are sent; the name
					// and status are not.
					params.put("itemId", modelYongYaoJiLu.getYongYaoItemId());
					params.put("medicineId", modelYongYaoJiLu.getYongYaoMedicineId());
					params.put("takeDate", modelYongYaoJiLu.getYongYaoTakeDate());
					params.put("takeTime", modelYongYaoJiLu.getYongYaoTakeTime());
					params.put("quantity", modelYongYaoJiLu.getYongYaoQuantity());
					params.put("takeMemo", modelYongYaoJiLu.getYongYaoTakeMemo());
					SMAsynchronousHttpClient.get(YongYaoJiLuActivity.this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								boolean success = object.getBoolean("success");
								if (success) {
									long yongYaoLastUpdateTime = object.getLong("serverTime");
									//1.从mYongYaoJiLuList找到更新的模型，替换掉
									for (int i = 0; i < mYongYaoJiLuList.size(); i++) {
										ModelYongYaoJiLu m = mYongYaoJiLuList.get(i);
										// Matching is by itemId, so the edited record replaces the
										// old one even when its new date or time moves it to
										// another group; only the first match is replaced.
										if (m.getYongYaoItemId().equals(modelYongYaoJiLu.getYongYaoItemId())) {
											mYongYaoJiLuList.set(i, modelYongYaoJiLu);
											break;
										}
									}
									//2.重新排序mYongYaoJiLuList，然后重新生成mYongYaoJiLuStructedList，然后刷新列表
									sortYongYaoList(mYongYaoJiLuList, mYongYaoJiLuStructedList);
									// The re-sort before this redraw places the edited record
									// under the headers for its new date and time.
									mYongYaoJiLuAdapter.notifyDataSetChanged();
									
									Toast.makeText(YongYaoJiLuActivity.this, "用药记录更新成功", Toast.LENGTH_SHORT).show();
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									//3.更新数据库
									DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
										@Override
										public void run(SQLiteDatabase db) {
											// Only the editable columns change, plus status set to
											// 2 and the reply's serverTime as update time.
											ContentValues values = new ContentValues();
											values.put("yongYaoTakeDate", modelYongYaoJiLu.getYongYaoTakeDate());
											values.put("yongYaoTakeTime", modelYongYaoJiLu.getYongYaoTakeTime());
											values.put("yongYaoQuantity", modelYongYaoJiLu.getYongYaoQuantity());
											values.put("yongYaoTakeMemo", modelYongYaoJiLu.getYongYaoTakeMemo());
											values.put("yongYaoStatus", 2);
											values.put("yongYaoLastUpdateTime", yongYaoLastUpdateTime);
											// update returns the count of changed rows, which is
											// logged; 0 means no row had this itemId.
											long l = db.update("yongYao", values, "yongYaoItemId = ?", new String[] { String.valueOf(modelYongYaoJiLu.getYongYaoItemId()) });
											SMLog.i("更新1: " + l);
										}
									});
								} else {
									if (mDialogLoading != null && mDialogLoading.isShowing()) {
										mDialogLoading.cancel();
									}
									Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								if (mDialogLoading != null && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							if (mDialogLoading != null && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Converts density-independent pixels to pixels for this display, dropping any fraction: at
	 * density 2.0, 90 dp gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Sets up the swipe delete menu, the delete request and its handling, and item clicks on the
	 * grouped list.
	 */
	private void initSwapListView() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Runs for each menu the list builds; the delete item is made each time but only added
			// for view type 2, so header rows get no swipe menu.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				
				//判断是不是可以删除的条目
				if (2 == menu.getViewType()) {
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			}
		};
		// set creator
		mYongYaoJiLuLV.setMenuCreator(creator);

		// listener item click event
		mYongYaoJiLuLV.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			// index is the tapped item's place in the swipe menu; 0 is delete, the only item the
			// creator adds.
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					if (!NetWorkUtil.checkNetAvailable(YongYaoJiLuActivity.this)) {
						// Without a network nothing is sent and the row stays.
						Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
						return false;
					}
					// The delete request sends only the session, the user and the itemId.
					String url = ConstantDefine.basePath + "medicine/deleteMedicineTake";
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(YongYaoJiLuActivity.this));
					params.put("userid", LxPreferenceCenter.getInstance().getUserId(YongYaoJiLuActivity.this));
					// The reply finds the row by this itemId, as other replies may have moved it by then.
					final String itemId = mYongYaoJiLuStructedList.get(position).getYongYaoItemId();
					params.put("itemId", itemId);
					SMAsynchronousHttpClient.get(YongYaoJiLuActivity.this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							try {
								JSONObject object = new JSONObject(responseBody);
								boolean success = object.getBoolean("success");
								// On success the record is removed from the table first and then
								// from both lists by itemId.
								if (success) {
									
									//1.删除数据库
									DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
										// The table row is deleted through executeQuery before the
										// display list changes.
										@Override
										public void run(SQLiteDatabase db) {
											long l = db.delete("yongYao", "yongYaoItemId = ?", new String[] { itemId });
											SMLog.i("删除1: " + l);
										}
									});
									
									//2.删除列表中的元素
									deleteItemWithId(itemId);
									
									Toast.makeText(YongYaoJiLuActivity.this, "用药记录删除成功", Toast.LENGTH_SHORT).show();
									
								}else {
									//返回失败的时候也要注意error的值
									int error = object.getInt("error");
									// error 1 is handled like success, removing the record
									// locally; any other error value leaves the record in place
									// without a message.
									if (error == 1) {
										//itemId不存在，只做本地删除
										//1.删除数据库
										DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
											@Override
											public void run(SQLiteDatabase db) {
												long l = db.delete("yongYao", "yongYaoItemId = ?", new String[] { itemId });
												SMLog.i("删除2: " + l);
											}
										});
										//2.删除列表中的元素
										deleteItemWithId(itemId);
										
										Toast.makeText(YongYaoJiLuActivity.this, "用药记录删除成功", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							} catch (Exception e) {
								// The delete path never shows the loading dialog, so its error
								// handlers only show a message.
								Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Toast.makeText(YongYaoJiLuActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
					});
					
					break;
				default:
					break;
				}
				
				// false is returned in every case, including after a delete request is started.
				return false;
			}
		});

		// set SwipeListener
		mYongYaoJiLuLV.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		
		// set MenuStateChangeListener
		mYongYaoJiLuLV.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}

			@Override
			public void onMenuClose(int position) {
				
			}
		});
		
		// Clicks on header rows do nothing; a type 2 row opens the edit screen only with a
		// network, since its result is sent to updateMedicineTake.
		mYongYaoJiLuLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ModelYongYaoJiLu mm = mYongYaoJiLuStructedList.get(position);
				if (mm.getType() == 2) {
					if (NetWorkUtil.checkNetAvailable(YongYaoJiLuActivity.this)) {
						Intent intent = new Intent(YongYaoJiLuActivity.this, XiuGaiYongYaoJiLu.class);
						Bundle mBundle = new Bundle();  
						// The displayed copy is passed; it carries the same itemId as the record
						// in mYongYaoJiLuList, which is what the result is matched on.
						mBundle.putSerializable("modelYongYaoJiLu", mm);  
						intent.putExtras(mBundle);
						startActivityForResult(intent, 0);
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	
		mYongYaoJiLuLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * 1.先要排序plist（按照日期时间先近后远排序），注意数据库没有排序但是最终显示排序
	 * 2.
	 * (1)第一条记录先加日期条目(type = 0)、用药时间条目(type = 1)和用药条目(type = 2)
	 * (2)后续的比较用药日期，本次与上次不一样则再加日期、时间和用药条目
	 * (3)日期相同时比较用药时间，本次与上次不一样则再加时间和用药条目，否则只加用药条目
	 * @param plist
	 * @param pLists2
	 */
	private static void sortYongYaoList(List plist, List pLists2) {
		// Sorts plist in place, newest first: takeDate strings are compared in reverse natural
		// order, and within equal dates the takeTime strings the same way.
		Collections.sort(plist, new Comparator<ModelYongYaoJiLu>() {
			@Override
			public int compare(ModelYongYaoJiLu lhs, ModelYongYaoJiLu rhs) {
				if (lhs.getYongYaoTakeDate().compareTo(rhs.getYongYaoTakeDate()) == 0) {
					return rhs.getYongYaoTakeTime().compareTo(lhs.getYongYaoTakeTime());
				}else {
					return rhs.getYongYaoTakeDate().compareTo(lhs.getYongYaoTakeDate());
				}
			}
		});
		
		// A typed copy of the sorted records lets the loop below read them as ModelYongYaoJiLu.
		List<ModelYongYaoJiLu> tempList = new ArrayList<ModelYongYaoJiLu>();
		for (int i = 0; i < plist.size(); i++) {
			tempList.add((ModelYongYaoJiLu) plist.get(i));
		}
		
		// pLists2 is cleared rather than replaced because callers pass the adapter's list.
		pLists2.clear();
		
		// preModel is the last record placed; comparing the current record with it decides which
		// headers to add.
		ModelYongYaoJiLu preModel = null;
		for (int i = 0; i < tempList.size(); i++) {
			ModelYongYaoJiLu curModel = tempList.get(i);
			if (preModel == null) {
				// Every row, header or not, is a fresh copy with all the record's fields, so each
				// header carries the itemId, date and time of the first record under it.
				ModelYongYaoJiLu m0 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
				m0.setType(0);
				pLists2.add(m0);
				ModelYongYaoJiLu m1 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
				m1.setType(1);
				pLists2.add(m1);
				ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
				m2.setType(2);
				pLists2.add(m2);
				preModel = curModel;
			}else {
				String preTakeDate = preModel.getYongYaoTakeDate();
				String preTakeTime = preModel.getYongYaoTakeTime();
				
				String curTakeDate = curModel.getYongYaoTakeDate();
				String curTakeTime = curModel.getYongYaoTakeTime();
				
				// Example: r1 and r2 on date A at time X, then r3 on date B at time Y. r1 adds
				// date, time and record rows; r2 matches both and adds one record row; r3 has a
				// new date and adds three rows, seven rows in all.
				if (!preTakeDate.equals(curTakeDate)) {
					ModelYongYaoJiLu m0 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m0.setType(0);
					pLists2.add(m0);
					ModelYongYaoJiLu m1 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m1.setType(1);
					pLists2.add(m1);
					ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m2.setType(2);
					pLists2.add(m2);
					preModel = curModel;
				}else if (!preTakeTime.equals(curTakeTime)) {
					ModelYongYaoJiLu m1 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m1.setType(1);
					pLists2.add(m1);
					ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m2.setType(2);
					pLists2.add(m2);
					preModel = curModel;
				}else {
					// Same date and time as the previous record adds only the record row.
					ModelYongYaoJiLu m2 = new ModelYongYaoJiLu(curModel.getYongYaoItemId(), curModel.getYongYaoMedicineId(), curModel.getYongYaoMedicineName(), curModel.getYongYaoTakeDate(), curModel.getYongYaoTakeTime(), curModel.getYongYaoQuantity(), curModel.getYongYaoTakeMemo(), curModel.getYongYaoStatus(), curModel.getYongYaoLastUpdateTime(), curModel.getYongYaoSynrecordUpdateTime());
					m2.setType(2);
					pLists2.add(m2);
					preModel = curModel;
				}
			}
		}
	}
	
	/**
	 * 由大到小排序
	 * @param list
	 */
	private static void sortInteger(ArrayList<Integer> list) {
		// Swaps any later larger value forward, leaving the list descending: [3, 5, 4] becomes [5,
		// 3, 4] after i = 0, then [5, 4, 3] after i = 1.
		int len = list.size() ;
		for(int i = 0; i< len ; i++) {
			for(int j = i+1; j < len; j++) {
				//如果是 <  则是倒序
				if (list.get(i)< list.get(j)) {
					int t = list.get(i);
					list.set(i, list.get(j));
					list.set(j, t);
				}
			}
		}
	}
	
	/** Removes the record row with this itemId, wherever it stands now, as deleteItemInPosition does. */
	private void deleteItemWithId(String itemId) {
		for (int i = 0; i < mYongYaoJiLuStructedList.size(); i++) {
			ModelYongYaoJiLu mm = mYongYaoJiLuStructedList.get(i);
			// The type check skips header rows, which are copies of a record and can carry the
			// same itemId.
			if (mm.getType() == 2 && itemId.equals(mm.getYongYaoItemId())) {
				deleteItemInPosition(i);
				return;
			}
		}
	}

	/**
	 * Removes the record at this display position from both lists, together with any header rows
	 * it leaves without records under them.
	 */
	private void deleteItemInPosition(int position) {
		ModelYongYaoJiLu mm = mYongYaoJiLuStructedList.get(position);
		
		// Removes in-memory entries whose itemId matches the displayed row's.
		for (int i = 0; i < mYongYaoJiLuList.size(); i++) {
			if (mm.getYongYaoItemId().equals(mYongYaoJiLuList.get(i).getYongYaoItemId())) {
				mYongYaoJiLuList.remove(i);
			}
		}
		
		ArrayList<Integer> removes1 = new ArrayList<Integer>();
		ArrayList<Integer> removes2 = new ArrayList<Integer>();
		
		// Scanning from the end collects record-row indices in descending order: removes1 gets
		// rows with mm's date and time, removes2 rows with mm's date, both including mm's own row.
		for (int i = mYongYaoJiLuStructedList.size() - 1; i >= 0; i--) {
			ModelYongYaoJiLu temp = mYongYaoJiLuStructedList.get(i);
			if (temp.getType() == 2) {
				if (temp.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate()) && temp.getYongYaoTakeTime().equals(mm.getYongYaoTakeTime())) {
					removes1.add(i);
				}
				if (temp.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate())) {
					removes2.add(i);
				}
			}
		}
		
		
		// Another record shares mm's date and time, so both headers stay and only this row goes.
		if (removes1.size() > 1) {
			mYongYaoJiLuStructedList.remove(position);
			mYongYaoJiLuAdapter.notifyDataSetChanged();
			return;
		}
		
		// Another record shares the date but not the time, so the row and its time header are
		// removed while the date header stays.
		if (removes2.size() > 1) {
			//同一天还有其他用药记录
			for (int i = mYongYaoJiLuStructedList.size() - 1; i >= 0; i--) {
				ModelYongYaoJiLu tt = mYongYaoJiLuStructedList.get(i);
				if (tt.getType() == 1) {
					if (tt.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate()) && tt.getYongYaoTakeTime().equals(mm.getYongYaoTakeTime())) {
						removes1.add(i);
					}
				}
			}
			// Removal runs from the highest index down, because removing a row shifts every later
			// row left and a larger index removed after a smaller one would then point one row too
			// far.
			sortInteger(removes1);
			//按下标从大到小删除
			for (int i = 0; i < removes1.size(); i++) {
				// intValue() selects remove(int), removing by position rather than by an equal
				// Integer object.
				mYongYaoJiLuStructedList.remove(removes1.get(i).intValue());
			}
			mYongYaoJiLuAdapter.notifyDataSetChanged();
			return;
		}
			
		// mm was the only record on its date, so its row and every date or time header for that
		// date are removed, as if the date had no records.
		for (int i = mYongYaoJiLuStructedList.size() - 1; i >= 0; i--) {
			ModelYongYaoJiLu tt = mYongYaoJiLuStructedList.get(i);
			if (tt.getType() == 1 || tt.getType() == 0) {
				if (tt.getYongYaoTakeDate().equals(mm.getYongYaoTakeDate())) {
					removes1.add(i);
				}
			}
		}
		sortInteger(removes1);
		//按下标从大到小删除
		for (int i = 0; i < removes1.size(); i++) {
			mYongYaoJiLuStructedList.remove(removes1.get(i).intValue());
		}
		mYongYaoJiLuAdapter.notifyDataSetChanged();
		return;
	}
}
