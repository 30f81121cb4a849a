/*
 * Drives the home screen: once the agreement flag stored in MMKV is set, it registers with WeChat,
 * loads the notice marquee and banner slider, and shows the date, lunar date and login label.
 * While a user is logged in and the app is in the foreground, a Handler loop refreshes the user
 * token every 10 seconds; onResume starts it, and onStop or onDestroy stops it. Media tiles first
 * call checkPermissions, whose listeners set the shared hasPermission flag when a permission is
 * missing, and they jump only when that flag stays false. The voice button, or an AiUiEvent,
 * lazily creates an AIUIAgent whose listener parses results and passes NLP payloads to
 * AiUiMessageUtil, while EventBus login and kick-out events update the user label.
 */
package com.example.huoying;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.CopyAssetsUtils;
import com.norbenor.annotation.CheckLogin;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.event.AiUiEvent;
import com.norbenor.event.KickOutEvent;
import com.norbenor.event.LoginEvent;
import com.norbenor.imageselect.ImageSelectUtil;
import com.norbenor.manager.LocalCacheHelper;
import com.norbenor.manager.UserManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BannerListBean;
import com.norbenor.net.bean.BaseListBean;
import com.norbenor.net.bean.MainInfoBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.AsynJumpUtils;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.dialog.AgreementDialog;
import com.norbenor.ui.dialog.PermissionDialog;
import com.norbenor.utils.ActivityStackManager;
import com.norbenor.utils.AiUiMessageUtil;
import com.norbenor.utils.AppUtils;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.LunarCalender;
import com.norbenor.utils.MmkvManager;
import com.norbenor.utils.SPUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.example.huoying.databinding.ActivityMainBinding;
import com.example.huoying.download.DownloadAppUtils;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.aiui.AIUISetting;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主界面Activity
 * 负责应用的主界面展示和用户交互操作
 */
@IEventBus
public class MainActivity extends BaseActivity<ActivityMainBinding> {

    /**
     * Becomes true only when the all-files settings page returns without access, and false again
     * once access is granted there; while true, checkPermissions skips the all-files dialog on
     * Android 11 and above.
     */
    private boolean isRefuse = false; // 记录权限拒绝状态
    private Handler handler; // 消息处理器，用于处理延时任务
    private SoundPool mSoundPool; // 声音池，用于播放音效
    private BroadcastReceiver wxReceiver; // 微信刷新广播接收器

    /**
     * Static, so the WeChat API created in regToWx is reachable from outside this activity; the
     * refresh receiver re-registers through it.
     */
    public static IWXAPI api; // 微信API实例
    private AIUIAgent mAIUIAgent; // 语音助手代理
    /**
     * Holds arg1 of the last type 3 AIUI event; voiceSend compares it with 3 to decide whether to
     * send the message it names wakeupMsg first.
     */
    private int mAIUIState; // AIUI状态
    private long checkUpgradeTime = -1; // 检查升级时间
    private long checkUserInfoT = -1; // 检查用户信息时间

    /**
     * Shared between checkPermissions and the two permission listeners: it is reset to false, and
     * each path that finds a missing permission sets it to true, so callers jump only when it is
     * still false.
     */
    boolean hasPermission = false; // 权限状态

