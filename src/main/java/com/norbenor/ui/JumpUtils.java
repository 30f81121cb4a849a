/*
 * Static helpers that build an explicit Intent for each app screen, attach extras under fixed keys
 * such as "data", "title", "url", "type" and "search", and launch it. Every public jump ends in
 * startActivity(Context, Intent), which adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity. Two jumps open the login screen instead when UserManager reports no login.
 * jumpVideoPlay calls ActivityStackManager before it launches its screen. The receiving screens
 * must read the same keys written here.
 */
package com.norbenor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norbenor.annotation.CheckLogin;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.net.bean.Song;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.net.bean.VideoAllAlbumListBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net.bean.VipListBean;
import com.norbenor.utils.ActivityStackManager;
import com.example.huoying.MainActivity;

/**
 * 页面跳转
 */

public class JumpUtils {

    /**
     * Wraps the class in an Intent with no extras and delegates to the Intent overload, so the
     * new-task rule applies here too.
     */
    public static void startActivity(Context context, Class activity) {
        startActivity(context, new Intent(context, activity));
    }

    public static void startActivity(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context such as an application context. Without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Only an Activity can receive a result, so for any other context the call returns silently
     * and no screen opens.
     */
    private static void startActivityForResult(Context context, Intent intent, int requestCode) {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void jumpWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(context, intent);
    }

    /**
     * Targets MusicHtmlActivity and stores the address under "htmlurl", not "url" as jumpWeb does,
     * so the two pages expect different keys.
     */
    public static void jumpWeb2(Context context, String title, String url) {
        Intent intent = new Intent(context, MusicHtmlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("htmlurl", url);
        startActivity(context, intent);
    }

    public static void jumpUserCenter(Context context) {
        startActivity(context, UserCenterActivity.class);
    }

    public static void jumpAbout(Context context) {
        startActivity(context, AboutActivity.class);
    }

    public static void jumpVipRecharge(Context context) {
        startActivity(context, VipRechargeActivity.class);
    }

    public static void jumpPayActivity(Context context) {
        startActivity(context, VipListActivity.class);
    }

    // No weaver runs: the @CheckLogin check is written out (without a login, the login screen opens).
    @CheckLogin()
    public static void jumpFeedback(Context context) {
        startActivity(context, checkLogin(context) ? HelpActivity.class : LoginActivity.class);
    }

    public static void jumpPayOrderActivity(Context context, VipListBean vipListBean) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("data", vipListBean);
        startActivity(context, intent);
    }

    public static void jumpMusic(Context context) {
        startActivity(context, MusicActivity.class);
    }


    public static void jumpPu(Context context) {
        startActivity(context, PuActivity.class);
    }

    public static void jumpLogin(Context context) { startActivity(context, LoginActivity.class);}

    public static void jumpMain(Context context) { startActivity(context, MainActivity.class);}

    public static void jumpAccountLogin(Context context) {
        startActivity(context, AccountLoginActivity.class);
    }

    public static void jumpRegister(Context context) {
        startActivity(context, RegisterActivity.class);
    }

    /**
     * Reduces the id to a flag: exactly 10001 gives type 0, and any other id gives 1. For example,
     * jumpSound(ctx, 10002) sends type 1.
     */
    public static void jumpSound(Context context, long typeId) {
        int type = 1;
        if (typeId == 10001L) {
            type = 0;
        }
        Intent intent = new Intent(context, SoundActivity.class);
        intent.putExtra("type", type);
        startActivity(context, intent);
    }

    /**
     * Only whether path is null or empty matters: null or "" sends type 0, and "a.mp3" sends 1.
     * The path itself is not put into the Intent.
     */
    public static void jumpGuSound(Context context, String path) {
        int type = 0;
        if (!TextUtils.isEmpty(path)) {
            type = 1;
        }
        Intent intent = new Intent(context, GuSoundActivity.class);
        intent.putExtra("type", type);
        startActivity(context, intent);
    }

    public static void jumpSearch(Context context) {
        startActivity(context, SearchActivity.class);
    }

    /**
     * The context argument is ignored; the result comes only from UserManager's login state.
     */
    public static boolean checkLogin(Context context) {
        return UserManager.getInstance().isLogin();
    }

    public static void jumpMusicPlayer(Context context, Song song, String path) {
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        intent.putExtra("data", song);
        intent.putExtra("path", path);
        startActivity(context, intent);
    }

    /**
     * The bean goes under "data" and the two paths under separate keys, so both paths may be null
     * without affecting the bean.
     */
    public static void jumpPuPlayer(Context context, QupuBean song, String qupu_path, String music_path) {
        Intent intent = new Intent(context, PuPlayerActivity.class);
        intent.putExtra("data", song);
        intent.putExtra("qupu_path", qupu_path);
        intent.putExtra("music_path", music_path);
        startActivity(context, intent);
    }

    public static void jumpVideo(Context context) { startActivity(context, VideoActivity.class); }

    /**
     * This overload puts a String under "data", whereas the other jumps put a bean under that key.
     * VideoActivity therefore gets a String here.
     */
    public static void jumpVideo(Context context,String bean) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("data",bean);
        startActivity(context, intent);
    }

    public static void jumpTraining(Context context) { startActivity(context, TrainingAty.class); }

    // No weaver runs: the @CheckLogin check is written out (without a login, the login screen opens).
    @CheckLogin
    public static void jumpRequestAty(Context context) {
        startActivity(context, checkLogin(context) ? RequestAty.class : LoginActivity.class);
    }

    public static void jumpVideoDetail(Context context, VideoAllAlbumListBean.RowsBean bean) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("data", bean);
        startActivity(context, intent);
    }

    public static void jumpPxVideoDetail(Context context, VideoAlbumBean bean) {
        Intent intent = new Intent(context, PxVideoDetailActivity.class);
        intent.putExtra("data", bean);
        startActivity(context, intent);
    }

    public static void jumpVideoPlay(Context context, VideoBean bean) {
        // Runs before the new Intent is started, so ActivityStackManager handles any existing
        // VideoPlayerActivity before the new one is launched. The server and client jumps below do
        // not make this call.
        ActivityStackManager.getInstance().popSingleActivity(VideoPlayerActivity.class);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("data", bean);
        startActivity(context, intent);
    }

    /**
     * Called from ChooseHomeActivity with the bean it received. Unlike jumpVideoPlay, it touches
     * no activity stack first.
     */
    public static void jumpVideoPlayServer(Context context, VideoBean bean) {
        Intent intent = new Intent(context, VideoPlayerServerActivity.class);
        intent.putExtra("data", bean);
        startActivity(context, intent);
    }

    public static void jumpVideoPlayClient(Context context, VideoBean bean) {
        Intent intent = new Intent(context, VideoPlayerClientActivity.class);
        intent.putExtra("data", bean);
        startActivity(context, intent);
    }

    /**
     * The bean travels under "data", which ChooseHomeActivity reads back in initView and forwards
     * to the server or client jump above.
     */
    public static void jumpChooseHome(Context context, VideoBean bean) {
        Intent intent = new Intent(context, ChooseHomeActivity.class);
        intent.putExtra("data", bean);
        startActivity(context, intent);
    }

    /**
     * The query goes under "search" as given, including null or empty.
     */
    public static void jumpVideoOnlineSearch(Context context, String search) {
        Intent intent = new Intent(context, VideoOnlineSearchActivity.class);
        intent.putExtra("search", search);
        startActivity(context, intent);
    }

    public static void jumpApps(Context context) { startActivity(context, AppsActivity.class); }

}
