/*
 * Lets the user add one weight record: a date, pre-filled with today, and a weight, each picked in
 * a child screen started with request code 0 and read back in onActivityResult. Saving checks that
 * both texts are non-empty and posts them, with the session and user id, to the uploadMyWeight
 * endpoint. On a success reply the record is stored locally keyed by its date string, the weight
 * list is marked modified, and the screen finishes with result code 1 carrying the date and
 * weight. The loading dialog built in initVariables is shown before the post and cancelled in both
 * response callbacks.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.model.ModelTiZhongSaved;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GeRenXinXiTiZhongActivity2 extends FrameActivity
{
	private ImageView iv_tian_jia_ti_zhong_ji_lu_title_back;
	private TextView tv_tian_jia_ti_zhong_ji_lu_title_right;
	private RelativeLayout relayout_tian_jia_ri_qi;
	private TextView tv_tian_jia_ri_qi;
	private RelativeLayout relayout_ti_zhong;
	private TextView tv_ti_zhong;
	/**
	 * Created once in initVariables and reused for every upload; it is only shown while a request
	 * is in flight.
	 */
	private Dialog mDialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ti_zhong_activity2);
		initVariables();
		initViews();
		// Listeners attach to the views looked up in initViews, so this call must come after it.
		initListeners();
		bindData();
	}
	
	private void initVariables() {
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_synchronous));
	}

	private void initViews() {
		iv_tian_jia_ti_zhong_ji_lu_title_back = (ImageView) findViewById(R.id.iv_tian_jia_ti_zhong_ji_lu_title_back);
		tv_tian_jia_ti_zhong_ji_lu_title_right = (TextView) findViewById(R.id.tv_tian_jia_ti_zhong_ji_lu_title_right);
		
		relayout_tian_jia_ri_qi = (RelativeLayout)findViewById(R.id.relayout_tian_jia_ri_qi);
		tv_tian_jia_ri_qi = (TextView) findViewById(R.id.tv_tian_jia_ri_qi);
		// Pre-filled with today in yyyy.MM.dd, the pattern that getDayTime parses and
		// onActivityResult compares against, so a record can be saved without opening the date
		// picker.
		tv_tian_jia_ri_qi.setText(DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"));
		relayout_ti_zhong = (RelativeLayout)findViewById(R.id.relayout_ti_zhong);
		tv_ti_zhong = (TextView) findViewById(R.id.tv_ti_zhong);
	}

	private void initListeners() {
		iv_tian_jia_ti_zhong_ji_lu_title_back.setOnClickListener(new CustomOnClickListener());
		tv_tian_jia_ti_zhong_ji_lu_title_right.setOnClickListener(new CustomOnClickListener());
		relayout_tian_jia_ri_qi.setOnClickListener(new CustomOnClickListener());
		relayout_ti_zhong.setOnClickListener(new CustomOnClickListener());
	}
	
	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_tian_jia_ti_zhong_ji_lu_title_back:
				// Only a saved record returns result code 1.
				GeRenXinXiTiZhongActivity2.this.setResult(RESULT_OK);
				GeRenXinXiTiZhongActivity2.this.finish();
				break;
			case R.id.tv_tian_jia_ti_zhong_ji_lu_title_right:
				final String tianJiaRiQi = tv_tian_jia_ri_qi.getText().toString();
				final String tiZhong = tv_ti_zhong.getText().toString();
				// Each empty field shows its own toast and returns before any request is built.
				if (null == tianJiaRiQi || "".equals(tianJiaRiQi)) {
					Toast.makeText(GeRenXinXiTiZhongActivity2.this, "请先添加日期再保存", Toast.LENGTH_SHORT).show();
					return;
				} else if (null == tiZhong || "".equals(tiZhong)) {
					Toast.makeText(GeRenXinXiTiZhongActivity2.this, "请先添加体重再保存", Toast.LENGTH_SHORT).show();
					return;
				}
				String url = ConstantDefine.basePath + "management/uploadMyWeight";
				RequestParams params = new RequestParams();
				params.put("sessionId", LxPreferenceCenter.getInstance().getUserAssion(GeRenXinXiTiZhongActivity2.this));
				params.put("userid", LxPreferenceCenter.getInstance().getUserId(GeRenXinXiTiZhongActivity2.this));
				// The weight text carries a kg suffix added in onActivityResult, so removing it
				// leaves a number, e.g. 65.5kg becomes 65.5f; this parse runs before the network
				// check and outside any try.
				params.put("weight", Float.parseFloat(tiZhong.replace("kg", "")));
				// Sent as epoch milliseconds of local midnight for the shown date, or -1 if the
				// text does not parse as yyyy.MM.dd.
				params.put("time", getDayTime(tianJiaRiQi));
				// Without a network only a toast appears; the dialog is never shown and nothing is
				// stored.
				if (NetWorkUtil.checkNetAvailable(GeRenXinXiTiZhongActivity2.this)) {
					if (null != mDialogLoading && !mDialogLoading.isShowing()) {
						mDialogLoading.show();
					}
					SMAsynchronousHttpClient.post(GeRenXinXiTiZhongActivity2.this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] arg1,
								String responseBody) {
							try {
								// The dialog is closed before parsing, so it also goes away when
								// the body is not valid JSON.
								if (null != mDialogLoading && mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								JSONObject object = new JSONObject(responseBody);
								// A malformed body or a missing success field throws and lands in
								// the catch, which reports a network anomaly instead.
								if (object.getBoolean("success")) {
									Toast.makeText(GeRenXinXiTiZhongActivity2.this, "体重保存成功", Toast.LENGTH_SHORT).show();
									// Only this branch stores the record and finishes, using the
									// item id from the reply; a false success leaves the screen
									// open for another try.
									updateBenDiTiZhong(object.getString("itemId"), tianJiaRiQi, tiZhong);
								} else {
									Toast.makeText(GeRenXinXiTiZhongActivity2.this, "体重同步失败,请检查网络", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(GeRenXinXiTiZhongActivity2.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							if (null != mDialogLoading && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							Toast.makeText(GeRenXinXiTiZhongActivity2.this, getResources().getString(R.string.network_anomaly),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(GeRenXinXiTiZhongActivity2.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.relayout_tian_jia_ri_qi:
				Intent intentChuFangShiJian = new Intent(GeRenXinXiTiZhongActivity2.this, CheckTimeActivity.class);
				// The picker is always handed today's date, not the date currently shown.
				intentChuFangShiJian.putExtra("tianJiaRiQi", DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"));
				// Both pickers use request code 0, and onActivityResult tells their replies apart
				// only by which extra is present.
				startActivityForResult(intentChuFangShiJian, 0);
				break;
			case R.id.relayout_ti_zhong:
				Intent intentTiZhong = new Intent(GeRenXinXiTiZhongActivity2.this, GeRenXinXiTiZhongActivity4.class);
				startActivityForResult(intentTiZhong, 0);
				break;
			default:
				break;
			}
		}
	}
	
	private void bindData() {

	}
	
	//更新本地体重
	private void updateBenDiTiZhong(String itemId, String tianJiaRiQi, String tiZhong) {
		// The whole local list is read, changed and written back; at most one record per date
		// string is kept, because a match replaces the old record with the new item id and weight.
		List<ModelTiZhongSaved> list = LxPreferenceCenter.getInstance().getTiZhong(this);
		int position = -1;
		for (int i = 0; i < list.size(); i++) {
			ModelTiZhongSaved model = list.get(i);
			if (tianJiaRiQi.equals(model.getData())) {
				position = i;
				break;
			}
		}
		// Position -1 means no record has this date yet, so the new one is appended; otherwise it
		// overwrites in place, keeping the list order of first insertion.
		if (-1 == position) {
			list.add(new ModelTiZhongSaved(itemId, tianJiaRiQi, tiZhong.replace("kg",
					"")));
		} else {
			list.set(position, new ModelTiZhongSaved(itemId, tianJiaRiQi,
					tiZhong.replace("kg", "")));
		}
		LxPreferenceCenter.getInstance().saveTiZhong(this, list);
		// The modified flag is raised after each save of the list.
		LxPreferenceCenter.getInstance().savaIsTiZhongModified(this, true);
		Intent intent = new Intent();
		intent.putExtra("tianJiaRiQi", tianJiaRiQi);
		// The returned weight keeps its kg suffix, while the stored model holds the bare number.
		intent.putExtra("tiZhong", tiZhong);
		setResult(1, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries data; a child finishing with RESULT_OK (-1) leaves both
		// fields unchanged.
		if (0== requestCode && 1 == resultCode) {
			String tianJiaRiQi = data.getStringExtra("tianJiaRiQi");
			if (null != tianJiaRiQi) {
				String curDate = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
				//选择的日期与当前系统日期比较
				if (tianJiaRiQi.compareTo(curDate) > 0) {
					// A rejected date resets the field to today and returns early, so a weight
					// extra in the same reply is dropped too.
					tv_tian_jia_ri_qi.setText(curDate);
					Toast.makeText(this, "请选择今天之前的日期", Toast.LENGTH_SHORT).show();
					return;
				} else if (DateTools.getIntervalDays(tianJiaRiQi.replace(".", "-"), curDate.replace(".", "-")) > 60) {
					tv_tian_jia_ri_qi.setText(curDate);
					Toast.makeText(this, "请选择今天之前60天之内的日期", Toast.LENGTH_SHORT).show();
					return;
				} 
				tv_tian_jia_ri_qi.setText(tianJiaRiQi); 
			}
			String tiZhong = data.getStringExtra("tiZhong");
			if (null != tiZhong) {
				// This suffix is what the save path strips before parsing the weight.
				tv_ti_zhong.setText(tiZhong + "kg");
			}
		}
	}
	
	// 毫秒为单位，解析失败返回 -1
	private long getDayTime(String date) {
		// Parsing uses the default time zone, so a date-only string yields local midnight; a
		// ParseException leaves the -1 in place.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		long mTimeStamp = -1;
		try {
			mTimeStamp = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTimeStamp;
	}
}
