/*
 * Records medication taken, offering two lists: regular medicines expanded from the shared plan
 * list (one row per plan and daily dose time) and temporary medicines the user adds during this
 * visit. Date, time, new medicines and edits come back from child screens with request code 0, and
 * onActivityResult tells them apart by result code. On confirm, the checked rows of both lists are
 * returned with the chosen date and time in a Bundle under result code 1, while the back button
 * returns code 3. Both ListViews are sized to their full content height so every row is laid out
 * inside the ScrollView.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.TianJiaJiLuChangYongYaoWuAdapter;
import com.norrifen.adapter.TianJiaJiLuLinShiYaoWuAdapter;
import com.norrifen.entities.Medicine;
import com.norrifen.model.ModelMeiRiYongYaoShiJian;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TianJiaJiLuActiivty extends FrameActivity {

	private ScrollView	sv_tjyyls;
	private ImageView iv_tianjiayongyao_title_back;
	private TextView tv_yongyaojilu_confirm;
	private TextView tv_chang_yong_yao_wu;
	private TextView tv_lin_shi_yao_wu;
	private RelativeLayout relayout_yongyaojilu_yongyaoriqi;
	private TextView tv_yongyaojilu_yongyaoriqi_value;
	private RelativeLayout relayout_yongyaojilu_yongyaoshijian;
	private TextView tv_yongyaojilu_yongyaoshijian_value;
	private ListView lv_changyongyaowu;
	private ListView lv_linshiyaowu;
	private LinearLayout llayout_shouye_yongyao_fangan_bottom;
	
	private TianJiaJiLuChangYongYaoWuAdapter mTianJiaJiLuChangYongYaoWuAdapter;
	private TianJiaJiLuLinShiYaoWuAdapter	mTianJiaJiLuLinShiYaoWuAdapter;
	/**
	 * One entry per plan and dose time, built once in initVariables from Constants.listFangAn.
	 */
	private List<ModelYongYaoFangAn> mListChangYongYaoWu;
	/**
	 * Starts empty and grows only through the add-medicine result in onActivityResult.
	 */
	private List<ModelYongYaoFangAn> mListLinShiYaoWu;
	
	/**
	 * Index of the temporary row last opened for editing; the result code 2 branch writes the
	 * edited dose back to this row.
	 */
	private int linShiYaoWuPosition;
	/**
	 * Checked entries gathered on confirm, regular medicines first and then temporary ones;
	 * cleared before each collection so repeated taps do not accumulate.
	 */
	private ArrayList<ModelYongYaoFangAn> mList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_ji_lu);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	private void initVariables() {
		
		mList = new ArrayList<ModelYongYaoFangAn>();
		mListChangYongYaoWu = new ArrayList<ModelYongYaoFangAn>();
		mListLinShiYaoWu = new ArrayList<ModelYongYaoFangAn>();
		
		// With no plans, both lists stay empty, and bindData later hides their headings.
		if(Constants.listFangAn == null || Constants.listFangAn.size() <= 0) {
			return;
		}
		mListChangYongYaoWu.clear();
		// One entry per plan and daily dosing time
		for(int i = 0; i < Constants.listFangAn.size(); i++) {
			
			ModelYongYaoFangAn modelYongYaoFangAn = Constants.listFangAn.get(i);
			List<ModelMeiRiYongYaoShiJian> list = modelYongYaoFangAn.getMeiRiYongYaoShiJianList();
			if(list == null || list.size() <= 0) {
				continue;
			}
			for(int j = 0; j < list.size(); j++) {
				ModelMeiRiYongYaoShiJian modelMeiRiYongYaoShiJian = list.get(j);
				// Each copy gets its own one-element time list and a new time object, so it does
				// not share the time object with the plan in Constants.listFangAn. A plan with
				// three daily times yields three entries, each with that time's quantity as its
				// dose.
				List<ModelMeiRiYongYaoShiJian> modelMeiRiYongYaoShiJianList = new ArrayList<ModelMeiRiYongYaoShiJian>();
				modelMeiRiYongYaoShiJianList.add(new ModelMeiRiYongYaoShiJian(
						modelMeiRiYongYaoShiJian.getMeiRiYongYaoShiJian(), 
						modelMeiRiYongYaoShiJian.getTiXingKaiGuan(),
						modelMeiRiYongYaoShiJian.getTiXingKaiGuanToday(),
						modelMeiRiYongYaoShiJian.getQuantity()));
				ModelYongYaoFangAn temp = 
					new ModelYongYaoFangAn(modelYongYaoFangAn.getYaoPinId(), 
									modelYongYaoFangAn.getMedicinePlanId(),
									modelYongYaoFangAn.getYaoPin(), 
									modelMeiRiYongYaoShiJian.getQuantity(),
									modelYongYaoFangAn.getChongFuZhouQi(), 
									modelMeiRiYongYaoShiJianList,
									modelYongYaoFangAn.getChuFangRiQi(), 
									modelYongYaoFangAn.getKaiShiJiLuRiQi(), 
									modelYongYaoFangAn.getFuJiaXinXi());
				mListChangYongYaoWu.add(temp);
			}
		}
	}
	
	private void initViews(){
		sv_tjyyls	= (ScrollView)findViewById(R.id.sv_tjyyls);
		iv_tianjiayongyao_title_back = (ImageView)findViewById(R.id.iv_tianjiayongyao_title_back);
		tv_yongyaojilu_confirm = (TextView)findViewById(R.id.tv_yongyaojilu_confirm);
		tv_chang_yong_yao_wu = (TextView)findViewById(R.id.tv_chang_yong_yao_wu);
		tv_lin_shi_yao_wu = (TextView)findViewById(R.id.tv_lin_shi_yao_wu);
		relayout_yongyaojilu_yongyaoriqi = (RelativeLayout)findViewById(R.id.relayout_yongyaojilu_yongyaoriqi);
		tv_yongyaojilu_yongyaoriqi_value = (TextView)findViewById(R.id.tv_yongyaojilu_yongyaoriqi_value);
		relayout_yongyaojilu_yongyaoshijian = (RelativeLayout)findViewById(R.id.relayout_yongyaojilu_yongyaoshijian);
		tv_yongyaojilu_yongyaoshijian_value = (TextView)findViewById(R.id.tv_yongyaojilu_yongyaoshijian_value);
		lv_changyongyaowu = (ListView)findViewById(R.id.lv_changyongyaowu);
		lv_linshiyaowu = (ListView)findViewById(R.id.lv_linshiyaowu);
		llayout_shouye_yongyao_fangan_bottom = (LinearLayout)findViewById(R.id.llayout_shouye_yongyao_fangan_bottom);
	}
	
	private void initListeners(){
		iv_tianjiayongyao_title_back.setOnClickListener(new CustomOnClickListener());
		tv_yongyaojilu_confirm.setOnClickListener(new CustomOnClickListener());
		relayout_yongyaojilu_yongyaoriqi.setOnClickListener(new CustomOnClickListener());
		relayout_yongyaojilu_yongyaoshijian.setOnClickListener(new CustomOnClickListener());
		llayout_shouye_yongyao_fangan_bottom.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData(){
		mTianJiaJiLuChangYongYaoWuAdapter = new TianJiaJiLuChangYongYaoWuAdapter(this, mListChangYongYaoWu);
		lv_changyongyaowu.setAdapter(mTianJiaJiLuChangYongYaoWuAdapter);
		// Sizing has to happen after setAdapter, because the helper returns early when the list
		// has no adapter.
		setListViewHeightBasedOnChildrenChangYongYao(lv_changyongyaowu);
		
		lv_changyongyaowu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox chx_tianjiajilu = (CheckBox)view.findViewById(R.id.chx_tianjiajilu);
				// Tapping anywhere on a row flips its checkbox, and confirm later reads these
				// checkbox states directly rather than a separate selection list.
				chx_tianjiajilu.setChecked(!chx_tianjiajilu.isChecked());
			}
		});
		
		if(mListChangYongYaoWu == null || mListChangYongYaoWu.size() == 0) {
			tv_chang_yong_yao_wu.setVisibility(View.GONE);
		}
		
		mTianJiaJiLuLinShiYaoWuAdapter = new TianJiaJiLuLinShiYaoWuAdapter(this, mListLinShiYaoWu);
		lv_linshiyaowu.setAdapter(mTianJiaJiLuLinShiYaoWuAdapter);
		setListViewHeightBasedOnChildrenLinShiYaoWu(lv_linshiyaowu);
		
		lv_linshiyaowu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Remembered so the result code 2 branch knows which row to update.
				linShiYaoWuPosition = position;
				
				Intent intent = new Intent(TianJiaJiLuActiivty.this, ModifyLinShiYaoWu.class);
				ModelYongYaoFangAn modelYongYaoFangAn = mListLinShiYaoWu.get(position);
				// The edit screen receives the row as a Medicine with its unit looked up by
				// medicine id, plus the dose as text and the extra info.
				Medicine medicine = new Medicine(modelYongYaoFangAn.getYaoPinId(), modelYongYaoFangAn.getYaoPin(), "",
						MedicineUtil.getYaoPinUnit(modelYongYaoFangAn.getYaoPinId()), modelYongYaoFangAn.getJiLiang());
				intent.putExtra("medicine", medicine);
				String jiLiang = modelYongYaoFangAn.getJiLiang() + "";
				String fujiaxinxi = modelYongYaoFangAn.getFuJiaXinXi();
				intent.putExtra("jiLiang", jiLiang);
				intent.putExtra("fujiaxinxi", fujiaxinxi);
				
				startActivityForResult(intent, 0);
			}
		});
		
		if(mListLinShiYaoWu == null || mListLinShiYaoWu.size() == 0) {
			// The heading reappears in onActivityResult when the first temporary medicine is
			// added.
			tv_lin_shi_yao_wu.setVisibility(View.GONE);
		}
		
		//将sv_tjyyls滚动到顶部
		sv_tjyyls.smoothScrollTo(0, 0);
	}
	/**
	 * A single handler type for every clickable view in the screen, dispatching on the view id.
	 */
	class CustomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()){
			case R.id.iv_tianjiayongyao_title_back:
				Intent intentReturn = new Intent();
				// Result 3 with an empty intent tells the caller nothing was recorded.
				setResult(3, intentReturn);
				finish();
				break;
			case R.id.relayout_yongyaojilu_yongyaoriqi:
				intent = new Intent(TianJiaJiLuActiivty.this, CheckTimeActivity.class);
				// Today's date in yyyy.MM.dd format is passed as the starting value for the
				// picker.
				intent.putExtra("yongyaoriqi", DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"));
				startActivityForResult(intent, 0);
				break;
			case R.id.relayout_yongyaojilu_yongyaoshijian:
				Intent intentTianJiaYongYaoShiJian = new Intent(TianJiaJiLuActiivty.this, InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.class);
				startActivityForResult(intentTianJiaYongYaoShiJian, 0);
				break;
			case R.id.llayout_shouye_yongyao_fangan_bottom:
				Intent addNewMedicineIntent = new Intent(TianJiaJiLuActiivty.this, AddNewMedicineFenLeiActivityNormal.class);
				addNewMedicineIntent.putExtra("addNewMedicineIntent", true);
				startActivityForResult(addNewMedicineIntent, 0);
				break;
			case R.id.tv_yongyaojilu_confirm:
				String yongyaoriqi = tv_yongyaojilu_yongyaoriqi_value.getText().toString();
				String yongyaoshijian = tv_yongyaojilu_yongyaoshijian_value.getText().toString();
				// "请选择" is the placeholder text shown before a choice is made, so both a date and
				// a time must have been picked before anything is collected.
				if("".equals(yongyaoriqi) || yongyaoriqi == null || "请选择".equals(yongyaoriqi)) {
					Toast.makeText(TianJiaJiLuActiivty.this, "请先选择用药时间再确定用药记录", Toast.LENGTH_SHORT).show();
					return;
				}
				if("".equals(yongyaoshijian) || yongyaoshijian == null || "请选择".equals(yongyaoshijian)) {
					Toast.makeText(TianJiaJiLuActiivty.this, "请先选择用药时间再确定用药记录", Toast.LENGTH_SHORT).show();
					return;
				}
				
				mList.clear();
				
				// Collect the checked items from both lists
				if(mListChangYongYaoWu.size() > 0) {
					for(int i = 0; i < mListChangYongYaoWu.size(); i++) {
						// Row views are matched to list entries by child index, which relies on
						// every row being laid out as a child; the full-height sizing provides
						// that.
						CheckBox chx_tianjiajilu = (CheckBox)lv_changyongyaowu.getChildAt(i).findViewById(R.id.chx_tianjiajilu);
						if(chx_tianjiajilu.isChecked()) {
							mList.add(mListChangYongYaoWu.get(i));
						}
					}
				}
				
				if(mListLinShiYaoWu.size() > 0){
					for(int i = 0; i < mListLinShiYaoWu.size(); i++) {
						CheckBox chx_tianjiajilu = (CheckBox)lv_linshiyaowu.getChildAt(i).findViewById(R.id.chx_tianjiajilu);
						if(chx_tianjiajilu.isChecked()) {
							mList.add(mListLinShiYaoWu.get(i));
						}
					}
				}
				
				if(mList == null || mList.size() == 0) {
					Toast.makeText(TianJiaJiLuActiivty.this, "请先选择药物再确定用药记录", Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a network connection the screen stays open with its selections intact,
				// and only a toast is shown.
				if(NetWorkUtil.checkNetAvailable(TianJiaJiLuActiivty.this)) {
					intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", mList);
					bundle.putString("yongyaoriqi", yongyaoriqi);
					bundle.putString("yongyaoshijian", yongyaoshijian);
					intent.putExtra("bundle", bundle);
					setResult(1, intent);
					finish();
				} else {
					Toast.makeText(TianJiaJiLuActiivty.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				// Reached only after a successful result has been set, because the offline branch
				// returns first.
				MobclickAgent.onEvent(TianJiaJiLuActiivty.this, "MdRecordAdd_Save");
				
				break;
			}	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0) {
			// Code 1 comes from the date picker, the time keyboard and the add-medicine screen
			// alike, so each extra is applied only if present.
			if(1 == resultCode) {
				
				String yongyaoriqi = data.getStringExtra("yongyaoriqi");
				
				if(yongyaoriqi != null) {
					String curDate = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
					// Fixed-width, zero-padded yyyy.MM.dd strings sort in date order, so a plain
					// string comparison detects a future date. In that case the field is reset to
					// today and return skips the rest of this result.
					if(yongyaoriqi.compareTo(curDate) > 0) {
						tv_yongyaojilu_yongyaoriqi_value.setText(curDate);
						Toast.makeText(TianJiaJiLuActiivty.this, "请选择今天之前的日期", Toast.LENGTH_SHORT).show();
						return;
					} else {
						tv_yongyaojilu_yongyaoriqi_value.setText(yongyaoriqi);
					}
				}
				
				String yongyaoshijian = data.getStringExtra("yongyaoshijian");
				if(yongyaoshijian != null) {
					tv_yongyaojilu_yongyaoshijian_value.setText(yongyaoshijian);
				}
				
				// Relies on the child screen returning an intent with extras for result codes 1
				// and 2.
				Bundle bundle = data.getExtras();
				Medicine medicine = (Medicine) bundle.get("medicine");
				String jiLiang = bundle.getString("jiLiang");
				String fujiaxinxi = bundle.getString("fujiaxinxi");
				
				// A medicine already present by name in either list is rejected with a toast, so
				// each name appears only once across both lists.
				if(medicine != null) {
					if(fujiaxinxi == null) {
						fujiaxinxi = "";
					}
					String yaoPinName = "";
					boolean isExits = false;
					boolean isExits2 = false;
					if(mListChangYongYaoWu != null && mListChangYongYaoWu.size() != 0) {
						for(int i = 0; i < mListChangYongYaoWu.size(); i++) {
							yaoPinName = mListChangYongYaoWu.get(i).getYaoPin();
							if(medicine.name.equals(yaoPinName)) {
								isExits = true;
								break;
							}
						}
					} 
					if(mListLinShiYaoWu != null && mListLinShiYaoWu.size() != 0) {
						for(int i = 0; i < mListLinShiYaoWu.size(); i++) {
							yaoPinName = mListLinShiYaoWu.get(i).getYaoPin();
							if(medicine.name.equals(yaoPinName)) {
								isExits2 = true;
								break;
							}
						}
					}
					
					if(!isExits && !isExits2) {
						// jiLiang has to be a decimal integer string here, because Integer.valueOf
						// parses it as one.
						mListLinShiYaoWu.add(new ModelYongYaoFangAn(medicine.id, medicine.name, Integer.valueOf(jiLiang), null, null, "", "", fujiaxinxi));
						tv_lin_shi_yao_wu.setVisibility(View.VISIBLE);
						// The adapter is notified and the list is re-measured, so the new row fits
						// inside the ScrollView.
						mTianJiaJiLuLinShiYaoWuAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildrenLinShiYaoWu(lv_linshiyaowu);
					} else {
						
						Toast.makeText(TianJiaJiLuActiivty.this, "该药物已经存在，无需重复添加", Toast.LENGTH_SHORT).show();;
					}
				}
			} else if(2 == resultCode) {
				Bundle bundle = data.getExtras();
				Medicine medicine = (Medicine) bundle.get("medicine");
				String jiLiang = bundle.getString("jiLiang");
				String fujiaxinxi = bundle.getString("fujiaxinxi");
				
				ModelYongYaoFangAn modelYongYaoFangAn = mListLinShiYaoWu.get(linShiYaoWuPosition);
				// Updates the dose and extra info of the row stored in linShiYaoWuPosition,
				// leaving its medicine id and name unchanged.
				modelYongYaoFangAn.setJiLiang(Integer.valueOf(jiLiang));
				modelYongYaoFangAn.setFuJiaXinXi(fujiaxinxi);
				mTianJiaJiLuLinShiYaoWuAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildrenLinShiYaoWu(lv_linshiyaowu);
			}
		}
	}
	
	/**
	 * Sums each row's measured height plus one divider between each pair of rows. For example, 3
	 * rows of 120 px with a 2 px divider give 360 + 2×2 = 364 px.
	 */
	private void setListViewHeightBasedOnChildrenChangYongYao(ListView listView) {
		TianJiaJiLuChangYongYaoWuAdapter listAdapter = (TianJiaJiLuChangYongYaoWuAdapter) listView.getAdapter();
		if(listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for(int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			try {
				// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
				// natural height. Any exception is only logged, and the row's current measured
				// height is still added.
				listItem.measure(0, 0);
			} catch (Exception e) {
				SMLog.d("e: " + e.toString());
			}			
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Same calculation as for the regular list, but with no try/catch, so an exception while
	 * measuring a row propagates to the caller.
	 */
	private void setListViewHeightBasedOnChildrenLinShiYaoWu(ListView listView) {
		TianJiaJiLuLinShiYaoWuAdapter listAdapter = (TianJiaJiLuLinShiYaoWuAdapter) listView.getAdapter();
		if(listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for(int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	public void onResume() {
		super.onResume();
		// Page start and end for "P_MdRecordAdd" are paired across onResume and onPause, so
		// analytics counts only the time this screen is in the foreground.
		MobclickAgent.onPageStart("P_MdRecordAdd");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_MdRecordAdd");
		MobclickAgent.onPause(this);
	}

}
