/*
 * Lets the user edit one shipping address. On create, it asks the server for the user's address
 * list and fills the form from the first entry. The numeric province, city and district ids are
 * turned into names by parsing a plist asset. Picking a region opens another activity, whose
 * result replaces the selected-region model. Saving checks the fields, posts them with mId and
 * mCustomerId, and reports the outcome through mHandler, which shows a toast and closes the screen
 * on success.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.model.CityModel;
import com.norrifen.model.DistrictModel;
import com.norrifen.model.ModelShengShiXian;
import com.norrifen.model.ProvinceModel;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.SettingProgressBarDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TianXieShouHuoDiZhi extends FrameActivity {
	private TextView tv_xi_tong_she_zhi_title_right;
	private ImageView iv_tian_xie_shou_huo_di_zhi_title_back;
	
	private TextView tv_save_shou_huo_di_zhi;
	private EditText et_lian_xi_ren;
	private EditText et_shou_ji_hao;
	private TextView tv_sheng_shi_qu_value;//省、市、区
	private EditText et_xiang_xi_di_zhi;
	
	private RelativeLayout relayout_sheng_shi_qu;//省、市、区receiver 
	
	private Dialog mDialogLoading;
	
	/**
	 * Starts at 0 and is set only when the address query succeeds. It is posted as "Id" on save,
	 * so a failed load sends 0.
	 */
	private int mId;
	/**
	 * Stays null until the address query returns code 1. It is then posted unchanged as
	 * "CustomerId".
	 */
	private String mCustomerId;
	
	/**
	 * Written by bindData from the loaded ids or by onActivityResult from the picker. The save
	 * path refuses to post while it is null.
	 */
	private ModelShengShiXian model;//省、市、区selected value 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_xie_shou_huo_di_zhi);
		
		// Order matters: views must be found before listeners are attached. bindData comes last
		// because its async callback writes into those views.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	private void initVariables(){
		mId = 0;
		model = null;
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
	}

	private void initViews() {
		tv_xi_tong_she_zhi_title_right = (TextView) findViewById(R.id.tv_xi_tong_she_zhi_title_right);
		iv_tian_xie_shou_huo_di_zhi_title_back = (ImageView) findViewById(R.id.iv_tian_xie_shou_huo_di_zhi_title_back);
		
		tv_save_shou_huo_di_zhi = (TextView) findViewById(R.id.tv_save_shou_huo_di_zhi);
		et_lian_xi_ren = (EditText) findViewById(R.id.et_lian_xi_ren);
		et_shou_ji_hao = (EditText) findViewById(R.id.et_shou_ji_hao);
		tv_sheng_shi_qu_value = (TextView) findViewById(R.id.tv_sheng_shi_qu_value);
		et_xiang_xi_di_zhi = (EditText) findViewById(R.id.et_xiang_xi_di_zhi);
		
		relayout_sheng_shi_qu = (RelativeLayout) findViewById(R.id.relayout_sheng_shi_qu);
	}

	private void initListeners() {
		iv_tian_xie_shou_huo_di_zhi_title_back.setOnClickListener(new CustomOnClickListener());
		tv_save_shou_huo_di_zhi.setOnClickListener(new CustomOnClickListener());
		tv_xi_tong_she_zhi_title_right.setOnClickListener(new CustomOnClickListener());
		relayout_sheng_shi_qu.setOnClickListener(new CustomOnClickListener());
	}
	
	/**
	 * Posts CustomerId 0 plus the stored user id and reads element 0 of "Result" only when "Code"
	 * is 1. Any exception in the callback is swallowed, so a missing field or empty array leaves
	 * the form blank and model null.
	 */
	private void bindData() {
		final String url = Constants.QueryShippingAddressList;
		RequestParams params = new RequestParams();
		params.put("CustomerId", 0);
		params.put("UserId", LxPreferenceCenter.getInstance().getUserId(this));
		SMAsynchronousHttpClient.post(this, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					int Code = object.getInt("Code");
					if(1 == Code){
						JSONObject content = object.getJSONArray("Result").getJSONObject(0);
						mId = content.getInt("Id");
						mCustomerId = content.getInt("CustomerId")+"";
						String Consignee = content.getString("Consignee");
						String Mobile = content.getString("Mobile");
						int ProvinceId = content.getInt("ProvinceId");
						int CityId = content.getInt("CityId");
						int DistrictId = content.getInt("DistrictId");
						String Address = content.getString("Address");
						String shengName = "";
						String shiName = "";
						String quName = "";
						
						et_lian_xi_ren.setText(Consignee);
						et_shou_ji_hao.setText(Mobile);
						et_xiang_xi_di_zhi.setText(Address);
						
						// The plist is parsed again on every load. Ids are matched as strings, so
						// ProvinceId 11 becomes "11" and is compared with getID(). Each match
						// appends its name to the label's current text.
						List<ProvinceModel> provinceList = getListFromXML("ProvinceCityDistrict.plist");
						List<CityModel> cityList = null;
						List<DistrictModel> districtList = null;
						for(int i=0; i<provinceList.size(); i++){
							if((ProvinceId+"").equals(provinceList.get(i).getID())) {
								shengName = provinceList.get(i).getName();
								tv_sheng_shi_qu_value.setText(tv_sheng_shi_qu_value.getText() + provinceList.get(i).getName());
								cityList = provinceList.get(i).getCityList();
								break;
							}
						}
						// If no province matched, cityList is still null here. This loop then
						// throws, and the outer catch ends the callback with model unset; the
						// district loop behaves the same way.
						for(int i=0; i<cityList.size(); i++){
							if((CityId+"").equals(cityList.get(i).getID())){
								shiName = cityList.get(i).getName();
								tv_sheng_shi_qu_value.setText(tv_sheng_shi_qu_value.getText() + cityList.get(i).getName());
								districtList = cityList.get(i).getDistrictList();
								break;
							}
						}
						for(int i=0; i<districtList.size(); i++){
							if((DistrictId +"").equals(districtList.get(i).getID())){
								quName = districtList.get(i).getName();
								tv_sheng_shi_qu_value.setText(tv_sheng_shi_qu_value.getText() + districtList.get(i).getName());
								break;
							}
						}
						
						// Built from the server ids even when a name lookup failed. For example,
						// an unmatched district leaves quName as "" while DistrictId is kept.
						model = new ModelShengShiXian(ProvinceId+"", CityId+"", DistrictId+"", shengName, shiName, quName);
					}
				}catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}
		});
	}
	
	/**
	 * Returns the whole asset as UTF-8 text, or "" if opening or reading throws. The stream is
	 * closed in every path where it was opened.
	 */
	public String getAssertFile(String name){
		String res = "";
		InputStream in = null;
		try {
			AssetManager assetManager = getAssets();
			in = assetManager.open(name);
			// The buffer is sized from available() and filled by a single read call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	
	/**
	 * 从省市区的plist里取值
	 */
	@SuppressWarnings("resource")
	private ArrayList<ProvinceModel> getListFromXML(String resource) {
		// Pull-parser state machine over the nested plist. keyType records which level (province,
		// city or district) the parser is inside, and currentKey holds the last ordinary key, such
		// as "Id" or "Name". Opening an array or dict creates the list or model for the current
		// level. A key named CityArr or DistrictArr moves one level down. Closing an array
		// attaches the child list to its parent and moves back up, and closing a dict appends the
		// model to its level's list.
		ArrayList<ProvinceModel> provincelist = null;
		ArrayList<DistrictModel> districtlist = null;
		ArrayList<CityModel> citylist = null;
		ProvinceModel province = null;
		DistrictModel district = null;
		CityModel city = null;

		String plist = getAssertFile(resource);
		// Starting at the province level makes the first array encountered the province list.
		String keyType = "ProvinceArr";
		String currentKey = "";
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(plist));// 将xml数据源作为读取流

			// 开始读,按事件类型逐个处理
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 判断当前事件是否为标签元素事件
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ("array".equals(tagName)) {
						if (keyType.equals("ProvinceArr")) {
							provincelist = new ArrayList<ProvinceModel>();
						} else if (keyType.equals("CityArr")) {
							citylist = new ArrayList<CityModel>();
						} else if (keyType.equals("DistrictArr")) {
							districtlist = new ArrayList<DistrictModel>();
						}
					} else if ("dict".equals(tagName)) {
						if (keyType.equals("ProvinceArr")) {
							province = new ProvinceModel();
						} else if (keyType.equals("CityArr")) {
							city = new CityModel();
						} else if (keyType.equals("DistrictArr")) {
							district = new DistrictModel();
						}
					} else if ("key".equals(tagName)) {
						// nextText consumes the key's text, so the following string tag is matched
						// against currentKey. A key not naming an array just becomes currentKey.
						String k = parser.nextText();
						if (k.equals("ProvinceArr")) {
							keyType = "ProvinceArr";
						} else if (k.equals("CityArr")) {
							keyType = "CityArr";
						} else if (k.equals("DistrictArr")) {
							keyType = "DistrictArr";
						}else {
							currentKey = k;
						}
					}else if ("string".equals(tagName)) {
						// For example, key "Id" then a string element while keyType is CityArr
						// sets that text as the ID of the city currently open.
						if (keyType.equals("ProvinceArr")) {
							if ("Id".equals(currentKey)) {
								String id = parser.nextText();
								province.setID(id);
							}
							if ("Name".equals(currentKey)) {
								String name = parser.nextText();
								province.setName(name);
							}
						} else if (keyType.equals("CityArr")) {
							if ("Id".equals(currentKey)) {
								String id = parser.nextText();
								city.setID(id);
							}
							if ("Name".equals(currentKey)) {
								String name = parser.nextText();
								city.setName(name);
							}
						} else if (keyType.equals("DistrictArr")) {
							if ("Id".equals(currentKey)) {
								String id = parser.nextText();
								district.setID(id);
							}
							if ("Name".equals(currentKey)) {
								String name = parser.nextText();
								district.setName(name);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String endtagName = parser.getName();
					if ("array".equals(endtagName)) {
						// Closing the province array has no parent to attach to, so nothing
						// happens.
						if (keyType.equals("ProvinceArr")) {
						} else if (keyType.equals("CityArr")) {
							// The province still open receives its cities, and the level returns
							// to provinces. The province's own closing dict then adds it to
							// provincelist.
							province.setCityList(citylist);
							keyType = "ProvinceArr";
						} else if (keyType.equals("DistrictArr")) {
							// Likewise, the open city receives its districts and the level returns
							// to cities.
							city.setDistrictList(districtlist);
							keyType = "CityArr";
						}
					} else if ("dict".equals(endtagName)) {
						if (keyType.equals("ProvinceArr")) {
							provincelist.add(province);
						} else if (keyType.equals("CityArr")) {
							citylist.add(city);
						} else if (keyType.equals("DistrictArr")) {
							districtlist.add(district);
						}
					}
					break;
				}
				// Advances to the next event; the switch only reacts to start and end tags.
				eventType = parser.next(); // 进入下一个元素并触发相应事件
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if parsing failed before the first array opened; partially filled if it failed
		// later.
		return provincelist;
	}
	
	/**
	 * Each view gets its own instance; behaviour is chosen by the clicked view's id.
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_tian_xie_shou_huo_di_zhi_title_back:
				finish();
				break;
			// The title's right text and the save button share the same save path.
			case R.id.tv_xi_tong_she_zhi_title_right:
			case R.id.tv_save_shou_huo_di_zhi:
				String lianXiRen = et_lian_xi_ren.getText().toString();
				String shouJiHao = et_shou_ji_hao.getText().toString();
				String shengShiQu = tv_sheng_shi_qu_value.getText().toString();
				String xiangXiDiZhi = et_xiang_xi_di_zhi.getText().toString();
				
				// Checks run in order, and the first failure shows its toast. The break then
				// leaves the switch, so no request is sent.
				if(lianXiRen == null || "".equals(lianXiRen)){
					Toast.makeText(TianXieShouHuoDiZhi.this, "请先填写联系人,再点保存", Toast.LENGTH_SHORT).show();
					break;
				}
				if(shouJiHao == null || "".equals(shouJiHao)){
					Toast.makeText(TianXieShouHuoDiZhi.this, "请先填写手机号,再点保存", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the length is checked: exactly 11 characters, with no test of the
				// characters themselves.
				if(shouJiHao.length() != 11){
					Toast.makeText(TianXieShouHuoDiZhi.this, "手机号填写不正确", Toast.LENGTH_SHORT).show();
					break;
				}
				// A non-empty label is not enough; a region model from loading or the picker is
				// also required.
				if(shengShiQu == null || "".equals(shengShiQu) || model == null){
					Toast.makeText(TianXieShouHuoDiZhi.this, "请先填写省市区,再点保存", Toast.LENGTH_SHORT).show();
					break;
				}
				if(xiangXiDiZhi == null || "".equals(xiangXiDiZhi)){
					Toast.makeText(TianXieShouHuoDiZhi.this, "请先填写详细地址,再点保存", Toast.LENGTH_SHORT).show();
					break;
				}
				
				final String url = Constants.ShippingAddressInsert;
				RequestParams params = new RequestParams();
				params.put("Id", mId);
				params.put("CustomerId", mCustomerId);
				params.put("UserId", LxPreferenceCenter.getInstance().getUserId(TianXieShouHuoDiZhi.this));
				params.put("Consignee", lianXiRen);
				params.put("Tel", "");
				params.put("Mobile", shouJiHao);
				// An empty id string is sent as 0; otherwise the stored string is converted to an
				// int.
				if("".equals(model.getShengId()))
					params.put("ProvinceId", 0);
				else
					params.put("ProvinceId", Integer.valueOf(model.getShengId()).intValue());
				if("".equals(model.getShiId()))
					params.put("CityId", 0);
				else
					params.put("CityId", Integer.valueOf(model.getShiId()).intValue());
				if("".equals(model.getQuId()))
					params.put("DistrictId", 0);
				else
					params.put("DistrictId", Integer.valueOf(model.getQuId()).intValue());
				params.put("Address", xiangXiDiZhi);
				params.put("Range", "");
				params.put("PostalCode", "");
				params.put("Remark", "");
				// The saved address is always marked as default.
				params.put("IsDefault", "1");
				SMAsynchronousHttpClient.post(url, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] arg1,String responseBody) {
						try {
							JSONObject jObj = new JSONObject(responseBody);
							// A reply parsed with any code other than "1" sends no message, so the
							// user sees no toast.
							if (jObj.getString("Code").equals("1")) {
								mHandler.sendMessage(mHandler.obtainMessage(1));
							}
						} catch (Exception e) {
							// An unparsable reply or missing "Code" is reported as a failed save.
							mHandler.sendMessage(mHandler.obtainMessage(0));
						}	
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						// Network or HTTP failures log the throwable and then report a failed
						// save.
						SMLog.i(arg3.toString());
						mHandler.sendMessage(mHandler.obtainMessage(0));
					}
				});
				break;
			case R.id.relayout_sheng_shi_qu:
				// Request code 0 is the one onActivityResult checks.
				Intent shengshixianIntent = new Intent(TianXieShouHuoDiZhi.this, GunDongShuRuShengShiXian.class);
				startActivityForResult(shengshixianIntent, 0);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 for request 0 is handled. The label is then rebuilt as the three
		// names joined without separators, replacing any text appended during loading.
		if (0 == requestCode && 1 == resultCode) {
			model = (ModelShengShiXian) data.getSerializableExtra("shengshixian"); 
			tv_sheng_shi_qu_value.setText(model.getShengName() + model.getShiName() + model.getQuName());
		}
	}
	
	/**
	 * Receives the save outcome from the HTTP callbacks: what 0 shows a failure toast, and what 1
	 * shows success and closes the screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(TianXieShouHuoDiZhi.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(TianXieShouHuoDiZhi.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
}
