/*
 * Shows the membership plans fetched through ApiVM, lets the user pick one and sends the chosen
 * plan to the pay-order screen. initData requests the list, and initList stores it and refreshes
 * the adapter and the price label. Row taps change selectIndex through onSelected. The OK button's
 * tap goes through onOkClickAdvice, which drops rapid repeat taps before onOkClick opens the order
 * page and closes this screen. datas and selectIndex are shared by the adapter, the view holder
 * and these handlers.
 */
package com.norbenor.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseVH2;
import com.norbenor.net.HttpCallBack;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.VipListBean;
import com.norbenor.net.vm.ApiVM;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityVipListBinding;
import com.example.huoying.databinding.ItemVipBinding;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class VipListActivity extends AppBaseActivity<ActivityVipListBinding> {
    private static JoinPoint.StaticPart okClickStaticPart = null;
    /**
     * Empty until the request succeeds, so the list shows no rows and the OK guard rejects index
     * 0.
     */
    private List<VipListBean> datas = new ArrayList<>();
    private RAdapter adapter ;
    /**
     * Index of the picked row; it stays 0 until a row is tapped.
     */
    private int selectIndex = 0;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("VipListActivity.java", VipListActivity.class);
        okClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.VipListActivity",
                        "android.view.View", "v", "", "void"), 52);
    }

    // Drops a click that follows the previous one on the same view within 650 ms,
    // unless the clicked method carries @DoubleClick.
    private static final void onOkClickAdvice(VipListActivity activity, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onOkClick(activity, view, joinPoint);
            return;
        }
        View clickedView = null;
        // The OK lambda passes only v, so the first View found is the OK view, and a null v ends
        // the click without opening the order page.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onOkClick(activity, view, joinPoint);
        }
    }

    @Override
    protected void initView() {
        initTitle(viewBinding.title, "会员中心");
        adapter = new RAdapter();
        viewBinding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBinding.rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 1 dp gap under each row, converted to pixels for the device's density.
                outRect.bottom = DensityUtil.dp2px(getContext(),1);
            }
        });
        viewBinding.rv.setAdapter(adapter);
        viewBinding.tvOK.setOnClickListener(v -> {
            // Every tap builds its own join point from the shared static part, so each tap passes
            // through the repeat-tap filter.
            JoinPoint point = Factory.makeJP(okClickStaticPart, this, this, v);
            onOkClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
    }

    private static final void onOkClick(VipListActivity activity, View v, JoinPoint point) {
        // Covers an empty or not-yet-loaded list; in that case nothing opens and the activity
        // stays open.
        if (ListUtils.isValidIndex(activity.datas, activity.selectIndex)) {
            JumpUtils.jumpPayOrderActivity(v.getContext(), activity.datas.get(activity.selectIndex));
            activity.finish();
        }
    }

    @Override
    protected void initData() {
        getVipList();
    }


    private void getVipList() {
        ApiVM apiVM = bindViewModel(ApiVM.class);
        apiVM.getAndroidlist().observe(this, new HttpCallBack<BaseBean<List<VipListBean>>>(){

            @Override
            public void onSuccess(BaseBean<List<VipListBean>> data) {
                initList(data.getData());
            }

            // On failure the user sees a toast and the screen closes, so an empty plan list is
            // never left on screen.
            @Override
            public void onError(BaseBean<List<VipListBean>> data) {
                super.onError(data);
                YToast.shortToast(getContext(), "未获取到数据");
                finish();
            }
        });
    }
    private void initList(List<VipListBean> data) {
        // An invalid list keeps the previous datas and price label. The early return also keeps
        // updatePrice from reading index 0 of an empty list.
        if (!ListUtils.isValid(data)) {
            return;
        }
        datas = data;
        adapter.notifyDataSetChanged();

        updatePrice();
    }
    private void updatePrice() {
        // The label shows the plan's price as returned, while the rows append "元". For example,
        // with selectIndex 2 the label shows the third plan's price.
        viewBinding.tvPrice.setText(datas.get(selectIndex).getPrice());
    }

    private void onSelected(int position) {
        selectIndex = position;
        // A full refresh lets the old row lose its red check and the new row gain it; moving from
        // 0 to 2 rebinds both rows.
        adapter.notifyDataSetChanged();

        updatePrice();
    }

    private class RAdapter extends RecyclerView.Adapter<VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(ItemVipBinding.inflate(LayoutInflater.from(getContext()),parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, @SuppressLint("RecyclerView")final int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // Follows the current datas, so the count is 0 before the list loads.
            return datas.size();
        }
    }

    private class VH extends BaseVH2<ItemVipBinding> {

        public VH(ItemVipBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(final int position) {
            VipListBean bean = datas.get(position);
            viewBinding.tvName.setText(bean.getName());
            viewBinding.tvPrice.setText(bean.getPrice()+"元");
            // Only the row whose position equals selectIndex gets the red checkbox; every other
            // row shows the plain one.
            viewBinding.ivSel.setImageResource(position == selectIndex ? R.drawable.ic_cb_red : R.drawable.ic_cb0);

            viewBinding.getRoot().setOnClickListener(v -> {
                // Tapping the row that is already selected does nothing.
                if (position != selectIndex) {
                    onSelected(position);
                }

            });
        }
    }
}