    /**
     * AIUI事件监听
     */
    private AIUIListener mAIUIListener = new AIUIListener() {
        // Callback for every AIUI event; the numeric eventType picks the branch, and unlisted
        // types fall to default and are ignored.
        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                case 1:
                    // 结果事件
                    try {
                        // Result path: event.info is JSON whose data[0] holds params and
                        // content[0]; a missing key throws, and the catch below swallows it.
                        JSONObject bizParamJson = new JSONObject(event.info);
                        JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);
                        JSONObject params = data.getJSONObject("params");
                        JSONObject content = data.getJSONArray("content").getJSONObject(0);
                        Log.e(TAG, "on event result: " + bizParamJson.toString());
                        if (content.has("cnt_id")) {
                            // The content entry only names a key; the actual payload is a byte
                            // array stored under that key in event.data and is decoded as UTF-8
                            // JSON.
                            String cntId = content.getString("cnt_id");
                            final JSONObject cntJson = new JSONObject(new String(event.data.getByteArray(cntId), "utf-8"));
                            String sub = cntJson.optString("sub");
                            Log.e("cnt=", cntJson.toString());
                            // The check is posted with runOnUiThread, so AiUiMessageUtil handles
                            // the payload on the main thread; payloads without an "nlp" key are
                            // dropped there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cntJson.has("nlp")) {
                                        AiUiMessageUtil.getUtil().checkMessage(cntJson);
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        // Catches Throwable, so malformed JSON, a missing byte array (null) or an
                        // encoding error only prints a stack trace and the event is lost.
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Log.e(TAG, "on event: " + event.eventType);
                    Log.e(TAG, "错误: " + event.arg1 + "\n" + event.info);
                    break;
                case 3:
                    // Only this branch writes mAIUIState; voiceSend reads it on the next button
                    // press.
                    mAIUIState = event.arg1;
                    break;
                case 4:
                    // The toast goes through runOnUiThread because it must be shown on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YToast.longToast(MainActivity.this, "小火正在听..");
                        }
                    });
                    Log.e(TAG, "on event: " + event.eventType);
                    break;
                case 5:
                    Log.e(TAG, "on event sleep: " + event.eventType);
                    break;
                case 11:
                case 12:
                    Log.e(TAG, "on event: " + event.eventType);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化控件
     * 设置各种点击监听器和处理消息
     */
    @Override
    protected void initView() {
        // 初始化图片选择工具
        ImageSelectUtil.init(this);

        // 个人中心点击事件
        viewBinding.ivGeren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtils.jumpUserCenter(view.getContext());
            }
        });

        // 视频按钮点击事件
        viewBinding.fl3.setOnClickListener(new VideoClickListener(MainActivity.this));

        // 音乐按钮点击事件
        viewBinding.ivBanzou.setOnClickListener(new MusicClickListener(MainActivity.this));

        // 图谱按钮点击事件
        viewBinding.ivTupu.setOnClickListener(new PuClickListener(MainActivity.this));

        // 应用按钮点击事件
        viewBinding.ivYingyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpApps(v.getContext());
            }
        });

        // 求谱按钮点击事件
        viewBinding.ivQiupu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpRequestAty(v.getContext());
            }
        });

        // 培训中心: behind the same login and activation checks as the other media tiles
        viewBinding.ivPeixun.setOnClickListener(v -> AsynJumpUtils.jumpTraining(v.getContext()));

        // 搜索
        viewBinding.ivSearch.setOnClickListener(v -> JumpUtils.jumpSearch(v.getContext()));

        // 消息处理器，定期刷新用户令牌
        handler = new Handler(new Handler.Callback() {
            // Each message with what 0 refreshes the token and queues the next one 10 seconds
            // later; if the user has logged out or the app has left the foreground, nothing is
            // requeued and the loop ends until onResume restarts it.
            @Override
            public boolean handleMessage(Message msg) {
                if (UserManager.getInstance().isLogin()
                        && msg.what == 0
                        && MyApplication.instance.isForeground()) {
                    // 刷新用户令牌
                    UserManager.getInstance().refreshUserToken();
                    Message message = new Message();
                    message.what = 0;
                    // 10秒后再次执行
                    handler.sendMessageDelayed(message, 10 * 1000);
                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }
        });

        // 语音按钮点击事件
        viewBinding.imageVoice.setOnClickListener(new VoiceClickListener(this));
        // 初始化声音池
        initSound();
    }

    /**
     * 处理语音事件
     *
     * @param event 语音事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSend(AiUiEvent event) {
        // Only events whose type is 100 start voice input; other AiUiEvents are ignored here.
        if (event.getEventType() == 100) {
            initVoice();
        }
    }

    /**
     * 处理语音发送
     */
    private void voiceSend() {
        // Sent only while the stored state differs from 3; the recording message below goes out
        // every time, so each press starts a new audio capture at 16 kHz.
        if (3 != this.mAIUIState) {
            AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
            mAIUIAgent.sendMessage(wakeupMsg);
        }
        // 连续发送语音
        AIUIMessage startRecord = new AIUIMessage(22, 0, 0, "sample_rate=16000,data_type=audio", null);
        mAIUIAgent.sendMessage(startRecord);
    }

    /**
     * 获取AIUI参数
     *
     * @return AIUI参数字符串
     */
    private String getAIUIParams() {
        // Reads the asset line by line and joins the lines with no separator, so the config
        // reaches createAgent as one string; on IOException an empty string is returned.
        String params = "";
        AssetManager assetManager = getAssets();
        try {
            InputStream ins = assetManager.open("aiui_phone.cfg");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            params = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 启动K歌应用
     *
     * @param context 上下文
     */
    private void startK(Context context) {
        // A launch intent exists only when that package is installed; otherwise a toast is shown
        // and the download starts.
        Intent intent = AppUtils.getAppStartIntent(context, "com.kuaichang.kcnew");
        if (intent != null) {
            JumpUtils.startActivity(getContext(), intent);
        } else {
            YToast.shortToast(getContext(), "开始下载");
            downloadK();
        }
    }

    /**
     * 下载K歌应用
     */
    private void downloadK() {
        DownloadAppUtils downloadAppUtils = new DownloadAppUtils(this, "https://downloads.example/app.apk?e=1702367369&token=YOUR_DOWNLOAD_TOKEN", "K歌");
        // DownloadAppUtils receives this activity, the download URL and a display name; the
        // download itself happens inside that class.
        downloadAppUtils.download();
    }

    /**
     * 开始滚动文本
     */
    private void startText() throws Exception {
        // Scrolling starts only when the marquee already has text; on resume before getMainInfo
        // has filled it, nothing happens.
        if (viewBinding.tvGonggao.getText().length() > 0) {
            viewBinding.tvGonggao.startScroll();
        }
    }

    /**
     * 页面恢复时调用
     * 更新时间和用户信息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The date labels are recomputed on every resume, so they stay current after the app has
        // been in the background across midnight.
        updateTime();

        try {
            startText();
        } catch (Exception e) {
            e.printStackTrace();
        }

        long currentTime = System.currentTimeMillis();
        if (checkUpgradeTime >= -1) {

        }

        // Set once, on the first resume of this activity instance; later resumes leave it alone.
        if (checkUserInfoT == -1) {
            checkUserInfoT = currentTime;
        }

        // 如果用户已登录，发送消息定期刷新令牌
        if (UserManager.getInstance().isLogin()) {
            // This message starts the token loop at once. From then on the handler callback
            // reschedules it every 10 seconds; a loop still pending from the last visit is dropped
            // first, so only one runs.
            handler.removeMessages(0);
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
            // Runs only for a logged-in user, on every resume, together with the token loop.
            LocalCacheHelper.refreshList();
        }
    }

    /**
     * 页面停止时调用
     * 清除消息
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The token loop is kept when only this activity stops but the app stays in the
        // foreground; the handler callback then keeps checking isForeground itself.
        if (!MyApplication.getInstance().isForeground()) {
            handler.removeMessages(0);
        }
    }

    /**
     * 页面暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 更新时间显示
     */
    private void updateTime() {

        Date curDate = new Date(System.currentTimeMillis());

        LunarCalender lunarCalender = new LunarCalender();

        // Calendar.MONTH is zero-based, so 1 is added before the lunar conversion, which expects
        // the month as 1 to 12.
        Calendar datecar = Calendar.getInstance();
        int year = datecar.get(Calendar.YEAR);
        int month = datecar.get(Calendar.MONTH) + 1;
        int day = datecar.get(Calendar.DAY_OF_MONTH);

        viewBinding.tvTimeWeek.setText(getWeekOfDate(curDate));
        viewBinding.tvTimeLunar.setText(lunarCalender.getLunarString(year, month, day));
        viewBinding.tvTimeYear.setText(getYear(curDate));
        viewBinding.tvTimeMonth.setText(getMonthDay(curDate));

        String format24Hour = "HH:mm";
        // The minute view shows a 24-hour "HH:mm" clock, and its 12-hour format is set to null.
        viewBinding.tvTimeMinute.setFormat24Hour(format24Hour);
        viewBinding.tvTimeMinute.setFormat12Hour(null);
        viewBinding.tvTimeMinute.setFormat24Hour(format24Hour);
    }

    /**
     * 获取日期的星期几字符串
     *
     * @param mydate 日期
     * @return 星期几字符串
     */
    private String getWeekOfDate(Date mydate) {

        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(mydate);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays from
        // 0; a Wednesday gives 4 - 1 = 3, which is "星期三".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 获取日期的年-月-日格式字符串
     *
     * @param mydate 日期
     * @return 格式化日期字符串
     */
    private String getYMD(Date mydate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mydate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // No zero padding: month index 2 and day 5 give year + "-3-5".
        return year + "-" + month + "-" + day;
    }

    /**
     * 获取日期的年份字符串
     *
     * @param mydate 日期
     * @return 年份字符串
     */
    private String getYear(Date mydate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mydate);
        int year = cal.get(Calendar.YEAR);
        // The year plus the character 年, shown in tvTimeYear.
        return year + "年";
    }

    /**
     * 获取日期的月日格式字符串
     *
     * @param mydate 日期
     * @return 月日格式字符串
     */
    private String getMonthDay(Date mydate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mydate);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Adds 1 to the zero-based month: month index 2 and day 5 give "3月5日".
        return (month + 1) + "月" + day + "日";
    }

    /**
     * 初始化数据
     * 处理用户协议同意逻辑
     */
    @Override
    protected void initData() {
        // Until the agreement has been accepted, a dialog asks first: cancel finishes the
        // activity, and OK runs initApp, which stores the flag so later launches call initApp
        // directly.
        Boolean isAgree = MmkvManager.get("open_agreement", false);
        if (!isAgree) {
            new AgreementDialog(this).setListener(new AgreementDialog.ICallback() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onOK() {
                    initApp();
                }
            }).show();
        } else {
            initApp();
        }
        // 记录首次进入时间
        String firstTime = MmkvManager.get("firstTime", "");
        // Dialog show() returns immediately, so the first-entry time is recorded on the first
        // launch even before the agreement is answered; the time has the form yyyy-MM-dd HH:mm:ss.
        if (TextUtils.isEmpty(firstTime)) {
            MmkvManager.put("firstTime", getCurData());
        }
    }

    /**
     * 获取轮播图列表
     */
    private void getBannerList() {
        MusicApi.getBannerList(this, new IHttpCallBack<BannerListBean>() {
            @Override
            public void onSuccess(Call call, BannerListBean baseBean) {
                // A response without data adds no slides; failures are ignored, so the slider
                // stays empty.
                if (baseBean.getData() == null) {
                    return;
                }
                for (int i = 0; i < baseBean.getData().size(); i++) {
                    // One DefaultSliderView per banner, in list order, loaded from the banner's
                    // image name; slides are appended, so each call adds to any slides already
                    // present.
                    DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                    defaultSliderView.image(baseBean.getData().get(i).getBannerImgName());
                    viewBinding.slider.addSlider(defaultSliderView);
                }
            }

            @Override
            public void onFail(Call call, Exception e) {
            }
        });
    }

    /**
     * 获取首页信息
     */
    private void getMainInfo() {
        MusicApi.getMaininfo(this, new IHttpCallBack<BaseListBean<MainInfoBean>>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(MyApplication.getInstance(), "获取首页信息失败");
            }

            @Override
            public void onSuccess(Call call, BaseListBean<MainInfoBean> s) {
                if (s.isSuccess()) {
                    // All notices are joined into one line, each title and content preceded by a
                    // run of spaces, so they are spaced apart in the scrolling text.
                    String text = "";
                    for (int i = 0; i < s.getData().size(); i++) {
                        text = text + "                          " + s.getData().get(i).getNoticeTitle() + "                          " + s.getData().get(i).getNoticeContent();
                    }
                    try {
                        viewBinding.tvGonggao.setText(text);
                        // The marquee is re-initialised after its text changes and before
                        // startText starts scrolling the new text.
                        viewBinding.tvGonggao.init(null);
                        startText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    YToast.shortToast(MyApplication.getInstance(), "获取首页信息失败");
                }
            }
        });
    }

    /**
     * 获取当前日期和时间
     *
     * @return 格式化的日期时间字符串
     */
    private String getCurData() {
        Date curDate = new Date(System.currentTimeMillis());
        // This pattern is what initData stores under "firstTime".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(curDate);
    }

    /**
     * 初始化应用
     * 处理用户同意协议后的初始化工作
     */
    private void initApp() {
        ((MyApplication) getApplication()).initSthAfterAgreeProtocol();
        // Storing the flag here makes initData skip the agreement dialog on later launches.
        MmkvManager.put("open_agreement", true);

        // These steps run on every call, so each new instance of this activity registers with
        // WeChat and requests the notice and banners again.
        updateUserDes();
        regToWx();
        getMainInfo();
        getBannerList();
    }


    /**
     * 初始化语音功能
     */
    // No weaver runs: the @CheckLogin check is written out (without a login, the login screen opens).
    @CheckLogin
    final void initVoice() {
        // Without a login, the login screen opens and no agent is created.
        if (!JumpUtils.checkLogin(this)) {
            JumpUtils.jumpLogin(this);
            return;
        }
        // The agent is created once per activity instance, from the asset config and the shared
        // listener; later presses reuse it.
        if (mAIUIAgent == null) {
            mAIUIAgent = AIUIAgent.createAgent(this, getAIUIParams(), mAIUIListener);
        }
        voiceSend();
    }


    /**
     * 检查权限
     *
     * @param ishasCamera 是否同时申请相机权限
     * @return 是否缺少权限
     */
    final boolean checkPermissions(boolean ishasCamera) {
        // Reset first, so a previous click's result cannot block this one.
        hasPermission = false;
        // The camera request is added only for the chart tile, which passes true.
        requestVideoPermissions(new VideoPermissionListener(this));
        if (ishasCamera) {
            requestPuPermissions(new CameraPermissionListener(this));
        }
        // On Android 11 and above without all-files access, and unless the user has already
        // refused, a dialog offers the system settings page; its result comes back in
        // onActivityResult with request code 1024.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isRefuse) {
            if (!Environment.isExternalStorageManager()) {
                hasPermission = true;
                new PermissionDialog(this).setTitle("权限申请")
                        .setContent("为了兼容高版本系统，我们需要您提供文件控制权限，不授权将影响文件的下载和播放功能，导致APP无法正常使用。")
                        .setInfo("兼容SDK")
                        .setConfirm("", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 兼容SDK，申请存储器权限
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // Request code 1024 is the one onActivityResult checks.
                                startActivityForResult(intent, 1024);
                            }
                        })
                        .setCancel("", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            } else {
                //兼容SDK>=30 拷贝操作
                CopyAssetsUtils.copyAssetsFolderToSDCard(this, "vtn", Environment.getExternalStorageDirectory() + "/AIUI/");
            }
        }
        // The value reflects hasPermission as it stands when this method returns; true means a
        // dialog was raised and the caller does not jump.
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request code, only READ_EXTERNAL_STORAGE is checked; when it is granted the
        // device id is logged and the "vtn" assets are copied to AIUI/ on external storage.
        int isReadPhonePermissionGranted = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_GRANTED == isReadPhonePermissionGranted) {
            Log.d("ttt", "utdid == " + UTDevice.getUtdid(getApplicationContext()));
            //兼容SDK>=30 拷贝操作
            CopyAssetsUtils.copyAssetsFolderToSDCard(this, "vtn", Environment.getExternalStorageDirectory() + "/AIUI/");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //兼容SDK， 结果回调 Environment.isExternalStorageManager()（设置页不回 RESULT_OK，不看 resultCode）
        if (requestCode == 1024) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    isRefuse = false;
                    //兼容SDK>=30 拷贝操作
                    CopyAssetsUtils.copyAssetsFolderToSDCard(this, "vtn", Environment.getExternalStorageDirectory() + "/AIUI/");
                } else {
                    // A refusal is remembered, so checkPermissions stops showing the all-files
                    // dialog for this activity instance.
                    isRefuse = true;
                }
            }
        }
    }

    /**
     * 页面销毁时调用
     * 清理资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears the token loop and any other queued messages so no handler work runs against
            // a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        DialogUtils.dismissDialog();
        if (wxReceiver != null) {
            // wxReceiver is set only when initApp ran regToWx; if the agreement was never accepted
            // it stays null and nothing is unregistered.
            unregisterReceiver(wxReceiver);
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (null != mAIUIAgent) {
            // The agent is sent the message the code names stopMsg, with audio parameters matching
            // those of the recording message, before it is destroyed.
            AIUIMessage stopMsg = new AIUIMessage(23, 0, 0, "data_type=audio,sample_rate=16000", null);
            mAIUIAgent.sendMessage(stopMsg);
            mAIUIAgent.destroy();
        }
    }


    /**
     * 处理踢出事件
     *
     * @param event 踢出事件
     */
    @Subscribe
    public void onEvent(KickOutEvent event) {
        // Every other activity on the stack is closed, leaving this one, and the label is reset to
        // the logged-out text.
        ActivityStackManager.getInstance().popOtherActivity(getClass());
        YToast.longToast(this, "未通过联网激活检测，请检查网络和激活状态");
        viewBinding.tvUserDes.setText("-未登录");
    }

    /**
     * 处理登录事件
     *
     * @param event 登录事件
     */
    @Subscribe
    public void onEvent(LoginEvent event) {
        updateUserDes();
        // After login, a non-empty saved account is passed to AIUISetting under the key "sn"; an
        // empty account leaves that setting unchanged.
        if (!TextUtils.isEmpty(SPUtils.getInstance(this).getString("account"))) {
            // 以账号作为AIUI的设备序列号
            AIUISetting.setSystemInfo("sn", SPUtils.getInstance(this).getString("account"));
        }
        Log.i(TAG, "onEvent: updateUserDes");
    }

    /**
     * 更新用户描述
     */
    private void updateUserDes() {
        // The label needs both a login and a non-empty description; otherwise it falls back to
        // "-未登录".
        if (UserManager.getInstance().isLogin() && !TextUtils.isEmpty(UserManager.getInstance().getUserDes())) {
            viewBinding.tvUserDes.setText("-" + UserManager.getInstance().getUserDes());
        } else {
            viewBinding.tvUserDes.setText("-未登录");
        }
    }


    /**
     * 向微信注册
     */
    private void regToWx() {
        // The same app id is used to create the API and to register it; the receiver below
        // registers it again whenever the WeChat refresh broadcast arrives.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // The receiver is kept in wxReceiver so onDestroy can unregister it.
        registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive: " + intent.getDataString());
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        Log.i(TAG, "regToWx:getAppInfo " + getAppInfo());
    }

    /**
     * 获取应用信息
     *
     * @return 包名
     */
    private String getAppInfo() {
        // Returns the package name, or null if looking up the package info throws.
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            return pkName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 初始化声音池
     */
    private void initSound() {
        // SoundPool.Builder exists from API 21; older devices use the legacy constructor. Both
        // allow 16 streams on the music stream.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            YLog.e("SoundPool", "onFalling: SDK_INT>=21");
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(16);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            YLog.e("SoundPool", "onFalling: SDK_INT<21");
            /**
             * 第一个参数：int maxStream,管理音乐流的最大数量
             * 第二个参数：int streamType,指定音频类型
             * 第三个参数：int srcQuality,指定音频质量
             */
            mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        }
        /**
         * 第一个参数：Context
         * 第二个参数：音频资源，一般放在res/raw里
         * 第三个参数：代表音频的优先级
         * 返回值：返回音频的id
         */
        mSoundPool.load(this, R.raw.voice, 1);
    }

    /**
     * Video tile: jumps only when checkPermissions reports nothing missing, without asking for the
     * camera.
     */
    private class VideoClickListener implements View.OnClickListener {
        final MainActivity activity;

        @Override
        public void onClick(View view) {
            if (!activity.checkPermissions(false)) {
                AsynJumpUtils.jumpVideo(view.getContext());
            }
        }

        VideoClickListener(final MainActivity mainActivity) {
            activity = mainActivity;
        }
    }

    /**
     * Music tile: same check as the video tile, then opens music.
     */
    private class MusicClickListener implements View.OnClickListener {
        final MainActivity activity;

        @Override
        public void onClick(View view) {
            if (!activity.checkPermissions(false)) {
                AsynJumpUtils.jumpMusic(view.getContext());
            }
        }

        MusicClickListener(final MainActivity mainActivity) {
            activity = mainActivity;
        }
    }

    /**
     * Chart tile: passes true, so the camera permission is requested as well, before opening the
     * chart screen.
     */
    private class PuClickListener implements View.OnClickListener {
        final MainActivity activity;

        @Override
        public void onClick(View v) {
            if (!activity.checkPermissions(true)) {
                AsynJumpUtils.jumpPu(v.getContext());
            }
        }

        PuClickListener(final MainActivity mainActivity) {
            activity = mainActivity;
        }
    }

    /**
     * Voice button: goes through initVoice, so the login check runs first.
     */
    private class VoiceClickListener implements View.OnClickListener {
        final MainActivity activity;

        @Override
        public void onClick(View v) {
            activity.initVoice();
        }

        VoiceClickListener(final MainActivity mainActivity) {
            activity = mainActivity;
        }
    }


    /**
     * Storage-permission callback: when the permission is missing, it flags hasPermission and
     * offers to request file read/write; cancel does nothing.
     */
    private class VideoPermissionListener implements BaseActivity.RequestPermissionListener {
        final MainActivity activity;

        @Override
        public void result(boolean isHasPermission) {
            if (!isHasPermission) {
                activity.hasPermission = true;
                new PermissionDialog(activity).setTitle("权限申请")
                        .setContent("为了提供文件下载的基础功能，我们需要获取获取文件读写的权限。不授权将无法影响您使用APP。")
                        .setInfo("基础功能")
                        .setConfirm("", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.requestFileWRPermission();
                            }
                        }).setCancel("", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                // When the storage permission is already held, the "vtn" assets are copied to
                // AIUI/ on the shared storage (/sdcard) right away.
                CopyAssetsUtils.copyAssetsFolderToSDCard(activity, "vtn", Environment.getExternalStorageDirectory() + "/AIUI/");
            }
        }

        VideoPermissionListener(final MainActivity mainActivity) {
            activity = mainActivity;
        }
    }


    /**
     * Camera-permission callback: when the permission is missing, it flags hasPermission and shows
     * a dialog whose confirm button requests the camera; when granted, it does nothing.
     */
    private class CameraPermissionListener implements BaseActivity.RequestPermissionListener {
        final MainActivity activity;

        @Override
        public void result(boolean isHasPermission) {
            if (!isHasPermission) {
                activity.hasPermission = true;
                new PermissionDialog(activity).setContent("为了提供图谱导入的功能，我们需要获取获取相机的权限，不授权将影响您使用APP。")
                        .setTitle("权限申请").setInfo("基础功能")
                        .setConfirm("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.requestCameraPermission();
                            }
                        }).show();
            }
        }

        CameraPermissionListener(final MainActivity mainActivity) {
            activity = mainActivity;
        }
    }

}
