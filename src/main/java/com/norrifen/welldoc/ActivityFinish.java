/*
 * Shows a fixed tip screen with a hint paragraph, the title 小提示, a bottom row labelled 我知道了, and
 * the top-left cancel icon hidden. onCreate inflates the layout first, then looks up the views,
 * then attaches listeners, because the listeners use the views found before them. Tapping the
 * bottom row returns to MainTabActivity and closes this screen.
 */
package com.norrifen.welldoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.history.HistDataBloodsugar;

import java.util.ArrayList;

public class ActivityFinish extends FrameActivity {

	private TextView tv_hint;

	private ImageView mLeftButton;
	private TextView tv_bottom;
	private LinearLayout mCeliang;
	private TextView tv_top;
	public static ArrayList<HistDataBloodsugar> recordsList=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beida_testmain);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {

		tv_hint = (TextView) findViewById(R.id.chat_content);

		tv_hint.setText("我们希望为您提供准确的行为指导，因此建议您下一次测糖后，实时将血糖仪连接到示例血糖，以便获得有效建议。如您有疑问请在工作日拨打400-000-0000电话咨询");
	}

	private void initViews() {

		mLeftButton = (ImageView) findViewById(R.id.beida_test_main_cancle_iv);
		mCeliang = (LinearLayout) findViewById(R.id.llayout_beida_test_main_bottom);
		// INVISIBLE keeps the icon's space in the layout but stops it from receiving touches, so
		// its finish listener below cannot be reached by tapping.
		mLeftButton.setVisibility(View.INVISIBLE);
		tv_bottom = (TextView) findViewById(R.id.tv_beida_test_main_bottom);
		tv_bottom.setText("我知道了");
		tv_top = (TextView) findViewById(R.id.beida_test_main_title_tv);
		tv_top.setText("小提示");

	}

	private void initListeners() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCeliang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityFinish.this,
						MainTabActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing MainTabActivity
				// instance; finish() then also closes this screen in case it is not among them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void bindData() {

	}

}
