/*
 * Lets the user set a dose and optional extra text for one Medicine received in the "medicine"
 * extra, then returns all three to the caller. Tapping the dose row opens a numeric keyboard
 * screen chosen by the medicine's unit, and its reply fills jiLiangValue and the label beside the
 * row. The confirm text validates the inputs and, when all checks pass, returns medicine, jiLiang
 * and fujiaxinxi with result code 1.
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
import com.norrifen.entities.Medicine;
import com.norrifen.utils.StringTools;

public class AddNewMedicineFromTianJiaYongYaoJiLu extends FrameActivity {

	private ImageView iv_medicine_back;
	private TextView tv_medicine_confirm;
	private TextView tv_tianjiayaopin_yaoming_value;
	private RelativeLayout relayout_tianjiayaopin_jiliang;
	private TextView tv_tianjiayaopin_jiliang_value;
	private EditText et_add_fujiaxinxi;

	private Medicine mMedicine;
	/**
	 * Raw dose from the keyboard screen, without the unit; this value, not the label text, is what
	 * confirm returns.
	 */
	private String jiLiangValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_new_medicine_from_tian_jia_yong_yao_ji_lu_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		// getExtras() is null when the intent carries no extras; the search screen always supplies
		// the medicine.
		mMedicine = (Medicine) getIntent().getExtras().getSerializable("medicine");
	}

	private void initViews() {
		iv_medicine_back = (ImageView) findViewById(R.id.iv_medicine_back);
		tv_medicine_confirm = (TextView) findViewById(R.id.tv_medicine_confirm);
		tv_tianjiayaopin_yaoming_value = (TextView) findViewById(R.id.tv_tianjiayaopin_yaoming_value);
		relayout_tianjiayaopin_jiliang = (RelativeLayout) findViewById(R.id.relayout_tianjiayaopin_jiliang);
		tv_tianjiayaopin_jiliang_value = (TextView) findViewById(R.id.tv_tianjiayaopin_jiliang_value);
		et_add_fujiaxinxi = (EditText) findViewById(R.id.et_add_fujiaxinxi);
	}

	private void initListeners() {
		iv_medicine_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_medicine_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String medicineName = tv_tianjiayaopin_yaoming_value.getText().toString();
				String jiLiang = tv_tianjiayaopin_jiliang_value.getText().toString();
				String fujiaxinxi = et_add_fujiaxinxi.getEditableText().toString();
				fujiaxinxi = fujiaxinxi == null ? "" : fujiaxinxi;
				// Checks run in order and only the first failure shows a toast: the extra text
				// must pass the StringTools check, then a medicine name must be shown, then a dose
				// must have been picked.
				if (!StringTools.isNumberAndCharacterAndHanZi(fujiaxinxi)) {
					Toast.makeText(AddNewMedicineFromTianJiaYongYaoJiLu.this, getResources().getString(R.string.fu_jia_xin_xi_error_hint), Toast.LENGTH_LONG).show();
				} else if (medicineName == null || "".equals(medicineName)) {
					Toast.makeText(AddNewMedicineFromTianJiaYongYaoJiLu.this, "请选择药品再确定", Toast.LENGTH_SHORT).show();
				} else if (jiLiang == null || "".equals(jiLiang) || jiLiangValue == null || "".equals(jiLiangValue)) {
					Toast.makeText(AddNewMedicineFromTianJiaYongYaoJiLu.this, "请选择剂量再确定", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("medicine", mMedicine);
					intent.putExtra("jiLiang", jiLiangValue);
					intent.putExtra("fujiaxinxi", fujiaxinxi);
					setResult(1, intent);
					finish();
				}
			}
		});
		relayout_tianjiayaopin_jiliang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentJiLiang = null;
				String str = mMedicine.unit;
				// A unit of "片" opens InputKeyBoardJiLiangPianActivity and any other unit opens
				// InputKeyBoardJiLiangUActivity; both receive the unit and reply to request code
				// 0. str.equals needs a non-null unit.
				if (str.equals("片")) {
					intentJiLiang = new Intent(AddNewMedicineFromTianJiaYongYaoJiLu.this, InputKeyBoardJiLiangPianActivity.class);
				} else {
					intentJiLiang = new Intent(AddNewMedicineFromTianJiaYongYaoJiLu.this, InputKeyBoardJiLiangUActivity.class);
				}
				intentJiLiang.putExtra("unit", str);
				startActivityForResult(intentJiLiang, 0);
			}
		});
	}

	private void bindData() {
		if (mMedicine != null) {
			tv_tianjiayaopin_yaoming_value.setText(mMedicine.name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && 1 == resultCode) {
			// A reply without "jiLiangValue" sets the field to null, which drops any earlier dose,
			// so confirm refuses until a new one is picked even though the label keeps its old
			// text.
			jiLiangValue = data.getStringExtra("jiLiangValue");
			if (jiLiangValue != null) {
				String str = mMedicine.unit;
				// The label shows the value followed by the unit, e.g. value 2 with unit "片" shows
				// "2片".
				tv_tianjiayaopin_jiliang_value.setText(jiLiangValue + str);
			}
		}
	}

}
