/*
 * Offers an autocomplete search over the names in Constants.listAllMedicine, with the category
 * icons drawn semi-transparent and a cancel text that closes the screen. Picking a suggestion
 * looks the Medicine up by name. Without the addNewMedicineIntent flag it is returned at once with
 * result code 1, and with the flag it is handed to AddNewMedicineFromTianJiaYongYaoJiLu for dose
 * and extra info. That child's confirmed result comes back through onActivityResult and is
 * relayed, again with result code 1, to AddNewMedicineFenLeiActivityNormal.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.Medicine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.MedicineUtil;

import java.util.ArrayList;
import java.util.List;

public class AddNewMedicineFenLeiActivitySearch extends FrameActivity {

	private TextView tv_cancle_search;
	private ImageView iv_koufujiangtangyao;
	private ImageView iv_zhushejiangtangyao;
	private ImageView iv_jiangyayao;
	private ImageView iv_jiangzhiyao;
	private ImageView iv_koufujiangtangyao_forward;
	private ImageView iv_zhushejiangtangyao_forward;
	private ImageView iv_jiangyayao_forward;
	private ImageView iv_jiangzhiyao_forward;
	private AutoCompleteTextView actv_yongyao_search;
	/**
	 * Suggestion names, filled in initListeners in the same order as Constants.listAllMedicine.
	 */
	private List<String> mList;
	private boolean addNewMedicineIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yao_pin_fen_lei_search);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		mList = new ArrayList<String>();
		addNewMedicineIntent = getIntent().getBooleanExtra("addNewMedicineIntent", false);
	}

	private void initViews() {
		tv_cancle_search = (TextView) findViewById(R.id.tv_cancle_search);
		iv_koufujiangtangyao = (ImageView) findViewById(R.id.iv_koufujiangtangyao);
		iv_zhushejiangtangyao = (ImageView) findViewById(R.id.iv_zhushejiangtangyao);
		iv_jiangyayao = (ImageView) findViewById(R.id.iv_jiangyayao);
		iv_jiangzhiyao = (ImageView) findViewById(R.id.iv_jiangzhiyao);
		// ImageView.setAlpha(int) takes 0 to 255, so 100 draws these icons at about 39% opacity.
		iv_koufujiangtangyao.setAlpha(100);
		iv_zhushejiangtangyao.setAlpha(100);
		iv_jiangyayao.setAlpha(100);
		iv_jiangzhiyao.setAlpha(100);
		iv_koufujiangtangyao_forward = (ImageView) findViewById(R.id.iv_koufujiangtangyao_forward);
		iv_zhushejiangtangyao_forward = (ImageView) findViewById(R.id.iv_zhushejiangtangyao_forward);
		iv_jiangyayao_forward = (ImageView) findViewById(R.id.iv_jiangyayao_forward);
		iv_jiangzhiyao_forward = (ImageView) findViewById(R.id.iv_jiangzhiyao_forward);
		iv_koufujiangtangyao_forward.setAlpha(100);
		iv_zhushejiangtangyao_forward.setAlpha(100);
		iv_jiangyayao_forward.setAlpha(100);
		iv_jiangzhiyao_forward.setAlpha(100);
		actv_yongyao_search = (AutoCompleteTextView) findViewById(R.id.actv_yongyao_search);
	}

	private void initListeners() {
		tv_cancle_search.setOnClickListener(new CustomOnClickListener());
		// Requires Constants.listAllMedicine to be non-null; the category screen only opens this
		// one when that list is non-empty.
		for (int i = 0; i < Constants.listAllMedicine.size(); i++) {
			mList.add(Constants.listAllMedicine.get(i).name);
		}
		ArrayAdapter<String> av = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mList);
		actv_yongyao_search.setAdapter(av);
		actv_yongyao_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// simple_list_item_1 rows are TextViews, so the row's own text is the picked name;
				// arg2 indexes the filtered suggestions, not mList, which is why the lookup uses
				// the name rather than the position.
				TextView textview = (TextView) arg1;
				String str = textview.getText().toString();
				Medicine medicine = MedicineUtil.getMedicineByName(str);
				// A name that matches no medicine does nothing and leaves the screen open.
				if (medicine != null) {
					if (addNewMedicineIntent) {
						// The dose screen is started with request code 0, and its reply is handled
						// in onActivityResult.
						Intent intent = new Intent(AddNewMedicineFenLeiActivitySearch.this, AddNewMedicineFromTianJiaYongYaoJiLu.class);
						intent.putExtra("medicine", medicine);
						startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent();
						intent.setClass(AddNewMedicineFenLeiActivitySearch.this, AddNewMedicineFenLeiActivityNormal.class);
						intent.putExtra("medicine", medicine);
						// Result code 1 is what the category screen checks before relaying the
						// medicine.
						setResult(1, intent);
						finish();
					}
				}
			}
		});
	}

	private void bindData() {
	}

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancle_search:
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the flagged path starts a child, so nothing is done here without the flag; a back
		// press from the dose screen returns code 0 and leaves this screen open.
		if (requestCode == 0 && 1 == resultCode) {
			if (addNewMedicineIntent) {
				Intent i = new Intent();
				Bundle bundle = data.getExtras();
				// These three extras match those set by the dose screen's confirm handler and are
				// re-packed unchanged for the category screen.
				i.putExtra("medicine", (Medicine) bundle.get("medicine"));
				i.putExtra("jiLiang", bundle.getString("jiLiang"));
				i.putExtra("fujiaxinxi", bundle.getString("fujiaxinxi"));
				setResult(1, i);
				finish();
			}
		}
	}
	
}
