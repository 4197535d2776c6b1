/*
 * Lets the user pick a medicine from one of four categories by typing its name, then returns it to
 * the caller. onCreate takes the category's list from Constants, shows it in a list, and feeds its
 * names to an AutoCompleteTextView. Choosing a suggestion looks the medicine up by name. Depending
 * on the addNewMedicineIntent extra, it then either returns the medicine with result code 1 or
 * opens a dosage screen first and relays that screen's answer through onActivityResult.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.AddNewMedicineAdapter;
import com.norrifen.entities.Medicine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.MedicineUtil;

import java.util.ArrayList;

/**
 * 四类药搜索界面
 * 
 * 
 */
public class FourTypeYaoSearchActivity extends FrameActivity {

	private AutoCompleteTextView actv_four_type_yao_search;
	private TextView tv_cancle_search;
	private ListView add_four_type_yao_lv;

	// 当前类别的药物集合
	private ArrayList<Medicine> medicineList;
	// 从集合里截取获得的药物名称
	private ArrayList<String> mMedicineNames;
	/**
	 * True selects the two-step flow through AddNewMedicineFromTianJiaYongYaoJiLu, and it defaults
	 * to false.
	 */
	private boolean addNewMedicineIntent;

	private AddNewMedicineAdapter mAddNewMedicineAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_four_type_yao_search_activity);
		addNewMedicineIntent = getIntent().getBooleanExtra(
				"addNewMedicineIntent", false);
		actv_four_type_yao_search = (AutoCompleteTextView) findViewById(R.id.actv_four_type_yao_search);
		tv_cancle_search = (TextView) findViewById(R.id.tv_cancle_search);
		tv_cancle_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FourTypeYaoSearchActivity.this.finish();
			}
		});
		add_four_type_yao_lv = (ListView) findViewById(R.id.add_four_type_yao_lv);
		// The list is for display only. Disabling it keeps its rows from reacting to taps, so
		// picking goes through the search box.
		add_four_type_yao_lv.setEnabled(false);

		// Each of the four category strings below makes medicineList refer to one of the lists
		// held in Constants.
		String category = this.getIntent().getExtras().getString("category");

		if ("口服降糖药".equals(category)) {
			medicineList = Constants.listKouFuJiangTangYao;
		} else if ("注射降糖药".equals(category)) {
			medicineList = Constants.listZhuSheJiangTangYao;
		} else if ("降压药".equals(category)) {
			medicineList = Constants.listJiangYaYao;
		} else if ("降脂药".equals(category)) {
			medicineList = Constants.listJiangZhiYao;
		}

		mAddNewMedicineAdapter = new AddNewMedicineAdapter(this, medicineList);
		add_four_type_yao_lv.setAdapter(mAddNewMedicineAdapter);

		// The suggestion strings are the medicine names, in the same order as the list.
		mMedicineNames = new ArrayList<String>();

		// 如果不为空
		if (medicineList.size() > 0) {
			// 截取药物对象，并把名称放在mMedicineNames中
			for (int i = 0; i < medicineList.size(); i++) {
				mMedicineNames.add(medicineList.get(i).name);
			}
		}
		// 创建ArrayAdapter
		ArrayAdapter<String> av = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mMedicineNames);
		// 控件绑定adapter
		actv_four_type_yao_search.setAdapter(av);
		actv_four_type_yao_search
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// simple_list_item_1 rows are TextViews, so this cast holds and the row
						// text is the chosen name.
						TextView textview = (TextView) view;
						String str = textview.getText().toString();
						Medicine medicine = MedicineUtil
								.getMedicineByName(str);
						// A name with no matching medicine is ignored, and the screen stays open.
						if (medicine != null) {
							if (addNewMedicineIntent) {
								Intent intent = new Intent(
										FourTypeYaoSearchActivity.this,
										AddNewMedicineFromTianJiaYongYaoJiLu.class);
								intent.putExtra("medicine", medicine);
								// Request code 0 is the value onActivityResult checks for when the
								// dosage screen answers.
								startActivityForResult(intent, 0);
							} else {
								Intent intent = new Intent();
								intent.setClass(FourTypeYaoSearchActivity.this,
										AddNewMedicineActivity.class);
								intent.putExtra("medicine", medicine);
								// Result code 1 with the medicine extra tells the caller that a
								// medicine was chosen.
								FourTypeYaoSearchActivity.this.setResult(1,
										intent);
								FourTypeYaoSearchActivity.this.finish();
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从添加药物页面返回，返回药物、剂量和附加信息
		if (requestCode == 0 && 1 == resultCode && addNewMedicineIntent) {

			// Copies the medicine plus the jiLiang and fujiaxinxi strings from the child's result
			// into a new result for this screen's caller, then finishes. Any other result code,
			// such as one from a back press, leaves the search screen open.
			Intent intent = new Intent();
			Bundle bundle = data.getExtras();
			intent.putExtra("medicine", (Medicine) bundle.get("medicine"));
			intent.putExtra("jiLiang", bundle.getString("jiLiang"));
			intent.putExtra("fujiaxinxi", bundle.getString("fujiaxinxi"));
			this.setResult(1, intent);
			this.finish();
		}
	}
}
