/*
 * Shows the signed-in user's profile (avatar, nickname, name, sex, birthday, height, weight,
 * shipping address) and lets each item open its own editor screen. On start it first fills the
 * views from values in LxPreferenceCenter. If the network is up, it then uploads any pending
 * avatar or info edits, which are marked by "modified" flags in that store. Once both uploads have
 * finished, it fetches the server profile, writes it back into the store, downloads the avatar on
 * a worker thread, and re-renders through fangHandler. Leaving by the back key or either title
 * button starts a separate upload of pending edits, with callbacks that only update flags, and
 * finishes with result code 1.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.SaveUserInfoRequest;
import com.norrifen.response.UploadPortraitResponse;
import com.norrifen.response.UserInfoResponse;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.view.RoundImageView;
import com.norrifen.wrap.RequestWrapForManager;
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

public class WodeXinxiActivity extends FrameActivity {

	private ImageView iv_xi_tong_she_zhi_title_back;// 返回
	private TextView tv_xi_tong_she_zhi_title_right;// 右侧编辑按钮

	private RoundImageView iv_tou_xiang;// 头像

	private RelativeLayout relayout_tou_xiang;// 头像
	private RelativeLayout relayout_ni_cheng;// 昵称
	private RelativeLayout relayout_xing_ming;// 姓名
	private RelativeLayout relayout_xing_bie;// 性别
	private RelativeLayout relayout_sheng_ri;// 生日
	private RelativeLayout relayout_ti_zhong;// 体重
	private RelativeLayout relayout_shen_gao;// 身高
	private RelativeLayout relayout_wo_de_shou_huo_di_zhi;// 我的收货地址

	private TextView tv_ni_cheng;// 昵称值
	private TextView tv_xing_ming;// 姓名值
	private TextView tv_xing_bie;// 性别值
	private TextView tv_sheng_ri;// 生日值
	private TextView tv_ti_zhong;// 体重值
	private TextView tv_shen_gao_value;// 身高值
	private TextView tv_shdz_content;// 收货地址

	/**
	 * Last parsed save-info response. Both callback1 and callback2 overwrite it.
	 */
	private UserInfoResponse response = null;// 与服务器的个人信息

	private SaveUserInfoRequest saveUserInfoRequest = null;// 保存用户信息到服务端

	/**
	 * Completion flags for the sync on start: each becomes 1 when its upload has ended or was not
	 * needed, and loadServerWoDeXinXi runs only once both are 1. Nothing shown resets them to 0.
	 */
	private int mIsUpdateUserPhoto = 0;// 1表示头像已经跟新到服务器;
	private int mIsUpdateUserInfo = 0;// 1表示个人信息已经跟新到服务器;

	/**
	 * Message code that the avatar download thread sends to fangHandler to ask for a re-render
	 * from local data.
	 */
	private final static int DOWNLOAD_USER_PHOTO_THEN_LOAD_USER_INFO = 8;

	/**
	 * JPEG bytes of the most recently picked avatar, set in onActivityResult.
	 */
	public byte[] portraitData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before listeners are attached and before bindData writes into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wo_de_xin_xi);

		initVariables();
		initViews();
		initListeners();
		bindData();

	}

	private void initVariables() {

	}

	private void initViews() {
		iv_xi_tong_she_zhi_title_back = (ImageView) findViewById(R.id.iv_xi_tong_she_zhi_title_back);
		tv_xi_tong_she_zhi_title_right = (TextView) findViewById(R.id.tv_xi_tong_she_zhi_title_right);

		relayout_tou_xiang = (RelativeLayout) findViewById(R.id.relayout_tou_xiang);
		iv_tou_xiang = (RoundImageView) findViewById(R.id.iv_tou_xiang);

		relayout_ni_cheng = (RelativeLayout) findViewById(R.id.relayout_ni_cheng);
		tv_ni_cheng = (TextView) findViewById(R.id.tv_ni_cheng);

		relayout_xing_ming = (RelativeLayout) findViewById(R.id.relayout_xing_ming);
		tv_xing_ming = (TextView) findViewById(R.id.tv_xing_ming);

		relayout_xing_bie = (RelativeLayout) findViewById(R.id.relayout_xing_bie);
		tv_xing_bie = (TextView) findViewById(R.id.tv_xing_bie);

		relayout_sheng_ri = (RelativeLayout) findViewById(R.id.relayout_sheng_ri);
		tv_sheng_ri = (TextView) findViewById(R.id.tv_sheng_ri);

		relayout_ti_zhong = (RelativeLayout) findViewById(R.id.relayout_ti_zhong);
		tv_ti_zhong = (TextView) findViewById(R.id.tv_ti_zhong);

		relayout_shen_gao = (RelativeLayout) findViewById(R.id.relayout_shen_gao);
		tv_shen_gao_value = (TextView) findViewById(R.id.tv_shen_gao_value);

		relayout_wo_de_shou_huo_di_zhi = (RelativeLayout) findViewById(R.id.relayout_wo_de_shou_huo_di_zhi);
		tv_shdz_content = (TextView) findViewById(R.id.tv_shdz_content);

	}

	/**
	 * Every view gets its own CustomOnClickListener instance; they all dispatch on the clicked
	 * view's id.
	 */
	private void initListeners() {
		iv_xi_tong_she_zhi_title_back
				.setOnClickListener(new CustomOnClickListener());
		tv_xi_tong_she_zhi_title_right
				.setOnClickListener(new CustomOnClickListener());

		relayout_tou_xiang.setOnClickListener(new CustomOnClickListener());
		relayout_ni_cheng.setOnClickListener(new CustomOnClickListener());
		relayout_xing_ming.setOnClickListener(new CustomOnClickListener());
		relayout_xing_bie.setOnClickListener(new CustomOnClickListener());
		relayout_sheng_ri.setOnClickListener(new CustomOnClickListener());
		relayout_ti_zhong.setOnClickListener(new CustomOnClickListener());
		relayout_shen_gao.setOnClickListener(new CustomOnClickListener());
		relayout_wo_de_shou_huo_di_zhi
				.setOnClickListener(new CustomOnClickListener());
	}

	/**
	 * Local values go in first so the screen is filled at once; the network path may replace them
	 * later.
	 */
	private void bindData() {
		/**
		 * 1:读取本地
		 */
		 loadBenDiWoDeXinXi();

		/**
		 * 2:读取我的信息
		 */
		 loadWoDeXinXi();
	}

	
	private void loadWoDeXinXi(){
		// With no network, the screen stays on the local values and no sync is tried.
		if (!NetWorkUtil.checkNetAvailable(this)) {
			loadBenDiWoDeXinXi();
			return;
		}
		
			// If either flag is set, pending edits are uploaded before the fetch. Otherwise the
			// server profile is fetched straight away.
			if(panDuanTouXiangAndXinxiAndTiZhongNeedUpload()){
				
				boolean touXiangIsModified = LxPreferenceCenter
						.getInstance().getIsTouXiangModified(this);
				boolean xinxiIsModified = LxPreferenceCenter.getInstance()
						.getIsXinXiModified(this);
				LxPreferenceCenter.getInstance().getIsTiZhongModified(this);
				
				// A part with nothing to upload counts as already done, so the other part's
				// callback alone can trigger the fetch. Example: only info modified →
				// mIsUpdateUserPhoto = 1, then callback1 sets mIsUpdateUserInfo = 1 and calls
				// loadServerWoDeXinXi.
				if (!touXiangIsModified) {
					mIsUpdateUserPhoto = 1;
				}
				if (!xinxiIsModified) {
					mIsUpdateUserInfo = 1;
				}
				
				/**
				 * 1:跟新图片
				 */
				if (touXiangIsModified) {
					
					// The avatar is read from the cached icon file. If there is none, the photo
					// part is marked done. When info is also unmodified no callback will ever
					// fire, so the fetch starts here.
					Bitmap portraitBitmap = getUserIconForSDCard();
					if (null != portraitBitmap) {
						// The rounded bitmap is re-encoded as PNG at quality 100 and sent;
						// portraitCallback handles the reply.
						ByteArrayOutputStream portraitBaos = new ByteArrayOutputStream();
						portraitBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								portraitBaos);
						RequestWrapForManager.getInstance().uploadImageFile(
								this, portraitBaos.toByteArray(),
								portraitCallback, false, true);
					} else {
						mIsUpdateUserPhoto = 1;
						if (!xinxiIsModified) {
							loadServerWoDeXinXi();
						}
					}
				}
				
				/**
				 * 2:跟新信息
				 */
				if (xinxiIsModified) {
					// The request is built from the stored values, not from the text views, which
					// may hold placeholder text.
					SaveUserInfoRequest request = new SaveUserInfoRequest();
					request.userid = LxPreferenceCenter.getInstance()
							.getUserId(this);
					request.sessionid = LxPreferenceCenter.getInstance()
							.getUserAssion(this);
					request.name = LxPreferenceCenter.getInstance()
							.getXingMing(this);
					request.nickName = LxPreferenceCenter.getInstance()
							.getNiCheng(this);

					// An unset value (-1) is sent as empty text. Otherwise only a stored value of 0
					// is sent as 男; every other stored value is sent as 女.
					if (LxPreferenceCenter.getInstance().getXingBie(this) == -1) {
						request.sex = "";
					} else if (LxPreferenceCenter.getInstance().getXingBie(this) == 0) {
						request.sex = "男";
					} else {
						request.sex = "女";
					}

					request.birth = LxPreferenceCenter.getInstance()
							.getShengRi(this);

					String tempShenGao = LxPreferenceCenter.getInstance()
							.getShenGao(this);

					// Null or empty height is sent as 0; otherwise the stored text is parsed, e.g.
					// "175" → 175.
					if (!(tempShenGao == null || tempShenGao.equals(""))) {
						request.height = Integer.valueOf(tempShenGao);
					} else {
						request.height = 0;
					}
					// The task runs the request and passes the result to callback1, which
					// completes the info half of the sync.
					new HttpLoadDataTask(this, callback1, false)
							.execute(new ICallBackRequst[] { request });
				}
				
			}else{
				loadServerWoDeXinXi();
			}
	}
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views. The download thread uses it to trigger loadBenDiWoDeXinXi.
	 */
	private Handler fangHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_USER_PHOTO_THEN_LOAD_USER_INFO:
				loadBenDiWoDeXinXi();
				break;
			}
		};
	};
	
	/**
	 * 1:跟新头像imge
	 */
	IUpdateData portraitCallback = new IUpdateData() {

		@Override
		public void updateUi(final Object paramObject) {
			UploadPortraitResponse response = new UploadPortraitResponse();
			response.paseRespones(paramObject.toString());
			if (response.success) {
				LxPreferenceCenter.getInstance().savaIsTouXiangModified(
						WodeXinxiActivity.this, false);
				UserInfor.imgUrl = response.imageUrl;
				LxPreferenceCenter.getInstance().saveUserPhotoUrl(
						getApplicationContext(), response.imageUrl);
			} else {
				LxPreferenceCenter.getInstance().savaIsTouXiangModified(
						WodeXinxiActivity.this, true);
			}
			mIsUpdateUserPhoto = 1;
			if (1 == mIsUpdateUserPhoto && 1 == mIsUpdateUserInfo) {
				loadServerWoDeXinXi();
			}
		}

		@Override
		public void handleErrorData(String paramSring) {
			// A transport error is handled like a failed reply: the flag stays set, and the fetch
			// still runs once the info half is done too.
			LxPreferenceCenter.getInstance().savaIsTouXiangModified(
					WodeXinxiActivity.this, true);
			mIsUpdateUserPhoto = 1;
			if (1 == mIsUpdateUserPhoto && 1 == mIsUpdateUserInfo) {
				loadServerWoDeXinXi();
			}
		}
	};
	
	/**
	 * Reply to the avatar upload made when leaving. It only updates the modified flag and fetches
	 * nothing, because the activity is already finishing.
	 */
	IUpdateData portraitCallback2 = new IUpdateData() {

		@Override
		public void updateUi(final Object paramObject) {
			UploadPortraitResponse response = new UploadPortraitResponse();
			response.paseRespones(paramObject.toString());
			if (response.success) {
				LxPreferenceCenter.getInstance().savaIsTouXiangModified(
						WodeXinxiActivity.this, false);
			} else {
				LxPreferenceCenter.getInstance().savaIsTouXiangModified(
						WodeXinxiActivity.this, true);
			}
		}

		@Override
		public void handleErrorData(String paramSring) {
			LxPreferenceCenter.getInstance().savaIsTouXiangModified(
					WodeXinxiActivity.this, true);
		}
	};
	
	/**
	 * 2:跟新个人信息
	 */
	IUpdateData callback1 = new IUpdateData() {

		@Override
		public void updateUi(Object paramObject) {
			response = new UserInfoResponse();
			response.paseRespones(paramObject.toString());
			if (response.success) {
				if (response.msg.equalsIgnoreCase("success")) {
					LxPreferenceCenter.getInstance().savaIsXinXiModified(
							WodeXinxiActivity.this, false);
				} else {
					LxPreferenceCenter.getInstance().savaIsXinXiModified(
							WodeXinxiActivity.this, true);
				}
			} else {
				LxPreferenceCenter.getInstance().savaIsXinXiModified(
						WodeXinxiActivity.this, true);
			}
			// The info half is marked done whatever the outcome, so a failed save still lets the
			// profile fetch run.
			mIsUpdateUserInfo = 1;
			if (1 == mIsUpdateUserPhoto && 1 == mIsUpdateUserInfo) {
				loadServerWoDeXinXi();
			}
		}

		@Override
		public void handleErrorData(String paramSring) {
			LxPreferenceCenter.getInstance().savaIsXinXiModified(
					getApplicationContext(), true);
			mIsUpdateUserInfo = 1;
			if (1 == mIsUpdateUserPhoto && 1 == mIsUpdateUserInfo) {
				loadServerWoDeXinXi();
			}
		}
	};
	
	/**
	 * Reply to the info upload made when leaving. It applies the same flag rule as callback1 but
	 * triggers no fetch.
	 */
	IUpdateData callback2 = new IUpdateData() {

		@Override
		public void updateUi(Object paramObject) {
			response = new UserInfoResponse();
			response.paseRespones(paramObject.toString());
			if (response.success) {
				if (response.msg.equalsIgnoreCase("success")) {
					LxPreferenceCenter.getInstance().savaIsXinXiModified(
							WodeXinxiActivity.this, false);
				} else {
					LxPreferenceCenter.getInstance().savaIsXinXiModified(
							WodeXinxiActivity.this, true);
				}
			} else {
				LxPreferenceCenter.getInstance().savaIsXinXiModified(
						WodeXinxiActivity.this, true);
			}
		}

		@Override
		public void handleErrorData(String paramSring) {
			LxPreferenceCenter.getInstance().savaIsXinXiModified(
					getApplicationContext(), true);
		}
	};

	/**
	 * Request code 1 is used only for the avatar editor and 0 for all the other editors;
	 * onActivityResult relies on that split. The text editors receive the value currently shown,
	 * which may be the placeholder.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			case R.id.iv_xi_tong_she_zhi_title_back:
			case R.id.tv_xi_tong_she_zhi_title_right: // 关闭个人信息页面,返回系统设置
				// The upload is only started here; its callbacks arrive after finish, and only the
				// flags they write survive.
				upLoadTouXiandAndXinXiAndTiZhong();
				setResult(1, new Intent());
				finish();
				MobclickAgent.onEvent(WodeXinxiActivity.this, "UserBasicInfo_Save");
				break;

			case R.id.relayout_tou_xiang: // 修改头像
				Intent intentTouXinag = new Intent(WodeXinxiActivity.this,
						ActivityXTMannagerEditPersonPhoto.class);
				startActivityForResult(intentTouXinag, 1);
				break;
			case R.id.relayout_ni_cheng: // 修改昵称
				Intent intentNiCheng = new Intent(WodeXinxiActivity.this,
						GeRenXinXiNiChengActivity.class);
				intentNiCheng.putExtra("niCheng", tv_ni_cheng.getText()
						.toString());
				startActivityForResult(intentNiCheng, 0);
				break;
			case R.id.relayout_xing_ming: // 修改姓名
				Intent intentXingMing = new Intent(WodeXinxiActivity.this,
						GeRenXinXiXingMingActivity.class);
				intentXingMing.putExtra("xingMing", tv_xing_ming.getText()
						.toString());
				startActivityForResult(intentXingMing, 0);
				break;
			case R.id.relayout_xing_bie: // 修改性别
				Intent intentXingBie = new Intent(WodeXinxiActivity.this,
						GeRenXinXiXingBieActivity.class);
				intentXingBie.putExtra("xingBie", tv_xing_bie.getText()
						.toString());
				startActivityForResult(intentXingBie, 0);
				break;
			case R.id.relayout_sheng_ri: // 修改生日
				Intent intentShengRi = new Intent(WodeXinxiActivity.this,
						GeRenXinXiShengRiActivity.class);
				intentShengRi.putExtra("shengRi", tv_sheng_ri.getText()
						.toString());
				startActivityForResult(intentShengRi, 0);
				break;
			case R.id.relayout_ti_zhong: // 修改体重
				Intent intentTiZhong = new Intent(WodeXinxiActivity.this,
						GeRenXinXiTiZhongActivity.class);
				startActivityForResult(intentTiZhong, 0);
				break;
			case R.id.relayout_shen_gao: // 修改身高
				Intent intentShenGao = new Intent(WodeXinxiActivity.this,
						GeRenXinXiShenGaoActivity.class);
				intentShenGao.putExtra("shenGaoValue", tv_shen_gao_value
						.getText().toString());
				startActivityForResult(intentShenGao, 0);
				break;
			case R.id.relayout_wo_de_shou_huo_di_zhi: // 设置收货地址

				Intent intentTianXieShouHuoDiZhi = new Intent(
						WodeXinxiActivity.this, TianXieShouHuoDiZhi.class);
				startActivityForResult(intentTianXieShouHuoDiZhi, 0);
				break;
			}
		}

	}

	/**
	 * Changes only the views. Any persisting of edited values is left to the editor screens, and
	 * the stored values are what the uploads read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 个人信息编辑页面返回的结果
		if (requestCode == 0 && 1 == resultCode) {

			// Each value is applied only if the editor returned it; an empty nickname or name
			// shows the placeholder.
			String niCheng = data.getStringExtra("niCheng");
			if (niCheng != null) {
				if (niCheng == null || "".equals(niCheng)) {
					tv_ni_cheng.setText("未填写");
				} else {
					tv_ni_cheng.setText(niCheng);
				}
			}
			String xingMing = data.getStringExtra("xingMing");
			if (xingMing != null) {
				if (xingMing == null || "".equals(xingMing)) {
					tv_xing_ming.setText("未填写");
				} else {
					tv_xing_ming.setText(xingMing);
				}
			}

			// -1 is the default when no sex was returned, and it leaves the current text
			// unchanged.
			int xingBie = data.getIntExtra("xingBie", -1);
			if (xingBie == 0)
				tv_xing_bie.setText("男");
			else if (1 == xingBie) {
				tv_xing_bie.setText("女");
			}
			String shengRi = data.getStringExtra("shengRi");
			if (shengRi != null) {
				tv_sheng_ri.setText(shengRi);
			}

			// Height and weight come back as bare numbers, and the units are appended here, e.g.
			// "62" → "62kg". An empty weight shows the placeholder.
			String shenGaoValue = data.getStringExtra("shenGaoValue");
			if (shenGaoValue != null) {
				tv_shen_gao_value.setText(shenGaoValue + "cm");
			}

			String tiZhong = data.getStringExtra("tiZhong");
			if (tiZhong != null) {
				if ("".equals(tiZhong)) {
					tv_ti_zhong.setText("未填写");
				} else {
					tv_ti_zhong.setText(tiZhong + "kg");
				}

			}

		}

		if (requestCode != 0) {
			/******* 根据 requestCode 判断是哪个 startForResult (选择头像) *******/
			if (requestCode == 1 && resultCode == 1) {
				// The picked bitmap is rounded, kept as JPEG bytes and shown. The modified flag is
				// then set so the next sync or exit uploads the avatar.
				Bitmap bmpPortrait = data.getExtras().getParcelable("photo");
				bmpPortrait = BitmapUtil
						.getRoundedCornerBitmap(bmpPortrait, 50);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bmpPortrait.compress(Bitmap.CompressFormat.JPEG, 100, out);
				portraitData = out.toByteArray();
				iv_tou_xiang.setImageBitmap(bmpPortrait);
				LxPreferenceCenter.getInstance().savaIsTouXiangModified(this,
						true);
			}
		}

	}

	/**
	 * 加载本地个人信息
	 */
	private void loadBenDiWoDeXinXi() {
		/**
		 * 头像
		 */
		String userIconPath = LxPreferenceCenter.getInstance().getUserIcon(
				getApplicationContext());
		// Any decode or rounding failure is swallowed and leaves tempBitmap null, which shows the
		// default icon.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = BitmapUtil.getRoundedCornerBitmap(
					BitmapFactory.decodeFile(userIconPath), 50);
		} catch (Exception e) {
		}
		if (tempBitmap != null) {
			ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
			tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteoutput);
			iv_tou_xiang.setImageBitmap(tempBitmap);
		} else {
			iv_tou_xiang.setImageResource(R.drawable.icon_man_icon);
		}
		/**
		 * 昵称
		 */
		String niCheng = LxPreferenceCenter.getInstance().getNiCheng(this);
		// For each text field, a null or empty stored value shows the placeholder text.
		if (niCheng != null && !"".equals(niCheng)) {
			tv_ni_cheng.setText(niCheng);
		} else {
			tv_ni_cheng.setText("未填写");
		}

		/**
		 * 姓名
		 */
		String xingMing = LxPreferenceCenter.getInstance().getXingMing(this);
		if (xingMing != null && !"".equals(xingMing)) {
			tv_xing_ming.setText(xingMing);
		} else {
			tv_xing_ming.setText("未填写");
		}

		/**
		 * 性别
		 */
		int xingBie = LxPreferenceCenter.getInstance().getXingBie(this);
		// Stored sex: -1 shows the placeholder, 0 and 1 map to the two labels, and any other value
		// leaves the text as it was.
		if (-1 == xingBie) {
			tv_xing_bie.setText("未填写");
		} else if (0 == xingBie) {
			tv_xing_bie.setText("男");
		} else if (1 == xingBie) {
			tv_xing_bie.setText("女");
		}
		/**
		 * 生日
		 */
		String shengRi = LxPreferenceCenter.getInstance().getShengRi(this);
		if (shengRi != null && !"".equals(shengRi)) {
			tv_sheng_ri.setText(shengRi);
		} else {
			tv_sheng_ri.setText("未填写");
		}

		/**
		 * 身高
		 */
		String shenGao = LxPreferenceCenter.getInstance().getShenGao(this);
		if (shenGao != null && !"".equals(shenGao)) {
			tv_shen_gao_value.setText(shenGao + "cm");
		} else {
			tv_shen_gao_value.setText("未填写");
		}

		/**
		 * 体重
		 */
		String tempTiZhong = LxPreferenceCenter.getInstance().getTempTiZhong(
				this);
		// This relies on getTempTiZhong returning a non-null string, with empty meaning unset.
		if (!tempTiZhong.equals("")) {
			tv_ti_zhong.setText(tempTiZhong + "kg");
		} else {
			tv_ti_zhong.setText("未填写");
		}
	}

	/**
	 * 加载服务器个人信息
	 */
	private void loadServerWoDeXinXi() {
		// GET with the session and user ids. A failure, a reply with success false, or any JSON
		// exception falls back to rendering local values.
		String BASE_PATH = ConstantDefine.basePath
				+ "management/getUserInfo";
		RequestParams params = new RequestParams();
		params.put("sessionId", LxPreferenceCenter.getInstance()
				.getUserAssion(this));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
		SMAsynchronousHttpClient.get(this, BASE_PATH, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						loadBenDiWoDeXinXi();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject json = new JSONObject(responseString);
							boolean success = json.getBoolean("success");
							if (success) {
								// A missing nickname can arrive as the literal text "null", which
								// is stored as the placeholder.
								String nickName = json.getString("nickName");
								if (nickName == null
										|| "null".equals(nickName)) {
									nickName = "未填写";
								}
								String name = json.isNull("name") ? "" : json.getString("name");
								String sex = json.getString("sex");
								String birthday = json.isNull("birthday") ? "" : json.getString("birthday");
								// Height is stored as text, with 0 stored as empty. Weight is
								// formatted as a double, so 0 becomes "0.0", which stores empty
								// and shows the placeholder, while 62.5 shows "62.5kg".
								String height = json.getInt("height") + "";
								String weight = json.getDouble("weight") + "";
								LxPreferenceCenter.getInstance().saveNiCheng(
										WodeXinxiActivity.this, nickName);
								LxPreferenceCenter.getInstance().saveXingMing(
										WodeXinxiActivity.this, name);
								// A sex string that is neither label is stored as -1, which means
								// unset.
								int s = -1;
								if (sex == null || sex.equals("")) {
									s = -1;
								} else if (sex.equals("男")) {
									s = 0;
								} else if (sex.equals("女")) {
									s = 1;
								}
								// Weight is the only field written to its view here. The others
								// are stored now and appear once the avatar download thread posts
								// its re-render message.
								if ("0.0".equals(weight)) {
									LxPreferenceCenter.getInstance()
											.saveTempTiZhong(
													WodeXinxiActivity.this, "");
									tv_ti_zhong.setText("未填写");
								} else {
									LxPreferenceCenter.getInstance()
											.saveTempTiZhong(
													WodeXinxiActivity.this,
													weight);
									tv_ti_zhong.setText(weight + "kg");
								}
								LxPreferenceCenter.getInstance().saveXingBie(
										WodeXinxiActivity.this, s);
								LxPreferenceCenter.getInstance().saveShengRi(
										WodeXinxiActivity.this, birthday);
								LxPreferenceCenter.getInstance().saveShenGao(
										WodeXinxiActivity.this,
										height.equals("0") ? "" : height);

								String imagepath = json.getString("imagepath");

								// The download thread always posts the re-render message, so the
								// stored fields appear even if the image download fails.
								savePhotoFromUrlToBenDi(imagepath);

							} else {
								loadBenDiWoDeXinXi();
							}
						} catch (Exception e) {
							loadBenDiWoDeXinXi();
						}
					}
				});
	}

	/**
	 * 1:上传头像;2:上传个人信息;
	 */
	private void upLoadTouXiandAndXinXiAndTiZhong() {
		// Offline, nothing is sent and the modified flags stay set, so the next sync on start
		// uploads the edits.
		if (!NetWorkUtil.checkNetAvailable(this)) {
			return;
		}

		boolean touXiangIsModified = LxPreferenceCenter.getInstance()
				.getIsTouXiangModified(this);
		boolean xinxiIsModified = LxPreferenceCenter.getInstance()
				.getIsXinXiModified(this);
		LxPreferenceCenter.getInstance().getIsTiZhongModified(this);

		/**
		 * 1:跟新图片
		 */
		if (touXiangIsModified) {
			
			// With no cached icon file the avatar is not sent, and its flag stays set.
			Bitmap portraitBitmap = getUserIconForSDCard();
			if (null != portraitBitmap) {
				ByteArrayOutputStream portraitBaos = new ByteArrayOutputStream();
				portraitBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						portraitBaos);
				RequestWrapForManager.getInstance().uploadImageFile(this,
						portraitBaos.toByteArray(), portraitCallback2, false,
						true);
			}
		}

		/**
		 * 2:跟新信息
		 */
		if (xinxiIsModified) {
			SaveUserInfoRequest request = new SaveUserInfoRequest();
			request.userid = LxPreferenceCenter.getInstance().getUserId(this);
			request.sessionid = LxPreferenceCenter.getInstance().getUserAssion(
					this);
			request.name = LxPreferenceCenter.getInstance().getXingMing(this);
			request.nickName = LxPreferenceCenter.getInstance().getNiCheng(this);

			if (LxPreferenceCenter.getInstance().getXingBie(this) == -1) {
				request.sex = "";
			} else if (LxPreferenceCenter.getInstance().getXingBie(this) == 0) {
				request.sex = "男";
			} else {
				request.sex = "女";
			}

			request.birth = LxPreferenceCenter.getInstance().getShengRi(this);

			String tempShenGao = LxPreferenceCenter.getInstance().getShenGao(
					this);
			// A height that fails to parse, including empty, leaves request.height at the value
			// SaveUserInfoRequest sets when it is built.
			try {
				int h = Integer.valueOf(tempShenGao);
				request.height = h;
			} catch (Exception e) {
			}
			new HttpLoadDataTask(this, callback2, false)
					.execute(new ICallBackRequst[] { request });
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up the same way as the title buttons. Returning true keeps the
		// default back handling in super from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			upLoadTouXiandAndXinXiAndTiZhong();
			setResult(1, new Intent());
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	};
	
	/**
	 * 判断是否需要上传头像 和个人信息
	 * 
	 * @return
	 */
	private boolean panDuanTouXiangAndXinxiAndTiZhongNeedUpload() {
		// Only the avatar and info flags decide whether the sync on start uploads first.
		boolean touXiangIsModified = LxPreferenceCenter.getInstance()
				.getIsTouXiangModified(this);
		boolean xinxiIsModified = LxPreferenceCenter.getInstance()
				.getIsXinXiModified(this);

		boolean needUpload = touXiangIsModified || xinxiIsModified
				;
		return needUpload;

	}
	
	
	/**
	 * 根据imageUrl从网络下载用户头像到SD卡
	 * 
	 * @param imageUrl
	 */
	private void savePhotoFromUrlToBenDi(final String imageUrl) {
		// Network and file work runs on a new thread, because the blocking connection must stay
		// off the main thread.
		final String path = imageUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(path);
					conn = (HttpURLConnection) url
							.openConnection();
					// Only the connect timeout is set; reading the body has no timeout here.
					conn.setConnectTimeout(5 * 1000); // 单位是ms
					conn.setRequestMethod("GET"); // 默认也是GET
					// Only an HTTP 200 whose body decodes as an image replaces the cached icon file and
					// its stored path.
					if (conn.getResponseCode() == 200) {
						/**
						 * 把网络图片缓存到本地
						 */

						InputStream is = conn.getInputStream();
						Bitmap bm;
						// The stream is closed even if decoding throws; a null bitmap means the
						// body was not an image.
						try {
							bm = BitmapFactory.decodeStream(is); // 对获得的数据流进行处理
						} finally {
							is.close();
						}

						if (bm != null) {
							// The cache directory is created when absent, and the icon is written
							// to a fixed file name, replacing the previous one.
							File dirFile = new File(Constants.DIR_NAME);
							if (!dirFile.exists()) {
								dirFile.mkdirs();
							}
							File myCaptureFile = new File(Constants.DIR_NAME
									+ "usericon.png");
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(myCaptureFile));
							try {
								bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
								bos.flush();
							} finally {
								bos.close();
							}
							// The path is stored only after the write finishes, so
							// loadBenDiWoDeXinXi and getUserIconForSDCard read a complete file.
							LxPreferenceCenter.getInstance().saveUserIcon(
									getApplicationContext(),
									Constants.DIR_NAME + "usericon.png");
						}

					}
				} catch (Exception e) {
					// Failures are only printed, and the old icon path stays in place.
					System.out.println("下载用户照片出错: " + e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// The message is sent after every attempt, success or not, so the main thread
				// re-renders from whatever is stored.
				fangHandler
						.sendEmptyMessage(DOWNLOAD_USER_PHOTO_THEN_LOAD_USER_INFO);
			}
		}).start();
	}
	
	/**
	 * 从SD卡获取用户头像
	 * 
	 * @return
	 */
	public Bitmap getUserIconForSDCard() {
		// Returns null when no icon path is stored or the file cannot be decoded; both upload
		// paths take null to mean there is nothing to send.
		Bitmap bitmap = null;
		try {
			/**
			 * 加载缓存在本地的头像
			 */
			String path = LxPreferenceCenter.getInstance().getUserIcon(
					getApplicationContext());
			if (path.equals("")) {
				
			} else {
				/**
				 * 设置圆角
				 */
				bitmap = BitmapUtil.getRoundedCornerBitmap(
						BitmapFactory.decodeFile(path), 10);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	@Override 
    public void onResume() {     
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause to time this screen
        // for analytics.
        MobclickAgent.onPageStart("P_MyBasicInfo");
        MobclickAgent.onResume(this);      
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("P_MyBasicInfo");
        MobclickAgent.onPause(this);
    }

}
