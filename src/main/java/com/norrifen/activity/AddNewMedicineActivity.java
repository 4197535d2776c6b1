/*
 * Lists the medicines of one category and hands the chosen medicine back to the calling screen.
 * The category extra selects one of four shared lists in Constants, and the addNewMedicineIntent
 * extra selects the flow: in add mode a pick opens a detail screen, otherwise the pick is returned
 * at once. Picks made on the detail screen or the search screen come back through
 * onActivityResult, which forwards them to this screen's caller with result code 1 and closes.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.AddNewMedicineAdapter;
import com.norrifen.entities.Medicine;
import com.norrifen.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 药物添加界面
 */
public class AddNewMedicineActivity extends FrameActivity {
	/**
	 * Points at a shared list in Constants rather than a copy, so it is the same list the adapter
	 * shows.
	 */
	private ArrayList<Medicine> medicineList;
	private AddNewMedicineAdapter mAddNewMedicineAdapter;

	private ListView lv_add_new_medicine;
	private ImageView iv_medicine_back;// 返回
	private ImageView iv_medicine_search;// 搜索

	private boolean addNewMedicineIntent;
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_new_medicine);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		addNewMedicineIntent = getIntent().getBooleanExtra("addNewMedicineIntent", false);
		// The category text must match one of the four names exactly; any other value leaves
		// medicineList null.
		category = getIntent().getExtras().getString("category");
		if ("口服降糖药".equals(category)) {
			medicineList = Constants.listKouFuJiangTangYao;
		} else if ("注射降糖药".equals(category)) {
			medicineList = Constants.listZhuSheJiangTangYao;
		} else if ("降压药".equals(category)) {
			medicineList = Constants.listJiangYaYao;
		} else if ("降脂药".equals(category)) {
			medicineList = Constants.listJiangZhiYao;
		}

	}

	private void initViews() {
		iv_medicine_back = (ImageView) findViewById(R.id.iv_medicine_back);
		iv_medicine_search = (ImageView) findViewById(R.id.iv_medicine_search);
		lv_add_new_medicine = (ListView) findViewById(R.id.lv_add_new_medicine);
	}

	private void initListeners() {
		mAddNewMedicineAdapter = new AddNewMedicineAdapter(this, medicineList);
		lv_add_new_medicine.setAdapter(mAddNewMedicineAdapter);

		lv_add_new_medicine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Add mode waits for the detail screen's result under request code 0; otherwise
				// the picked medicine is returned at once with result code 1.
				if (addNewMedicineIntent) {
					Intent intent = new Intent(AddNewMedicineActivity.this, AddNewMedicineFromTianJiaYongYaoJiLu.class);
					intent.putExtra("medicine", medicineList.get(position));
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(AddNewMedicineActivity.this, AddNewMedicineFenLeiActivityNormal.class);
					intent.putExtra("medicine", medicineList.get(position));
					setResult(1, intent);
					AddNewMedicineActivity.this.finish();
				}
			}

		});
		iv_medicine_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddNewMedicineActivity.this.finish();
			}
		});
		iv_medicine_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search screen gets the same category and mode and answers under request code
				// 0, so its result is handled like a detail-screen result.
				Intent intent = new Intent(AddNewMedicineActivity.this, FourTypeYaoSearchActivity.class);
				intent.putExtra("category", category);
				intent.putExtra("addNewMedicineIntent", addNewMedicineIntent);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void bindData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 is handled; other results leave the screen open.
		// In add mode the medicine, jiLiang and fujiaxinxi extras are passed on, otherwise only
		// the medicine.
		if (requestCode == 0 && 1 == resultCode) {
			if (addNewMedicineIntent) {
				Intent intent = new Intent();
				Bundle bundle = data.getExtras();
				intent.putExtra("medicine", (Medicine) bundle.get("medicine"));
				intent.putExtra("jiLiang", bundle.getString("jiLiang"));
				intent.putExtra("fujiaxinxi", bundle.getString("fujiaxinxi"));
				setResult(1, intent);
				AddNewMedicineActivity.this.finish();
			} else {
				Medicine medicine = (Medicine) data.getExtras().get("medicine");
				Intent intent = new Intent(AddNewMedicineActivity.this, AddNewMedicineFenLeiActivityNormal.class);
				intent.putExtra("medicine", medicine);
				setResult(1, intent);
				AddNewMedicineActivity.this.finish();
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Page start and end calls are paired in onResume and onPause under the same
		// P_MedicineList name so time on this list is counted.
		MobclickAgent.onPageStart("P_MedicineList"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_MedicineList");
		MobclickAgent.onPause(this);
	}

}
