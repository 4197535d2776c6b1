package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.activity.ActivityXTMannagerEditPersonPhoto;
import com.norrifen.activity.CheckTimeActivity;
import com.norrifen.activity.GeRenXinXiNiChengActivity;
import com.norrifen.activity.GeRenXinXiShenGaoActivity;
import com.norrifen.activity.GeRenXinXiShengRiActivity;
import com.norrifen.activity.GeRenXinXiTiZhongActivity;
import com.norrifen.activity.GeRenXinXiTiZhongActivity2;
import com.norrifen.activity.GeRenXinXiTiZhongActivity4;
import com.norrifen.activity.GeRenXinXiXingBieActivity;
import com.norrifen.activity.GeRenXinXiXingMingActivity;
import com.norrifen.activity.GunDongShuRuShengShiXian;
import com.norrifen.activity.TianXieShouHuoDiZhi;
import com.norrifen.activity.WodeXinxiActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelShengShiXian;
import com.norrifen.standin.State;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.wheel.widget.WheelView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WodeXinxiActivity, its editors, weight records, photo and shipping address. */
public class ProfileTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A registered user whose session is stored as the app's login stores it. */
	private static State.User login(String mobile) {
		State.User u;
		String session;
		synchronized (server.state()) {
			u = server.state().register(mobile, "e10adc3949ba59abbe56e057f20f883e");
			session = server.state().newSession(u);
		}
		LxPreferenceCenter.getInstance().saveUserId(app(), u.id);
		LxPreferenceCenter.getInstance().saveUserAssion(app(), session);
		UserInfor.userid = u.id;
		UserInfor.assionid = session;
		return u;
	}

	private static Map<String, String> profile(State.User u) {
		synchronized (server.state()) {
			return new LinkedHashMap<String, String>(server.state().data(u, "profile", LinkedHashMap<String, String>::new));
		}
	}

	/** Opens the screen the row starts, as the system would. */
	private static <T extends Activity> T open(Activity from, int row, Class<T> cls, Intent[] started) {
		from.findViewById(row).performClick();
		started[0] = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		T next = launch(cls, started[0]);
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/** Hands the finished screen's result back to the one that started it. */
	private static void back(Activity from, Intent started, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static void press(Activity a, int... keys) {
		for (int k : keys) {
			a.findViewById(k).performClick();
		}
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isEnabled()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}


	private static final int[] DEL3 = {R.id.tv_delete, R.id.tv_delete, R.id.tv_delete};

	@Test
	public void profileShowsServerValuesAndUploadsEachEditedField() {
		State.User u = login("13800000501");
		synchronized (server.state()) {
			Map<String, String> p = server.state().data(u, "profile", LinkedHashMap<String, String>::new);
			p.put("nickName", "老王");
			p.put("birthday", "1980.05.06");
			p.put("height", "170");
		}
		WodeXinxiActivity info = launch(WodeXinxiActivity.class, new Intent());
		waitFor(() -> !LxPreferenceCenter.getInstance().getUserIcon(app()).isEmpty() && "170cm".equals(text(info, R.id.tv_shen_gao_value)), 15000);
		assertTrue(new File(LxPreferenceCenter.getInstance().getUserIcon(app())).length() > 0);
		assertEquals("老王", text(info, R.id.tv_ni_cheng));
		assertEquals("1980.05.06", text(info, R.id.tv_sheng_ri));
		assertEquals("未填写", text(info, R.id.tv_xing_bie));

		Intent[] s = new Intent[1];
		GeRenXinXiNiChengActivity nick = open(info, R.id.relayout_ni_cheng, GeRenXinXiNiChengActivity.class, s);
		assertEquals("老王", text(nick, R.id.et_ni_cheng));
		((EditText) nick.findViewById(R.id.et_ni_cheng)).setText("小明2号");
		press(nick, R.id.tv_xiu_gai_ni_cheng_confirm);
		back(info, s[0], nick);
		GeRenXinXiXingMingActivity name = open(info, R.id.relayout_xing_ming, GeRenXinXiXingMingActivity.class, s);
		((EditText) name.findViewById(R.id.et_xing_ming)).setText("王明");
		press(name, R.id.tv_xiu_gai_xing_ming_confirm);
		back(info, s[0], name);
		GeRenXinXiXingBieActivity sex = open(info, R.id.relayout_xing_bie, GeRenXinXiXingBieActivity.class, s);
		press(sex, R.id.relayout_woman, R.id.tv_confirm);
		back(info, s[0], sex);
		GeRenXinXiShengRiActivity birth = open(info, R.id.relayout_sheng_ri, GeRenXinXiShengRiActivity.class, s);
		press(birth, DEL3);
		press(birth, DEL3);
		press(birth, R.id.tv_delete, R.id.tv_delete, R.id.tv_one, R.id.tv_nine, R.id.tv_eight, R.id.tv_five,
				R.id.tv_zero, R.id.tv_three, R.id.tv_one, R.id.tv_five, R.id.tv_confirm);
		back(info, s[0], birth);
		GeRenXinXiShenGaoActivity height = open(info, R.id.relayout_shen_gao, GeRenXinXiShenGaoActivity.class, s);
		press(height, DEL3);
		press(height, R.id.tv_one, R.id.tv_seven, R.id.tv_five, R.id.tv_confirm2);
		back(info, s[0], height);
		assertEquals("小明2号", text(info, R.id.tv_ni_cheng));
		assertEquals("女", text(info, R.id.tv_xing_bie));
		assertEquals("175cm", text(info, R.id.tv_shen_gao_value));

		press(info, R.id.tv_xi_tong_she_zhi_title_right);
		assertTrue(info.isFinishing());
		waitFor(() -> "175".equals(profile(u).get("height")), 15000);
		Map<String, String> p = profile(u);
		assertEquals("小明2号", p.get("nickName"));
		assertEquals("王明", p.get("name"));
		assertEquals("女", p.get("sex"));
		assertEquals("1985.03.15", p.get("birthday"));
	}

	@Test
	public void unsetSexStaysUnsetWhenAnotherFieldIsSaved() {
		State.User u = login("13800000509");
		WodeXinxiActivity info = launch(WodeXinxiActivity.class, new Intent());
		waitFor(() -> !LxPreferenceCenter.getInstance().getUserIcon(app()).isEmpty(), 15000);
		Intent[] s = new Intent[1];
		GeRenXinXiNiChengActivity nick = open(info, R.id.relayout_ni_cheng, GeRenXinXiNiChengActivity.class, s);
		((EditText) nick.findViewById(R.id.et_ni_cheng)).setText("小明");
		press(nick, R.id.tv_xiu_gai_ni_cheng_confirm);
		back(info, s[0], nick);
		press(info, R.id.tv_xi_tong_she_zhi_title_right);
		waitFor(() -> "小明".equals(profile(u).get("nickName")), 15000);
		assertEquals("", profile(u).getOrDefault("sex", ""));
	}

	@Test
	public void chosenPhotoIsShownAndUploaded() throws Exception {
		State.User u = login("13800000502");
		WodeXinxiActivity info = launch(WodeXinxiActivity.class, new Intent());
		waitFor(() -> !LxPreferenceCenter.getInstance().getUserIcon(app()).isEmpty(), 15000);
		Intent[] s = new Intent[1];
		ActivityXTMannagerEditPersonPhoto edit = open(info, R.id.relayout_tou_xiang, ActivityXTMannagerEditPersonPhoto.class, s);
		withText(edit.getWindow().getDecorView(), "从相册选择").performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		img.setRGB(200, 150, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		back(info, s[0], edit);
		assertTrue(LxPreferenceCenter.getInstance().getIsTouXiangModified(app()));
		assertEquals(300, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_tou_xiang)).getDrawable()).getBitmap().getWidth());

		press(info, R.id.iv_xi_tong_she_zhi_title_back);
		waitFor(() -> !LxPreferenceCenter.getInstance().getIsTouXiangModified(app()), 15000);
		synchronized (server.state()) {
			assertTrue(server.state().calls.contains("management/UploadImageFile"));
			BufferedImage stored = ImageIO.read(new ByteArrayInputStream((byte[]) u.data.get("photo")));
			assertEquals(300, stored.getWidth());
			assertEquals(300, stored.getHeight());
			assertTrue(u.imgUrl.endsWith("/" + u.id + ".png"));
		}
	}

	@Test
	public void weightIsAddedThroughDateAndPadThenDeletedBySwipeMenu() {
		State.User u = login("13800000503");
		WodeXinxiActivity info = launch(WodeXinxiActivity.class, new Intent());
		Intent[] s = new Intent[1];
		GeRenXinXiTiZhongActivity list = open(info, R.id.relayout_ti_zhong, GeRenXinXiTiZhongActivity.class, s);
		waitFor(() -> server.state().calls.contains("management/getMyWeights"), 15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.relayout_no_data).getVisibility());

		Intent[] s2 = new Intent[1];
		GeRenXinXiTiZhongActivity2 add = open(list, R.id.llayout_xi_de_ti_zhong_ji_lu_bottom, GeRenXinXiTiZhongActivity2.class, s2);
		Calendar day = Calendar.getInstance();
		if (day.get(Calendar.DAY_OF_MONTH) > 1) day.add(Calendar.DAY_OF_MONTH, -1);
		Intent[] s3 = new Intent[1];
		CheckTimeActivity pickDay = open(add, R.id.relayout_tian_jia_ri_qi, CheckTimeActivity.class, s3);
		android.widget.ListView months = (android.widget.ListView) pickDay.findViewById(R.id.pickerView);
		months.setSelection(day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - (Integer) months.getItemAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		View month = withText(months, day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月");
		withText((View) month.getParent(), String.valueOf(day.get(Calendar.DAY_OF_MONTH))).performClick();
		back(add, s3[0], pickDay);
		String date = new SimpleDateFormat("yyyy.MM.dd").format(day.getTime());
		assertEquals(date, text(add, R.id.tv_tian_jia_ri_qi));
		GeRenXinXiTiZhongActivity4 pad = open(add, R.id.relayout_ti_zhong, GeRenXinXiTiZhongActivity4.class, s3);
		press(pad, R.id.tv_zero, R.id.tv_seven, R.id.tv_two, R.id.tv_five, R.id.tv_confirm);
		back(add, s3[0], pad);
		assertEquals("72.5kg", text(add, R.id.tv_ti_zhong));
		press(add, R.id.tv_tian_jia_ti_zhong_ji_lu_title_right);
		waitFor(add::isFinishing, 15000);
		back(list, s2[0], add);
		assertEquals(View.VISIBLE, list.findViewById(R.id.relayout_has_data).getVisibility());
		press(list, R.id.iv_ti_zhong_ji_lu_title_back);
		back(info, s[0], list);
		assertEquals("72.5kg", text(info, R.id.tv_ti_zhong));

		GeRenXinXiTiZhongActivity again = open(info, R.id.relayout_ti_zhong, GeRenXinXiTiZhongActivity.class, s);
		waitFor(() -> again.findViewById(R.id.relayout_has_data).getVisibility() == View.VISIBLE, 15000);
		shadowOf(Looper.getMainLooper()).idle();
		View rows = again.findViewById(R.id.listView);
		assertTrue(withText(rows, date) != null && withText(rows, "72.5kg") != null);
		withText(rows, "删除").performClick();
		waitFor(() -> again.findViewById(R.id.relayout_no_data).getVisibility() == View.VISIBLE, 15000);
		synchronized (server.state()) {
			assertTrue(server.state().data(u, "weights", java.util.ArrayList::new).isEmpty());
		}
		press(again, R.id.iv_ti_zhong_ji_lu_title_back);
		back(info, s[0], again);
		assertEquals("未填写", text(info, R.id.tv_ti_zhong));
	}

	@Test
	public void regionPickedOnWheelsAndAddressSavedThenLoadedBack() {
		State.User u = login("13800000504");
		WodeXinxiActivity info = launch(WodeXinxiActivity.class, new Intent());
		Intent[] s = new Intent[1];
		TianXieShouHuoDiZhi form = open(info, R.id.relayout_wo_de_shou_huo_di_zhi, TianXieShouHuoDiZhi.class, s);
		((EditText) form.findViewById(R.id.et_lian_xi_ren)).setText("张三");
		((EditText) form.findViewById(R.id.et_shou_ji_hao)).setText("13900001111");
		((EditText) form.findViewById(R.id.et_xiang_xi_di_zhi)).setText("文化路8号");
		Intent[] s2 = new Intent[1];
		GunDongShuRuShengShiXian wheels = open(form, R.id.relayout_sheng_shi_qu, GunDongShuRuShengShiXian.class, s2);
		((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(1);
		press(wheels, R.id.tv_confirm_top);
		back(form, s2[0], wheels);
		assertEquals("浙江省宁波市鄞州区", text(form, R.id.tv_sheng_shi_qu_value));
		press(form, R.id.tv_save_shou_huo_di_zhi);
		waitFor(form::isFinishing, 15000);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		TianXieShouHuoDiZhi again = launch(TianXieShouHuoDiZhi.class, new Intent());
		waitFor(() -> text(again, R.id.tv_sheng_shi_qu_value).length() > 0, 15000);
		assertEquals("浙江省宁波市鄞州区", text(again, R.id.tv_sheng_shi_qu_value));
		assertEquals("张三", text(again, R.id.et_lian_xi_ren));
		assertEquals("文化路8号", text(again, R.id.et_xiang_xi_di_zhi));
		synchronized (server.state()) {
			Map<?, ?> a = (Map<?, ?>) server.state().data(u, "addresses", java.util.ArrayList::new).get(0);
			assertEquals(330212, a.get("DistrictId"));
		}
	}

	@Test
	public void nicknameWithSymbolsIsRefused() {
		login("13800000505");
		GeRenXinXiNiChengActivity nick = launch(GeRenXinXiNiChengActivity.class, new Intent().putExtra("niCheng", "未填写"));
		((EditText) nick.findViewById(R.id.et_ni_cheng)).setText("ab#1!");
		press(nick, R.id.tv_xiu_gai_ni_cheng_confirm);
		assertFalse(nick.isFinishing());
		assertEquals(app().getString(R.string.fu_jia_xin_xi_error_hint), ShadowToast.getTextOfLatestToast());
		assertEquals("", LxPreferenceCenter.getInstance().getNiCheng(app()));
	}

	@Test
	public void birthdayAfter2010IsRefused() {
		login("13800000506");
		GeRenXinXiShengRiActivity birth = launch(GeRenXinXiShengRiActivity.class, new Intent().putExtra("shengRi", "未填写"));
		press(birth, R.id.tv_two, R.id.tv_zero, R.id.tv_one, R.id.tv_five, R.id.tv_zero, R.id.tv_one,
				R.id.tv_zero, R.id.tv_one, R.id.tv_confirm);
		assertFalse(birth.isFinishing());
		assertEquals("年份范围:1930~2010", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weightUnder30IsRefused() {
		login("13800000507");
		GeRenXinXiTiZhongActivity4 pad = launch(GeRenXinXiTiZhongActivity4.class, new Intent());
		press(pad, R.id.tv_zero, R.id.tv_two, R.id.tv_nine, R.id.tv_five, R.id.tv_confirm);
		assertFalse(pad.isFinishing());
		assertEquals("请输入正确体重值30~215kg", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressWithoutDetailIsNotSent() throws Exception {
		login("13800000508");
		TianXieShouHuoDiZhi form = Robolectric.buildActivity(TianXieShouHuoDiZhi.class).setup().get();
		((EditText) form.findViewById(R.id.et_lian_xi_ren)).setText("李四");
		((EditText) form.findViewById(R.id.et_shou_ji_hao)).setText("13900002222");
		press(form, R.id.relayout_sheng_shi_qu);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1, new Intent().putExtra("shengshixian",
				new ModelShengShiXian("110000", "110100", "110105", "北京市", "北京市", "朝阳区")));
		int calls;
		synchronized (server.state()) {
			calls = server.state().calls.size();
		}
		press(form, R.id.tv_xi_tong_she_zhi_title_right);
		assertFalse(form.isFinishing());
		assertEquals("请先填写详细地址,再点保存", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		synchronized (server.state()) {
			assertFalse(server.state().calls.subList(calls, server.state().calls.size()).contains("api/Customer/ShippingAddressInsert"));
		}
	}

}
