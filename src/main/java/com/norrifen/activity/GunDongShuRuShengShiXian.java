/*
 * Lets the user pick a province, city and district on three linked scroll wheels and returns the
 * choice to the calling screen. onCreate loads a plist asset, parses it with a pull parser into
 * province models, and flattens them into a province array plus name-keyed maps of city and
 * district names and ids. Scrolling the province wheel refills the city wheel, which in turn
 * refills the district wheel, and each step records the current selection in the mCurrent fields.
 * Confirm packs those fields into a ModelShengShiXian extra and finishes with result code 1, while
 * cancel only finishes.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.model.CityModel;
import com.norrifen.model.DistrictModel;
import com.norrifen.model.ModelShengShiXian;
import com.norrifen.model.ProvinceModel;
import com.norrifen.utils.SMLog;
import com.norrifen.wheel.widget.OnWheelChangedListener;
import com.norrifen.wheel.widget.WheelView;
import com.norrifen.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 滚动输入省市县 
 */
public class GunDongShuRuShengShiXian extends FrameActivity implements View.OnClickListener,OnWheelChangedListener {

	
	//控件变量     省，市，区
	private WheelView mViewProvince, mViewCity, mViewDistrict;
    private TextView tv_confirm_top;
    private TextView tv_cancel_top;
    
