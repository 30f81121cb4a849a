/*
 * Drives the user-center screen: it shows login, VIP, points and bind state from UserManager and
 * wires a handler for each row. All but two handlers build a join point with Factory.makeJP from a
 * static part set in initStaticParts and pass it to a click advice, which runs the body if the
 * signature's method has @DoubleClick or XClickUtil.isFastDoubleClick returns false. The four
 * @CheckLogin actions wrap a static *Body method in an AroundClosure for
 * CheckLoginAspect.checkLogin. MusicApi callbacks mostly report through toasts, and EventBus
 * events refresh the view, continue binding and track two built-in training video downloads.
 */
package com.norbenor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norbenor.R;
import com.norbenor.annotation.CheckLogin;
import com.norbenor.annotation.CheckLoginAspect;
import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.event.BindEvent;
import com.norbenor.event.LoginEvent;
import com.norbenor.manager.UserManager;
import com.norbenor.net.ServerIpUtils;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.IntegralListBean;
import com.norbenor.net.bean.VersionBean;
import com.norbenor.net.bean.VideoAlbumDetailsBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.dialog.CDKDialog;
import com.norbenor.ui.dialog.ConfirmDialog;
import com.norbenor.ui.dialog.SelActivationDialog;
import com.norbenor.ui.dialog.TrainVideoDialog;
import com.norbenor.ui.dialog.UpgradeDialog;
import com.norbenor.utils.AppUtils;
import com.norbenor.utils.DateUtils;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.WXUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.MainActivity;
import com.example.huoying.databinding.ActivityUserCenterBinding;
import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.SendReqCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class UserCenterActivity extends BaseActivity<ActivityUserCenterBinding> {


    /**
     * Rows parsed from train1 and train2; each changeClassTrain call replaces them, and they are
     * kept alongside the beans built from them.
     */
    VideoAlbumDetailsBean.RowsBean trainTwoRows;
    VideoAlbumDetailsBean.RowsBean trainOneRows;
    /**
     * The two training beans. The train dialog receives these same objects, and
     * onEvent(DownloadInfo) changes their progress and down state in place, so the beans in the
     * dialog's list carry the updates.
     */
    VideoBean trainTwo;
    VideoBean trainOne;
    List<VideoBean> beanList;
    Thread thread;
    Thread thread1;
    Thread thread2;
    Thread thread3;
    Thread thread4;
    Thread thread5;
    Thread thread6;
    Thread thread7;
    Thread thread8;
    Thread thread9;
    Thread thread10;

    /**
     * Builds the first training video from the train1 JSON. Returns null only when Gson yields
     * null, and then trainOne is left as a fresh, empty VideoBean.
     */
    public VideoBean changeClassTrainOne() {
        trainOne = new VideoBean();
        // A fresh Gson per call maps the train1 fields onto RowsBean; malformed JSON makes Gson
        // throw JsonSyntaxException out of this method, and so out of initView, rather than return
        // null.
        trainOneRows = new Gson().fromJson(train1, VideoAlbumDetailsBean.RowsBean.class);
        if (trainOneRows!=null){
            // The musicId becomes a string id by concatenation, so musicId 19861 gives id "19861".
            trainOne.setId(""+trainOneRows.getMusicId());
        } else {
            return null;
        }

        trainOne.setColl(false);
        // The path is the host from ServerIpUtils.getHost plus a fixed suffix, and it is also the
        // key onEvent(DownloadInfo) compares download URLs with, so both ends must build the same
        // string.
        trainOne.setVideo_detail_path(ServerIpUtils.getHost("http://files.example/") + "cms/videoen/2229126846e44b822d81f88f6ba483e2");
        // musicSize arrives as a JSON string and is parsed here, giving 18878428 for train1; a
        // non-numeric or missing size makes Long.parseLong throw NumberFormatException.
        trainOne.setVideo_detail_size((Long.parseLong(trainOneRows.getMusicSize())));
        trainOne.setVideo_detail_title(trainOneRows.getMusicName());
        trainOne.setVideo_detail_type(trainOneRows.getTypeName());
        // Without a typeId the id falls back to the current time in whole seconds, so 5000 ms
        // would give "5"; train1 has a typeId, so that value is used as text.
        trainOne.setVideo_type_id(trainOneRows.getTypeId()==null ? (System.currentTimeMillis()/1000)+"" : (trainOneRows.getTypeId()+""));
        trainOne.setType(3);
        return trainOne;
    }

    /**
     * Same as changeClassTrainOne but for train2, filling trainTwo and trainTwoRows.
     */
    public VideoBean changeClassTrainTwo() {
        trainTwo = new VideoBean();
        trainTwoRows = new Gson().fromJson(train2, VideoAlbumDetailsBean.RowsBean.class);
        if (trainTwoRows!=null){
            trainTwo.setId(""+trainTwoRows.getMusicId());
        } else {
            return null;
        }

        trainTwo.setColl(false);
        // A different fixed suffix from trainOne's, which lets onEvent(DownloadInfo) tell the two
        // downloads apart.
        trainTwo.setVideo_detail_path(ServerIpUtils.getHost("http://files.example/") + "cms/videoen/c9bfeb09251a5d3dd0799e98959a51e0");
        // For train2 the parsed size is 17701304.
        trainTwo.setVideo_detail_size((Long.parseLong(trainTwoRows.getMusicSize())));
        trainTwo.setVideo_detail_title(trainTwoRows.getMusicName());
        trainTwo.setVideo_detail_type(trainTwoRows.getTypeName());
        trainTwo.setVideo_type_id(trainTwoRows.getTypeId()==null ? (System.currentTimeMillis()/1000)+"" : (trainTwoRows.getTypeId()+""));
        trainTwo.setType(3);
        return trainTwo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass; this class does its setup in initView and initData.
        super.onCreate(savedInstanceState);

    }

    /**
     * Each row gets its own listener, most of them routed through clickAdvice; the two training
     * beans are built last, once every listener is set.
     */
    @Override
    protected void initView() {
        // 会员状态: VIP users see their term, others choose between a redeem code and the VIP plans
        viewBinding.tvVipInfo.setOnClickListener(view -> showVerDialog());
        // Feedback likewise skips the click-interval advice and opens directly.
        viewBinding.llFeedback.setOnClickListener(view -> JumpUtils.jumpFeedback(view.getContext()));
        viewBinding.llAbout.setOnClickListener(view -> {
            // this and target are null here, and the clicked view is the single argument, which
            // aboutClickAdvice later finds through getArgs.
            JoinPoint point = Factory.makeJP(aboutPoint, null, null, view);
            aboutClickAdvice(view, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });

        viewBinding.llDelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside an anonymous listener, this is the listener, not the activity; the
                // clicked view is the one join-point argument that clickAdvice scans for.
                JoinPoint point = Factory.makeJP(delUserPoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // Logged-out users only get a toast; the login check is made here directly rather
                // than through CheckLoginAspect.
                if (UserManager.getInstance().isLogin()) {
                    // Confirm and cancel each pass their own static part through clickAdvice, so
                    // the dialog buttons get the same interval check as the rows.
                    new ConfirmDialog(UserCenterActivity.this)
                            .setContent("警告：注销用户将清除此账号下所有数据。")
                            .setTitle("注销用户")
                            .setConfirm("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JoinPoint point = Factory.makeJP(delUserConfirmPoint, this, this, v);
                                    clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
                                }

                                private void onClickBody(View v) {
                                    // The user id is read when confirm is tapped, not when the
                                    // dialog opened.
                                    deleteUser(UserManager.getInstance().getAppUserId());
                                }
                            })
                            .setCancel("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JoinPoint point = Factory.makeJP(delUserCancelPoint, this, this, v);
                                    clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
                                }

                                private void onClickBody(View v) {
                                }
                            })
                            .show();
                } else {
                    YToast.shortToast(UserCenterActivity.this, "请先登录账号");
                }
            }
        });
        viewBinding.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JoinPoint point = Factory.makeJP(loginPoint, this, this, view);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(view));
            }

            private void onClickBody(View view) {
                // Once logged in, tvLogin shows the user name, and tapping it does nothing.
                if (!UserManager.getInstance().isLogin()) {
                    JumpUtils.jumpLogin(view.getContext());
                }
            }
        });
        viewBinding.ivUserCenterLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(logoutPoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                UserManager.getInstance().logout();
                // Nothing here resets the view; the logged-out texts are set only by
                // updateLoginView(false), which is reached through onEvent(LoginEvent).
                YToast.longToast(getContext(), "退出登录");
            }
        });
        viewBinding.llUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(updatePoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // Every accepted click starts a new version request, whose outcome is reported by
                // toast or dialog.
                checkAppUpgrade();
            }
        });
        viewBinding.tvUserCenterServices.setOnClickListener((v) -> {
            // Unlike the anonymous listeners, this lambda's this is the activity, and
            // servicesClickAdvice also gets the activity so openWx can reach its context.
            JoinPoint point = Factory.makeJP(servicesPoint, this, this, v);
            servicesClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        viewBinding.ivUserCenterRedeemCode.setOnClickListener((v) -> {
            // Redeem passes the interval check here and then faces CheckLoginAspect inside tryPay.
            JoinPoint point = Factory.makeJP(redeemPoint, this, this, v);
            redeemClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        viewBinding.ivUserCenterSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(signInPoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // The sign-in itself is guarded by CheckLoginAspect in checkIntegralLegitimacy.
                checkIntegralLegitimacy();
            }
        });
        viewBinding.ivUserCenterBindWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(bindWxClickPoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // The branch follows the button's current label, which updateLoginView sets from
                // UserManager.isBind; any label other than "绑定微信" leads to unbinding.
                if (viewBinding.ivUserCenterBindWx.getText().equals("绑定微信")) {
                    bindWX();
                } else {
                    unBindWX();
                }
            }
        });
        viewBinding.llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(settingPoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // Settings.ACTION_SETTINGS opens the device's system settings screen, not a screen
                // of this app.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        viewBinding.ivUserCenterVipRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(vipRechargePoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // VIP recharge opens with no login check in this class.
                JumpUtils.jumpVipRecharge(getContext());
            }
        });
        viewBinding.llTextStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(textStylePoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // Both style rows only show the "开发中" toast.
                YToast.shortToast(UserCenterActivity.this, "开发中");
            }
        });
        viewBinding.llViewStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(viewStylePoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                YToast.shortToast(UserCenterActivity.this, "开发中");
            }
        });
        // These must run before the train button can be clicked, because its handler reads trainOne
        // and trainTwo. They also give onEvent(DownloadInfo) the paths it compares against.
        changeClassTrainOne();
        changeClassTrainTwo();
        viewBinding.tvTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint point = Factory.makeJP(trainPoint, this, this, v);
                clickAdvice(SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point, () -> onClickBody(v));
            }

            private void onClickBody(View v) {
                // A new list is built on every click, always in the order trainOne, trainTwo.
                beanList = new ArrayList<>();
                beanList.add(trainOne) ;
                beanList.add(trainTwo) ;
                // The dialog gets the live beans, so later progress updates land on them; if a
                // parse returned null, the list holds the empty bean built before parsing.
                new TrainVideoDialog(UserCenterActivity.this).setListData(beanList).show();
            }
        });
    }


    /**
     * Instance field initializers run during construction, so train1 is set before initView parses
     * it; changeClassTrainOne reads musicId, musicName, typeId, typeName and musicSize from it.
     */
    private String train1 = "{\"musicId\":19861,\"musicName\":\"牧羊曲 - F调(电吹管) (双)\",\"typeId\":\"1779704298670919681\",\"typeName\":\"电吹管技巧谱\",\"musicSize\":\"18878428\",\"musicUrl\":\"19861\",\"downCount\":4970,\"status\":\"0\",\"remark\":null,\"mode\":\"全调\",\"number\":2,\"down\":true}";
    /**
     * Parsed the same way by changeClassTrainTwo; its fields mirror those of train1.
     */
    private String train2 = "{\"musicId\":12935,\"musicName\":\"画你 - bE调（双）\",\"typeId\":\"1745319523127504898\",\"typeName\":\"热门金曲\",\"musicSize\":\"17701304\",\"musicUrl\":\"12935\",\"downCount\":2827,\"status\":\"0\",\"remark\":null,\"mode\":\"全调\",\"number\":0,\"down\":false}";

    /**
     * Body for the redeem row once the interval check passes; it hands off to tryPay, which adds
     * the login check.
     */
    static final void redeemBody(UserCenterActivity object, View v, JoinPoint joinPoint) {
        object.tryPay();
    }

    /**
     * Body for the services row; it calls WXUtils.gotoWX with the activity's context.
     */
    static final void openWx(UserCenterActivity object, View v, JoinPoint joinPoint) {
        WXUtils.gotoWX(object.getContext());
    }

    /**
     * Same rule as clickAdvice, ending in openWx; the interval is checked on the first View in the
     * join point's args, which is the v passed into makeJP.
     */
    private static final void servicesClickAdvice(UserCenterActivity object,View v, JoinPoint joinPoint, SingleClickAspect aspectOf, ProceedingJoinPoint proceedingJoinPoint) {
        View view = null;

        YLog.d("aroundJoinPoint");

        // The cast holds because every static part in initStaticParts is built with makeMethodSig.
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();

        Method method = signature.getMethod();

        // A null method, or one without @DoubleClick, falls through to the interval check.
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {

            openWx(object,v, proceedingJoinPoint);
            return;
        }

        // 获取方法的所有参数
        Object[] args = proceedingJoinPoint.getArgs();
        // Only the first View argument counts; with none, the click is dropped and nothing runs.
        for (Object arg : args) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }

        if (view == null) {
            return;
        }

        // 检查两次点击间隔
        if (!XClickUtil.isFastDoubleClick(view, 650L)) {
            // The body runs only when isFastDoubleClick(view, 650L) returns false, so which taps
            // count as too fast is decided inside XClickUtil.
            openWx(object,v, proceedingJoinPoint);
        }

    }
    /**
     * Same flow as servicesClickAdvice, ending in redeemBody.
     */
    private static final void redeemClickAdvice(UserCenterActivity object,View v, JoinPoint joinPoint, SingleClickAspect aspectOf, ProceedingJoinPoint proceedingJoinPoint) {
        View view = null;

        YLog.d("aroundJoinPoint");

        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();

        Method method = signature.getMethod();

        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {

            redeemBody(object,v, proceedingJoinPoint);
            return;
        }

        // 获取方法的所有参数
        Object[] args = proceedingJoinPoint.getArgs();
        for (Object arg : args) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }

        if (view == null) {
            return;
        }

        // 检查两次点击间隔
        if (!XClickUtil.isFastDoubleClick(view, 650L)) {
            redeemBody(object,v, proceedingJoinPoint);
        }

    }

    /**
     * Takes no activity, since openAbout only needs the view's context; the about join point was
     * built with a null this.
     */
    private static final void aboutClickAdvice(View v, JoinPoint joinPoint, SingleClickAspect aspectOf, ProceedingJoinPoint proceedingJoinPoint) {
        View view = null;

        YLog.d("aroundJoinPoint");

        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();

        Method method = signature.getMethod();

        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {

            openAbout(v,proceedingJoinPoint);
            return;
        }

        // 获取方法的所有参数
        Object[] args = proceedingJoinPoint.getArgs();
        for (Object arg : args) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }

        if (view == null) {
            return;
        }

        // 检查两次点击间隔
        if (!XClickUtil.isFastDoubleClick(view, 650L)) {
            openAbout(v,proceedingJoinPoint);
        }

    }

    // Single-click advice shared by the anonymous click listeners
    private static void clickAdvice(SingleClickAspect aspectOf, ProceedingJoinPoint proceedingJoinPoint, Runnable body) {
        // The Runnable lets one advice serve every anonymous listener, each passing a lambda that
        // calls its own onClickBody.
        View view = null;

        YLog.d("aroundJoinPoint");

        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();

        Method method = signature.getMethod();

        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {

            // With @DoubleClick the body runs on every click and the method returns at once,
            // skipping the args scan.
            body.run();
            return;
        }

        // 获取方法的所有参数
        Object[] args = proceedingJoinPoint.getArgs();
        // Scanning args ties the interval check to the view put into makeJP rather than to the
        // listener object.
        for (Object arg : args) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }

        if (view == null) {
            return;
        }

        // 检查两次点击间隔
        if (!XClickUtil.isFastDoubleClick(view, 650L)) {
            // The same 650 window applies to every row that uses this advice.
            body.run();
        }

    }

    /**
     * Body for the about row; only the view's context is used.
     */
    static final void openAbout(View v, JoinPoint joinPoint) {
        JumpUtils.jumpAbout(v.getContext());
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so the bean updates, the delayed
     * post and jumpVideoPlay all start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Every event, matched or not, schedules DialogUtils.dismissDialog 1500 ms later on the
        // handler of tvTrain, so a stream of progress events queues one dismissal each.
        viewBinding.tvTrain.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog();
            }
        },1500);

        // Events are matched to a video by URL, trainTwo first and then trainOne. Events for any other
        // URL only trigger the dismiss.
        if (TextUtils.equals(trainTwo.getVideo_detail_path(),downloadInfo.getUrl())){
            //下载中的进度
            trainTwo.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
            //下载完成
            if ("over".equals(downloadInfo.getDownloadStatus())) {
                // A status of "over" sets down state 2 and opens the player with trainTwo.
                trainTwo.setDownState(2);
                JumpUtils.jumpVideoPlay(this,trainTwo);
            } else {//下载中
                // Any other status counts as in progress, state 1. The percent above is progress *
                // 100 / total in long math, multiplied first, so 8850652 of 17701304 gives 50
                // rather than 0.
                trainTwo.setDownState(1);
            }
        } else if (TextUtils.equals(trainOne.getVideo_detail_path(),downloadInfo.getUrl())){
            //下载中的进度
            trainOne.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
            //下载完成
            if ("over".equals(downloadInfo.getDownloadStatus())) {
                // trainOne follows the same rules as trainTwo; for example, 4719607 of 18878428
                // gives 25.
                trainOne.setDownState(2);
                JumpUtils.jumpVideoPlay(this,trainOne);
            } else {//下载中
                trainOne.setDownState(1);
            }
        }

    }

    /**
     * The body runs only if CheckLoginAspect.checkLogin calls the closure's run, because
     * bindWXBody has no other caller.
     */
    @CheckLogin
    final void bindWX() {
        try {
            // The method behind bindWXPoint takes no parameters, so makeJP gets only this and
            // target.
            JoinPoint point = Factory.makeJP(bindWXPoint, this, this);
            CheckLoginAspect aspect = CheckLoginAspect.aspectOf();
            Object[] args = {this, point};
            // The args array order (activity, join point) must match how BindWXClosure reads its
            // state.
            aspect.checkLogin(new BindWXClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow throws the caught throwable, checked or not, without wrapping it.
            throw rethrow(throwable);
        }
    }

    /**
     * Sends a SendAuth.Req through MainActivity.api; separately, onEvent(BindEvent) takes a code
     * from a BindEvent and passes it to getOpenId.
     */
    static final void bindWXBody(UserCenterActivity activity, JoinPoint joinPoint) {

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        MainActivity.api.sendReq(req, new SendReqCallback() {
            @Override
            public void onSendFinish(boolean b) {
                // Only whether the request was sent is logged; the user sees nothing here.
                Log.i(activity.TAG, "onSendFinish: wx:" + b);
            }
        });

    }

    final void unBindWX() {
        // Unbinds the openId currently stored in UserManager.
        MusicApi.deleteWx(UserCenterActivity.this, UserManager.getInstance().getOpenId(), new IHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean result) {
                if (result.getCode() == 200) {
                    YToast.shortToast(UserCenterActivity.this, "解绑成功");
                    // On code 200, initData reruns updateLoginView for a logged-in user, which
                    // reads isBind again to set the bind label; other codes and failures show
                    // nothing.
                    initData();
                }
            }

            @Override
            public void onFail(Call call, Exception e) {

            }
        });
    }

    /**
     * Private, so redeemBody is its only caller in this class; it uses the same closure pattern as
     * bindWX.
     */
    @CheckLogin
    private void tryPay() {
        try {
            JoinPoint point = Factory.makeJP(tryPayPoint, this, this);
            CheckLoginAspect aspect = CheckLoginAspect.aspectOf();
            Object[] args = {this, point};
            aspect.checkLogin(new TryPayClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void tryPayBody(UserCenterActivity activity, JoinPoint joinPoint) {
        // Opens CDKDialog once the login check lets the closure run.
        new CDKDialog(activity).show();

    }

    final void deleteUser(String userId) {
        // Logs out only when the server answers code 200; otherwise its message is shown.
        MusicApi.deleteUser(getContext(), userId, new IHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean result) {
                if (result.getCode() == 200) {
                    // Success only logs out here, with no toast.
                    UserManager.getInstance().logout();
                } else {
                    YToast.shortToast(getContext(), result.getMsg());
                }
            }

            @Override
            public void onFail(Call call, Exception e) {
                // A request failure shows a fixed message, while a non-200 answer shows the
                // server's own message.
                YToast.shortToast(getContext(), "注销失败");
            }
        });

    }

    final void checkAppUpgrade() {
        MusicApi.getNewVersion(getContext(), new IHttpCallBack<BaseBean<VersionBean>>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "检测失败");
            }

            @Override
            public void onSuccess(Call call, BaseBean<VersionBean> result) {

                // newVerStr and newVer hold the installed version name and its parts, not the
                // server's.
                String newVerStr = AppUtils.getVersionName(getContext());

                // split takes a regex, so the dot is escaped; "1.0.0" gives three parts.
                String[] newVer = newVerStr.split("\\.");

                try {
                    // An identical name skips parsing; a null data object throws
                    // NullPointerException here, which the outer catch turns into "检测失败".
                    if (result.getData().getVersionName() == null
                            || result.getData().getVersionName().equals(newVerStr)) {
                        YToast.shortToast(getContext(), "已是最新版本");
                        return;
                    }
                    try {
                        // The dotted parts are compared as integers from the left, a missing part
                        // counting as 0. For example, server 1.1 beats installed 1.0.0, so the
                        // dialog shows. A non-numeric name lands in "版本号异常".
                        String[] serverVer = result.getData().getVersionName().split("\\.");
                        int cmp = 0;
                        // The loop stops at the first unequal part: server 2.0 against installed
                        // 1.9.9 ends at i = 0 with cmp 1, while 1.0 against 1.0.0 stays at 0 and
                        // counts as up to date.
                        for (int i = 0; cmp == 0 && i < Math.max(serverVer.length, newVer.length); i++) {
                            cmp = Integer.compare(i < serverVer.length ? Integer.parseInt(serverVer[i]) : 0, i < newVer.length ? Integer.parseInt(newVer[i]) : 0);
                        }
                        if (cmp > 0) {
                            // Only a strictly newer server version opens UpgradeDialog; an older
                            // one is reported as up to date.
                            showUpgradeDialog(result.getData());
                        } else {
                            YToast.shortToast(getContext(), "已是最新版本");
                        }
                    } catch (Exception e) {
                        // A non-numeric part makes Integer.parseInt throw NumberFormatException,
                        // which is caught here.
                        YToast.shortToast(getContext(), "版本号异常");
                    }
                } catch (Exception e) {
                    YToast.shortToast(getContext(), "检测失败");

                }
            }

        });

    }

    /**
     * Same closure pattern as bindWX, with checkIntegralLegitimacyBody as the body.
     */
    @CheckLogin
    final void checkIntegralLegitimacy() {
        try {
            JoinPoint point = Factory.makeJP(checkIntegralPoint, this, this);
            CheckLoginAspect aspect = CheckLoginAspect.aspectOf();
            Object[] args = {this, point};
            aspect.checkLogin(new CheckIntegralLegitimacyClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Fetches the point records and signs in when there are none, or when the first row's
     * createTime fails DateUtils.checkTime.
     */
    static final void checkIntegralLegitimacyBody(UserCenterActivity activity, JoinPoint joinPoint) {
        MusicApi.integralList(activity.getContext(), new IHttpCallBack<IntegralListBean>() {

            @Override
            public void onSuccess(Call call, IntegralListBean result) {
                // A non-200 code ends here with no toast.
                if (result.getCode() == 200) {
                    if (result.getRows().size()>0){
                        // Only the first row is checked, so its createTime alone decides whether
                        // the sign-in already happened today.
                        if (!DateUtils.checkTime(result.getRows().get(0).getCreateTime())){
                            activity.integral();
                        } else {
                            YToast.shortToast(activity, "今日已经签到过了");
                        }
                    } else {
                        activity.integral();
                    }

                }

            }

            @Override
            public void onFail(Call call, Exception e) {
                // The exception's message is appended to the failure toast.
                YToast.shortToast(activity, "查询用户积分记录失败  " + e.getMessage());
            }
        });
    }

    /**
     * A non-200 success and the error callback both show the server's message after "签到失败";
     * success reloads user info through UserManager.
     */
    final void integral(){
        MusicApi.integral(getContext(), new CallBack<BaseBean>() {
            @Override
            public void onResultOk(BaseBean result) {
                super.onResultOk(result);

                if (result.getCode() == 200) {
                    YToast.shortToast(UserCenterActivity.this, "签到成功 积分+1");
                    UserManager.getInstance().refreshUserInfo();

                } else {
                    YToast.shortToast(UserCenterActivity.this, "签到失败  " + result.getMsg());
                }

            }

            @Override
            public void onResultError(BaseBean result) {
                super.onResultError(result);
                YToast.shortToast(UserCenterActivity.this, "签到失败  " + result.getMsg());

            }
        });
    }

    /**
     * Any exception while building or showing the dialog is caught and ignored, so nothing is
     * shown.
     */
    private void showUpgradeDialog(VersionBean versionBean) {
        try {
            new UpgradeDialog(getContext()).setVersionBean(versionBean).show();
        } catch (Exception e) {

        }
    }

    /**
     * Called straight from the tvVipInfo lambda; the login check comes from the closure passed to
     * CheckLoginAspect.
     */
    @CheckLogin
    private void showVerDialog() {
        try {
            JoinPoint point = Factory.makeJP(showVerPoint, this, this);
            CheckLoginAspect aspect = CheckLoginAspect.aspectOf();
            Object[] args = {this, point};
            aspect.checkLogin(new ShowVerDialogClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void showVerDialogBody(UserCenterActivity activity, JoinPoint joinPoint) {
        // isLifeVip is consulted only for VIP users; a life VIP sees "终身会员" rather than the end
        // date.
        if (UserManager.getInstance().isVip()) {
            if (UserManager.getInstance().isLifeVip()) {
                YToast.longToast(activity, "终身会员");
            } else {
                YToast.longToast(activity, "已激活至" + UserManager.getInstance().getVipTime());
            }
        } else {
            new SelActivationDialog(activity).show();
        }
    }

    @Override
    protected void initData() {
        // updateLoginView is not called when logged out, so the logged-out texts come only from
        // onEvent(LoginEvent).
        if (UserManager.getInstance().isLogin()) {
            updateLoginView(true);

            // The refresh is requested after the cached state is already shown.
            UserManager.getInstance().refreshUserInfo();
        }
    }

    /**
     * Sets the name, points, VIP text and badge from UserManager; the bind label is set in both
     * branches from isBind, and the bind click handler reads that label back.
     */
    private void updateLoginView(boolean isLogin) {
        if (isLogin) {
            viewBinding.tvLogin.setTextColor(getResources().getColor(R.color.black));
            if (UserManager.getInstance().isVip()) {
                viewBinding.tvVipInfo.setText("已激活：" + UserManager.getInstance().getVipDes());
                viewBinding.ivUserCenterVipBiaoshi.setVisibility(View.VISIBLE);
            } else {
                viewBinding.tvVipInfo.setText("未激活");
                viewBinding.ivUserCenterVipBiaoshi.setVisibility(View.INVISIBLE);
            }
            // Assumes getUserInfoBean is non-null whenever isLogin is true.
            viewBinding.tvLogin.setText(UserManager.getInstance().getUserInfoBean().getUserName());
            viewBinding.tvIntegral.setText("积分：" + UserManager.getInstance().getUserInfoBean().getIntegral());
            // Clearing the background undoes the drawable that the logged-out branch sets.
            viewBinding.tvLogin.setBackgroundResource(0);
        } else {
            viewBinding.tvVipInfo.setText("未激活");
            viewBinding.tvLogin.setText("点击登录");
            viewBinding.tvLogin.setTextColor(getResources().getColor(com.cast.R.color.white));
            viewBinding.tvLogin.setBackgroundResource(com.example.huoying.R.drawable.shape_vip_text_integral);
            viewBinding.tvIntegral.setText("积分：0");
            viewBinding.ivUserCenterVipBiaoshi.setVisibility(View.INVISIBLE);

        }
        if (UserManager.getInstance().isBind()) {
            viewBinding.ivUserCenterBindWx.setText("微信解绑");
        } else {
            viewBinding.ivUserCenterBindWx.setText("绑定微信");
        }
    }

    @Subscribe
    public void onEvent(LoginEvent loginEvent) {
        // With no threadMode, EventBus delivers on the thread that posted the event.
        updateLoginView(UserManager.getInstance().isLogin());
    }

    @Subscribe
    public void onEvent(BindEvent bindEvent) {
        // The code is forwarded only for a logged-in user; the log line runs either way.
        if (UserManager.getInstance().isLogin()) {
            getOpenId(bindEvent.getCode());
        }
        Log.i(TAG, "onEvent: getCode");
    }

    private void getOpenId(String code) {
        MusicApi.getOpenId(getContext(), code, new CallBack<BaseBean>() {
            @Override
            public void onResultOk(BaseBean result) {
                super.onResultOk(result);
                if(result.isSuccess()){
                    // "" + result.getData() turns the data into text, so a null would become
                    // "null".
                    wxBind(""+result.getData());
                } else {
                    // Failure puts the whole result's toString into both the toast and the log.
                    YToast.shortToast(UserCenterActivity.this, "获取授权失败  " + result.toString());
                    Log.i(TAG, "onResultOk: result:" + result.toString());
                }
            }


            @Override
            public void onResultError(BaseBean result) {
                super.onResultError(result);
                YToast.shortToast(UserCenterActivity.this, ""+result.getMsg());
            }
        });
    }

    /**
     * Second step after getOpenId; success reloads user info, and every failure shows the server
     * message.
     */
    private void wxBind(String openId) {
        MusicApi.wxBind(getContext(), openId, new CallBack<BaseBean>() {
            @Override
            public void onResultOk(BaseBean result) {
                super.onResultOk(result);
                if(result.isSuccess()){
                    YToast.shortToast(UserCenterActivity.this, "绑定成功");
                    UserManager.getInstance().refreshUserInfo();
                } else {
                    YToast.shortToast(UserCenterActivity.this, result.getMsg());
                }
            }


            @Override
            public void onResultError(BaseBean result) {
                super.onResultError(result);
                YToast.shortToast(UserCenterActivity.this, result.getMsg());
            }
        });
    }

    private void showSignInDialog() {

    }

    @Override
    public int getStatusBarColor() {
        // Returns a color resource id, not a color value.
        return com.example.huoying.R.color.baseColor;
    }

    /**
     * Each static part describes one join point's signature; they stay null until the static block
     * calls initStaticParts.
     */
    private static JoinPoint.StaticPart aboutPoint = null;
    private static JoinPoint.StaticPart redeemPoint = null;
    private static JoinPoint.StaticPart servicesPoint = null;

    private static JoinPoint.StaticPart tryPayPoint = null;
    private static JoinPoint.StaticPart checkIntegralPoint = null;
    private static JoinPoint.StaticPart showVerPoint = null;
    private static JoinPoint.StaticPart bindWXPoint = null;

    /**
     * Static parts for the onClick join points of the anonymous listeners, one per listener.
     */
    private static JoinPoint.StaticPart delUserPoint = null;
    private static JoinPoint.StaticPart delUserCancelPoint = null;
    private static JoinPoint.StaticPart delUserConfirmPoint = null;
    private static JoinPoint.StaticPart loginPoint = null;
    private static JoinPoint.StaticPart logoutPoint = null;
    private static JoinPoint.StaticPart updatePoint = null;
    private static JoinPoint.StaticPart signInPoint = null;
    private static JoinPoint.StaticPart bindWxClickPoint = null;
    private static JoinPoint.StaticPart settingPoint = null;
    private static JoinPoint.StaticPart vipRechargePoint = null;
    private static JoinPoint.StaticPart textStylePoint = null;
    private static JoinPoint.StaticPart viewStylePoint = null;
    private static JoinPoint.StaticPart trainPoint = null;
    static {
        // Static initializers run in textual order, so this block must stay below the = null field
        // initializers, or those would reset every part it sets.
        initStaticParts();
    }

    private static void initStaticParts() {
        // The Factory ties each static part to this file name and class.
        Factory factory = new Factory("UserCenterActivity.java", UserCenterActivity.class);

        // Each makeMethodSig gives modifiers, method name, declaring type, parameter types,
        // parameter names, exception types and return type, in that order, with "method-execution"
        // as the join point kind.
        aboutPoint = factory.makeSJP("method-execution", factory.makeMethodSig("100a", "lambda$initView$0", "com.norbenor.ui.UserCenterActivity", "android.view.View", "view", "", "void"), 82);
        //服务
        servicesPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$initView$1", "com.norbenor.ui.UserCenterActivity", "android.view.View", "v", "", "void"), 143);
        //兑换码
        redeemPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$initView$2", "com.norbenor.ui.UserCenterActivity", "android.view.View", "v", "", "void"), 145);

        showVerPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "showVerDialog", "com.norbenor.ui.UserCenterActivity", "", "", "", "void"), 466);

        checkIntegralPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkIntegralLegitimacy", "com.norbenor.ui.UserCenterActivity", "", "", "", "void"), 390);

        tryPayPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "tryPay", "com.norbenor.ui.UserCenterActivity", "", "", "", "void"), 330);

        bindWXPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "bindWX", "com.norbenor.ui.UserCenterActivity", "", "", "", "void"), 299);

        delUserPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$1", "android.view.View", "view", "", "void"), 86);

        delUserCancelPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$1$1", "android.view.View", "view", "", "void"), 98);

        delUserConfirmPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$1$2", "android.view.View", "view", "", "void"), 93);

        loginPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$2", "android.view.View", "view", "", "void"), 105);

        logoutPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$3", "android.view.View", "view", "", "void"), 130);

        updatePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$4", "android.view.View", "v", "", "void"), 137);

        signInPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$5", "android.view.View", "view", "", "void"), 149);

        bindWxClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$6", "android.view.View", "view", "", "void"), 156);

        settingPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$7", "android.view.View", "view", "", "void"), 167);

        vipRechargePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$8", "android.view.View", "view", "", "void"), 174);

        textStylePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$9", "android.view.View", "view", "", "void"), 181);

        viewStylePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$10", "android.view.View", "view", "", "void"), 188);

        trainPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.UserCenterActivity$11", "android.view.View", "v", "", "void"), 218);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged whatever its type; callers
        // write throw rethrow(...) so each catch block visibly ends in a throw.
        throw (T) thrown;
    }
}
