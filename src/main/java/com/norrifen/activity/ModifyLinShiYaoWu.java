/*
 * Lets the user review a medicine passed in the starting Intent, choose a dose through a keypad
 * activity and edit free-text extra info, then return all three to the caller. initVariables reads
 * the "medicine", "jiLiang" and "fujiaxinxi" extras and bindData shows them. The dose can be
 * replaced later by the keypad screen's result in onActivityResult. Confirm validates the extra
 * text, the displayed name and both the shown and stored dose. On success it returns the Medicine,
 * dose and extra text with result code 2. The back icon finishes without setting a result.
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

public class ModifyLinShiYaoWu extends FrameActivity {

	private TextView tv_tianjiayaopin_yaoming_value;// 药物的名字

	private RelativeLayout relayout_tianjiayaopin_jiliang;// 计量

	private TextView tv_tianjiayaopin_jiliang_value;// 计量的值

	private EditText et_add_fujiaxinxi;// 附加信息

	private Medicine mMedicine;// 传递过来的药品实体类

	/**
	 * Bare dose number without the unit; this, not the displayed label, is what confirm sends
	 * back. It comes from the Intent and is replaced by the keypad's "jiLiangValue" result.
	 */
	private String jiLiangValue;// 计量的值

	private String fujiaxinxiValue;// 附加信息

	private ImageView iv_medicine_back;// 返回键

	private TextView tv_medicine_confirm;// 确定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_lin_shi_yao_wu);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		// getExtras() is dereferenced directly, so the starting Intent must carry extras. The
		// medicine must be non-null because bindData, the dose row and onActivityResult all read
		// its unit.
		mMedicine = (Medicine) this.getIntent().getExtras().getSerializable("medicine");
		jiLiangValue = this.getIntent().getExtras().getString("jiLiang");
		fujiaxinxiValue = this.getIntent().getExtras().getString("fujiaxinxi");
	}

	private void initViews() {
		iv_medicine_back = (ImageView) this.findViewById(R.id.iv_medicine_back);
		tv_medicine_confirm = (TextView) this.findViewById(R.id.tv_medicine_confirm);

		tv_tianjiayaopin_yaoming_value = (TextView) this.findViewById(R.id.tv_tianjiayaopin_yaoming_value);
		relayout_tianjiayaopin_jiliang = (RelativeLayout) this.findViewById(R.id.relayout_tianjiayaopin_jiliang);
		tv_tianjiayaopin_jiliang_value = (TextView) this.findViewById(R.id.tv_tianjiayaopin_jiliang_value);
		et_add_fujiaxinxi = (EditText) this.findViewById(R.id.et_add_fujiaxinxi);
	}

	private void initListeners() {
		iv_medicine_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyLinShiYaoWu.this.finish();

			}
		});
		tv_medicine_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String medicineName = tv_tianjiayaopin_yaoming_value.getText().toString();
				String jiLiang = tv_tianjiayaopin_jiliang_value.getText().toString();
				String fujiaxinxi = et_add_fujiaxinxi.getEditableText().toString();
				if (fujiaxinxi == null) {
					fujiaxinxi = "";
				}

				// The extra text is checked before the name and dose, so an invalid extra text is
				// reported even when those are also missing.
				if (!StringTools.isNumberAndCharacterAndHanZi(fujiaxinxi)) {
					Toast.makeText(ModifyLinShiYaoWu.this, getResources().getString(R.string.fu_jia_xin_xi_error_hint), Toast.LENGTH_LONG).show();
					return;
				}

				if (medicineName == null || "".equals(medicineName)) {
					Toast.makeText(ModifyLinShiYaoWu.this, "请选择药品再确定", Toast.LENGTH_SHORT).show();
					return;
				}

				// Both values are checked: jiLiang is the label with the unit appended, while
				// jiLiangValue is the raw number actually put in the result.
				if (jiLiang == null || "".equals(jiLiang) || jiLiangValue == null || "".equals(jiLiangValue)) {
					Toast.makeText(ModifyLinShiYaoWu.this, "请选择剂量再确定", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("medicine", mMedicine);//Medicine对象
				intent.putExtra("jiLiang", jiLiangValue);//String 剂量
				intent.putExtra("fujiaxinxi", fujiaxinxi);//String 附加信息
				ModifyLinShiYaoWu.this.setResult(2, intent);
				ModifyLinShiYaoWu.this.finish();
			}
		});
		relayout_tianjiayaopin_jiliang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentJiLiang = null;
				String str = mMedicine.unit;
				// A unit equal to 片 opens the Pian keypad and any other unit opens the U keypad.
				// Both receive the unit and start with request code 0, which onActivityResult
				// matches.
				if (str.equals("片")) {
					intentJiLiang = new Intent(ModifyLinShiYaoWu.this, InputKeyBoardJiLiangPianActivity.class);
				} else {
					intentJiLiang = new Intent(ModifyLinShiYaoWu.this, InputKeyBoardJiLiangUActivity.class);
				}
				intentJiLiang.putExtra("unit", str);//String 药品的单位
				ModifyLinShiYaoWu.this.startActivityForResult(intentJiLiang, 0);
			}
		});
	}

	private void bindData() {
		if (mMedicine != null) {
			tv_tianjiayaopin_yaoming_value.setText(mMedicine.name);
		}
		if (fujiaxinxiValue != null || "".equals(fujiaxinxiValue)) {
			et_add_fujiaxinxi.setText(fujiaxinxiValue);
		}
		if (jiLiangValue != null && !"".equals(jiLiangValue)) {
			String str = mMedicine.unit;
			// The label is the number followed by the unit; for example jiLiangValue "2" with unit
			// 片 shows "2片".
			tv_tianjiayaopin_jiliang_value.setText(jiLiangValue + str);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a reply to request 0 with result 1 is handled. If that reply lacks the extra,
		// jiLiangValue becomes null and the label keeps its old text, so confirm will then ask for
		// a dose.
		if (requestCode == 0 && 1 == resultCode) {
			jiLiangValue = data.getStringExtra("jiLiangValue");// String
																// 返回的剂量
			if (jiLiangValue != null) {
				String str = mMedicine.unit;
				tv_tianjiayaopin_jiliang_value.setText(jiLiangValue + str);
			}
		}
	}
}
