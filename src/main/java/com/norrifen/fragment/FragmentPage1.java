/*
 * Builds the home tab's scrolling screen once and reuses it across view re-creations. The screen
 * holds a two-page pager with dot indicators, an embedded web page, shortcut tiles that open the
 * measuring, medication, monitoring-plan and food-search screens, and a sliding timer panel.
 * viewHandler is published through ConstantDefine.broadcastHandler so other code can show or hide
 * the timer panel, and it also replays guide-overlay steps. A "notify" receiver, registered in
 * onCreateView and unregistered in onDestroyView, picks a guide step from UserInfor.showGuide
 * flags. showZhiDao then asks the hosting MainTabActivity to draw that guide, retrying through
 * delayed handler messages until the views are measured or cached.
 */
package com.norrifen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.norrifen.R;
import com.norrifen.activity.ActivityJSWebview;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.TianJiaXueTangYi;
import com.norrifen.activity.YongYaoActivity;
import com.norrifen.adapter.ShouYeViewPagerAdapter;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.controller.JsWebViewController;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.utils.BitmapUtil;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.view.ScrollViewExtend;
import com.norrifen.view.WrapContentHeightViewPager;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPage1 extends Fragment {

    /**
     * Message codes for viewHandler and step values for showZhiDao: 0 to 2 pick a guide step,
     * while 15000 and 15001 show and hide the timer panel.
     */
    private static final int ZHIDAO_DEVICE = 0;
    private static final int ZHIDAO_XUETANG = 1;
    private static final int ZHIDAO_YONGYAO = 2;
    private static final int UPDATE_TIMER_PANNEL = 15000;
    private static final int DISMISS_TIMER_PANNEL = 15001;
    /**
     * Compared with the "tag" int extra of a "notify" broadcast; a missing extra reads as -1 and
     * matches neither value.
     */
    private static final int ACTION_DEVICE_TAB_BROADCAST = 0;
    private static final int ACTION_YYJL_TAB_BROADCAST = 1;
    private View rootView;
    private Dialog mDialogLoading;
    private ScrollViewExtend scrollViewExtend;
    private ImageView view1, view2;
    private LinearLayout mLlinearViewYy;
    private LinearLayout mLlinearViewClxt;
    private LinearLayout llinear_view_jcfa;
    private LinearLayout mLlinearViewCrl;

    private RelativeLayout mRelayoutView1View2;
    private WrapContentHeightViewPager mVPContent;
    /**
     * Set in onCreate by a cast, so the fragment must be hosted by a MainTabActivity; the receiver
     * and showZhiDao use its guide layers and methods.
     */
    private MainTabActivity pActivity;
    /**
     * Static, so it holds the view built by the most recent instance and can be reached without a
     * fragment reference.
     */
    public static RelativeLayout tv_jin_ri_ren_wu;
    private Button btn_set;
    private RelativeLayout mTimer;
    private ImageView mTimerImage;
    private TextView mTimerText;
    private ImageView mTimerDelete;
    private ImageView mTimerImageRight;

    /**
     * Built when the fragment is constructed, so it uses that thread's Looper. For
     * UPDATE_TIMER_PANNEL, msg.obj must be non-null because its toString becomes the panel text.
     * ZHIDAO_YONGYAO only flips the pager to page 1, which ends the medication guide sequence that
     * showZhiDao starts.
     */
    private Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ZHIDAO_DEVICE:
                    showZhiDao(ZHIDAO_DEVICE);
                    break;
                case ZHIDAO_XUETANG:
                    showZhiDao(ZHIDAO_XUETANG);
                    break;
                case ZHIDAO_YONGYAO:
                    mVPContent.setCurrentItem(1);
                    break;
                case UPDATE_TIMER_PANNEL:
                    mTimer.setVisibility(View.VISIBLE);
                    mTimerText.setText(msg.obj.toString());
                    break;
                case DISMISS_TIMER_PANNEL:
                    mTimer.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException when the host activity is of any other type.
        pActivity = (MainTabActivity) getActivity();
        SMLog.i("FragmentPage1 onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SMLog.i("FragmentPage1 onCreateView");
        // rootView survives across onCreateView calls, so the inflation and listener wiring below
        // run once per fragment instance; later calls only detach and return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shouye_fragment, null);
            scrollViewExtend = (ScrollViewExtend) rootView.findViewById(R.id.scrollViewExtend);
            view1 = (ImageView) rootView.findViewById(R.id.iv_view1);
            view2 = (ImageView) rootView.findViewById(R.id.iv_view2);

            mLlinearViewYy = (LinearLayout) rootView.findViewById(R.id.llinear_view_yy);
            mLlinearViewClxt = (LinearLayout) rootView.findViewById(R.id.llinear_view_clxt);
            llinear_view_jcfa = (LinearLayout) rootView.findViewById(R.id.llinear_view_jcfa);
            mLlinearViewCrl = (LinearLayout) rootView.findViewById(R.id.llinear_view_crl);
            mRelayoutView1View2 = (RelativeLayout) rootView.findViewById(R.id.relayout_view1_view2);

            mVPContent = (WrapContentHeightViewPager) rootView.findViewById(R.id.vp_content);

            // The child fragment manager ties the pager's pages to this fragment's lifecycle
            // rather than to the activity's.
            ShouYeViewPagerAdapter adapter = new ShouYeViewPagerAdapter(getChildFragmentManager());
            mVPContent.setAdapter(adapter);

            btn_set = (Button) rootView.findViewById(R.id.btn_set);
            btn_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConstantDefine.isNotStartTimer = 1;
                    ConstantDefine.startTimerOfTime = System.currentTimeMillis();
                    ConstantDefine.isNotStartTimer = 0;
                    ConstantDefine.startTimerOfTime = System.currentTimeMillis();
                    // The timer length is fixed at the fifteen-minute constant, and the start time
                    // is the moment of the click.
                    ConstantDefine.longTimeOfTimer = ConstantDefine.fifteenMinutesToMilliseconds;

                    Log.i("timeServer", "savestartTime" + ConstantDefine.startTimerOfTime);
                    //保存定时时间到本地
                    LxPreferenceCenter.getInstance().saveStartTimerMillisecond(getActivity(), ConstantDefine.startTimerOfTime);
                    LxPreferenceCenter.getInstance().saveTimerType(getActivity(), 1);
                    //发送广播 开启定时服务
                    Intent it = new Intent("com.weltero.service.BroadcastTimer");
                    getActivity().sendBroadcast(it);
                }
            });
            tv_jin_ri_ren_wu = (RelativeLayout) rootView.findViewById(R.id.tv_jin_ri_ren_wu);
            tv_jin_ri_ren_wu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects cached JSON shaped like {"success":true,"tasks":[{"taskUrl":...}]}
                    // and opens only the first task. Any parse error, missing key or false success
                    // is swallowed, so the click then does nothing.
                    String responseBody = LxPreferenceCenter.getInstance().getJinRiRenWu(getActivity());
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        if (object.getBoolean("success")) {
                            if (object.getJSONArray("tasks").length()>0) {
                                JSONObject url = object.getJSONArray("tasks").getJSONObject(0);
                                Intent intentdangan = new Intent(getActivity(), ActivityJSWebview.class);
                                intentdangan.putExtra("url", url.getString("taskUrl"));
                                startActivity(intentdangan);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            webView = (WebView) rootView.findViewById(R.id.webView);
            String urlString = ConstantDefine.H5basePath + "index.html#@homeRecommend";
            // The controller instance is not kept; it only wires the WebView and loads the home
            // recommendation page.
            new JsWebViewController(webView, getActivity(), urlString);

            //导航图片初始化
            final Bitmap bitmapCircle = BitmapUtil.getBitmap(getResources(), R.drawable.icon_viewpager_bottom_circle);
            final Bitmap bitmapTranslucenceCircle = BitmapUtil.getBitmap(getResources(), R.drawable.icon_viewpager_bottom_translucence_circle);
            //用药点击事件

            mLlinearViewYy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), YongYaoActivity.class);
                    startActivity(intent);
                }
            });

            //测量血糖点击事件
            mLlinearViewClxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clxtOnClick();
                }
            });

            //监测方案点击事件
            llinear_view_jcfa.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent gongju = new Intent(getActivity(), ActivityJSWebview.class);
                    gongju.putExtra("url", ConstantDefine.H5basePath + "index.html#@detection");
                    startActivity(gongju);
                }
            });

            //食物搜索点击事件
            mLlinearViewCrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent gongju = new Intent(getActivity(), ActivityJSWebview.class);
                    gongju.putExtra("url", ConstantDefine.H5basePath + "index.html#@heatSearch");
                    startActivity(gongju);

                    MobclickAgent.onEvent(getActivity(), "P_Main_CalorieTool");
                }
            });

            //定时器布局
            mTimer = (RelativeLayout) rootView.findViewById(R.id.timer_linear);
            mTimerText = (TextView) rootView.findViewById(R.id.timer_txt);
            mTimerImage = (ImageView) rootView.findViewById(R.id.tv_timer_now_icon);
            mTimerDelete = (ImageView) rootView.findViewById(R.id.tv_timer_delete_icon);
            mTimerImageRight = (ImageView) rootView.findViewById(R.id.tv_timer_now__right_icon);

            // Published before the timer broadcast below, so the handler is already reachable
            // through ConstantDefine when that broadcast goes out.
            ConstantDefine.broadcastHandler = viewHandler;
            //发送广播 开启定时服务
            Intent it = new Intent("com.weltero.service.BroadcastTimer");
            getActivity().sendBroadcast(it);

            //拖拽布局
            mTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] region = new int[2];
                    int x, y;
                    float X;
                    ObjectAnimator animator;
                    ObjectAnimator animator2;
                    ObjectAnimator animator3;

                    mTimer.getLocationInWindow(region);
                    x = mTimer.getLeft();
                    y = mTimer.getWidth();
                    Log.i("animate", "" + x);
                    Log.i("animate", "" + mTimer.getRight());

                    // At window x 0 the panel slides left by 88% of its width; a 500 px wide panel
                    // moves to translationX -440. The delete icon fades out, the right icon fades
                    // in, and the hint background is applied. Otherwise the panel returns to 0,
                    // the fades reverse, and a translucent solid colour is set.
                    if (region[0] == 0) {
                        X = -y * 0.88f;
                        animator = ObjectAnimator.ofFloat(mTimerDelete, "alpha", 1, 0).setDuration(1000);
                        animator.setRepeatCount(0);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator3 = ObjectAnimator.ofFloat(mTimerImageRight, "alpha", 0, 1).setDuration(1000);
                        animator3.setRepeatCount(0);
                        animator3.setRepeatMode(ValueAnimator.RESTART);
                        mTimer.setBackgroundResource(R.drawable.test_timer_hint_bg);

                    } else {
                        X = 0;
                        animator = ObjectAnimator.ofFloat(mTimerDelete, "alpha", 0, 1).setDuration(1000);
                        animator.setRepeatCount(0);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator3 = ObjectAnimator.ofFloat(mTimerImageRight, "alpha", 1, 0).setDuration(1000);
                        animator3.setRepeatCount(0);
                        animator3.setRepeatMode(ValueAnimator.RESTART);
                        mTimer.setBackgroundColor(0xee434a5f);
                    }
                    // translationX is absolute, so repeated clicks alternate between the two
                    // positions instead of sliding further each time.
                    animator2 = ObjectAnimator.ofFloat(mTimer, "translationX", X).setDuration(1000);
                    animator2.setRepeatCount(0);
                    animator2.setRepeatMode(ValueAnimator.RESTART);

                    animator.start();
                    animator2.start();
                    animator3.start();
                }
            });

            // Only positions 0 and 1 swap the dots; any other page leaves the indicators
            // unchanged.
            mVPContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        view1.setImageBitmap(bitmapCircle);
                        view2.setImageBitmap(bitmapTranslucenceCircle);
                    } else if (1 == position) {
                        view1.setImageBitmap(bitmapTranslucenceCircle);
                        view2.setImageBitmap(bitmapCircle);
                    }
                }

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            //当让打开界面到达最上方
            scrollViewExtend.smoothScrollTo(0, 0);
        }


        // A reused view may still be attached to an old container, and adding a view that has a
        // parent throws IllegalStateException, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Listens for "notify" on the activity. The receiver is unregistered in onDestroyView, so one registration stands while the view does.
        IntentFilter filter = new IntentFilter();
        filter.addAction("notify");
        getActivity().registerReceiver(br, filter);

        return rootView;
    }

    /**
     * Asks for a guide only when none of the three guide layers on the activity is visible, which
     * keeps overlays from stacking.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("notify".equals(intent.getAction())) {
                //弹出指导图层
                if (pActivity.rlZhidao1.getVisibility() != View.VISIBLE &&
                        pActivity.rlZhidao2.getVisibility() != View.VISIBLE &&
                        pActivity.rlZhidao3.getVisibility() != View.VISIBLE) {
                    // For tag 0, the blood-sugar guide wins when the first page's circle data is
                    // visible and its flag is 0. Otherwise the device guide shows only while its
                    // flag is 0 and UserInfor.tag is false, and setting the tag limits it to once.
                    // Each looked-up key must exist in showGuide, because the Integer result is
                    // unboxed for the comparison.
                    if (intent.getIntExtra("tag", -1) == ACTION_DEVICE_TAB_BROADCAST) {
                        if (mVPContent.getChildAt(0).findViewById(R.id.relayout_circle_data).getVisibility() == View.VISIBLE &&
                                UserInfor.showGuide.get("bloodSugerRecordGuide") == 0) {
                            showZhiDao(ZHIDAO_XUETANG);
                        } else if (UserInfor.showGuide.get("deviceGuide") == 0 && !UserInfor.tag) {
                            showZhiDao(ZHIDAO_DEVICE);
                            UserInfor.tag = true;
                        }
                    } else if (intent.getIntExtra("tag", -1) == ACTION_YYJL_TAB_BROADCAST) {
                        if (UserInfor.showGuide.get("medicineRecordGuide") == 0) {
                            showZhiDao(ZHIDAO_YONGYAO);
                        }
                    }
                }
            }
        }
    };

    /**
     * Delegates only; this fragment handles no request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 功能：查询我的设备列表
     */
    private void getMyDevices() {
        // The device query runs only when the network is available; with no network, the
        // add-test-result screen opens directly.
        if (NetWorkUtil.checkNetAvailable(getActivity())) {
            //显示加载对话框
            if (mDialogLoading != null && !mDialogLoading.isShowing()) {
                mDialogLoading.show();
            }
            String url = ConstantDefine.basePath + "device/getMyDevices";
            RequestParams params = new RequestParams();
            params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(getActivity()));
            params.put("userid", LxPreferenceCenter.getInstance().getUserId(getActivity()));
            // Outcomes: a non-empty "devices" array saves the has-devices flag and opens
            // ActivityAddTestResult; an empty array opens TianJiaXueTangYi; success false opens
            // nothing. A parse exception or HTTP failure falls back to ActivityAddTestResult.
            SMAsynchronousHttpClient.get(getActivity(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] arg1, String responseBody) {
                    try {
                        if (mDialogLoading != null && mDialogLoading.isShowing()) {
                            mDialogLoading.cancel();
                        }
                        JSONObject object = new JSONObject(responseBody);
                        //设备列表获取成功
                        if (object.getBoolean("success")) {
                            JSONArray array = (JSONArray) object.getJSONArray("devices");
                            //已设备列表有设备
                            if (array != null && array.length() > 0) {
                                LxPreferenceCenter.getInstance().saveMyDevices(getActivity(), true);
                                Intent intentTianJiaXueTangYi = new Intent(getActivity(), ActivityAddTestResult.class);
                                startActivity(intentTianJiaXueTangYi);
                                SMLog.i("FragmentPage1 查询我的设备列表 已经添加设备到列表");
                            } else {
                                //设备列表没有设备
                                Intent intentTianJiaXueTangYi = new Intent(getActivity(), TianJiaXueTangYi.class);
                                startActivity(intentTianJiaXueTangYi);
                                SMLog.i("FragmentPage1  查询我的设备列表  还未添加设备到列表");
                            }
                        }
                    } catch (Exception e) {
                        Intent intentTianJiaXueTangYi = new Intent(getActivity(), ActivityAddTestResult.class);
                        startActivity(intentTianJiaXueTangYi);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.cancel();
                    }
                    Intent intentTianJiaXueTangYi = new Intent(getActivity(), ActivityAddTestResult.class);
                    startActivity(intentTianJiaXueTangYi);
                }
            });
        } else {
            Intent intentTianJiaXueTangYi = new Intent(getActivity(), ActivityAddTestResult.class);
            startActivity(intentTianJiaXueTangYi);
        }
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so analytics time only the
        // span when this tab is in the foreground.
        MobclickAgent.onPageStart("P_Main");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("P_Main");
    }


    /**
     * 功能：测量血糖点击事件
     */
    private void clxtOnClick() {
        // Constants.beida routes every tap to ActivityBeidaTestMain. Otherwise, with no saved
        // devices, TianJiaXueTangYi opens. With a default device whose name equals the literal
        // below, ActivityTestMain opens; any other name or a null model opens
        // ActivityAddTestResult.
        if (Constants.beida) {
            Intent intent = new Intent(getActivity(), ActivityBeidaTestMain.class);
            startActivity(intent);
        } else {
            if (LxPreferenceCenter.getInstance().getMyDevices(getActivity())) {
                ModelMySheBeiLieBiao model = LxPreferenceCenter.getInstance().getDefaultSheBei(getActivity());
                if (model != null && !("".equals(model))) {
                    // getName must return non-null here, because equals is called on its result.
                    if (model.getName().equals("深敏血糖仪")) {
                        Intent shenMinIntent = new Intent(getActivity(), ActivityTestMain.class);
                        startActivity(shenMinIntent);
                    } else {
                        Intent shenMinIntent = new Intent(getActivity(), ActivityAddTestResult.class);
                        startActivity(shenMinIntent);
                    }
                } else {
                    Intent intentTianJiaXueTangYi = new Intent(getActivity(), ActivityAddTestResult.class);
                    startActivity(intentTianJiaXueTangYi);
                }
            } else {
                Intent intentTianJiaXueTangYi = new Intent(getActivity(), TianJiaXueTangYi.class);
                startActivity(intentTianJiaXueTangYi);
            }
        }
    }

    /**
     * 显示指导页
     *
     * @param value
     */
    private void showZhiDao(int value) {
        //血糖指导页
        if (value == ZHIDAO_DEVICE) {
            // 第一次进入显示创建控件的宽高为0
            if (mVPContent.getMeasuredHeight() < 100) {
                // Before the first layout the pager measures 0, so the step is reposted after 1 ms
                // until the height reaches 100 px; the overlay then gets a real height.
                viewHandler.sendEmptyMessageDelayed(ZHIDAO_DEVICE, 1);
            } else {
                // 传入血糖数据右下角监听事件
                pActivity.showZhiDao(mVPContent.getMeasuredHeight());
                // 图层监听事件
                pActivity.glView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 隐藏图层
                        ((View) v.getParent().getParent()).setVisibility(View.GONE);
                        // 跳转到记录血糖界面
                        clxtOnClick();
                    }
                });
            }
        } else if (value == ZHIDAO_XUETANG) {
            // Requires the pager's first child to be laid out with this view; the view is
            // snapshotted through its drawing cache so the overlay can redraw it in place.
            View view = mVPContent.getChildAt(0).findViewById(R.id.llinear_viewpager1_middle_xuetang_value_danwei_type);
            view.setDrawingCacheEnabled(true);
            //获取当前控件在屏幕中的位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Bitmap bm = view.getDrawingCache();
            // 状态栏高度
            int statusBarHeight = 0;
            // The status bar height comes from the platform's dimen resource and stays 0 when the
            // resource is absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // Until the cache is produced the step is retried every 1 ms. The overlay's y is
            // screen y minus the status bar, so y 600 with a 72 px bar gives 528.
            if (bm == null) {
                viewHandler.sendEmptyMessageDelayed(ZHIDAO_XUETANG, 1);
            } else {
                pActivity.showXTJLZhiDao(bm, location[1] - statusBarHeight);
            }
        } else if (value == ZHIDAO_YONGYAO) {
            // Snapshots both pager pages and passes the current index, so the pager must hold at
            // least two children at this point.
            View view1 = mVPContent.getChildAt(0);
            view1.setDrawingCacheEnabled(true);
            Bitmap bm1 = view1.getDrawingCache();
            View view2 = mVPContent.getChildAt(1);
            view2.setDrawingCacheEnabled(true);
            Bitmap bm2 = view2.getDrawingCache();
            pActivity.showYYJLZhiDao(bm1, bm2, mVPContent.getCurrentItem());
            // After 300 ms the handler switches the pager to page 1, so the overlay has time to
            // appear before the page changes.
            viewHandler.sendEmptyMessageDelayed(ZHIDAO_YONGYAO, 300);
        }
    }

    @Override
    public void onDestroyView() {
        if (br != null) {
            // Runs before super.onDestroyView while getActivity() is still attached.
            getActivity().unregisterReceiver(br);
        }
        super.onDestroyView();
    }
}
