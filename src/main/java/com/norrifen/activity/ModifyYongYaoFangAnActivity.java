/*
 * Lets the user create a medication plan or edit one: the drug, its dose, the weekly repeat days,
 * daily dose times with reminder switches, the prescription and start dates, and a note. The
 * incoming intent sets the mode. If it carries a serialized plan, that plan is edited and a copy
 * is kept for change detection; if not, a blank plan is started. Each form row opens a picker
 * activity for result, and onActivityResult writes the returned extras into both the views and the
 * plan. The daily time list is the plan's own list, kept sorted and shown in a swipe-to-delete
 * ListView whose header and footer hold the form. Saving validates the plan and returns it with
 * result code 1, deleting returns -2, and leaving with unsaved changes asks for confirmation.
 */
package com.norrifen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.Medicine;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelMeiRiYongYaoShiJian;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.swipemenulistview.SwipeMenu;
import com.norrifen.swipemenulistview.SwipeMenuCreator;
import com.norrifen.swipemenulistview.SwipeMenuItem;
import com.norrifen.swipemenulistview.SwipeMenuListView;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.StringTools;
import com.norrifen.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ModifyYongYaoFangAnActivity extends FrameActivity {

	// 本地声明变量
	private TextView tv_modify_yongyao_fangan_title, tv_modify_yongyao_fangan_title_confirm, tv_modify_yongyao_fangan_name, tv_modify_yongyao_fangan_jiliang_value, tv_modify_yongyao_fangan_chongfuzhouqi_value, tv_modify_yongyao_fangan_chufangshijian,
			tv_modify_yongyao_fangan_kaishijilushijian;
	private RelativeLayout relayout_modify_yongyao_fangan_jiliang, relayout_modify_yongyao_fangan_chongfuzhouqi, relayout_modify_yongyao_fangan_chufangshijian, relayout_modify_yongyao_fangan_kaishijilushijian, relayout_modify_yongyao_fangan_yongyaoshijian,
			relayout_modify_yongyao_fangan_yaopin;
	private ImageView iv_modify_yongyao_fangan_title_back;
	private TextView tv_shan_chu_gai_fang_an, tv_save_gai_fang_an, tv_save_fang_an;
	/**
	 * Only one of these two footer button groups is visible: the delete group in edit mode and the
	 * save group in new mode, as chosen in bindData.
	 */
	private LinearLayout llayout_shan_chu_gai_fang_an, llayout_bao_cun_gai_fang_an;
	private LinearLayout ll_mei_ri_yong_yao_shi_jian;
	/**
	 * The inflated header sits at list position 0 and the footer at the last position, so an index
	 * into the time list is the list position minus one.
	 */
	private SwipeMenuListView lv_mei_ri_yong_yao_shi_jian;
	/**
	 * A fresh instance replaces this on every row add, edit or removal through
	 * forceToRefreshAdapter, so a reference kept elsewhere goes stale.
	 */
	private MeiRiYongYaoShiJianAdapter mMeiRiYongYaoShiJianAdapter;
	/**
	 * Divider above the footer's add-time row; it is shown only while at least one daily time
	 * exists.
	 */
	private View view_tian_jia_yong_yao_shi_jian;
	private EditText et_modify_fujiaxinxi;
	// 用药计划表头
	private ViewGroup listHead;
	private ViewGroup listFoot;
	/**
	 * Hidden in edit mode, and hidden again in onActivityResult once a medicine has been picked.
	 */
	private View iv_view1;
	// 每日用药时间列表
	private List<ModelMeiRiYongYaoShiJian> list;
	// 把几个必要变量定义在 Activity 级别的变量
	private ModelYongYaoFangAn modelYongYaoFangAn;
	/**
	 * State of the plan when the screen opened, which isShowExitDialog compares with the live
	 * plan; in new mode it is an empty plan.
	 */
	private ModelYongYaoFangAn modelPreYongYaoFangAn;
	// 0新建方案1修改方案
	private int fangAnType;
	/**
	 * Medicine name sent by the caller; it can be null, and then no unit is looked up from it.
	 */
	private String yaoPinName;
	/**
	 * Index of the plan in the caller's list, sent back unchanged with the save and delete
	 * results; it is -1 when the caller sent none.
	 */
	private int mPosition;
	// 单位(片或者U)
	private String unit;
	// 剂量
	private String mJiLiangValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_yongyao_fangan_activity);

		// Order matters: initVariables sets fangAnType and the plan, which initViews and
		// initListeners branch on, and bindData needs both the views and the plan's time list
		// before it builds the adapter.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	/**
	 * 初始化变量
	 * 
	 */
	private void initVariables() {
		// These start as empty strings rather than null, so a check such as "".equals(unit) means
		// no medicine has been chosen yet.
		mJiLiangValue = "";
		unit = "";
		yaoPinName = "";
		// 从上个页面得到的数据
		modelYongYaoFangAn = (ModelYongYaoFangAn) getIntent().getSerializableExtra("modelYongYaoFangAn");
		// Reading the name again makes it null when the extra is missing.
		yaoPinName = getIntent().getStringExtra("yaoPinName");
		if(yaoPinName != null){
			// The unit decides which dose keyboard opens and is appended to every dose shown.
			Medicine medicine = MedicineUtil.getMedicineByName(yaoPinName);
			unit = medicine.unit;
		}
		fangAnType = -1;
		// The mode depends only on whether the caller passed in a plan.
		if(modelYongYaoFangAn==null){
			fangAnType= 0;//0新建方案1修改方案	
			modelYongYaoFangAn = new ModelYongYaoFangAn();
			if(yaoPinName!=null){
			modelYongYaoFangAn.setYaoPin(yaoPinName);
			Medicine medicine = MedicineUtil.getMedicineByName(yaoPinName);
			modelYongYaoFangAn.setYaoPinId(medicine.id);
			}
		}else{
			fangAnType= 1;
		}
		if (fangAnType == 1) {
			// 保存修改前的方案副本，用于退出时比较是否有改动
			try {
				// Seven fixed slots, one per weekday starting with Sunday, as getChongFuZhouQi
				// reads them. The values are copied one by one so that later edits to the live
				// plan leave the snapshot as it was.
				int[] chongFuZhouQi = new int[7];
				for (int i = 0; i < modelYongYaoFangAn.getChongFuZhouQi().length; i++) {
					chongFuZhouQi[i] = modelYongYaoFangAn.getChongFuZhouQi()[i];
				}
				List<ModelMeiRiYongYaoShiJian> list = new ArrayList<ModelMeiRiYongYaoShiJian>();
				for (int i = 0; i < modelYongYaoFangAn.getMeiRiYongYaoShiJianList().size(); i++) {
					ModelMeiRiYongYaoShiJian mm = modelYongYaoFangAn.getMeiRiYongYaoShiJianList().get(i);
					// Each time entry is rebuilt as a new object, because the live entries are
					// changed in place by reminder toggles and dose edits.
					list.add(new ModelMeiRiYongYaoShiJian(mm.getMeiRiYongYaoShiJian(), mm.getTiXingKaiGuan(), mm.getTiXingKaiGuanToday(), mm.getQuantity()));
				}
				modelPreYongYaoFangAn = new ModelYongYaoFangAn(modelYongYaoFangAn.getYaoPinId(), modelYongYaoFangAn.getMedicinePlanId(), modelYongYaoFangAn.getYaoPin(), modelYongYaoFangAn.getJiLiang(), chongFuZhouQi, list,
						modelYongYaoFangAn.getChuFangRiQi(), modelYongYaoFangAn.getKaiShiJiLuRiQi(), modelYongYaoFangAn.getFuJiaXinXi());
			} catch (Exception e) {
			}
			// In edit mode the unit comes from the stored medicine id, replacing any unit found
			// from the passed name.
			unit = MedicineUtil.getYaoPinUnit(modelYongYaoFangAn.getYaoPinId());
			mPosition = getIntent().getIntExtra("position", -1);
		} else if (fangAnType == 0) {
			// A blank snapshot, so any field the user fills in differs from it when leaving.
			modelPreYongYaoFangAn = new ModelYongYaoFangAn();
		}
	}

	/**
	 * 初始化views
	 * 
	 */
	private void initViews() {
		lv_mei_ri_yong_yao_shi_jian = (SwipeMenuListView) findViewById(R.id.lv_mei_ri_yong_yao_shi_jian);
		// Inflated without a parent; they become the list's header and footer below, so the whole
		// form scrolls together with the time rows.
		ViewGroup head = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_modify_yongyao_fangan_head, null);
		ViewGroup foot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_modify_yongyao_fangan_footer, null);
		listHead = head;
		listFoot = foot;
		tv_modify_yongyao_fangan_title_confirm = (TextView) findViewById(R.id.tv_modify_yongyao_fangan_title_confirm);
		tv_modify_yongyao_fangan_title = (TextView) findViewById(R.id.tv_modify_yongyao_fangan_title);
		if (fangAnType == 0) {
			tv_modify_yongyao_fangan_title.setText(getResources().getString(R.string.tv_modify_yongyao_fangan_title0));
		} else if (1 == fangAnType) {
			tv_modify_yongyao_fangan_title.setText(getResources().getString(R.string.tv_modify_yongyao_fangan_title1));
		}
		iv_modify_yongyao_fangan_title_back = (ImageView) findViewById(R.id.iv_modify_yongyao_fangan_title_back);
		//引导用的第一个视图
		iv_view1 = head.findViewById(R.id.iv_view1);
		tv_modify_yongyao_fangan_name = (TextView) head.findViewById(R.id.tv_modify_yongyao_fangan_name);
		// New plans show the guide marker and a gray name; edit mode hides the marker and uses
		// black text.
		if (fangAnType == 0) {
			iv_view1.setVisibility(View.VISIBLE);
			tv_modify_yongyao_fangan_name.setTextColor(getResources().getColor(R.color.gray_third));
		} else if (1 == fangAnType) {
			iv_view1.setVisibility(View.GONE);
			tv_modify_yongyao_fangan_name.setTextColor(getResources().getColor(R.color.balck));
		}
		relayout_modify_yongyao_fangan_yaopin = (RelativeLayout) head.findViewById(R.id.relayout_modify_yongyao_fangan_yaopin);
		tv_modify_yongyao_fangan_jiliang_value = (TextView) head.findViewById(R.id.tv_modify_yongyao_fangan_jiliang_value);
		relayout_modify_yongyao_fangan_jiliang = (RelativeLayout) head.findViewById(R.id.relayout_modify_yongyao_fangan_jiliang);
		tv_modify_yongyao_fangan_chongfuzhouqi_value = (TextView) head.findViewById(R.id.tv_modify_yongyao_fangan_chongfuzhouqi_value);
		relayout_modify_yongyao_fangan_chongfuzhouqi = (RelativeLayout) head.findViewById(R.id.relayout_modify_yongyao_fangan_chongfuzhouqi);
		view_tian_jia_yong_yao_shi_jian = foot.findViewById(R.id.view_tian_jia_yong_yao_shi_jian);
		relayout_modify_yongyao_fangan_yongyaoshijian = (RelativeLayout) foot.findViewById(R.id.relayout_modify_yongyao_fangan_yongyaoshijian);
		tv_modify_yongyao_fangan_chufangshijian = (TextView) foot.findViewById(R.id.tv_modify_yongyao_fangan_chufangshijian);
		relayout_modify_yongyao_fangan_chufangshijian = (RelativeLayout) foot.findViewById(R.id.relayout_modify_yongyao_fangan_chufangshijian);
		tv_modify_yongyao_fangan_kaishijilushijian = (TextView) foot.findViewById(R.id.tv_modify_yongyao_fangan_kaishijilushijian);
		relayout_modify_yongyao_fangan_kaishijilushijian = (RelativeLayout) foot.findViewById(R.id.relayout_modify_yongyao_fangan_kaishijilushijian);
		et_modify_fujiaxinxi = (EditText) foot.findViewById(R.id.et_modify_fujiaxinxi);
		tv_shan_chu_gai_fang_an = (TextView) foot.findViewById(R.id.tv_shan_chu_gai_fang_an);
		tv_save_gai_fang_an = (TextView) foot.findViewById(R.id.tv_save_gai_fang_an);
		llayout_shan_chu_gai_fang_an = (LinearLayout) foot.findViewById(R.id.llayout_shan_chu_gai_fang_an);
		llayout_bao_cun_gai_fang_an = (LinearLayout) foot.findViewById(R.id.llayout_bao_cun_gai_fang_an);
		tv_save_fang_an = (TextView) foot.findViewById(R.id.tv_save_fang_an);
		// Added here, before bindData sets the adapter; the header then takes list position 0,
		// which the item click handler subtracts.
		lv_mei_ri_yong_yao_shi_jian.addHeaderView(head);
		lv_mei_ri_yong_yao_shi_jian.addFooterView(foot);
		//第二层引导
		if(UserInfor.showGuide.get("medicinePlanGuide")==0){
			// Shown only while the medicinePlanGuide entry is 0; nothing in this class changes
			// that entry.
			showZhiDao(0);
		}
	}

	/**
	 * 添加事件监听
	 * 
	 */
	private void initListeners() {
		// A single listener class handles every row and button here and dispatches on the view id.
		tv_modify_yongyao_fangan_title_confirm.setOnClickListener(new CustomOnClickListener());
		iv_modify_yongyao_fangan_title_back.setOnClickListener(new CustomOnClickListener());
		// The medicine row is clickable only for a new plan, so the medicine of an existing plan
		// cannot be changed on this screen.
		if (fangAnType == 0) {
			relayout_modify_yongyao_fangan_yaopin.setOnClickListener(new CustomOnClickListener());
		}
		relayout_modify_yongyao_fangan_jiliang.setOnClickListener(new CustomOnClickListener());
		relayout_modify_yongyao_fangan_chongfuzhouqi.setOnClickListener(new CustomOnClickListener());
		relayout_modify_yongyao_fangan_yongyaoshijian.setOnClickListener(new CustomOnClickListener());
		relayout_modify_yongyao_fangan_chufangshijian.setOnClickListener(new CustomOnClickListener());
		relayout_modify_yongyao_fangan_kaishijilushijian.setOnClickListener(new CustomOnClickListener());
		tv_shan_chu_gai_fang_an.setOnClickListener(new CustomOnClickListener());
		tv_save_gai_fang_an.setOnClickListener(new CustomOnClickListener());
		tv_save_fang_an.setOnClickListener(new CustomOnClickListener());

	}

	/**
	 * 绑定数据
	 * 
	 */
	private void bindData() {
		if (1 == fangAnType) {
			String yaoPin = modelYongYaoFangAn.getYaoPin();
			if (yaoPin != null && !"".equals(yaoPin)) {
				tv_modify_yongyao_fangan_name.setText(yaoPin);
			}
			
			int jiLiang = modelYongYaoFangAn.getJiLiang();
			// The dose and unit are joined with no space, so a dose of 2 with unit 片 shows as
			// "2片".
			tv_modify_yongyao_fangan_jiliang_value.setText(jiLiang + unit);

			int[] chongfuzhouqi = modelYongYaoFangAn.getChongFuZhouQi();
			if (chongfuzhouqi != null) {
				tv_modify_yongyao_fangan_chongfuzhouqi_value.setText(getChongFuZhouQi(chongfuzhouqi));
			}
			// This field points at the plan's own list, so adding, removing or editing rows
			// through list changes the plan that gets saved.
			list = modelYongYaoFangAn.getMeiRiYongYaoShiJianList();
			tv_modify_yongyao_fangan_chufangshijian.setText(modelYongYaoFangAn.getChuFangRiQi());
			tv_modify_yongyao_fangan_kaishijilushijian.setText(modelYongYaoFangAn.getKaiShiJiLuRiQi());
			et_modify_fujiaxinxi.setText(modelYongYaoFangAn.getFuJiaXinXi());
			llayout_shan_chu_gai_fang_an.setVisibility(View.VISIBLE);
			llayout_bao_cun_gai_fang_an.setVisibility(View.GONE);
		} else if (fangAnType == 0) {
			tv_modify_yongyao_fangan_name.setText(yaoPinName);
			list = modelYongYaoFangAn.getMeiRiYongYaoShiJianList();
			// Both dates default to today in yyyy.MM.dd, the same format that the date checks in
			// onActivityResult compare against.
			String curDate = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
			//要进行初始化
			modelYongYaoFangAn.setChuFangRiQi(curDate);
			modelYongYaoFangAn.setKaiShiJiLuRiQi(curDate);
			tv_modify_yongyao_fangan_chufangshijian.setText(curDate);//处方时间,开始记录默认为当天
			tv_modify_yongyao_fangan_kaishijilushijian.setText(curDate);
			llayout_shan_chu_gai_fang_an.setVisibility(View.GONE);
			llayout_bao_cun_gai_fang_an.setVisibility(View.VISIBLE);
		}
		mMeiRiYongYaoShiJianAdapter = new MeiRiYongYaoShiJianAdapter();
		lv_mei_ri_yong_yao_shi_jian.setAdapter(mMeiRiYongYaoShiJianAdapter);
		initSwipeMenuListView();
		// The add-time divider is shown only when rows exist; the same check is repeated after
		// each row add, edit or removal.
		if (mMeiRiYongYaoShiJianAdapter.getCount() > 0) {
			view_tian_jia_yong_yao_shi_jian.setVisibility(View.VISIBLE);
		} else {
			view_tian_jia_yong_yao_shi_jian.setVisibility(View.GONE);
		}
		notifyTimeListChanged(lv_mei_ri_yong_yao_shi_jian);

		lv_mei_ri_yong_yao_shi_jian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so the list index is position - 1. The size test also
				// excludes the footer, whose position is list.size() + 1.
				if (position != 0 && list.size() > position - 1) {
					int i = position - 1;
					// 获得控件左上点的坐标Y
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					// 用药时间列表项单击事件
					if (lv_mei_ri_yong_yao_shi_jian.getmRawDownY() < location[1] + view.getHeight() / 2) {
						ModelMeiRiYongYaoShiJian modelMeiTianYongYaoShiJian = list.get(i);
						Intent intentTianJiaYongYaoShiJian = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardTianJiaYongYaoShiJianActivity.class);
						intentTianJiaYongYaoShiJian.putExtra("meiriyongyaoshijian", modelMeiTianYongYaoShiJian.getMeiRiYongYaoShiJian());
						intentTianJiaYongYaoShiJian.putExtra("position", i);
						// This is always request code 1, in both modes, so row time edits go to
						// the second branch of onActivityResult, which replaces the text of the
						// entry at the returned position.
						startActivityForResult(intentTianJiaYongYaoShiJian, 1);
						// 用药剂量
					} else {
						if (fangAnType == 0) {
							// In new mode an empty unit means no medicine has been picked, so no
							// dose keyboard can be chosen yet.
							if ("".equals(unit)) {
								Toast.makeText(ModifyYongYaoFangAnActivity.this, "请先选择药名再选择剂量", Toast.LENGTH_SHORT).show();
							} else {
								Intent intentJiLiang;
								// The tablet unit opens one keyboard activity and any other unit
								// opens the other. The row index is sent as position so that the
								// result changes only this row's quantity.
								if (unit.equals("片")) {
									intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangPianActivity.class);
								} else {
									intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangUActivity.class);
								}
								intentJiLiang.putExtra("unit", unit);
								intentJiLiang.putExtra("position", i);
								startActivityForResult(intentJiLiang, 0);
							}
						} else {
							Intent intentJiLiang;
							if (unit.equals("片")) {
								intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangPianActivity.class);
							} else {
								intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangUActivity.class);
							}
							intentJiLiang.putExtra("unit", unit);
							intentJiLiang.putExtra("position", i);
							// Edit mode uses request code 1 and skips the empty-unit check, since
							// the unit was already set from the stored medicine.
							startActivityForResult(intentJiLiang, 1);
						}
					}
				}
			}

		});

	}

	/**
	 * startActivityForResult()返回函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 comes from the pickers opened in new mode, except row time edits. The
		// extras present decide which fields change, and one result can carry several of them.
		if (requestCode == 0) {
			// Only result code 1 is acted on; any other result leaves the plan untouched.
			if (1 == resultCode) {
				Bundle bundle = data.getExtras();
				Medicine medicine = (Medicine) bundle.get("medicine");
				// Picking a medicine resets the dose text to the prompt and derives the unit
				// again, but leaves the row quantities as they were.
				if (medicine != null) {
					tv_modify_yongyao_fangan_name.setText(medicine.name);
					tv_modify_yongyao_fangan_name.setTextColor(getResources().getColor(R.color.gray_third));
					iv_view1.setVisibility(View.GONE);
					unit = MedicineUtil.getYaoPinUnit(medicine.id);
					modelYongYaoFangAn.setYaoPin(medicine.name);
					modelYongYaoFangAn.setYaoPinId(medicine.id);
					tv_modify_yongyao_fangan_jiliang_value.setText("请选择");
				}
				String jiLiangValue = data.getStringExtra("jiLiangValue");// 剂量
				int position = data.getIntExtra("position", -1);
				// The header dose row sends no position (-1): it is the plan's dose and the default
				// for new time rows.
				if (position == -1 && jiLiangValue != null) {
					mJiLiangValue = jiLiangValue;
				}
				if (jiLiangValue != null) {
					if (position == -1) {
						tv_modify_yongyao_fangan_jiliang_value.setText(jiLiangValue + unit);
						// The plan-level dose is stored as an int parsed from the picker's text.
						modelYongYaoFangAn.setJiLiang(Integer.parseInt(jiLiangValue));
					}
					try {
						// The returned position indexes the model's time list, which is the same
						// list bound to the adapter. An index out of range, including -1, falls
						// into the catch.
						ModelMeiRiYongYaoShiJian change = modelYongYaoFangAn.getMeiRiYongYaoShiJianList().get(position);
						change.setQuantity(Integer.parseInt(jiLiangValue));
						// Sorting keeps the rows in time order; the adapter is then rebuilt and
						// notified.
						sortList();
						forceToRefreshAdapter();
						if (mMeiRiYongYaoShiJianAdapter.getCount() > 0) {
							view_tian_jia_yong_yao_shi_jian.setVisibility(View.VISIBLE);
						} else {
							view_tian_jia_yong_yao_shi_jian.setVisibility(View.GONE);
						}
						notifyTimeListChanged(lv_mei_ri_yong_yao_shi_jian);
					} catch (Exception e) {
					}
				}
				// Seven ints, with 1 marking a selected weekday, as returned by the weekday
				// picker.
				int[] chongfuzhouqi = data.getIntArrayExtra("chongfuzhouqi");
				if (chongfuzhouqi != null) {
					tv_modify_yongyao_fangan_chongfuzhouqi_value.setText(getChongFuZhouQi(chongfuzhouqi));
					modelYongYaoFangAn.setChongFuZhouQi(chongfuzhouqi);
				}
				String tianJiaYongYaoShiJianValue = data.getStringExtra("tianJiaYongYaoShiJianValue");
				if (tianJiaYongYaoShiJianValue != null) {
					// A position means the time came from tapping a row, and it replaces that
					// row's text. A value of -1 means the footer's add button, and a new row is
					// appended.
					int p = data.getIntExtra("position", -1);
					// The duplicate check runs against every row, including the one being edited.
					// On a match it returns from the whole method, so no other extra in this
					// result is applied.
					for (int i = 0; i < list.size(); i++) {
						ModelMeiRiYongYaoShiJian temp = list.get(i);
						if (temp.getMeiRiYongYaoShiJian().equals(tianJiaYongYaoShiJianValue)) {
							Toast.makeText(ModifyYongYaoFangAnActivity.this, "不可以出现相同的用药时间", Toast.LENGTH_LONG).show();
							return;
						}
					}
					if (-1 != p) {
						ModelMeiRiYongYaoShiJian change = list.get(p);
						change.setMeiRiYongYaoShiJian(tianJiaYongYaoShiJianValue);
					} else {
						// New rows take the last header dose as their quantity; with no dose
						// chosen, or text that cannot be parsed, they start at 0.
						if ("".equals(mJiLiangValue)) {
							list.add(new ModelMeiRiYongYaoShiJian(tianJiaYongYaoShiJianValue, 0, 0, 0));
						} else {
							try {
								int jiliang = Integer.valueOf(mJiLiangValue);
								list.add(new ModelMeiRiYongYaoShiJian(tianJiaYongYaoShiJianValue, 0, 0, jiliang));
							} catch (Exception e) {
								list.add(new ModelMeiRiYongYaoShiJian(tianJiaYongYaoShiJianValue, 0, 0, 0));
							}
						}
					}
					sortList();
					forceToRefreshAdapter();
					if (mMeiRiYongYaoShiJianAdapter.getCount() > 0) {
						view_tian_jia_yong_yao_shi_jian.setVisibility(View.VISIBLE);
					} else {
						view_tian_jia_yong_yao_shi_jian.setVisibility(View.GONE);
					}
					notifyTimeListChanged(lv_mei_ri_yong_yao_shi_jian);
					//如果是首次增加新的用药时间则显示第三层引导
					if(UserInfor.showGuide.get("medicinePlanGuide")==0&&mMeiRiYongYaoShiJianAdapter.getCount()<=1){
						showZhiDao(1);
					}
				}

				String chufangshijian = data.getStringExtra("chufangshijian");
				if (chufangshijian != null) {
					// yyyy.MM.dd has fixed-width, zero-padded fields, so plain string order
					// matches calendar order.
					SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy.MM.dd");
					String a1 = dateformat1.format(new Date());
					// 比较小于等于
					if (chufangshijian.compareTo(a1) <= 0) {
						tv_modify_yongyao_fangan_chufangshijian.setText(chufangshijian);
						modelYongYaoFangAn.setChuFangRiQi(chufangshijian);
					} else {
						tv_modify_yongyao_fangan_chufangshijian.setText(a1);
						modelYongYaoFangAn.setChuFangRiQi(a1);
						Toast.makeText(ModifyYongYaoFangAnActivity.this, "处方时间只能选择今天之前的日期", Toast.LENGTH_SHORT).show();
					}
				}
				String kaishijilushijian = data.getStringExtra("kaishijilushijian");
				if (kaishijilushijian != null) {
					String curTime = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
					// 比较
					if (kaishijilushijian.compareTo(curTime) < 0) {
						tv_modify_yongyao_fangan_kaishijilushijian.setText(curTime);
						modelYongYaoFangAn.setKaiShiJiLuRiQi(curTime);
						Toast.makeText(ModifyYongYaoFangAnActivity.this, "开始记录时间只能选择今天之后的日期", Toast.LENGTH_SHORT).show();
					} else {
						tv_modify_yongyao_fangan_kaishijilushijian.setText(kaishijilushijian);
						modelYongYaoFangAn.setKaiShiJiLuRiQi(kaishijilushijian);
					}
				}

			}
		}
		// Request code 1 comes from the edit-mode pickers and from every row time edit. Unlike
		// code 0, this branch only updates the name text for a returned medicine, does not keep
		// the header dose as a default, appends new times with quantity 0 and never shows the
		// guide.
		if (1 == requestCode) {
			if (1 == resultCode) {
				Bundle bundle = data.getExtras();
				Medicine medicine = (Medicine) bundle.get("medicine");
				if (medicine != null) {
					tv_modify_yongyao_fangan_name.setText(medicine.name);
				}
				String jiLiangValue = data.getStringExtra("jiLiangValue");// 剂量
				int p = data.getIntExtra("position", -1);
				if (jiLiangValue != null) {
					if (p == -1) {
						tv_modify_yongyao_fangan_jiliang_value.setText(jiLiangValue + unit);
						modelYongYaoFangAn.setJiLiang(Integer.parseInt(jiLiangValue));
					}
					try {
						// When p is -1, get throws and the catch skips the row refresh, so a
						// header dose changes only the plan's dose.
						ModelMeiRiYongYaoShiJian change = modelYongYaoFangAn.getMeiRiYongYaoShiJianList().get(p);
						change.setQuantity(Integer.parseInt(jiLiangValue));
						sortList();
						forceToRefreshAdapter();
						if (mMeiRiYongYaoShiJianAdapter.getCount() > 0) {
							view_tian_jia_yong_yao_shi_jian.setVisibility(View.VISIBLE);
						} else {
							view_tian_jia_yong_yao_shi_jian.setVisibility(View.GONE);
						}
						notifyTimeListChanged(lv_mei_ri_yong_yao_shi_jian);
					} catch (Exception e) {
					}
				}
				int[] chongfuzhouqi = data.getIntArrayExtra("chongfuzhouqi");
				if (chongfuzhouqi != null) {
					tv_modify_yongyao_fangan_chongfuzhouqi_value.setText(getChongFuZhouQi(chongfuzhouqi));
					modelYongYaoFangAn.setChongFuZhouQi(chongfuzhouqi);
				}
				String tianJiaYongYaoShiJianValue = data.getStringExtra("tianJiaYongYaoShiJianValue");
				if (tianJiaYongYaoShiJianValue != null) {
					int position = data.getIntExtra("position", -1);
					for (int i = 0; i < list.size(); i++) {
						ModelMeiRiYongYaoShiJian temp = list.get(i);
						if (temp.getMeiRiYongYaoShiJian().equals(tianJiaYongYaoShiJianValue)) {
							Toast.makeText(ModifyYongYaoFangAnActivity.this, "不可以出现相同的用药时间", Toast.LENGTH_LONG).show();
							return;
						}
					}
					if (-1 != position) {
						ModelMeiRiYongYaoShiJian change = list.get(position);
						change.setMeiRiYongYaoShiJian(tianJiaYongYaoShiJianValue);
					} else {
						// Added rows start with quantity 0 and the reminder off.
						list.add(new ModelMeiRiYongYaoShiJian(tianJiaYongYaoShiJianValue, 0, 0, 0));
					}
					sortList();
					forceToRefreshAdapter();
					if (mMeiRiYongYaoShiJianAdapter.getCount() > 0) {
						view_tian_jia_yong_yao_shi_jian.setVisibility(View.VISIBLE);
					} else {
						view_tian_jia_yong_yao_shi_jian.setVisibility(View.GONE);
					}
					notifyTimeListChanged(lv_mei_ri_yong_yao_shi_jian);
				}
				String chufangshijian = data.getStringExtra("chufangshijian");
				if (chufangshijian != null) {
					SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy.MM.dd");
					String a1 = dateformat1.format(new Date());
					// 比较小于等于
					if (chufangshijian.compareTo(a1) <= 0) {
						tv_modify_yongyao_fangan_chufangshijian.setText(chufangshijian);
						modelYongYaoFangAn.setChuFangRiQi(chufangshijian);
					} else {
						tv_modify_yongyao_fangan_chufangshijian.setText(a1);
						modelYongYaoFangAn.setChuFangRiQi(a1);
						Toast.makeText(ModifyYongYaoFangAnActivity.this, "处方时间只能选择今天之前的日期", Toast.LENGTH_SHORT).show();
					}
				}
				String kaishijilushijian = data.getStringExtra("kaishijilushijian");
				if (kaishijilushijian != null) {
					String curTime = DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd");
					// 比较
					if (kaishijilushijian.compareTo(curTime) < 0) {
						tv_modify_yongyao_fangan_kaishijilushijian.setText(curTime);
						modelYongYaoFangAn.setKaiShiJiLuRiQi(curTime);
						Toast.makeText(ModifyYongYaoFangAnActivity.this, "开始记录时间只能选择今天之后的日期", Toast.LENGTH_SHORT).show();
					} else {
						tv_modify_yongyao_fangan_kaishijilushijian.setText(kaishijilushijian);
						modelYongYaoFangAn.setKaiShiJiLuRiQi(kaishijilushijian);
					}
				}
			}
		}

	}

	/**
	 * 通知适配器数据已变化
	 */
	private void notifyTimeListChanged(SwipeMenuListView listView) {
		// Notifies whichever adapter is current, which after forceToRefreshAdapter is the one just
		// set.
		mMeiRiYongYaoShiJianAdapter.notifyDataSetChanged();
	}

	/**
	 * 排列list使之从小到大
	 * 
	 */
	private void sortList() {
		// Sorts the shared list in place, which reorders the plan itself. Times compare as text,
		// so the order is chronological only when all times share one fixed-width format.
		Collections.sort(list, new Comparator<ModelMeiRiYongYaoShiJian>() {

			@Override
			public int compare(ModelMeiRiYongYaoShiJian arg0, ModelMeiRiYongYaoShiJian arg1) {
				return arg0.getMeiRiYongYaoShiJian().compareTo(arg1.getMeiRiYongYaoShiJian());
			}

		});
	}

	/**
	 * 
	 * @param pInts
	 *            0未选中，1为选中
	 */
	private static String getChongFuZhouQi(int[] pInts) {
		// Anything other than exactly seven flags, including null, returns the prompt text.
		if ((pInts == null) || (7 != pInts.length)) {
			return "请选择";
		}
		// Index 0 is Sunday, matching the order of the picker's array.
		String[] strs = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pInts.length; i++) {
			if (1 == pInts[i]) {
				sb.append(strs[i] + "/");
			}
		}

		String result = sb.toString();
		// 周日排在最后
		if (result.contains("周日")) {
			result = result.substring(3, result.length());
			result += "周日";
		} else if ("".equals(result)) {
			result = "请选择";
		} else {
			// Otherwise only the trailing slash is removed.
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Every row gets the same single red delete item; tapping it removes the entry at the position
	 * the list reports.
	 */
	private void initSwipeMenuListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				//设置删除
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);// 设置字号
				deleteItem.setTitleColor(Color.WHITE);// 设置字体颜色
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_mei_ri_yong_yao_shi_jian.setMenuCreator(creator);
		// step 2. listener item click event
		lv_mei_ri_yong_yao_shi_jian.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removing from the shared list takes the time out of the plan at once, before any
				// save.
				list.remove(position);
				sortList();
				forceToRefreshAdapter();
				if (mMeiRiYongYaoShiJianAdapter.getCount() > 0) {
					view_tian_jia_yong_yao_shi_jian.setVisibility(View.VISIBLE);
				} else {
					view_tian_jia_yong_yao_shi_jian.setVisibility(View.GONE);
				}
				notifyTimeListChanged(lv_mei_ri_yong_yao_shi_jian);
				return false;
			}
		});
		// step 3. listener swipe event
		lv_mei_ri_yong_yao_shi_jian.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		// step 4. listener menu open event
		lv_mei_ri_yong_yao_shi_jian.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}

			@Override
			public void onMenuClose(int position) {
			}
		});
	}

	/**
	 * Converts dp to pixels using the display density; for example, 90 dp is 270 px at density
	 * 3.0, and the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Inflates a new row view on every getView call, showing the time, reminder switch and
	 * quantity with the current unit. It keeps no data of its own and reads the activity's list.
	 */
	public class MeiRiYongYaoShiJianAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(ModifyYongYaoFangAnActivity.this).inflate(R.layout.layout_mei_ri_yong_yao_shi_jian_listview_item, null);
			TextView tv_mei_ri_yong_yao_shi_jian_value = (TextView) view.findViewById(R.id.tv_mei_ri_yong_yao_shi_jian_value);
			CheckBox chx_mei_ri_yong_yao_shi_jian = (CheckBox) view.findViewById(R.id.chx_mei_ri_yong_yao_shi_jian);
			TextView tv_danwei_value = (TextView) view.findViewById(R.id.tv_danwei_value);
			TextView tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relayout_ti_xing);
			RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.relayout_ji_liang);
			final TextView tv_open_close = (TextView) view.findViewById(R.id.tv_open_close);
			ModelMeiRiYongYaoShiJian modelMeiTianYongYaoShiJian = list.get(position);
			tv_mei_ri_yong_yao_shi_jian_value.setText(modelMeiTianYongYaoShiJian.getMeiRiYongYaoShiJian());
			// The checkbox is set before its listener is attached, so binding a row never writes
			// back to the model.
			chx_mei_ri_yong_yao_shi_jian.setChecked(modelMeiTianYongYaoShiJian.getTiXingKaiGuan() != 0);
			tv_open_close.setText(modelMeiTianYongYaoShiJian.getTiXingKaiGuan() == 0 ? "关" : "开");
			final int index = position;
			chx_mei_ri_yong_yao_shi_jian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes straight into the shared entry, 1 for on and 0 for off, the same
					// values that isShowExitDialog compares.
					if (isChecked) {
						list.get(index).setTiXingKaiGuan(1);
						tv_open_close.setText("开");
					} else {
						list.get(index).setTiXingKaiGuan(0);
						tv_open_close.setText("关");
					}
				}
			});
			tv_danwei_value.setText(modelMeiTianYongYaoShiJian.getQuantity() + "");
			// The unit is read from the activity, so a change of medicine relabels all rows on the
			// next refresh.
			tv_danwei.setText(unit);
			return view;}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	// 重新创建适配器以刷新列表
	private void forceToRefreshAdapter() {
		// Setting a new instance makes the list redraw every row from the current list; the header
		// and footer stay attached.
		mMeiRiYongYaoShiJianAdapter = new MeiRiYongYaoShiJianAdapter();
		lv_mei_ri_yong_yao_shi_jian.setAdapter(mMeiRiYongYaoShiJianAdapter);
	}
	/**
	 * 保存方案
	 * 
	 */
	private void saveFangAn() {
		// The note is validated first; if it fails, nothing else is checked or saved.
		String _FuJiaXinXi = et_modify_fujiaxinxi.getText().toString();
		if (!StringTools.isNumberAndCharacterAndHanZi(_FuJiaXinXi)) {
			Toast.makeText(ModifyYongYaoFangAnActivity.this, getResources().getString(R.string.fu_jia_xin_xi_error_hint), Toast.LENGTH_LONG).show();
		} else {
			// The note goes into the plan only on save; isShowExitDialog reads the text box for
			// this field instead.
			modelYongYaoFangAn.setFuJiaXinXi(_FuJiaXinXi);
			// Requires the medicine name and id to be unequal to the empty string before the other
			// checks run.
			if(!"".equals(modelYongYaoFangAn.getYaoPin())&&!"".equals(modelYongYaoFangAn.getYaoPinId())){
				// 计算所有的重复周期是否是0
				int zeroSum = 0;
				// Counts the unselected weekdays; seven zeros means no day was chosen.
				for (int i = 0; i < modelYongYaoFangAn.getChongFuZhouQi().length; i++) {
					if (modelYongYaoFangAn.getChongFuZhouQi()[i] == 0) {
						zeroSum++;
					}
				}
				// 未选择重复周期时提示
				if (modelYongYaoFangAn.getChongFuZhouQi().length == 0 || zeroSum == 7) {
					Toast.makeText(ModifyYongYaoFangAnActivity.this, "请先输入重复周期再确定", Toast.LENGTH_SHORT).show();
				} else {
					if (modelYongYaoFangAn.getMeiRiYongYaoShiJianList().size() == 0) {
						Toast.makeText(ModifyYongYaoFangAnActivity.this, "请先添加用药时间再确定", Toast.LENGTH_SHORT).show();
						return;
					}
					// 检查是否联网,如果不联网不允许创建,则会提示
					if (NetWorkUtil.checkNetAvailable(ModifyYongYaoFangAnActivity.this)) {
						if (fangAnType == 0) {
							Intent i = new Intent(ModifyYongYaoFangAnActivity.this, YongYaoActivity.class);
							i.putExtra("modelYongYaoFangAn", modelYongYaoFangAn);
							// Result code 1 with the plan tells the caller to store it; edit mode
							// also sends back mPosition so the caller can replace the right entry.
							setResult(1, i);
							finish();
							// onEvent still runs after finish, because finish only schedules the
							// close.
							MobclickAgent.onEvent(ModifyYongYaoFangAnActivity.this, "MedicineAdd_Save");
						} else if (1 == fangAnType) {
							Intent i = new Intent(ModifyYongYaoFangAnActivity.this, YongYaoActivity.class);
							i.putExtra("modelYongYaoFangAn", modelYongYaoFangAn);
							i.putExtra("position", mPosition);
							setResult(1, i);
							finish();
							MobclickAgent.onEvent(ModifyYongYaoFangAnActivity.this, "MedicineChange_Save");
						}
					} else {
						Toast.makeText(ModifyYongYaoFangAnActivity.this, getResources().getString(R.string.no_network_please_check), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(ModifyYongYaoFangAnActivity.this, "请先输入药品后再确定", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_modify_yongyao_fangan_title_back:
				// Both modes close at once when nothing has changed; otherwise a dialog asks
				// first, and only its positive button finishes the activity.
				if (fangAnType == 0) {

					if (isShowExitDialog()) {
						CustomDialog.Builder dialog = new CustomDialog.Builder(ModifyYongYaoFangAnActivity.this)
								.setTitle("你添加了用药方案，还未保存，确认要退出吗？").setPositiveButton(getString(R.string.positive), new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).setNegativeButton(getString(R.string.negative), new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										return;
									}
								});
						dialog.create().show();
					} else {
						finish();
					}
				} else {
					if (isShowExitDialog()) {
						CustomDialog.Builder dialog = new CustomDialog.Builder(ModifyYongYaoFangAnActivity.this)
								.setTitle("你修改了用药方案，还未保存，确认要退出吗？").setPositiveButton(getString(R.string.positive), new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).setNegativeButton(getString(R.string.negative), new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										return;
									}
								});
						dialog.create().show();
					} else {
						finish();
					}
				}
				break;
			case R.id.tv_modify_yongyao_fangan_title_confirm:
				saveFangAn();
				break;
			case R.id.relayout_modify_yongyao_fangan_yongyaoshijian:
				// Adding a time needs a unit, which exists only once a medicine is known.
				if ((unit == null) || "".equals(unit)) {
					Toast.makeText(ModifyYongYaoFangAnActivity.this, "请先选择药名再选择添加时间及剂量", Toast.LENGTH_SHORT).show();
				} else {
					// The request code follows the mode and decides which branch of
					// onActivityResult handles the returned time.
					if (fangAnType == 0) {
						Intent intentTianJiaYongYaoShiJian = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardTianJiaYongYaoShiJianActivity.class);
						startActivityForResult(intentTianJiaYongYaoShiJian, 0);
					} else if (1 == fangAnType) {
						Intent intentTianJiaYongYaoShiJian = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardTianJiaYongYaoShiJianActivity.class);
						startActivityForResult(intentTianJiaYongYaoShiJian, 1);
					}
				}
				break;
			case R.id.relayout_modify_yongyao_fangan_chufangshijian:
				if (fangAnType == 0) {
					Intent intentChuFangShiJian = new Intent(ModifyYongYaoFangAnActivity.this, CheckTimeActivity.class);
					// New plans start the date picker at today; edit mode starts it at the stored
					// date.
					intentChuFangShiJian.putExtra("chufangshijian", DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"));
					startActivityForResult(intentChuFangShiJian, 0);
				} else if (1 == fangAnType) {
					Intent intentChuFangShiJian = new Intent(ModifyYongYaoFangAnActivity.this, CheckTimeActivity.class);
					intentChuFangShiJian.putExtra("chufangshijian", modelYongYaoFangAn.getChuFangRiQi());
					startActivityForResult(intentChuFangShiJian, 1);
				}
				break;
			case R.id.relayout_modify_yongyao_fangan_kaishijilushijian:
				if (fangAnType == 0) {
					Intent intentKaiShiJiLuShiJian = new Intent(ModifyYongYaoFangAnActivity.this, CheckTimeActivity.class);
					intentKaiShiJiLuShiJian.putExtra("kaishijilushijian", DateTools.getFormatDateTime(new Date(), "yyyy.MM.dd"));
					startActivityForResult(intentKaiShiJiLuShiJian, 0);
				} else if (1 == fangAnType) {
					Intent intentKaiShiJiLuShiJian = new Intent(ModifyYongYaoFangAnActivity.this, CheckTimeActivity.class);
					intentKaiShiJiLuShiJian.putExtra("kaishijilushijian", modelYongYaoFangAn.getKaiShiJiLuRiQi());
					startActivityForResult(intentKaiShiJiLuShiJian, 1);
				}
				break;
			case R.id.tv_shan_chu_gai_fang_an:
				Intent intentShanChuGaiFangAn = new Intent(ModifyYongYaoFangAnActivity.this, YongYaoActivity.class);
				intentShanChuGaiFangAn.putExtra("position", mPosition);
				// Result code -2 with the position asks the caller to delete that plan; nothing is
				// removed here.
				setResult(-2, intentShanChuGaiFangAn);
				finish();
				MobclickAgent.onEvent(ModifyYongYaoFangAnActivity.this, "Medicine_Delete");
				break;
			case R.id.tv_save_gai_fang_an:

				saveFangAn();
				break;
			case R.id.tv_save_fang_an:

				saveFangAn();
				break;
			case R.id.relayout_modify_yongyao_fangan_yaopin:
				if (fangAnType == 0) {
					Intent intent = new Intent(ModifyYongYaoFangAnActivity.this, AddNewMedicineFenLeiActivityNormal.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(ModifyYongYaoFangAnActivity.this, AddNewMedicineFenLeiActivityNormal.class);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.relayout_modify_yongyao_fangan_jiliang:
				if (fangAnType == 0) {
					if ("".equals(unit)) {
						Toast.makeText(ModifyYongYaoFangAnActivity.this, "请先选择药名再选择剂量", Toast.LENGTH_SHORT).show();
					} else {
						Intent intentJiLiang;
						if (unit.equals("片")) {
							intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangPianActivity.class);
						} else {
							intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangUActivity.class);
						}
						intentJiLiang.putExtra("unit", unit);
						startActivityForResult(intentJiLiang, 0);
					}
				} else {
					Intent intentJiLiang;
					if (unit.equals("片")) {
						intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangPianActivity.class);
					} else {
						intentJiLiang = new Intent(ModifyYongYaoFangAnActivity.this, InputKeyBoardJiLiangUActivity.class);
					}
					intentJiLiang.putExtra("unit", unit);
					startActivityForResult(intentJiLiang, 1);
				}
				break;
			case R.id.relayout_modify_yongyao_fangan_chongfuzhouqi:
				if (fangAnType == 0) {
					Intent intentChongFuZhouQi = new Intent(ModifyYongYaoFangAnActivity.this, ChongFuZhouQiActivity.class);
					// The current weekday flags are passed in to preselect the picker.
					intentChongFuZhouQi.putExtra("chongfuzhouqi", modelYongYaoFangAn.getChongFuZhouQi());
					startActivityForResult(intentChongFuZhouQi, 0);

				} else if (1 == fangAnType) {
					Intent intentChongFuZhouQi = new Intent(ModifyYongYaoFangAnActivity.this, ChongFuZhouQiActivity.class);
					intentChongFuZhouQi.putExtra("chongfuzhouqi", modelYongYaoFangAn.getChongFuZhouQi());
					startActivityForResult(intentChongFuZhouQi, 1);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	 public void onResume(){
	      // The page name depends on the mode, and onPause ends the same name, so each page start
	      // and end stay paired.
	      super.onResume();
	      // 如果没有集成自动页面级统计的话，此方法必须调用。
	      if(fangAnType == 1){
	    	  MobclickAgent.onPageStart( "P_MedicineChange");//统计页面
		      }
	      else{
	    	  MobclickAgent.onPageStart( "P_MedicineAdd");//统计页面
		      }
	      // 此方法必须调用，以保证统计数据的准确性
	      MobclickAgent.onResume(this);
	 }
	 
	 @Override
	 public void onPause(){
		 super.onPause();
		 // 如果没有集成自动页面级统计的话，此方法必须调用
	      if(fangAnType == 1){
	    	  MobclickAgent.onPageEnd( "P_MedicineChange");
		      }
	      else{
	    	  MobclickAgent.onPageEnd( "P_MedicineAdd");
		      }
	      // 此方法必须调用，以保证统计数据的准确性
	      MobclickAgent.onPause(this);
	 }
	
	/**
	 * 判断是否弹出退出对话框
	 * 
	 */
	private boolean isShowExitDialog() {
		// Returns true as soon as any difference from the snapshot is found, checking the name,
		// then the weekdays, the times, the two dates and finally the note.
		try {
			boolean isShowExit = true;
			if ((modelYongYaoFangAn == null) || (modelPreYongYaoFangAn == null)) {
				return false;
			}
			// 药名
			if (!modelYongYaoFangAn.getYaoPin().equals(modelPreYongYaoFangAn.getYaoPin())) {
				return isShowExit;
			}
			// 重复周期
			int[] preChongFuZhougQi = modelPreYongYaoFangAn.getChongFuZhouQi();
			int[] newChongFuZhongQi = modelYongYaoFangAn.getChongFuZhouQi();
			// Reads all seven slots of both arrays; a shorter array throws, and the catch then
			// returns false.
			for (int i = 0; i < 7; i++) {
				if (preChongFuZhougQi[i] != newChongFuZhongQi[i]) {
					return isShowExit;
				}
			}
			// 用药时间
			List<ModelMeiRiYongYaoShiJian> preMeiRiYongYaoShiJianList = modelPreYongYaoFangAn.getMeiRiYongYaoShiJianList();
			List<ModelMeiRiYongYaoShiJian> meiRiYongYaoShiJianList = modelYongYaoFangAn.getMeiRiYongYaoShiJianList();
			// Lists of different sizes count as changed without the dates or the note being
			// checked.
			if (preMeiRiYongYaoShiJianList.size() == meiRiYongYaoShiJianList.size()) {
				for (int i = 0; i < preMeiRiYongYaoShiJianList.size(); i++) {
					ModelMeiRiYongYaoShiJian preModelMeiRiYongYaoShiJian = preMeiRiYongYaoShiJianList.get(i);
					ModelMeiRiYongYaoShiJian modelMeiRiYongYaoShiJian = meiRiYongYaoShiJianList.get(i);
					// Rows are compared by index, so the same times in a different order count as
					// a change.
					if ((!preModelMeiRiYongYaoShiJian.getMeiRiYongYaoShiJian().equals(modelMeiRiYongYaoShiJian.getMeiRiYongYaoShiJian()))
							|| (preModelMeiRiYongYaoShiJian.getTiXingKaiGuan() != modelMeiRiYongYaoShiJian.getTiXingKaiGuan())
							|| (preModelMeiRiYongYaoShiJian.getQuantity() != modelMeiRiYongYaoShiJian.getQuantity())) {
						return isShowExit;
					}
				}
				// 处方时间
				if (!modelYongYaoFangAn.getChuFangRiQi().equals(modelPreYongYaoFangAn.getChuFangRiQi())) {
					return isShowExit;
				}
				// 开始记录时间
				if (!modelYongYaoFangAn.getKaiShiJiLuRiQi().equals(modelPreYongYaoFangAn.getKaiShiJiLuRiQi())) {
					return isShowExit;
				}
				// 附加信息
				if (!et_modify_fujiaxinxi.getText().toString().equals(modelPreYongYaoFangAn.getFuJiaXinXi())) {
					return isShowExit;
				}
				return false;
			} else {
				return isShowExit;
			}
		} catch (Exception e) {
			// Any exception during the comparison is logged and the method returns false, so the
			// screen closes without asking.
			SMLog.i(e.toString());
		}
		return false;
	}
	//显示引导层
	private void showZhiDao(int type){
		// Type 0 shows the first overlay; type 1 highlights the first time row.
		if(type == 0){
			final RelativeLayout rlZhidao = (RelativeLayout) findViewById(R.id.zhidao_yongyaofangan2);
			rlZhidao.setVisibility(View.VISIBLE);
			// Setting a listener, even a null one, makes the overlay clickable, so it takes the
			// taps that would otherwise reach the form beneath it.
			rlZhidao.setOnClickListener(null);
			ImageView ivIKonw = (ImageView) findViewById(R.id.iv_zhidao_ikonw);
			// The button hides its parent, which closes the overlay.
			ivIKonw.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					((View) v.getParent()).setVisibility(View.GONE);
				}
			});
		}else if(type == 1){
			final RelativeLayout rlZhidao = (RelativeLayout) findViewById(R.id.zhidao_yongyaofangan3);
			rlZhidao.setVisibility(View.VISIBLE);
			rlZhidao.setOnClickListener(null);
			final ImageView ivYYSJ = (ImageView) findViewById(R.id.iv_zhidao_yongyaoshijian);
			// Child 0 is the header while the list is scrolled to its top, so child 1 is the first
			// time row.
			final View view=lv_mei_ri_yong_yao_shi_jian.getChildAt(1);
			// Just after the adapter is replaced, the row may not be laid out yet, so the method
			// runs itself again every 10 ms until the row exists.
			if(view==null){
				// 列表项尚未布局，稍后重试
				Handler myHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						showZhiDao(1);
					}
				};
				myHandler.sendEmptyMessageDelayed(0,10);
			}else{
			// The row's drawing cache supplies a bitmap of the row, which is shown in the overlay
			// in the row's place.
			view.setDrawingCacheEnabled(true);
			Bitmap bm = view.getDrawingCache();
			if(bm!=null){
				ivYYSJ.setImageBitmap(bm);
			}
			// The image is given the full width and half of the row's height.
			ivYYSJ.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,view.getHeight()/2));
			int result = 0;
			// getLocationOnScreen measures from the top of the screen, including the status bar,
			// so the status bar height, found by its system resource name, is subtracted to place
			// the image over the row.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivYYSJ.getLayoutParams();
	        lp.setMargins(0,location[1]-result,0,0);
	        ivYYSJ.setLayoutParams(lp);
			ivYYSJ.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					((View) v.getParent()).setVisibility(View.GONE);
					// Tapping the highlight closes the overlay and flips the real row's checkbox,
					// whose listener then updates the plan's reminder switch.
					CheckBox cbx = (CheckBox)view.findViewById(R.id.chx_mei_ri_yong_yao_shi_jian);
					cbx.setChecked(!cbx.isChecked());
				}
			});
		  }
		}
	}
}
