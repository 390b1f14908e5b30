package com.nd.commplatform.request;

import android.view.View;

/**
 * 列表选择回调
 */
public interface ChoiceListener<T> {
    
    /**
     * 返回选择的项目
     * @param values 选择项目的{@link ChoiceItem} 数组
     */
    void onItemsSelected(ChoiceItem<T>[] values);
    
    /**
     * 为项目设置选中
     * @param view 项目视图
     * @param checked 是否选中
     */
    void onItemChecked(View view, boolean checked);
    
    /**
     * 选择实体类
     */
    final class ChoiceItem<T>{
        /** The position */
        public int position;
        /** The value */
        public T value;
    }
}