	//数据变量
	protected String[] mProvinceDatas;// 省
	/**
	 * Filled in the same order as mProvinceDatas, so one wheel index gives both a province's name
	 * and its id.
	 */
	protected String[] mProvinceIds; // 省Id
    /**
     * Keyed by province name; each value is parallel, index for index, to the matching entry in
     * mCitisIdsMap.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>(); // 市
    protected Map<String, String[]> mCitisIdsMap = new HashMap<String, String[]>(); // 市Id
    /**
     * Keyed by city name only, so two cities with the same name in different provinces share one
     * entry, and the one put later by initProvinceDatas replaces the earlier.
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>(); // 区
    protected Map<String, String[]> mDistrictIdsMap = new HashMap<String, String[]>(); // 区Id

    
	protected String mCurrentProviceName; //选择的省
	protected String mCurrentProviceId; // 选择的省Id
	protected String mCurrentCityName; //选择的市
	protected String mCurrentCityId; //选择的市Id
	/**
	 * Starts as an empty string, which setResult treats the same as having no district.
	 */
	protected String mCurrentDistrictName = ""; //选择的区
	protected String mCurrentDistrictId = ""; //选择的区Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gun_dong_shu_ru_sheng_shi_xian);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	private void initVariables() {

	}
	
	private void initViews() {
	    mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        tv_confirm_top = (TextView) findViewById(R.id.tv_confirm_top);
        tv_cancel_top = (TextView) findViewById(R.id.tv_cancel_top);
        
	}

	
	private void initListeners() {
	    mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        tv_confirm_top.setOnClickListener(this);
        tv_cancel_top.setOnClickListener(this);
	}


	private void bindData() {
		// 初始化省、市、区的数据
		initProvinceDatas();

        // initProvinceDatas must run first, because this adapter and updateCities both read
        // mProvinceDatas.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // updateCities already ends by calling updateAreas, so the next line refreshes the
        // districts again for the same city.
        updateCities();
        updateAreas();
        
        
	}

	//滚轮滑动时的刷新     处理结果并保存选中的区
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	    if (wheel == mViewProvince) {
	        updateCities();
	    } else if (wheel == mViewCity) {
	        updateAreas();
	} else if (wheel == mViewDistrict) {
	    	// newValue is the district wheel's new index; it indexes the name and id arrays of
	    	// mCurrentCityName, which updateAreas keeps in step with the city wheel.
	    	mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
	    	mCurrentDistrictId = mDistrictIdsMap.get(mCurrentCityName)[newValue];
	    	}
	}
	
	
	//当城市滑动时，更新对应的区
    private void updateAreas() {
        // After updateCities this is 0, because the city wheel was just reset to its first row.
        int pCurrent = mViewCity.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province with no cities gets a district wheel with one blank row and cleared district
        // fields, so setResult returns that province only.
        if(null==cities||cities.length==0)
        {
        	String[] areas = new String[] {""};
        	mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
            mViewDistrict.setCurrentItem(0);
        	mCurrentDistrictName="";
        	mCurrentDistrictId="";
        }else
        {
        	// Name and id come from the two parallel arrays at the same index; for example, index
        	// 2 picks the third city's name and the third city's id.
        	mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
            mCurrentCityId = mCitisIdsMap.get(mCurrentProviceName)[pCurrent];
            String[] areas = mDistrictDatasMap.get(mCurrentCityName);
            String[] areasId = mDistrictIdsMap.get(mCurrentCityName);
            
            // A city with no district entry still gets a wheel with one blank row.
            if (areas == null) {
            	areas = new String[] {""};
            }
            if(null!=areas&&areas.length>0)
            {
            	  // The district wheel is reset to row 0 below, so the first district becomes the
            	  // selection without waiting for a scroll event.
            	  mCurrentDistrictName=areas[0];
               	  mCurrentDistrictId=areasId[0];
            }else
            {
               	  mCurrentDistrictName="";
               	  mCurrentDistrictId="";
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
            mViewDistrict.setCurrentItem(0);
        }
        
    }

    //当省滑动时，更新对应的城市
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // The province index reads mProvinceDatas and mProvinceIds, which initProvinceDatas filled
        // in the same order.
        mCurrentProviceName = mProvinceDatas[pCurrent];
        mCurrentProviceId= mProvinceIds[pCurrent];
        
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities.length == 0||cities == null) {
            cities = new String[] {""};
            mCurrentCityName = "";
            mCurrentCityId = "";
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting to row 0 makes the following updateAreas call read city 0 of the new province.
        mViewCity.setCurrentItem(0);
        
        updateAreas();
    }
    
    
	@Override
	public void onClick(View v) {
	   switch(v.getId())
	   {
	   case R.id.tv_cancel_top:            	//取消
		   // Cancel finishes without setting a result or any data.
		   finish();
		   break;
	   case R.id.tv_confirm_top:            //确定  
		   setResult();
		   break;
	   default:
		   break;
	   }
	}
	
	
	
	// 加载plist文件，并解析加载省市区
	protected void initProvinceDatas() {
		try {
			List<ProvinceModel> provinceList = getListFromXML("ProvinceCityDistrict.plist");
			
			// The first province, its first city and that city's first district become the initial
			// selection.
			if(provinceList != null && !provinceList.isEmpty()){
				mCurrentProviceName = provinceList.get(0).getName();
				mCurrentProviceId = provinceList.get(0).getID();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					mCurrentCityId = cityList.get(0).getID();
					List<DistrictModel> districtList = cityList.get(0).getDistrictList();
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentDistrictId = districtList.get(0).getID();
				}
			}
			// Names and ids are stored at the same index in parallel arrays, so a wheel position
			// maps straight to an id.
			mProvinceDatas = new String[provinceList.size()];
			mProvinceIds = new String[provinceList.size()];
			
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getName();
				mProvinceIds[i] = provinceList.get(i).getID();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				String[] cityIds = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getName();
					cityIds[j] = cityList.get(j).getID();
					List<DistrictModel> districtList = cityList.get(j).getDistrictList();
				
					String[] distrinctNameArray = new String[districtList.size()];
					String[] distrinctIdArray = new String[districtList.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// Each district is rebuilt as a new DistrictModel from its name and
						// zipcode, with its id set afterwards; only the name and id go into the
						// arrays.
						DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
						districtModel.setID(districtList.get(k).getID());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
						distrinctIdArray[k] = districtModel.getID();
						
					}
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
					mDistrictIdsMap.put(cityNames[j], distrinctIdArray);
				}
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
				mCitisIdsMap.put(provinceList.get(i).getName(), cityIds);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
  }
	
	
	
	//读取asset某文件名的文件
	public String getAssertFile(String filename){
    	String res="";
    	InputStream in=null;
    	try{
    		AssetManager am=getAssets();
    		in=am.open(filename);
    		// available() is taken as the full asset size, and the bytes are read with a single
    		// read call and then decoded as UTF-8.
    		int length=in.available();
    		byte[] buffer=new byte[length];
    		in.read(buffer);
    		res = EncodingUtils.getString(buffer, "UTF-8");	
    	}
    	catch(Exception e){
    		e.printStackTrace();	
    	}
    	finally{
    		if(in!=null){
    			try{
    				in.close();
    			}catch(IOException e){
    				e.printStackTrace();
    			}
    		}
    	}
    	// Returns "" when opening or reading the asset fails.
    	return res;
    }
	
    private ArrayList<ProvinceModel> getListFromXML(String name) {
		
    	ArrayList<ProvinceModel> provincelist = null;
        ArrayList<DistrictModel> districtlist = null;
    	ArrayList<CityModel> citylist = null;
    	
    	ProvinceModel province = null;
    	DistrictModel district = null;
    	CityModel city = null;
        String plist = getAssertFile(name);
        // Tells which level (province, city or district) the next array or dict tag belongs to; it
        // starts at province level because the outermost array holds the provinces.
        String keyType = "ProvinceArr";
        // Holds the last key that is not a level name, so the next string tag is stored as that
        // field; only Id and Name are used, and strings under any other key are skipped.
        String currentKey = "";
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser =  factory.newPullParser();
            parser.setInput(new StringReader(plist));
           
            // 返回当前事件类型
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:// 开始文档
                    break;
                case XmlPullParser.START_TAG:// 开始元素事件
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
		  
	            	 
	              } else if("key".equals(tagName)) {
	                  // nextText consumes the key's text and its end tag, so no END_TAG event is
	                  // seen for key elements.
	                  String k = parser.nextText();
	                  if (k.equals("ProvinceArr")) {
	                      keyType = "ProvinceArr";
	                  } else if (k.equals("CityArr")) {
	                      keyType = "CityArr";
	                  }else if (k.equals("DistrictArr")) {
	                      keyType = "DistrictArr";
	                  } else {
	                      currentKey = k;
	                  }
	              }else if ("string".equals(tagName)) {
	            	  // The string is written to the model of the current level; for example,
	            	  // inside a city dict, key Name followed by a string sets that city's name.
	            	  if (keyType.equals("ProvinceArr")) {
	            		  if ("Id".equals(currentKey)) {
	            			  province.setID((parser.nextText()));
	            		  } else if ("Name".equals(currentKey)) {
	            			  province.setName((parser.nextText()));
	            		  }
	                  } else if (keyType.equals("CityArr")) {
	                	  if ("Id".equals(currentKey)) {
	                		  city.setID((parser.nextText()));
	                	  } else if ("Name".equals(currentKey)) {
	                		  city.setName((parser.nextText()));
	                	  }
	                  } else if (keyType.equals("DistrictArr")) {
	                	  if ("Id".equals(currentKey)) {
		                	  district.setID((parser.nextText()));
		                  } else if ("Name".equals(currentKey)) {
		                	  district.setName((parser.nextText()));
		                  }
	                  }
	              }
	              break;
                case XmlPullParser.END_TAG:// 结束元素事件
                    String endtagName = parser.getName();
                    // Closing a city array attaches the collected cities to the open province and
                    // steps back to province level, and closing a district array does the same one
                    // level down; this depends on district arrays sitting inside city dicts inside
                    // province dicts.
                    if ("array".equals(endtagName)) {
                        if (keyType.equals("ProvinceArr")) {

                        } else if (keyType.equals("CityArr")) {
                            province.setCityList(citylist);
                            keyType = "ProvinceArr";
                        } else if (keyType.equals("DistrictArr")) {
                            city.setDistrictList(districtlist);
                            keyType = "CityArr";
                        }
                    } else if ("dict".equals(endtagName)) {
                        // Closing a dict adds the finished model to the list of the current level.
                        if (keyType.equals("ProvinceArr")) {
                            provincelist.add(province);
                        } else if (keyType.equals("CityArr")) {
                            citylist.add(city);
                        } else if (keyType.equals("DistrictArr")) {
                            districtlist.add(district);
                        }
                    }
                    break;
                default:
                }
                eventType = parser.next();
            }
            // On a parse or IO error the catch blocks fall through to the second return, which
            // gives the list built so far, or null.
            return provincelist; 	   
        } catch (XmlPullParserException e) {
	        e.printStackTrace();
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
        return provincelist;
    }
    
    private void setResult()
    {
	    ModelShengShiXian xuanze;
	    // The case depends on what is filled in: no city gives a province-only result, no district
	    // gives province and city, and otherwise all three are used; the empty parts are passed as
	    // "".
	    if(mCurrentCityName==null||"".equals(mCurrentCityName))
 		{
 		   xuanze=new ModelShengShiXian(mCurrentProviceId,"","",mCurrentProviceName,"","");
 		   SMLog.i(mCurrentProviceName+":"+mCurrentProviceId);
 	   	}else if(mCurrentDistrictName==null||"".equals(mCurrentDistrictName))
 		{
 		   xuanze=new ModelShengShiXian(mCurrentProviceId,mCurrentCityId,"",mCurrentProviceName,mCurrentCityName,"");
 		  SMLog.i(mCurrentProviceName+":"+mCurrentProviceId+" "+mCurrentCityName+":"+mCurrentCityId);
 	   	}else
 		{
 		   xuanze=new ModelShengShiXian(mCurrentProviceId,mCurrentCityId,mCurrentDistrictId,mCurrentProviceName,mCurrentCityName,mCurrentDistrictName);
 		  SMLog.i(mCurrentProviceName+":"+mCurrentProviceId+" "+mCurrentCityName+":"+mCurrentCityId+" "+mCurrentDistrictName+":"+mCurrentDistrictId);
 		}
        //给父页面赋值
        Intent intent = new Intent();
        intent.putExtra("shengshixian", xuanze);
        // The caller receives result code 1 with the "shengshixian" extra.
        setResult(1, intent);
   	    this.finish();
	}

	
}
