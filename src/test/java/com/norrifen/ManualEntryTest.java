package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrifen.activity.CeLiangJiLuActivity;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.service.XTUpdateService;
import com.norrifen.utils.LxPreferenceCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Manual entry (beida/ActivityAddTestResult): the ruler, the segment, save through XTUpdateService. */
public class ManualEntryTest extends MeasuringTest {
	private final List<ActivityController<ActivityAddTestResult>> screens = new ArrayList<ActivityController<ActivityAddTestResult>>();

	private ActivityAddTestResult open(String type) {
		Intent it = new Intent(app, ActivityAddTestResult.class);
		if (type != null) {
			it.putExtra("type", type);
		}
		screens.add(Robolectric.buildActivity(ActivityAddTestResult.class, it).setup());
		return screens.get(screens.size() - 1).get();
	}

	/** A screen left in front keeps its timer, whose ticks write its own ruler's value into the shared entry. */
	@After
	public void leaveScreens() {
		for (ActivityController<ActivityAddTestResult> c : screens) {
			c.pause();
		}
	}

	/** Scrolls the ruler to the value's place on its 0 to 33 scale, as a finger would; the screen then reads it. */
	private static void rule(Activity a, String value) {
		HorizontalScrollView ruler = (HorizontalScrollView) a.findViewById(R.id.HorizontalScrollView);
		await(() -> ruler.getScrollX() > 0, 3000); // the screen has set the ruler to its opening value
		int total = ruler.getChildAt(0).getRight() - ruler.getWidth();
		ruler.scrollTo(Math.round(Float.parseFloat(value) * total / 33), 0);
		await(() -> value.equals(text(a, R.id.test_value_tv)), 3000);
	}


	private void saveAndUpload(Activity a) {
		a.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		runUpload();
	}

	@Test
	public void trialEntryThroughGuideAndRulerIsSavedAsType6() {
		login();
		ActivityAddTestResult add = open("shiyongyixia");
		await(() -> add.findViewById(R.id.zhidao_luruxuetang).getVisibility() == View.VISIBLE, 3000);
		add.findViewById(R.id.radioGroup1).findViewById(R.id.radioButton3).performClick();
		assertEquals("餐后", text(add, R.id.test_segment_tv));
		add.findViewById(R.id.llayout_zhidao_xuetangzhi).performClick();
		assertEquals(View.GONE, add.findViewById(R.id.zhidao_luruxuetang).getVisibility());
		String value = "5.6";
		rule(add, value);

		saveAndUpload(add);
		Map<String, Object> rec = records().get(0);
		assertEquals(value, rec.get("result"));
		assertEquals(3, rec.get("status"));
		assertEquals("6", rec.get("testType"));
		HistDataBloodsugar[] row = new HistDataBloodsugar[1];
		await(() -> (row[0] = HistDatabaseImpl.getInstance(app).getLatestBloodsugar(user.id)) != null && row[0].isUpload == 1, 5000);
		assertEquals(rec.get("itemId"), row[0].itemId);
		assertEquals(Float.parseFloat(value), row[0].testResult, 0.001f);
		await(() -> user.guides.get("testGuide") == 1, 3000);
	}

	@Test
	public void withoutDefaultMeterOrTrialNothingIsSaved() {
		login();
		ActivityAddTestResult add = open(null);
		add.findViewById(R.id.radioGroup).findViewById(R.id.radioButton1).performClick();
		add.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("你还没有选择血糖仪设备"));
		Intent it;
		while ((it = shadowOf(app).getNextStartedService()) != null) {
			assertTrue(!XTUpdateService.class.getName().equals(it.getComponent().getClassName()));
		}
	}

	@Test
	public void userWithoutServiceGetsBuyServiceNotice() {
		login();
		ActivityAddTestResult add = open("shiyongyixia");
		add.findViewById(R.id.radioGroup).findViewById(R.id.radioButton5).performClick();
		saveAndUpload(add);
		Intent notice = nextStarted(add, 5000);
		assertEquals(WenXinTiShiActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(1, notice.getIntExtra("type", -1));
		WenXinTiShiActivity tip = launch(WenXinTiShiActivity.class, notice);
		assertEquals("购买服务", text(tip, R.id.tv_wen_xin_ti_shi_bt));
	}

	@Test
	public void uploadedEntryIsListedAndSyncedByTheRecordsScreen() {
		login();
		ActivityAddTestResult add = open("shiyongyixia");
		add.findViewById(R.id.radioGroup).findViewById(R.id.radioButton5).performClick();
		saveAndUpload(add);
		long time = (Long) records().get(0).get("time");
		float value = Float.parseFloat((String) records().get(0).get("result"));
		HistDatabaseImpl db = HistDatabaseImpl.getInstance(app);
		await(() -> db.getBloodsugar(user.id, time) != null && db.getBloodsugar(user.id, time).isUpload == 1, 5000);
		// as on a phone without it: the full download, then the sync since before it
		db.deleteBloodsugarAll(user.id);
		CeLiangJiLuActivity first = launch(CeLiangJiLuActivity.class, new Intent(app, CeLiangJiLuActivity.class));
		await(() -> listed(first, value) && LxPreferenceCenter.getInstance().getIsNotUpdateTestRecord(app) == 1, 5000);
		db.deleteBloodsugarAll(user.id);
		LxPreferenceCenter.getInstance().saveLastUpdateTime(time - 1, app);
		CeLiangJiLuActivity later = launch(CeLiangJiLuActivity.class, new Intent(app, CeLiangJiLuActivity.class));
		await(() -> listed(later, value), 5000);
	}

	private static boolean listed(CeLiangJiLuActivity a, float value) {
		ListAdapter rows = ((ListView) a.findViewById(R.id.histRecordslist)).getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof HistRecordsItem && ((HistRecordsItem) rows.getItem(i)).result == value) {
				return true;
			}
		}
		return false;
	}
}
