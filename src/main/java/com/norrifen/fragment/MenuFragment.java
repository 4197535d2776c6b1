/*
 * Builds a side menu whose rows each open a screen, an in-app web page or the phone dialer, and
 * keeps the user's avatar and nickname at its top. When the view is created, user info is fetched
 * from the server and the nickname and name are saved to preferences. A background thread then
 * downloads the avatar to a fixed file and records its path, then posts message 2 to mHandler. On
 * the handler's thread, that message makes loadIconAndName read both values back from preferences
 * into the views. A return from the profile screen with result code 1 triggers the same reload.
 */
package com.norrifen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.ActivityJSWebview;
import com.norrifen.activity.FanKuiActivity;
import com.norrifen.activity.GeRenSheZhiActivity;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.activity.WodeXinxiActivity;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The lint suppression is needed because of the extra constructor taking a Context; the system
 * re-creates fragments only through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class MenuFragment extends Fragment {

	/**
	 * Views are looked up in onCreateView, so these fields stay null until it has run.
	 */
	private RoundImageView iv_geren_icon ;
	private TextView tv_geren_name;
	private RelativeLayout relayout_wodexuetangyi;
	private RelativeLayout relayout_shezhi;
	
	private RelativeLayout relayout_dangan;
	private RelativeLayout relayout_dingdan;
	private RelativeLayout relayout_fuwu;
	private RelativeLayout relayout_shangcheng;
	private RelativeLayout relayout_shoucang;
	private RelativeLayout relayout_changjianwenti;
	private RelativeLayout relayout_fankui;
	private RelativeLayout relayout_gongju;
	private RelativeLayout relayout_telephone;
	private RelativeLayout relayout_icon_and_ni_cheng;

	/**
	 * Set only by the Context constructor; it stays null when the fragment is built or restored
	 * through the no-argument constructor.
	 */
	private Context context;
	
	public MenuFragment() {
	}

	public MenuFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SMLog.i("MenuFragment onCreateView");
		// With a null root, the layout parameters of the layout's top element are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.menu_fragment, null);
		
		relayout_icon_and_ni_cheng = (RelativeLayout) view.findViewById(R.id.relayout_icon_and_ni_cheng);
		relayout_icon_and_ni_cheng.setOnClickListener(new CustomOnClickListener());
		iv_geren_icon = (RoundImageView) view.findViewById(R.id.iv_geren_icon);
		tv_geren_name = (TextView) view.findViewById(R.id.tv_geren_name);
		// Starts the async fetch before the remaining rows are wired. The icon and name keep their
		// layout defaults until message 2 or a profile result arrives.
		loadServerWoDeXinXi();
		
		relayout_wodexuetangyi = (RelativeLayout) view.findViewById(R.id.relayout_wodexuetangyi);
		relayout_wodexuetangyi.setOnClickListener(new CustomOnClickListener());
		
		relayout_shezhi = (RelativeLayout) view.findViewById(R.id.relayout_shezhi);
		relayout_shezhi.setOnClickListener(new CustomOnClickListener());
		
		relayout_dangan = (RelativeLayout) view.findViewById(R.id.relayout_dangan);
		relayout_dangan.setOnClickListener(new CustomOnClickListener());
		relayout_dingdan = (RelativeLayout) view.findViewById(R.id.relayout_dingdan);
		relayout_dingdan.setOnClickListener(new CustomOnClickListener());
		relayout_fuwu = (RelativeLayout) view.findViewById(R.id.relayout_fuwu);
		relayout_fuwu.setOnClickListener(new CustomOnClickListener());
		relayout_shangcheng = (RelativeLayout) view.findViewById(R.id.relayout_shangcheng);
		relayout_shoucang = (RelativeLayout) view.findViewById(R.id.relayout_shoucang);
		relayout_changjianwenti = (RelativeLayout) view.findViewById(R.id.relayout_changjianwenti);
		relayout_fankui = (RelativeLayout) view.findViewById(R.id.relayout_fankui);
		relayout_gongju = (RelativeLayout) view.findViewById(R.id.relayout_gongju);
		
		relayout_shangcheng.setOnClickListener(new CustomOnClickListener());
		relayout_shoucang.setOnClickListener(new CustomOnClickListener());
		relayout_changjianwenti.setOnClickListener(new CustomOnClickListener());
		relayout_fankui.setOnClickListener(new CustomOnClickListener());
		relayout_gongju.setOnClickListener(new CustomOnClickListener());
		
		relayout_telephone = (RelativeLayout) view.findViewById(R.id.relayout_telephone);
		relayout_telephone.setOnClickListener(new CustomOnClickListener());
		
		return view;
	}

	/**
	 * One class serves every row; each row gets its own instance, and the shared onClick picks the
	 * action by the clicked view's id.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relayout_telephone:
				// ACTION_DIAL only opens the dialer with the number filled in and places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000"));   
				startActivity(intent);
				break;
			case R.id.relayout_icon_and_ni_cheng:
				Intent intentWodeXinXi = new Intent(getActivity(), WodeXinxiActivity.class);
				// Request code 0 is what onActivityResult matches, together with result code 1, to
				// reload the icon and name.
				startActivityForResult(intentWodeXinXi, 0);
				break;
			case R.id.relayout_dangan:

				Intent intentdangan = new Intent(getActivity(), ActivityJSWebview.class);
				// Each web row appends a hash route to ConstantDefine.H5basePath and passes the
				// full address under the "url" extra.
				intentdangan.putExtra("url", ConstantDefine.H5basePath+"index.html#@myArchives");
				startActivity(intentdangan);

				break;
			case R.id.relayout_dingdan:
				// When Constants.beida is true, the order, service, shop and wodexuetangyi rows
				// only show a toast. The other rows are not gated.
				if(Constants.beida){
					Toast.makeText(getActivity(), "该功能未开放 !", Toast.LENGTH_SHORT).show();
				}else{
					Intent intentdingdan = new Intent(getActivity(), ActivityJSWebview.class);
					intentdingdan.putExtra("url", ConstantDefine.H5basePath+"index.html#@orderList");
					startActivity(intentdingdan);
				}
				break;
			case R.id.relayout_fuwu:
				if(Constants.beida){
					Toast.makeText(getActivity(), "该功能未开放 !", Toast.LENGTH_SHORT).show();
				}else{
					Intent intentfuwu = new Intent(getActivity(), ActivityJSWebview.class);
					intentfuwu.putExtra("url", ConstantDefine.H5basePath+"index.html#@myService");
					startActivity(intentfuwu);
				}
				break;
			case R.id.relayout_shangcheng:
				if(Constants.beida){
					Toast.makeText(getActivity(), "该功能未开放 !", Toast.LENGTH_SHORT).show();
				}else{
					Intent shangcheng = new Intent(getActivity(), ActivityJSWebview.class);
					shangcheng.putExtra("url", ConstantDefine.H5basePath+"index.html#@shopPage");
					startActivity(shangcheng);
				}
				break;
			case R.id.relayout_wodexuetangyi:
				if(Constants.beida){
					Toast.makeText(getActivity(), "该功能未开放 !", Toast.LENGTH_SHORT).show();
				}else{
					// The network is checked before opening the screen; without a connection only
					// a toast is shown.
					if (NetWorkUtil.checkNetAvailable(getActivity())) {
						Intent intentXueTangYi = new Intent(getActivity(),MyXueTangYiActivityFromGeRen.class);
						startActivity(intentXueTangYi);
						// Message 1 is posted 500 ms after the new screen starts, and then closes
						// the sliding menu.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(1),500);
					} else {
						Toast.makeText(getActivity(),
								getActivity().getResources().getString(R.string.network_not_connected),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.relayout_shoucang:
				Intent shoucang = new Intent(getActivity(), ActivityJSWebview.class);
				shoucang.putExtra("url", ConstantDefine.H5basePath+"index.html#@myCollection");
				startActivity(shoucang);
				break;
			case R.id.relayout_changjianwenti:
				Intent changjianwenti = new Intent(getActivity(), ActivityJSWebview.class);
				changjianwenti.putExtra("url", ConstantDefine.H5basePath+"index.html#@commonProblem");
				startActivity(changjianwenti);
				break;
			case R.id.relayout_fankui:
				Intent fankuiIntent = new Intent(getActivity(),FanKuiActivity.class);
				startActivity(fankuiIntent);
				break;
			case R.id.relayout_shezhi:
				Intent intentSheZhi = new Intent(getActivity(),GeRenSheZhiActivity.class);
				startActivity(intentSheZhi);
				break;
			case R.id.relayout_gongju:
				Intent gongju = new Intent(getActivity(), ActivityJSWebview.class);
				gongju.putExtra("url", ConstantDefine.H5basePath+"index.html#@leftTools");
				startActivity(gongju);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the avatar file path stored in preferences and decodes it. A null bitmap or any
	 * swallowed exception falls back to the bundled default drawable. The name falls back to a
	 * fixed label when the stored nickname is empty, null or the placeholder string tested below.
	 */
	private void loadIconAndName(){
		String imgUrl = LxPreferenceCenter.getInstance().getUserIcon(getActivity());
		Bitmap bitmap = null;
		try {
			bitmap=BitmapFactory.decodeFile(imgUrl);
		} catch (Exception e) {
		}

		if (bitmap != null) {
			ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteoutput);
			iv_geren_icon.setImageBitmap(bitmap);
		}else {
			int sex = LxPreferenceCenter.getInstance().getXingBie(getActivity());
			iv_geren_icon.setImageResource(R.drawable.icon_man_icon);
		}

		String nicheng = LxPreferenceCenter.getInstance().getNiCheng(getActivity());
		// The empty-string test comes first but cannot throw on null, because "".equals(null) is
		// simply false.
		if ("".equals(nicheng) || nicheng == null || "未填写".equals(nicheng)) {
			tv_geren_name.setText("用户昵称");
		}else{
			tv_geren_name.setText(nicheng);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code 0 and the result code 1 must match; any other result leaves the
		// views unchanged.
		if(requestCode==0 && 1 == resultCode){
			loadIconAndName();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Runs on the main thread. Message 1 closes the sliding menu and assumes the host activity is
	 * a MainTabActivity; any other host makes the cast fail. Message 2 reloads the icon and
	 * nickname from preferences. Both are ignored once the fragment is detached.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (getActivity() != null) {
					((MainTabActivity) getActivity()).slidingMenuToggle();
				}
				break;
			case 2:
				if (getActivity() != null) {
					loadIconAndName();
				}
				break;
			}
		}
	};
	
	/**
	 * Sends a GET request with the stored session id and user id. The response is parsed on the
	 * callback that TextHttpResponseHandler delivers.
	 */
	private void loadServerWoDeXinXi(){
		String url = ConstantDefine.basePath+"management/getUserInfo";
		RequestParams params = new RequestParams();
		params.put("sessionId", LxPreferenceCenter.getInstance().getUserAssion(getActivity()));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(getActivity()));
		SMAsynchronousHttpClient.get(getActivity(),url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String responseBody) {
				try {
					// A response missing the "success" key, or any other key read below, throws a
					// JSONException that the empty catch swallows. In that case nothing is saved
					// and no download starts.
					JSONObject json = new JSONObject(responseBody);
					boolean isSuccess = json.getBoolean("success");
					if(isSuccess){
						String nicheng = json.getString("nickName");
						// JSONObject.getString turns a JSON null into the text "null". So
						// {"nickName":null} is stored as the default label rather than the word
						// null.
						if(nicheng == null || "null".equals(nicheng)){
							nicheng = "用户昵称";
						}
						String xingbie = json.getString("sex");
						String xingming = json.getString("name");
						LxPreferenceCenter.getInstance().saveNiCheng(getActivity(), nicheng);
						LxPreferenceCenter.getInstance().saveXingMing(getActivity(), xingming);
						if(xingbie != null && !xingbie.equals("")){
							if(!xingbie.equals("男")){
								
							}else if(xingbie.equals("女")){
								
							}
						}
						String imagepath = json.getString("imagepath");
						// The avatar address goes to the download thread. The nickname is already
						// saved at this point, so message 2 will show it even if the download
						// fails.
						savePhotoFromUrlToBenDi(imagepath);

					}else if (getActivity() != null) {
						// The getActivity check keeps a late reply from touching a detached
						// fragment.
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2, Throwable arg3) {
				if (getActivity() != null) {
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_not_connected), 0).show();
				}
			}
		});
		
	}
	
	/**
	 * 将图片的url图片写入本地，保存本地路径，然后通知mHandler刷新头像和昵称
	 * @param pString 图片的url
	 */
	private void savePhotoFromUrlToBenDi(final String pString) {
		final String path = pString;
		// The download runs on its own thread because Android forbids network I/O on the main
		// thread.
		new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					try {
					// 5 * 1000 gives a 5000 ms connect timeout.
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// Only HTTP 200 writes the file; any other code skips straight to disconnect
					// and message 2.
					if (conn.getResponseCode() == 200) {
						InputStream inputStream = conn.getInputStream();
						Bitmap bm;
						try {
							// The finally block closes the input stream even when decoding throws.
							bm = BitmapFactory.decodeStream(inputStream);
						} finally {
							inputStream.close();
						}
						
						// The directory is created on first use so that opening the output file
						// does not fail.
						File dirFile = new File(Constants.DIR_NAME);
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						
						// Every download overwrites the same file, so the path saved to
						// preferences is always the same string.
						File myCaptureFile = new File(Constants.DIR_NAME+"usericon.png");
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(myCaptureFile));
						try {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
						} finally {
							// The output stream is closed even if compress or flush throws, and
							// the exception then reaches the outer catch.
							bos.close();
						}
						LxPreferenceCenter.getInstance().saveUserIcon(getActivity(),Constants.DIR_NAME+"usericon.png");
					}
					} finally {
						// The connection is released whether the response was 200, another code,
						// or an error.
						conn.disconnect();
					}
				} catch (Exception e) {
					System.out.println("下载用户照片出错: "+e.toString());
				}
				// Message 2 is sent after the try/catch, so it runs on success and failure alike.
				// The views are always refreshed from whatever preferences now hold.
				mHandler.sendEmptyMessage(2);
			}
		}).start();
			
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause under the same page name, so each
		// visible span is counted once.
		MobclickAgent.onPageStart("P_MyInfo");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_MyInfo");
	}
}
