/*
 * Shows the user's weight records in a swipe list, loaded from the server with a locally saved
 * copy as fallback, and lets the user delete a record or open another screen to add one. onCreate
 * runs initVariables, initViews, initListeners and bindData in that order, so the list, adapter
 * and layouts exist before any loader writes to them. Each load path (server success, server
 * failure or parse error, no network, return from the add screen) rebuilds mListXianShi from a
 * list of ModelTiZhongSaved with two rows per record, shows the has-data or no-data layout, then
 * notifies the adapter. Server results and deletions are written through
 * LxPreferenceCenter.saveTiZhong, and the offline and return paths read back through getTiZhong.
 * Leaving by the back icon or the back key returns the first row's weight, with "kg" removed,
 * under result code 1.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.TiZhongAdaptaer;
import com.norrifen.model.ModelTiZhongSaved;
import com.norrifen.model.ModelTiZhongXianShi;
import com.norrifen.swipemenulistview.SwipeMenu;
import com.norrifen.swipemenulistview.SwipeMenuCreator;
import com.norrifen.swipemenulistview.SwipeMenuItem;
import com.norrifen.swipemenulistview.SwipeMenuListView;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 体重记录界面
 */
public class GeRenXinXiTiZhongActivity extends FrameActivity {

    private SwipeMenuListView mListView;// 滑动菜单的listView

    /**
     * Shared by the adapter, every loader and the delete handler; each record sits in it as two
     * adjacent rows, one built with 0 and one with 1.
     */
    private List<ModelTiZhongXianShi> mListXianShi;// 展示的数据集合

    private TiZhongAdaptaer mAdapter;// 适配器

    private ImageView iv_ti_zhong_ji_lu_title_back;// 返回标志

    private LinearLayout llayout_xi_de_ti_zhong_ji_lu_bottom;// 添加体重记录

    /**
     * Set only in onActivityResult, to the add screen's "tiZhong" extra or to "" when that extra
     * is absent.
     */
    private String mTiZhong;

    /**
     * Shown before the server fetch and cancelled in both of its callbacks; the delete request
     * does not use it.
     */
    private Dialog mDialogLoading;// 进度条

