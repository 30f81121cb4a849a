/*
 * Order screen for the VIP plan chosen in VipListActivity (extra "data"). It asks the server for
 * a WeChat order for the plan and then asks the server whether the order is paid, showing the
 * answer (the billing stand-in, stubs/apiserver, answers unpaid). VIP comes only from the server:
 * on a paid answer the user info is fetched again.
 */
package com.norbenor.ui;

import com.norbenor.manager.UserManager;
import com.norbenor.net.HttpCallBack;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.PayOrderBean;
import com.norbenor.net.bean.VipListBean;
import com.norbenor.net.vm.ApiVM;
import com.example.huoying.databinding.ActivityPayOrderBinding;

public class PayOrderActivity extends AppBaseActivity<ActivityPayOrderBinding> {
    private ApiVM apiVM;

    @Override
    protected void initView() {
        initTitle(viewBinding.title, "订单支付");
    }

    @Override
    protected void initData() {
        VipListBean vipListBean = (VipListBean) getIntent().getSerializableExtra("data");
        viewBinding.tvName.setText(vipListBean.getName());
        viewBinding.tvPrice.setText(vipListBean.getPrice() + "元");
        viewBinding.tvStatus.setText("正在创建订单...");
        apiVM = bindViewModel(ApiVM.class);
        apiVM.getWechatOrderInfo(UserManager.getInstance().getAppUserId(), vipListBean.getId())
                .observe(this, new HttpCallBack<BaseBean2<PayOrderBean>>() {
                    @Override
                    public void onSuccess(BaseBean2<PayOrderBean> data) {
                        checkOrder(data.getData().getOutTradeNo());
                    }

                    @Override
                    public void onError(BaseBean2<PayOrderBean> data) {
                        super.onError(data);
                        viewBinding.tvStatus.setText("创建订单失败");
                    }
                });
    }

    private void checkOrder(String outTradeNo) {
        apiVM.checkOrderInfo(UserManager.getInstance().getAppUserId(), outTradeNo)
                .observe(this, new HttpCallBack<BaseBean2<String>>() {
                    @Override
                    public void onSuccess(BaseBean2<String> data) {
                        viewBinding.tvStatus.setText("已支付");
                        UserManager.getInstance().refreshUserInfo();
                    }

                    @Override
                    public void onError(BaseBean2<String> data) {
                        super.onError(data);
                        viewBinding.tvStatus.setText("未支付");
                    }
                });
    }
}
