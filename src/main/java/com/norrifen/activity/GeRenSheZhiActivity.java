/*
 * A settings menu that routes taps to other screens: four rows each open another activity, and the
 * title back image finishes this one. onCreate registers the activity with CustomApplication,
 * finds the five views, and gives each its own CustomOnClickListener, which dispatches on the view
 * id. onResume and onPause report the page to MobclickAgent as P_Configuration.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.application.CustomApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人设置Activity
 * 
 * 
 */
public class GeRenSheZhiActivity extends FrameActivity {

    private RelativeLayout relayout_zhang_hao_she_zhi, relayout_dang_qian_ban_ben_hao;
    private ImageView iv_shezhi_title_back;
    // 相关信息
    private RelativeLayout relayout_yong_hu_xie_yi, relayout_guan_yu_shen_min_xue_tang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ge_ren_she_zhi_activity);
        // Registration happens once per creation, before the views are set up.
        CustomApplication.getInstance().addActivity(this);
        initVariables();
        initViews();
        initListeners();
        bindData();
    }

    private void initVariables() {

    }

    private void initViews() {
        relayout_zhang_hao_she_zhi = (RelativeLayout) findViewById(R.id.relayout_zhang_hao_she_zhi);
        iv_shezhi_title_back = (ImageView) findViewById(R.id.iv_shezhi_title_back);
        relayout_dang_qian_ban_ben_hao = (RelativeLayout) findViewById(R.id.relayout_dang_qian_ban_ben_hao);
        relayout_yong_hu_xie_yi = (RelativeLayout) findViewById(R.id.relayout_yong_hu_xie_yi);
        relayout_guan_yu_shen_min_xue_tang = (RelativeLayout) findViewById(R.id.relayout_guan_yu_shen_min_xue_tang);
    }

    private void initListeners() {
        // Each view gets a separate listener instance. The listeners hold no state, so which
        // instance handles a tap makes no difference.
        relayout_zhang_hao_she_zhi.setOnClickListener(new CustomOnClickListener());
        iv_shezhi_title_back.setOnClickListener(new CustomOnClickListener());
        relayout_dang_qian_ban_ben_hao.setOnClickListener(new CustomOnClickListener());
        relayout_yong_hu_xie_yi.setOnClickListener(new CustomOnClickListener());
        relayout_guan_yu_shen_min_xue_tang.setOnClickListener(new CustomOnClickListener());
    }

    /**
     * 绑定数据
     */
    private void bindData() {

    }

    private class CustomOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // There is no default branch, so a view id not listed below is ignored.
            switch (v.getId()) {

                case R.id.relayout_yong_hu_xie_yi:
                    Intent intent = new Intent(GeRenSheZhiActivity.this, YongHuXieYiActivity.class);
                    GeRenSheZhiActivity.this.startActivity(intent);
                    break;
                // Finishing returns to whatever screen started this one.
                case R.id.iv_shezhi_title_back:
                    GeRenSheZhiActivity.this.finish();
                    break;
                case R.id.relayout_zhang_hao_she_zhi:
                    Intent intentZhangHaoSheZhi = new Intent(GeRenSheZhiActivity.this, ZhangHaoSheZhiActivity.class);
                    GeRenSheZhiActivity.this.startActivity(intentZhangHaoSheZhi);
                    break;
                // Opens DangQianBanBenHaoActivity, which shows the installed version name.
                case R.id.relayout_dang_qian_ban_ben_hao:
                    Intent intentXiTongSheZhi = new Intent(GeRenSheZhiActivity.this, DangQianBanBenHaoActivity.class);
                    GeRenSheZhiActivity.this.startActivity(intentXiTongSheZhi);
                    break;
                case R.id.relayout_guan_yu_shen_min_xue_tang:
                    Intent intentGuanYuShenMinXueTang = new Intent(GeRenSheZhiActivity.this, GuanYuShenMinXueTang.class);
                    GeRenSheZhiActivity.this.startActivity(intentGuanYuShenMinXueTang);
                    break;


            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("P_Configuration");    //手动统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("P_Configuration");    //页面名称必须和开始设置一致
        MobclickAgent.onPause(this);
    }
}
