/*
 * Tests the app's own network layer against the local API server that TestSupport provides, under
 * Robolectric. Each test calls MusicApi's static methods or ApiVM's live data and then checks the
 * answer against what the server keeps in server.store. The test also edits that store directly,
 * for example to read an SMS code or to mark an order paid. Callback answers land in a Got, whose
 * get() blocks through TestSupport.waitUntil until a callback has fired. setUp resets TestSupport
 * before every test and builds a resumed activity that serves as both the Context and the LiveData
 * lifecycle owner.
 */
package com.norbenor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.example.huoying.TestSupport;
import com.norbenor.base.YLiveData;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.BaseListBean;
import com.norbenor.net.bean.BaseStringBean;
import com.norbenor.net.bean.ExchangeBean;
import com.norbenor.net.bean.IntegralListBean;
import com.norbenor.net.bean.PayOrderBean;
import com.norbenor.net.bean.RequestListBean;
import com.norbenor.net.bean.SearchMusicBean;
import com.norbenor.net.bean.SearchPuBean;
import com.norbenor.net.bean.VipListBean;
import com.norbenor.net.vm.ApiVM;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.dialog.MyRequestAddDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The API server stand-in, through the app's own MusicApi / ApiVM calls, one test a group of endpoints. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private ApiServer server;
    private Context context;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestSupport.server();
        // setup() drives the activity through to resumed, so LiveData observers tied to it receive
        // values at once instead of waiting for a lifecycle change.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        context = activity;
    }

    /** What a callback received: the answer, or the failure. */
    static class Got<T> {
        /**
         * Stays null when onFail ran, so a test that chains a getter onto get() fails with a
         * NullPointerException instead of an assertion message.
         */
        T data;
        Exception error;
        boolean done;

        /**
         * Blocks until set has run at least once; a callback that never fires leaves the test
         * waiting in TestSupport.waitUntil.
         */
        T get() {
            TestSupport.waitUntil(() -> done);
            return data;
        }

        void set(T data, Exception error) {
            this.data = data;
            this.error = error;
            done = true;
        }
    }

    /**
     * Returns the first value the live data hands to the observer; the observer stays registered,
     * so a later emission would overwrite got.data.
     */
    private <T> T await(YLiveData<T> liveData) {
        Got<T> got = new Got<>();
        liveData.observe(activity, value -> got.set(value, null));
        return got.get();
    }

    /**
     * Logs in through UserManager's normal path, so the token and user info it stores are the ones
     * later MusicApi calls send.
     */
    private void login(String account, String password) {
        UserManager.getInstance().loginBySMS2(activity, activity, account, password);
        // loginBySMS2 answers asynchronously, so the method polls isLogin instead of returning
        // straight after the call.
        TestSupport.waitUntil(() -> UserManager.getInstance().isLogin());
    }

    @Test
    public void catalogueIsSearchedAndPaged() {
        Got<SearchMusicBean> songs = new Got<>();
        MusicApi.searchBanZouMusic(context, "茉莉", "1", new IHttpCallBack<SearchMusicBean>() {
            public void onSuccess(Call call, SearchMusicBean data) { songs.set(data, null); }
            public void onFail(Call call, Exception e) { songs.set(null, e); }
        });
        // The search for that keyword on page "1" must match exactly one catalogue song.
        assertEquals(1, songs.get().getData().size());
        assertEquals("茉莉花", songs.get().getData().get(0).getSongName());

        Got<SearchPuBean> scores = new Got<>();
        // An empty keyword matches every score, and page "2" is requested to check the paging
        // cut-off.
        MusicApi.searchPu(context, "", "2", new IHttpCallBack<SearchPuBean>() {
            public void onSuccess(Call call, SearchPuBean data) { scores.set(data, null); }
            public void onFail(Call call, Exception e) { scores.set(null, e); }
        });
        assertTrue("page 2 of 5 scores at 20 a page is empty", scores.get().getData().isEmpty());

        List<VipListBean> plans = await(new ApiVM().getAndroidlist()).getData();
        // The plan list is compared with the server's own plan count, not with a fixed number.
        assertEquals(server.store.vipPlans.size(), plans.size());
    }

    @Test
    public void accountRegistersWithTheSmsCodeLogsInSignsInOnceAndIsDeleted() {
        ApiVM vm = new ApiVM();
        // Sending the SMS code makes the server record a code in smsCodes under this phone number.
        assertTrue(await(vm.sendShortMessage2("13900000001")).isSuccess());
        // The code "000000x" is never one the server issued, so registration must be refused.
        BaseStringBean wrong = await(vm.register("学员", "13900000001", "000000x", "654321"));
        assertFalse(wrong.isSuccess());
        // The test reads the issued code straight from the server's store, because no SMS is
        // actually sent.
        String code = server.store.smsCodes.get("13900000001");
        assertTrue(await(vm.register("学员", "13900000001", code, "654321")).isSuccess());

        login("13900000001", "654321");
        assertEquals("学员", UserManager.getInstance().getUserInfoBean().getUserName());
        Got<BaseBean> first = new Got<>();
        MusicApi.integral(context, new CallBack<BaseBean>(context) {
            @Override
            public void onResultOk(BaseBean data) { first.set(data, null); }
        });
        // The first sign-in of the day is accepted with code 200.
        assertEquals(200, first.get().getCode());
        Got<BaseBean> second = new Got<>();
        MusicApi.integral(context, new CallBack<BaseBean>(context) {
            @Override
            public void onResultOk(BaseBean data) { second.set(data, null); }
        });
        // A second sign-in on the same day is refused with the server's already-signed-in message,
        // not with a failure callback.
        assertEquals("今日已经签到过了", second.get().getMsg());
        Got<IntegralListBean> signIns = new Got<>();
        MusicApi.integralList(context, new IHttpCallBack<IntegralListBean>() {
            public void onSuccess(Call call, IntegralListBean data) { signIns.set(data, null); }
            public void onFail(Call call, Exception e) { signIns.set(null, e); }
        });
        // Only the one accepted sign-in is listed; the refused second call added no row.
        assertEquals(1, signIns.get().getRows().size());

        String userId = UserManager.getInstance().getAppUserId();
        Got<BaseBean> deleted = new Got<>();
        MusicApi.deleteUser(context, userId, new IHttpCallBack<BaseBean>() {
            public void onSuccess(Call call, BaseBean data) { deleted.set(data, null); }
            public void onFail(Call call, Exception e) { deleted.set(null, e); }
        });
        assertEquals(200, deleted.get().getCode());
        // The server drops the user from its users map when it handles the delete.
        assertFalse(server.store.users.containsKey(userId));
        // A token refresh for the user who was just deleted has to end the login, so the test
        // waits for isLogin to turn false.
        UserManager.getInstance().refreshUserToken();
        TestSupport.waitUntil(() -> !UserManager.getInstance().isLogin());
    }

    @Test
    public void weChatCodeBindsAndLogsIn() {
        login("13800000000", "123456");
        Got<BaseBean> openId = new Got<>();
        // The server turns the WeChat code into an openid and returns it as the answer's data.
        MusicApi.getOpenId(context, "c0de", new CallBack<BaseBean>(context) {
            @Override
            public void onResultOk(BaseBean data) { openId.set(data, null); }
        });
        String id = (String) openId.get().getData();
        Got<BaseBean> bound = new Got<>();
        // Binding attaches that openid to the logged-in account, 13800000000.
        MusicApi.wxBind(context, id, new CallBack<BaseBean>(context) {
            @Override
            public void onResultOk(BaseBean data) { bound.set(data, null); }
        });
        assertEquals(200, bound.get().getCode());
        UserManager.getInstance().logout();
        // After logout, logging in with only the bound openid must restore the same account, which
        // the phone check below confirms.
        UserManager.getInstance().wxEmpower(activity, activity, id);
        TestSupport.waitUntil(() -> UserManager.getInstance().isLogin());
        assertEquals("13800000000", UserManager.getInstance().getPhone());
    }

    @Test
    public void downloadAddressIsServed() throws Exception {
        // The first catalogue entry supplies a real musicId, so the download link refers to a
        // stored file.
        String musicId = server.store.music.get(0).get("musicId").getAsString();
        Got<BaseBean> url = new Got<>();
        MusicApi.getDownloadUrl(context, musicId, new IHttpCallBack<BaseBean>() {
            public void onSuccess(Call call, BaseBean data) { url.set(data, null); }
            public void onFail(Call call, Exception e) { url.set(null, e); }
        });
        // The returned address is fetched with a separate OkHttpClient to prove it serves content;
        // try-with-resources closes the response.
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url((String) url.get().getData()).build()).execute()) {
            assertEquals(200, file.code());
            assertTrue(file.body().bytes().length > 0);
        }
    }

    @Test
    public void requestsAreAddedPraisedListedAndPagedForTheirUser() {
        login("13800000000", "123456");
        Got<BaseBean> added = new Got<>();
        // RequestJsonBean is an inner class, so it needs an enclosing MyRequestAddDialog instance.
        MusicApi.getRequestAdd(context, new MyRequestAddDialog(context).new RequestJsonBean("梁祝", "民乐", "何占豪", "C"), new CallBack<BaseBean>(context) {
            @Override
            public void onResultOk(BaseBean data) { added.set(data, null); }
        });
        assertEquals(200, added.get().getCode());
        Got<RequestListBean> newest = new Got<>();
        MusicApi.getRequestList2(context, 1, "new", new IHttpCallBack<RequestListBean>() {
            public void onSuccess(Call call, RequestListBean data) { newest.set(data, null); }
            public void onFail(Call call, Exception e) { newest.set(null, e); }
        });
        // The "new" ordering puts the request that was just added first on page 1.
        RequestListBean.RowsDTO mine = newest.get().getRows().get(0);
        assertEquals("梁祝", mine.getMusicName());
        Got<BaseBean> praised = new Got<>();
        // Likes are addressed by the request's numeric helpId, sent as a string.
        MusicApi.addSeekQuPraise(context, String.valueOf(mine.getHelpId()), new CallBack<BaseBean>(context) {
            @Override
            public void onResultOk(BaseBean data) { praised.set(data, null); }
        });
        assertEquals(200, praised.get().getCode());
        Got<BaseListBean<RequestListBean.RowsDTO>> my = new Got<>();
        MusicApi.getMyRequestList(context, 1, new IHttpCallBack<BaseListBean<RequestListBean.RowsDTO>>() {
            public void onSuccess(Call call, BaseListBean<RequestListBean.RowsDTO> data) { my.set(data, null); }
            public void onFail(Call call, Exception e) { my.set(null, e); }
        });
        // The "my requests" list holds only this user's single request, and its integral is 1
        // after the one like.
        assertEquals(1, my.get().getData().size());
        assertEquals(1, my.get().getData().get(0).getIntegral());
    }

    @Test
    public void feedbackIsStored() {
        // Feedback is sent without logging in, and the server still stores it.
        Got<BaseBean<ExchangeBean>> sent = new Got<>();
        MusicApi.feedback(context, "1", "节拍器太轻", "13800000000", new IHttpCallBack<BaseBean<ExchangeBean>>() {
            public void onSuccess(Call call, BaseBean<ExchangeBean> data) { sent.set(data, null); }
            public void onFail(Call call, Exception e) { sent.set(null, e); }
        });
        assertTrue(sent.get().getData().isStatus());
        assertEquals("节拍器太轻", server.store.feedback.get(0).get("content"));
    }

    @Test
    public void licenceCodesOrdersAndCourseChecksRefuseUnlessTheTestMakesTheUserVip() throws java.text.ParseException {
        login("13800000000", "123456");
        Got<BaseBean<ExchangeBean>> redeem = new Got<>();
        // Redeeming a licence code for course type "11" is refused for this user.
        MusicApi.userBuyVideoType(context, "11", new IHttpCallBack<BaseBean<ExchangeBean>>() {
            public void onSuccess(Call call, BaseBean<ExchangeBean> data) { redeem.set(data, null); }
            public void onFail(Call call, Exception e) { redeem.set(null, e); }
        });
        assertFalse(redeem.get().getData().isStatus());

        ApiVM vm = new ApiVM();
        String userId = UserManager.getInstance().getAppUserId();
        // Plan "1" creates an unpaid order whose outTradeNo is then used for the status checks.
        BaseBean2<PayOrderBean> order = await(vm.getWechatOrderInfo(userId, "1"));
        String no = order.getData().getOutTradeNo();
        // An unpaid order reports status false and leaves the user's vipType at 0.
        assertFalse(await(vm.checkOrderInfo(userId, no)).getDetailBean().isStatus());
        Store.User user = server.store.users.get(userId);
        assertEquals(0, user.vipType);

        // paid (by the test alone), the month plan's order gives 30 days from now, once
        server.store.orders.get(no).paid = true;
        assertTrue(await(vm.checkOrderInfo(userId, no)).getDetailBean().isStatus());
        assertEquals(1, user.vipType);
        long until = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.vipTime).getTime();
        // One month plan adds 30 × 86,400,000 ms, that is 2,592,000,000 ms, to the time of the
        // check, with a minute of tolerance for the test's own run time.
        assertEquals(System.currentTimeMillis() + 30 * 86400000L, until, 60000);
        user.vipTime = "2020-01-01 00:00:00";  // expired since
        // Checking the same paid order again still reports success but leaves vipTime as the test
        // set it, so the time is granted only once per order.
        assertTrue(await(vm.checkOrderInfo(userId, no)).getDetailBean().isStatus());
        assertEquals("2020-01-01 00:00:00", user.vipTime);

        // Course access follows vipType: it is refused while vipType is 1 and allowed once the
        // test raises it to 2.
        assertFalse(courseAllowed("11"));
        user.vipType = 2; // tests alone make a user VIP
        assertTrue("the SIGN-encrypted user id and type are read by the server", courseAllowed("11"));
    }

    /**
     * Calls the course-type check for the logged-in user and returns its status; an onFail leaves
     * data null and trips the assertNotNull instead of a NullPointerException.
     */
    private boolean courseAllowed(String typeId) {
        Got<BaseBean2<String>> check = new Got<>();
        MusicApi.userCheckVideoType(context, typeId, new IHttpCallBack<BaseBean2<String>>() {
            public void onSuccess(Call call, BaseBean2<String> data) { check.set(data, null); }
            public void onFail(Call call, Exception e) { check.set(null, e); }
        });
        assertNotNull(check.get());
        return check.get().getDetailBean().isStatus();
    }
}