    /**
     * After each load or delete one of these is set VISIBLE and the other GONE, chosen by whether
     * the record list is empty.
     */
    private RelativeLayout relayout_no_data, relayout_has_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_ti_zhong_activity);

        initVariables();

        initViews();

        initListeners();

        bindData();
    }

    private void initVariables() {
        // 进度条
        mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this,
                getResources().getString(R.string.data_synchronous));

        // Created before initViews because the adapter is built over this very list; all later
        // updates change it in place and call notifyDataSetChanged instead of assigning a new
        // list.
        mListXianShi = new ArrayList<ModelTiZhongXianShi>();
    }

    /**
     * 找出控件
     */
    private void initViews() {

        iv_ti_zhong_ji_lu_title_back = (ImageView) findViewById(R.id.iv_ti_zhong_ji_lu_title_back);

        llayout_xi_de_ti_zhong_ji_lu_bottom = (LinearLayout) findViewById(R.id.llayout_xi_de_ti_zhong_ji_lu_bottom);

        relayout_no_data = (RelativeLayout)findViewById(R.id.relayout_no_data);

        relayout_has_data = (RelativeLayout)findViewById(R.id.relayout_has_data);
        // 初始化listView
        mListView = (SwipeMenuListView) findViewById(R.id.listView);
        mAdapter = new TiZhongAdaptaer(this, mListXianShi);
        mListView.setAdapter(mAdapter);
        // Installs the swipe menu creator and the delete handler on the list that now has its
        // adapter.
        initSwipeMenuListView();
    }

    /**
     * 监听
     */
    private void initListeners() {
        // 返回标志
        iv_ti_zhong_ji_lu_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 holds the first record in the order the server or local store gave it; a
                // weight "65.0kg" is sent back as "65.0", and "65.0" from getDouble passes
                // unchanged. With no rows an empty string is sent, and result code 1 is set in
                // both branches.
                if(mListXianShi.size()>0){
                    Intent intent = new Intent();
                    intent.putExtra("tiZhong", mListXianShi.get(0).getWeight().replace("kg", ""));
                    GeRenXinXiTiZhongActivity.this.setResult(1, intent);
                    finish();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("tiZhong", "");
                    GeRenXinXiTiZhongActivity.this.setResult(1, intent);
                    finish();
                }
            }
        });

        // 添加体重记录
        llayout_xi_de_ti_zhong_ji_lu_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeRenXinXiTiZhongActivity.this, GeRenXinXiTiZhongActivity2.class);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 绑定数据 获取体重记录
     */
    private void bindData() {

        // Without a network the request is skipped and only the local copy is shown, with no
        // progress dialog and no toast.
        if (NetWorkUtil.checkNetAvailable(this)) {
            // url
            String httpGet = ConstantDefine.basePath + "management/getMyWeights";
            // 参数表
            RequestParams params = new RequestParams();
            // Session id and user id come from preferences and are sent as parameters of a GET
            // request.
            params.put("sessionId", LxPreferenceCenter.getInstance().getUserAssion(GeRenXinXiTiZhongActivity.this));
            params.put("userid", LxPreferenceCenter.getInstance().getUserId(GeRenXinXiTiZhongActivity.this));

            // 显示进度条
            if (mDialogLoading != null && !mDialogLoading.isShowing()) {
                // The isShowing check keeps a second call from showing the dialog again while it
                // is open.
                mDialogLoading.show();
            }
            //请求
            SMAsynchronousHttpClient.get(this, httpGet, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] arg1, String responseBody) {
                    // 消失进度条
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        // Cancelled before parsing, so a JSON error in the code below still leaves
                        // the dialog closed.
                        mDialogLoading.cancel();
                    }

                    try {
                        // A missing "success" or "weights" key makes getBoolean or getJSONArray
                        // throw, which takes the catch path to the local fallback.
                        JSONObject json = new JSONObject(responseBody);
                        // 判断成功是否
                        if (json.getBoolean("success")) {
                            List<ModelTiZhongSaved> temp = new ArrayList<ModelTiZhongSaved>();

                            // 拿到json数组
                            JSONArray jsonArray = json.getJSONArray("weights");
                            // 遍历
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jb = jsonArray.getJSONObject(i);
                                // id
                                String itemId = jb.getString("itemId");
                                // 体重
                                String weight = jb.getDouble("weight") + "";
                                // 时间
                                long time = jb.getLong("time");
                                // 转换成时间
                                String data = DateTools.transferLongToDate("yyyy.MM.dd", time);

                                // Dates are formatted to the day ("yyyy.MM.dd"), so two records on
                                // the same day show the same date. The weight comes from getDouble, so 65 is
                                // stored as "65.0".
                                temp.add(new ModelTiZhongSaved(itemId, data, weight));
                            }

                            // 有数据
                            if (temp.size() > 0) {
                                // Visibility is set from the server list, before mListXianShi is
                                // rebuilt below.
                                relayout_has_data.setVisibility(View.VISIBLE);
                                relayout_no_data.setVisibility(View.GONE);
                            } else {
                                relayout_has_data.setVisibility(View.GONE);
                                relayout_no_data.setVisibility(View.VISIBLE);

                            }

                            // 保存到本地
                            LxPreferenceCenter.getInstance().saveTiZhong(GeRenXinXiTiZhongActivity.this, temp);
                            // 通知适配器数据更新
                            mListXianShi.clear();
                            // Each record becomes two adjacent rows, first with 0 then with 1; for
                            // example 3 records give 6 rows. The swipe menu creator adds the
                            // delete item only when the menu's view type is 1.
                            for (int i = 0; i < temp.size(); i++) {
                                ModelTiZhongSaved modelTiZhongSaved = temp.get(i);
                                mListXianShi.add(new ModelTiZhongXianShi(0, modelTiZhongSaved.getItemId(),
                                        modelTiZhongSaved.getData(), modelTiZhongSaved.getWeight()));
                                mListXianShi.add(new ModelTiZhongXianShi(1, modelTiZhongSaved.getItemId(),
                                        modelTiZhongSaved.getData(), modelTiZhongSaved.getWeight()));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A response whose "success" is false falls back to the local copy and
                            // also shows the network error toast.
                            getBenDiTiZhongJiLu();
                            Toast.makeText(GeRenXinXiTiZhongActivity.this,
                                    getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Reached on malformed JSON, missing keys, or any exception while
                        // rebuilding the rows; the local copy is shown instead.
                        getBenDiTiZhongJiLu();
                        Toast.makeText(GeRenXinXiTiZhongActivity.this,
                                getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    // The local copy is loaded and the toast shown before the dialog is cancelled.
                    getBenDiTiZhongJiLu();
                    Toast.makeText(GeRenXinXiTiZhongActivity.this,
                            getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
                    // 消失进度条
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.cancel();
                    }
                }
            });
        } else {
            getBenDiTiZhongJiLu();
        }
    }

    /**
     * 获取本地体重记录
     */
    private void getBenDiTiZhongJiLu() {
        // 获取本地体重记录
        List<ModelTiZhongSaved> temp = LxPreferenceCenter.getInstance().getTiZhong(GeRenXinXiTiZhongActivity.this);

        // mListXianShi is cleared only in the non-empty branch; with an empty local list, rows it
        // already holds are kept while the no-data layout is shown.
        if (temp.size() > 0) {
            mListXianShi.clear();
            relayout_has_data.setVisibility(View.VISIBLE);
            relayout_no_data.setVisibility(View.GONE);

        } else {
            relayout_has_data.setVisibility(View.GONE);
            relayout_no_data.setVisibility(View.VISIBLE);

        }
        // Same two-rows-per-record layout as the server path, so the delete handler and
        // removeDuplicate work the same on either source.
        for (int i = 0; i < temp.size(); i++) {
            ModelTiZhongSaved modelTiZhongSaved = temp.get(i);
            mListXianShi.add(new ModelTiZhongXianShi(0, modelTiZhongSaved.getItemId(),
                    modelTiZhongSaved.getData(), modelTiZhongSaved.getWeight()));
            mListXianShi.add(new ModelTiZhongXianShi(1, modelTiZhongSaved.getItemId(),
                    modelTiZhongSaved.getData(), modelTiZhongSaved.getWeight()));
        }
        // The adapter holds mListXianShi itself, so this call is what makes the in-place changes
        // visible.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the swipe menu (one delete item per menu of view type 1) and wires the delete request
     * to it; the swipe and menu-state listeners have empty bodies.
     */
    private void initSwipeMenuListView() {
        // create menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                if (1 == menu.getViewType()) {
                    // Menus of any other view type get no item.
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The delete item is the only item any menu gets, so it always arrives as index 0.
                switch (index) {
                case 0:
                    // 删除
                    if (NetWorkUtil.checkNetAvailable(GeRenXinXiTiZhongActivity.this)) {
                        // url
                        String httpGet = ConstantDefine.basePath + "management/deleteMyWeight";
                        // 参数表
                        RequestParams params = new RequestParams();
                        params.put("sessionId",
                                LxPreferenceCenter.getInstance().getUserAssion(GeRenXinXiTiZhongActivity.this));
                        params.put("userid", LxPreferenceCenter.getInstance().getUserId(GeRenXinXiTiZhongActivity.this));
                        // position indexes mListXianShi directly, which holds both rows of each
                        // record, so either row of a record yields the same itemId.
                        final String itemId = mListXianShi.get(position).getItemId();
                        // The request sends the itemId only, not the row position.
                        params.put("itemId", itemId);

                        SMAsynchronousHttpClient.get(GeRenXinXiTiZhongActivity.this, httpGet, params,
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] arg1, String responseBody) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(responseBody);
                                            if (jsonObject.getBoolean("success")) {

                                                // The itemId was taken when the delete was requested,
                                                // because removal shifts positions.
                                                // Removes every row with the deleted itemId.
                                                // Walking backwards keeps the indices of
                                                // rows not yet visited valid while removing.
                                                for (int i = mListXianShi.size() - 1; i >= 0; i--) {
                                                    ModelTiZhongXianShi mm = mListXianShi.get(i);
                                                    if (itemId.equals(mm.getItemId())) {
                                                        mListXianShi.remove(i);
                                                    }
                                                }

                                                // temp中装的是在界面显示的数据
                                                List<ModelTiZhongXianShi> temp = new ArrayList<ModelTiZhongXianShi>();
                                                // A copy is made because removeDuplicate changes the
                                                // list it is given, and mListXianShi must keep both
                                                // rows of each remaining record for display.
                                                for (int i = 0; i < mListXianShi.size(); i++) {
                                                    temp.add(mListXianShi.get(i));
                                                }
                                                // 去除重复
                                                temp = removeDuplicate(temp);

                                                // 将temp中的数据保存到一个集合中
                                                List<ModelTiZhongSaved> mm = new ArrayList<ModelTiZhongSaved>();
                                                // After de-duplication by itemId there is one row per
                                                // record. The saved list therefore holds one entry
                                                // per record. For example, 6 rows (3 records) become 3
                                                // saved records.
                                                for (int i = 0; i < temp.size(); i++) {
                                                    ModelTiZhongXianShi modelTiZhongXianShi1 = temp.get(i);
                                                    mm.add(new ModelTiZhongSaved(modelTiZhongXianShi1.getItemId(),
                                                            modelTiZhongXianShi1.getData(),
                                                            modelTiZhongXianShi1.getWeight()));
                                                }

                                                // 保存到本地
                                                LxPreferenceCenter.getInstance().saveTiZhong(
                                                        GeRenXinXiTiZhongActivity.this, mm);
                                                // 如果数据集合为空，就显示无体重记录
                                                if (mm.size() > 0) {
                                                    relayout_has_data.setVisibility(View.VISIBLE);
                                                    relayout_no_data.setVisibility(View.GONE);

                                                } else {
                                                    relayout_has_data.setVisibility(View.GONE);
                                                    relayout_no_data.setVisibility(View.VISIBLE);

                                                }

                                                // Called after the removal so the list view drops
                                                // both rows of the deleted record at once.
                                                mAdapter.notifyDataSetChanged();

                                            } else {
                                                // When the server reports failure the rows and the
                                                // local store stay as they were; only a toast is
                                                // shown.
                                                Toast.makeText(GeRenXinXiTiZhongActivity.this,
                                                        getResources().getString(R.string.network_anomaly),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (Exception e) {
                                            Toast.makeText(GeRenXinXiTiZhongActivity.this,
                                                    getResources().getString(R.string.network_anomaly),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                        // A failed request leaves the rows and the local store
                                        // unchanged.
                                        Toast.makeText(GeRenXinXiTiZhongActivity.this,
                                                getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                    } else {
                        // Offline deletes are refused outright; nothing is removed locally either.
                        Toast.makeText(GeRenXinXiTiZhongActivity.this,
                                getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
                }
                // Returned for every index, including the delete item.
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // set MenuStateChangeListener
        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates toward zero; for
     * example 90 dp at density 1.5 gives 135, and at 1.33 gives 119.7, which becomes 119.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match: 0 is the request code used when opening the add screen, and 1 is
        // the result code it is expected to return.
        if (requestCode == 0 && 1 == resultCode) {
            String string = data.getStringExtra("tiZhong");
            // A missing extra only resets mTiZhong to "" and leaves the list as it is.
            if (string != null) {
                mTiZhong = string;

                // 刷新界面
                // 获取本地体重记录
                List<ModelTiZhongSaved> temp = LxPreferenceCenter.getInstance().getTiZhong(GeRenXinXiTiZhongActivity.this);

                if (temp.size() > 0) {
                    mListXianShi.clear();
                    relayout_has_data.setVisibility(View.VISIBLE);
                    relayout_no_data.setVisibility(View.GONE);

                } else {
                    relayout_has_data.setVisibility(View.GONE);
                    relayout_no_data.setVisibility(View.VISIBLE);

                }
                // Two rows per stored record, as in the other loaders.
                for (int i = 0; i < temp.size(); i++) {
                    ModelTiZhongSaved modelTiZhongSaved = temp.get(i);
                    mListXianShi.add(new ModelTiZhongXianShi(0, modelTiZhongSaved.getItemId(),
                            modelTiZhongSaved.getData(), modelTiZhongSaved.getWeight()));
                    mListXianShi.add(new ModelTiZhongXianShi(1, modelTiZhongSaved.getItemId(),
                            modelTiZhongSaved.getData(), modelTiZhongSaved.getWeight()));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mTiZhong = "";
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to super.onKeyUp.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            if(mListXianShi.size()>0){
                Intent intent = new Intent();
                // Same result as the back icon: row 0's weight with "kg" removed, or "" when the
                // list is empty, under result code 1.
                intent.putExtra("tiZhong", mListXianShi.get(0).getWeight().replace("kg", ""));
                GeRenXinXiTiZhongActivity.this.setResult(1, intent);
                finish();
            }else{
                Intent intent = new Intent();
                intent.putExtra("tiZhong", "");
                GeRenXinXiTiZhongActivity.this.setResult(1, intent);
                finish();
            }
            // Returns true without calling super, so this method finishes the activity itself
            // rather than handing back to the default back handling.
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    // 去除list中重复的数据
    public List<ModelTiZhongXianShi> removeDuplicate(List<ModelTiZhongXianShi> list) {
        // Keeps the first row for each itemId and drops later rows with the same itemId. The list
        // passed in is changed and returned. With the doubled rows, 2n rows for n records
        // become n. The pairwise scan costs O(n²).
        for (int i = 0; i < list.size() - 1; i++) {
            // Inner index runs from the end down to i + 1, so removing at j never shifts a row
            // still to be compared; the outer bound re-reads size() each pass as the list shrinks.
            // An empty or one-element list is returned unchanged because the outer loop does not
            // run.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getItemId().equals(list.get(i).getItemId())) {
                    list.remove(j);
                }
            }
        }
        // The same list object is returned, now with one row per itemId.
        return list;
    }
}
