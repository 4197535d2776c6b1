/*
 * Edits an existing medication record passed in as the serializable "modelYongYaoJiLu" extra.
 * bindData shows its medicine, dose with unit, date, time and memo. Taps on the dose, date and
 * time rows open picker screens with request code 0, and onActivityResult writes each value they
 * return into the same model object. Confirm copies that model, with the edited memo, into a new
 * record with status 2 and returns it as result code 2. Analytics page timing starts in onResume
 * and ends in onPause.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class XiuGaiYongYaoJiLu extends FrameActivity {
	private ImageView iv_xiu_gai_yong_yao_ji_lu_title_back;
	private TextView tv_xiu_gai_yong_yao_ji_lu_title_confirm;
	private TextView tv_xiu_gai_yong_yao_ji_lu_name;
	private RelativeLayout relayout_xiu_gai_yong_yao_ji_lu_yaopin;
	private TextView tv_xiu_gai_yong_yao_ji_lu_jiliang_value;
	private RelativeLayout relayout_xiu_gai_yong_yao_ji_lu_jiliang;
	private TextView tv_yong_yao_ri_qi_value;
	private RelativeLayout relayout_yong_yao_ri_qi;
	private TextView tv_yong_yao_shi_jian_value;
	private RelativeLayout relayout_yong_yao_shi_jian;
	private EditText et_modify_fujiaxinxi;
	/**
	 * The received record; onActivityResult updates its quantity, date and time in place, and the
	 * confirm handler reads them back from it.
	 */
	private ModelYongYaoJiLu modelYongYaoJiLu;
	private String jiLiangValue;
	private int quantity;
	
	/**
	 * The default dose unit, replaced in bindData by the unit looked up for the record's medicine
	 * id; it decides which dose keyboard opens and is appended to the shown dose.
	 */
	private String unit="片";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SMLog.i("XiuGaiYongYaoJiLu onCreate");
		setContentView(R.layout.layout_xiu_gai_yong_yao_ji_lu_activity);

		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		modelYongYaoJiLu = (ModelYongYaoJiLu)getIntent().getSerializableExtra("modelYongYaoJiLu");
	}

	private void initViews() {
		iv_xiu_gai_yong_yao_ji_lu_title_back = (ImageView)findViewById(R.id.iv_xiu_gai_yong_yao_ji_lu_title_back);
		tv_xiu_gai_yong_yao_ji_lu_title_confirm = (TextView)findViewById(R.id.tv_xiu_gai_yong_yao_ji_lu_title_confirm);
		tv_xiu_gai_yong_yao_ji_lu_name = (TextView)findViewById(R.id.tv_xiu_gai_yong_yao_ji_lu_name);
		relayout_xiu_gai_yong_yao_ji_lu_yaopin = (RelativeLayout)findViewById(R.id.relayout_xiu_gai_yong_yao_ji_lu_yaopin);
		tv_xiu_gai_yong_yao_ji_lu_jiliang_value = (TextView)findViewById(R.id.tv_xiu_gai_yong_yao_ji_lu_jiliang_value);
		relayout_xiu_gai_yong_yao_ji_lu_jiliang = (RelativeLayout)findViewById(R.id.relayout_xiu_gai_yong_yao_ji_lu_jiliang);
		tv_yong_yao_ri_qi_value = (TextView)findViewById(R.id.tv_yong_yao_ri_qi_value);
		relayout_yong_yao_ri_qi = (RelativeLayout)findViewById(R.id.relayout_yong_yao_ri_qi);
		tv_yong_yao_shi_jian_value = (TextView)findViewById(R.id.tv_yong_yao_shi_jian_value);
		relayout_yong_yao_shi_jian = (RelativeLayout)findViewById(R.id.relayout_yong_yao_shi_jian);
		et_modify_fujiaxinxi = (EditText)findViewById(R.id.et_modify_fujiaxinxi);
	}

	private void initListeners() {
		iv_xiu_gai_yong_yao_ji_lu_title_back.setOnClickListener(new CustomOnClickListener());
		tv_xiu_gai_yong_yao_ji_lu_title_confirm.setOnClickListener(new CustomOnClickListener());
		relayout_xiu_gai_yong_yao_ji_lu_jiliang.setOnClickListener(new CustomOnClickListener());
		relayout_yong_yao_ri_qi.setOnClickListener(new CustomOnClickListener());
		relayout_yong_yao_shi_jian.setOnClickListener(new CustomOnClickListener());
	}

	/**
	 * One listener class dispatches by view id, so each registered view gets its own instance
	 * running the same switch.
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_xiu_gai_yong_yao_ji_lu_title_back:
				// Back reports RESULT_OK with an empty intent, so the edits made on this screen
				// are not returned.
				XiuGaiYongYaoJiLu.this.setResult(RESULT_OK, new Intent());
				XiuGaiYongYaoJiLu.this.finish();
				break;

			case R.id.tv_xiu_gai_yong_yao_ji_lu_title_confirm:
				// The record is built only when a network is available; otherwise a toast shows
				// and the screen stays open.
				if(NetWorkUtil.checkNetAvailable(XiuGaiYongYaoJiLu.this)){
					try {
						String yongYaoItemId;
						String yongYaoMedicineId;
						String yongYaoMedicineName;
						int yongYaoQuantity;
						String yongYaoTakeDate;
						String yongYaoTakeTime;
						String yongYaoTakeMemo;
						int yongYaoStatus;
						long yongYaoLastUpdateTime;
						long yongYaoSynrecordUpdateTime;
						
						yongYaoItemId = modelYongYaoJiLu.getYongYaoItemId();
						yongYaoMedicineId = modelYongYaoJiLu.getYongYaoMedicineId();
						yongYaoMedicineName = modelYongYaoJiLu.getYongYaoMedicineName();
						yongYaoQuantity = modelYongYaoJiLu.getYongYaoQuantity();
						yongYaoTakeDate = modelYongYaoJiLu.getYongYaoTakeDate();
						yongYaoTakeTime = modelYongYaoJiLu.getYongYaoTakeTime();
						yongYaoTakeMemo = et_modify_fujiaxinxi.getText().toString();
						//判断备注是否合法
						if(!StringTools.isNumberAndCharacterAndHanZi(yongYaoTakeMemo)){
							Toast.makeText(XiuGaiYongYaoJiLu.this, XiuGaiYongYaoJiLu.this.getResources().getString(R.string.fu_jia_xin_xi_error_hint), Toast.LENGTH_LONG)
							.show();
							break;
						}
						// Every record saved from this screen carries status 2, whatever status
						// the received record had; both update times are copied unchanged.
						yongYaoStatus = 2;
						yongYaoLastUpdateTime = modelYongYaoJiLu.getYongYaoLastUpdateTime();
						yongYaoSynrecordUpdateTime = modelYongYaoJiLu.getYongYaoSynrecordUpdateTime();
					
						ModelYongYaoJiLu mm = new ModelYongYaoJiLu(yongYaoItemId, yongYaoMedicineId, yongYaoMedicineName, yongYaoTakeDate, yongYaoTakeTime,
								yongYaoQuantity, yongYaoTakeMemo, yongYaoStatus, yongYaoLastUpdateTime, yongYaoSynrecordUpdateTime);
						Intent data = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("modelYongYaoJiLu", mm);
						data.putExtras(mBundle);
						// Result code 2, with the new record in the extras, sets a save apart from
						// the back arrow's RESULT_OK.
						XiuGaiYongYaoJiLu.this.setResult(2, data);
						XiuGaiYongYaoJiLu.this.finish();
						MobclickAgent.onEvent(XiuGaiYongYaoJiLu.this, "MdRecordChange_Save");//按钮，保存/确定，P_MdRecordChange
					} catch (Exception e) {
						SMLog.i("e: " + e.toString());
					}
				} else {
					Toast.makeText(XiuGaiYongYaoJiLu.this, XiuGaiYongYaoJiLu.this.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.relayout_xiu_gai_yong_yao_ji_lu_jiliang://用药计量
				// Units other than the default open the U keyboard screen instead; both screens
				// receive the unit as an extra.
				if(unit.equals("片")){
					intent = new Intent(XiuGaiYongYaoJiLu.this, InputKeyBoardJiLiangPianActivity.class);
				}else{
					intent = new Intent(XiuGaiYongYaoJiLu.this, InputKeyBoardJiLiangUActivity.class);
				}				
				intent.putExtra("unit", unit);
				XiuGaiYongYaoJiLu.this.startActivityForResult(intent, 0);
				break;

			case R.id.relayout_yong_yao_ri_qi://用药日期
				intent = new Intent(XiuGaiYongYaoJiLu.this, CheckTimeActivity.class);
				// The date picker is seeded with the record's current take date, under the same
				// key that onActivityResult reads the chosen date from.
				intent.putExtra("xiugaiyongyaojiluriqi", modelYongYaoJiLu.getYongYaoTakeDate());
				XiuGaiYongYaoJiLu.this.startActivityForResult(intent, 0);
				break;

			case R.id.relayout_yong_yao_shi_jian://用药时间
				Intent intentTianJiaYongYaoShiJian = new Intent(XiuGaiYongYaoJiLu.this, InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.class);
				XiuGaiYongYaoJiLu.this.startActivityForResult(intentTianJiaYongYaoShiJian, 0);
				break;

			default:
				break;
			}
		}
	}

	private void bindData() {
		if (modelYongYaoJiLu != null) {
			unit=MedicineUtil.getYaoPinUnit(modelYongYaoJiLu.getYongYaoMedicineId());
			tv_xiu_gai_yong_yao_ji_lu_name.setText(modelYongYaoJiLu.getYongYaoMedicineName());
			tv_xiu_gai_yong_yao_ji_lu_jiliang_value.setText(modelYongYaoJiLu.getYongYaoQuantity()+unit);
			tv_yong_yao_ri_qi_value.setText(modelYongYaoJiLu.getYongYaoTakeDate());
			tv_yong_yao_shi_jian_value.setText(modelYongYaoJiLu.getYongYaoTakeTime());
			et_modify_fujiaxinxi.setText(modelYongYaoJiLu.getYongYaoTakeMemo());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three pickers use request code 0, so the extra that is present, not the request
		// code, shows which value changed; any result code other than 1 is ignored.
		if (requestCode == 0 && 1 == resultCode) {
			//得到传入的计量值
			jiLiangValue = data.getStringExtra("jiLiangValue");
			if (jiLiangValue != null) {
				//得到int型的计量
				tv_xiu_gai_yong_yao_ji_lu_jiliang_value.setText(jiLiangValue+unit);
				// The dose text must be an integer string, because Integer.valueOf throws on
				// anything else; the label is already set before this parse.
				quantity = Integer.valueOf(jiLiangValue);
				modelYongYaoJiLu.setYongYaoQuantity(quantity);
			}
			//得到传入的用药日期
			String yongyaoriqi = data.getStringExtra("xiugaiyongyaojiluriqi");
			if (yongyaoriqi != null) {
				// The chosen date is compared as text with today's date in yyyy.MM.dd form; a
				// later date is replaced by today and a toast asks for an earlier one.
				String curDate = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
				if (yongyaoriqi.compareTo(curDate) > 0) {
					tv_yong_yao_ri_qi_value.setText(curDate);
					modelYongYaoJiLu.setYongYaoTakeDate(curDate);
					Toast.makeText(this, "请选择今天之前的日期", Toast.LENGTH_SHORT).show();
					return;
				}
				tv_yong_yao_ri_qi_value.setText(yongyaoriqi);	
				modelYongYaoJiLu.setYongYaoTakeDate(yongyaoriqi);
			}
			//得到传入的用药时间
			String yongyaoshijian = data.getStringExtra("yongyaoshijian");
			if (yongyaoshijian != null) {
				tv_yong_yao_shi_jian_value.setText(yongyaoshijian);
				modelYongYaoJiLu.setYongYaoTakeTime(yongyaoshijian);
			}					
		}
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starting the page here and ending it in onPause brackets the time this screen is visible
		// under the page name P_MdRecordChange.
		MobclickAgent.onPageStart("P_MdRecordChange"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_MdRecordChange");
		MobclickAgent.onPause(this);
	}
}
