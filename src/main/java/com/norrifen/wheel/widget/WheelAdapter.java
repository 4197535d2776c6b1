package com.norrifen.wheel.widget;

/**
 * 该订类中封装了不同滚轮的性质，供滚轮初始化进行设置
 * Numeric Wheel adapter.
 */
public interface WheelAdapter {
    
    /** Wheel items count */
    int getItemsCount();
    
    /**
     * Wheel item by index
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Wheel maximum length.
     * Used to build the view if base view can not be initialized from the adapter
     * @return the maximum length of item
     */
    int getMaximumLength();
}
