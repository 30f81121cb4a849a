/*
 * A foreground service that periodically rechecks the logged-in user's membership and triggers a
 * kick-out when a VIP user stops being VIP. onCreate registers with EventBus, shows the foreground
 * notification and starts the timed check when a user is logged in. Message 1 on the handler runs
 * checkValid, which schedules the next message, so the check repeats on its own. A CheckUserEvent
 * forces an immediate check, and a LoginEvent compares the VIP state saved by the last check with
 * the current one. onDestroy stops the timer and unregisters from EventBus.
 */
package com.norbenor.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.norbenor.R;
import com.norbenor.event.CheckUserEvent;
import com.norbenor.event.KickOutEvent;
import com.norbenor.event.LoginEvent;
import com.norbenor.manager.UserManager;
import com.norbenor.utils.YLog;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserServer extends Service {
    // 同步状态的间隔
    public static long Delay_check = 820130816L;
    public static long Delay_logout = 1800000000L;

    Disposable disposable;

    /**
     * Built when the service object is constructed, so it uses that thread's looper. Only message
     * 1 is acted on, and because checkValid re-posts it, each delivery schedules the next one.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                checkValid();
            }
        }
    };

    /**
     * isVip holds the VIP state seen at the last check. check turns true after the first check
     * that found a VIP and is never reset.
     */
    boolean isVip = false;
    boolean check = false;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        showNotify();

        // With no login, no timer starts here; a later LoginEvent or CheckUserEvent starts the
        // cycle.
        if (UserManager.getInstance().isLogin()) {
            delayCheck();
        }
    }

    private void showNotify() {
        // 8.0以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("myservice",
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            // A foreground notification without a small icon is refused by the system.
            Notification notification = new NotificationCompat.Builder(this, "myservice").setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cancelCheck() {
        handler.removeMessages(1);
    }

    private void delayCheck() {
        YLog.d("delayCheck");
        // Clearing any pending message first keeps at most one check queued, so repeated calls
        // restart the delay instead of stacking checks.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, Delay_check);
    }

    private void checkValid() {
        // Rescheduling comes before the login test, so the timer keeps running while logged out
        // and picks up a later login.
        delayCheck();
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        // This snapshot is what onEvent(LoginEvent) compares against the user's current VIP state.
        isVip = UserManager.getInstance().isVip();
        if (isVip) {
            YLog.d("checkValid");
            UserManager.getInstance().refreshUserInfo();
            check = true;
        }
    }

    private void showLogoutDialog() {
        EventBus.getDefault().post(new KickOutEvent());
    }

    @Subscribe
    public void onEvent(CheckUserEvent event) {
        checkValid();
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        delayCheck();
        // Example: the last check saw a VIP (check and isVip true), the user is still logged in
        // and isVip() now returns false, so KickOutEvent is posted. If the last check saw a
        // non-VIP, isVip is false and nothing is posted.
        if (check && isVip && UserManager.getInstance().isLogin() && !UserManager.getInstance().isVip()) {
            showLogoutDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCheck();
        // The null guard lets onDestroy run whether or not a subscription was ever stored.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
