/*
 * Shows the medicine category screen: the back icon closes it, the search icon opens
 * AddNewMedicineFenLeiActivitySearch once a medicine list is loaded in Constants, and each of the
 * four category rows opens AddNewMedicineActivity with a fixed category label. Every child is
 * started with request code 0 and receives the addNewMedicineIntent flag this screen was launched
 * with. When a child returns result code 1, onActivityResult passes the chosen medicine on to this
 * screen's caller with result code 1 and closes. It also passes dose and extra info if the flag is
 * set, so a selection travels up the whole chain of screens.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.Medicine;
import com.norrifen.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class AddNewMedicineFenLeiActivityNormal extends FrameActivity {

	private ImageView iv_relayout_shouye_yongyao_top_left;
	private ImageView iv_medicine_history_ok_iv;
	private RelativeLayout relayout_medicine_koufujiangtangyao;
	private RelativeLayout relayout_medicine_zhushejiangtangyao;
	private RelativeLayout relayout_medicine_jiangyayao;
	private RelativeLayout relayout_medicine_jiangzhiyao;
	/**
	 * Read from the launching intent and passed unchanged to every child screen; it also decides
	 * which extras onActivityResult relays upward.
	 */
	private boolean addNewMedicineIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yao_pin_fen_lei_normal);
		// initVariables runs first so the flag is set before any listener can fire, and initViews
		// must come before initListeners, which would otherwise call setOnClickListener on null
		// views.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		addNewMedicineIntent = getIntent().getBooleanExtra("addNewMedicineIntent", false);
	}

	private void initViews() {
		iv_relayout_shouye_yongyao_top_left = (ImageView) findViewById(R.id.iv_relayout_shouye_yongyao_top_left);
		iv_medicine_history_ok_iv = (ImageView) findViewById(R.id.iv_medicine_history_ok_iv);
		relayout_medicine_koufujiangtangyao = (RelativeLayout) findViewById(R.id.relayout_medicine_koufujiangtangyao);
		relayout_medicine_zhushejiangtangyao = (RelativeLayout) findViewById(R.id.relayout_medicine_zhushejiangtangyao);
		relayout_medicine_jiangyayao = (RelativeLayout) findViewById(R.id.relayout_medicine_jiangyayao);
		relayout_medicine_jiangzhiyao = (RelativeLayout) findViewById(R.id.relayout_medicine_jiangzhiyao);
	}

	private void initListeners() {
		iv_relayout_shouye_yongyao_top_left.setOnClickListener(new CustomOnClickListener());
		iv_medicine_history_ok_iv.setOnClickListener(new CustomOnClickListener());
		relayout_medicine_koufujiangtangyao.setOnClickListener(new CustomOnClickListener());
		relayout_medicine_zhushejiangtangyao.setOnClickListener(new CustomOnClickListener());
		relayout_medicine_jiangyayao.setOnClickListener(new CustomOnClickListener());
		relayout_medicine_jiangzhiyao.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {
	}

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_relayout_shouye_yongyao_top_left:
				finish();
				break;
			case R.id.iv_medicine_history_ok_iv:
				// The search screen builds its suggestion list from Constants.listAllMedicine
				// without a null check, so this click is ignored while that list is null or empty.
				if (Constants.listAllMedicine == null || Constants.listAllMedicine.size() == 0) {
					break;
				}
				Intent allIntent = new Intent(AddNewMedicineFenLeiActivityNormal.this, AddNewMedicineFenLeiActivitySearch.class);
				allIntent.putExtra("addNewMedicineIntent", addNewMedicineIntent);

				startActivityForResult(allIntent, 0);
				break;
			case R.id.relayout_medicine_koufujiangtangyao:
				Intent kouFuJiangTangYaoIntent = new Intent();
				kouFuJiangTangYaoIntent.setClass(AddNewMedicineFenLeiActivityNormal.this, AddNewMedicineActivity.class);
				// The category label travels as the "category" extra; the four row cases differ
				// only in this value.
				kouFuJiangTangYaoIntent.putExtra("category", "口服降糖药");
				kouFuJiangTangYaoIntent.putExtra("addNewMedicineIntent", addNewMedicineIntent);
				startActivityForResult(kouFuJiangTangYaoIntent, 0);
				break;
			case R.id.relayout_medicine_zhushejiangtangyao:
				Intent zhuSheJiangTangYaoIntent = new Intent();
				zhuSheJiangTangYaoIntent.setClass(AddNewMedicineFenLeiActivityNormal.this, AddNewMedicineActivity.class);
				zhuSheJiangTangYaoIntent.putExtra("category", "注射降糖药");
				zhuSheJiangTangYaoIntent.putExtra("addNewMedicineIntent", addNewMedicineIntent);
				startActivityForResult(zhuSheJiangTangYaoIntent, 0);
				break;
			case R.id.relayout_medicine_jiangyayao:
				Intent jiangYaYaoIntent = new Intent();
				jiangYaYaoIntent.setClass(AddNewMedicineFenLeiActivityNormal.this, AddNewMedicineActivity.class);
				jiangYaYaoIntent.putExtra("category", "降压药");
				jiangYaYaoIntent.putExtra("addNewMedicineIntent", addNewMedicineIntent);
				startActivityForResult(jiangYaYaoIntent, 0);
				break;
			case R.id.relayout_medicine_jiangzhiyao:
				Intent jiangZhiYaoIntent = new Intent();
				jiangZhiYaoIntent.setClass(AddNewMedicineFenLeiActivityNormal.this, AddNewMedicineActivity.class);
				jiangZhiYaoIntent.putExtra("category", "降脂药");
				jiangZhiYaoIntent.putExtra("addNewMedicineIntent", addNewMedicineIntent);
				startActivityForResult(jiangZhiYaoIntent, 0);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is shared by all children, so only result code 1 separates a confirmed
		// selection from a back press, which returns the default code 0.
		if (requestCode == 0 && 1 == resultCode) {
			// With the flag set, the returned bundle is expected to hold jiLiang and fujiaxinxi as
			// well as the medicine, and all three are copied into a fresh intent for the caller.
			if (addNewMedicineIntent) {
				Intent i = new Intent();
				Bundle bundle = data.getExtras();
				i.putExtra("medicine", (Medicine) bundle.get("medicine"));
				i.putExtra("jiLiang", bundle.getString("jiLiang"));
				i.putExtra("fujiaxinxi", bundle.getString("fujiaxinxi"));
				setResult(1, i);
				finish();
			} else {
				// Without the flag only the Medicine is passed on.
				Medicine medicine = (Medicine) data.getExtras().get("medicine");
				Intent intent = new Intent();
				intent.putExtra("medicine", medicine);
				setResult(1, intent);
				finish();
			}
		}
	}
	
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics agent pairs the start and
		// end of this page view.
		MobclickAgent.onPageStart("P_MedicineType");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_MedicineType");
		MobclickAgent.onPause(this);
	}
}
