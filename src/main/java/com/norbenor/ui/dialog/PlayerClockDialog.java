/*
 * A time-picker dialog with two single-row wheels, one showing hours 00–23 and one showing 01–59.
 * Each wheel's select callback records the chosen index. On Go, the labels at those indexes are
 * parsed back to integers, passed to the listener as hour and minute, and the dialog closes.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norbenor.base.BaseDialog;
import com.norbenor.widget.wheel.WheelView;
import com.example.huoying.databinding.DialogPlayerclockBinding;

import java.util.ArrayList;
import java.util.List;

public class PlayerClockDialog extends BaseDialog<DialogPlayerclockBinding> {
    public PlayerClockDialog(Context context, OnItemClick onItemClick) {
        super(context);
        listener=onItemClick;
    }
    /**
     * Labels are zero-padded to two digits so the wheels show fixed-width text; parseInt later
     * strips the padding.
     */
    List<String>lists=new ArrayList<String>();
    List<String>listssec=new ArrayList<String>();
    OnItemClick listener;
    /**
     * Both start at 0 to match select(0), so Go without any scrolling gives hour 0 and minute 1.
     */
    int hourIndex=0;
    int secIndex=0;
    @Override
    protected void onInit() {
        viewBinding.ivCancle.setOnClickListener(v -> cancel());
        for (int i = 0; i < 24; i++) {
            if (i<10){
                lists.add("0"+i);
            }else {
                lists.add(""+i);
            }
        }
        viewBinding.wlHour.lists(lists)

                //指定要展示的字体大小
                .fontSize(35)

                //指定要展示行数
                .showCount(1)

                //指定选择项的标记字符
                .selectTip("")

                //设置默认的选择项
                .select(0)

                //设置选择项改变的监听回调
                .listener(new WheelView.OnWheelViewItemSelectListener()
                        {
                            @Override
                            public void onItemSelect(int index) {
                                hourIndex=index;
                                Log.d("cc", "current select:" + viewBinding.wlHour.getSelectItem()
                                        + " index :" + index +",result="+lists.get(index));
                            }
                        }
                ).build();
        // The list starts at 1, so index 0 is "01": index 4 maps to "05" and then to 5.
        for (int i = 1; i < 60; i++) {
            if (i<10){
                listssec.add("0"+i);
            }else {
                listssec.add(""+i);
            }
        }
        viewBinding.wlSec.lists(listssec)

                //指定要展示的字体大小
                .fontSize(35)

                //指定要展示行数
                .showCount(1)

                //指定选择项的标记字符
                .selectTip("")

                //设置默认的选择项
                .select(0)

                //设置选择项改变的监听回调
                .listener(new WheelView.OnWheelViewItemSelectListener()
                        {
                            @Override
                            public void onItemSelect(int index) {

                                secIndex=index;
                                Log.d("cc", "current select:" + viewBinding.wlSec.getSelectItem()
                                        + " index :" + index +",result="+listssec.get(index));
                            }
                        }
                ).build();
        viewBinding.tvGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener!=null){
                    // The stored indexes are used rather than the wheels' current items, so a
                    // value counts only once its callback has fired.
                    listener.onItemClick(Integer.parseInt(lists.get(hourIndex)),Integer.parseInt(listssec.get(secIndex)));
                }
                cancel();
            }
        });

    }
    @Override
    public void show() {
        super.show();
        // Centering is applied after super.show(), once the dialog's window is showing.
        showOnWindowCenter();
    }
    public interface OnItemClick {
        /**
         * minute is always between 1 and 59, because the second wheel has no "00" entry.
         */
        void onItemClick(int hour,int minute);
    }
}
