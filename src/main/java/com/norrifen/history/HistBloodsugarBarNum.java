/*
 * Maps a glucose reading and its test period to one of twelve bar images for a history bar chart,
 * plus a flag for whether the reading falls outside the middle band. A static block fills two
 * 13-entry threshold tables, one for after-eat readings and one for every other period, and a
 * 12-entry table of drawable ids. The constructor picks the first threshold the value lies below,
 * and from that bar number derives the view id, image name, drawable id and flag.
 */
package com.norrifen.history;

import com.norrifen.R;

/**
 * 计算血糖值在柱状图的显示
 *
 */
public class HistBloodsugarBarNum {
    public String mImgviewId;
    public String mImgSrc;
    public int mImgId;
    public boolean mIsBad;

    private static final float mSugarMin = 1.0f;
    private static final float mSugarMax = 33.0f;
    /**
     * Ascending upper bounds: bar i covers values from entry i-1 up to, but not including, entry
     * i. Entry 0 is only a floor and is never compared.
     */
    private static final float[] mBeforeEatSugarNum = new float[13];
    private static final float[] mAfterEatSugarNum = new float[13];
    /**
     * Index i holds the image for bar i+1, so bars 1 to 12 map to indices 0 to 11.
     */
    private static final int[] mSugarBarImgIds = new int[12];

    static {
        // 餐前(mImgviewId=0至12)
        mBeforeEatSugarNum[0] = 0.0f;
        // Entries 1–3 step by about 0.967 from 1.0 up to about 3.9, entries 4–9 step by 0.55 up to
        // about 7.2, and entries 10–12 step by about 8.6 up to about 33.
        mBeforeEatSugarNum[1] = 1.0f + 0.9666667f;
        for(int i=1; i<=2; i++) {
            mBeforeEatSugarNum[i+1] = mBeforeEatSugarNum[i] + 0.9666667f;
        }
        mBeforeEatSugarNum[4] = 3.9f + 0.55f;
        for(int i=4; i<=8; i++) {
            mBeforeEatSugarNum[i+1] = mBeforeEatSugarNum[i] + 0.55f;
        }
        for(int i=9; i<=11; i++) {
            mBeforeEatSugarNum[i+1] = mBeforeEatSugarNum[i] + 8.599999f;
        }

        // 餐后(mImgviewId=0至12)
        mAfterEatSugarNum[0] = 0.0f;
        mAfterEatSugarNum[1] = 1.0f + 0.9666667f;
        for(int i=1; i<=2; i++) {
            mAfterEatSugarNum[i+1] = mAfterEatSugarNum[i] + 0.9666667f;
        }
        // Same low steps as before eating, but the middle step is about 1.017, so entry 9 reaches
        // about 10.0 instead of 7.2; the last three steps of about 7.67 again end near 33.
        mAfterEatSugarNum[4] = 3.9f + 1.0166667f;
        for(int i=4; i<=8; i++) {
            mAfterEatSugarNum[i+1] = mAfterEatSugarNum[i] + 1.0166667f;
        }
        for(int i=9; i<=11; i++) {
            mAfterEatSugarNum[i+1] = mAfterEatSugarNum[i] + 7.6666665f;
        }

        // 图片资源id
        mSugarBarImgIds[0] = R.drawable.hist_bloodsugar_bar_1;
        mSugarBarImgIds[1] = R.drawable.hist_bloodsugar_bar_2;
        mSugarBarImgIds[2] = R.drawable.hist_bloodsugar_bar_3;
        mSugarBarImgIds[3] = R.drawable.hist_bloodsugar_bar_4;
        mSugarBarImgIds[4] = R.drawable.hist_bloodsugar_bar_5;
        mSugarBarImgIds[5] = R.drawable.hist_bloodsugar_bar_6;
        mSugarBarImgIds[6] = R.drawable.hist_bloodsugar_bar_7;
        mSugarBarImgIds[7] = R.drawable.hist_bloodsugar_bar_8;
        mSugarBarImgIds[8] = R.drawable.hist_bloodsugar_bar_9;
        mSugarBarImgIds[9] = R.drawable.hist_bloodsugar_bar_10;
        mSugarBarImgIds[10] = R.drawable.hist_bloodsugar_bar_11;
        mSugarBarImgIds[11] = R.drawable.hist_bloodsugar_bar_12;
    }

    /**
     * 按血糖值和测试时间段获取在柱状图的显示
     * @param sugarValue 血糖值
     * @param timePeriod 测试时间段
     */
    public HistBloodsugarBarNum(float sugarValue, int timePeriod) {
        int iNum = -1;
        // Any period other than after-eat, including unknown codes, uses the before-eat table.
        boolean iIsBeforeEat = (HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT != timePeriod);
        if(iIsBeforeEat) {
            // Exact boundary readings are pinned to a bar, so the outcome does not depend on how
            // the summed float steps round: 3.9 lands on bar 3 and 7.2 on bar 10, and both are
            // flagged bad.
            if(3.9f == sugarValue) {
                iNum = 3;
            } else if(7.2f == sugarValue) {
                iNum = 10;
            } else {
                // Example: 5.2 is first below entry 6 (about 5.55), giving bar 6. Values at or
                // above the last entry (about 33) find no match and fall back to bar 12.
                for(int i=1; i<mBeforeEatSugarNum.length; i++) {
                    if(sugarValue < mBeforeEatSugarNum[i]) {
                        iNum = i;
                        break;
                    }
                }
                if(-1 == iNum) {
                    iNum = (mBeforeEatSugarNum.length-1);
                }
            }
        } else {
            if(3.9f == sugarValue) {
                iNum = 3;
            } else if(10 == sugarValue) {
                iNum = 10;
            } else {
                for(int i=1; i<mAfterEatSugarNum.length; i++) {
                    if(sugarValue < mAfterEatSugarNum[i]) {
                        iNum = i;
                        break;
                    }
                }
                if(-1 == iNum) {
                    iNum = (mAfterEatSugarNum.length-1);
                }
            }
        }
        // The view id and image name both embed the bar number; bar 6 gives "iv_hist_bloodsugar_6"
        // and "hist_bloodsugar_bar_6".
        mImgviewId = "iv_hist_bloodsugar_"+iNum;
        mImgSrc = "hist_bloodsugar_bar_"+iNum;
        if(iNum > 0) {
            mImgId = mSugarBarImgIds[iNum - 1];
        } else {
            mImgId = mSugarBarImgIds[7];
        }
        // Bars 4 to 9 span roughly 3.9 to 7.2 before eating and 3.9 to 10.0 after eating;
        // everything outside that band is flagged bad.
        if(4<=iNum && iNum<=9) {
            mIsBad = false;
        } else {
            mIsBad = true;
        }
    }
}
