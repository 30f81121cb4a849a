/*
 * Shows a web page in a WebView under a title bar, taking the page address and title from the
 * launching intent's "url" and "title" extras. initData sets up the title bar, configures the
 * WebView through initWebview and then loads the address. A tap on the back icon becomes a join
 * point built from the static part that the static block prepares. That join point goes into
 * backClickAdvice, which drops fast repeat taps before backClick finishes the activity. The
 * WebView reports file chooser requests back to this activity through the ReWebChomeClient
 * callback interface.
 */
package com.norbenor.ui;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.CustomWebViewClient;
import com.norbenor.utils.ReWebChomeClient;
import com.norbenor.utils.YLog;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityWebBinding;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class WebActivity extends AppBaseActivity<ActivityWebBinding> implements ReWebChomeClient.OpenFileChooserCallBack {
    /**
     * Static description of the back handler's execution, set once by initPoints from the static
     * block. Every tap's join point is built from it, so it is already assigned before any
     * instance reaches initView.
     */
    private static JoinPoint.StaticPart backPoint = null;
    private WebView mWebView;

    static {
        initPoints();
    }

    /**
     * Builds the static part with the AspectJ runtime Factory, naming the declaring class, the
     * handler method, its single View parameter "v" and its void return. From this,
     * backClickAdvice can read a MethodSignature off each tap's join point.
     */
    private static void initPoints() {
        //-----------Factory类作为工厂，封装了不同类型的静态创建JoinPoint的方法。-----------
        Factory factory = new Factory("WebActivity.java", WebActivity.class);
        //添加一个该方法的“执行”动作(包括该方法的参数类型，结果类型，异常抛出类型)
        backPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002",
                "lambda$initView$0", "com.norbenor.ui.WebActivity", "android.view.View",
                "v", "", "void"), 25);
    }

    /**
     * The actual back action; it runs only when backClickAdvice lets the tap through.
     */
    private static final void backClick(WebActivity activity, View view, JoinPoint joinPoint) {
        activity.finish();
    }

    @Override
    protected void initView() {
        viewBinding.title.ivStart.setOnClickListener((view) -> {
            // Each tap gets a fresh join point whose this and target are the activity and whose
            // only argument is the tapped view, which backClickAdvice later searches for.
            JoinPoint point = Factory.makeJP(backPoint, this, this, view);
            backClickAdvice(this, view, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
    }

    @Override
    protected void initData() {
        initTitle(viewBinding.title, getIntent().getStringExtra("title"));
        changeTitleBg(viewBinding.title, R.drawable.ic_normal_top_bg);
        changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));
        // A missing "url" extra yields null here, and that value is passed straight to loadUrl
        // below.
        String url = getIntent().getStringExtra("url");
        mWebView = viewBinding.webView;
        // Settings and clients are installed before loadUrl so the first load already uses them.
        initWebview();
        mWebView.loadUrl(url);
    }

    /**
     * If the signature's method carries DoubleClick, the tap runs with no interval check.
     * Otherwise the first View among the join point's arguments is checked with XClickUtil, and
     * backClick runs only when no fast repeat is reported. Because the join point's sole argument
     * is the tapped view, v is that view and is null only if the listener received null.
     */
    private static final void backClickAdvice(WebActivity activity, View view, JoinPoint joinPoint,
                                              SingleClickAspect aspect, ProceedingJoinPoint aroundJoinPoint) {
        YLog.d("aroundJoinPoint");
        //-----------拿到MethodSignature-----------
        MethodSignature signature =
                (MethodSignature) aroundJoinPoint.getSignature();
        Method method = signature.getMethod();
        //-----------这里如果添加了DoubleClick的管理，则不用判断点击间隔，直接执行后续对应方法-----------
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            //-----------直接放行-----------
            backClick(activity, view, aroundJoinPoint);
        } else {
            View v = null;
            //-----------寻找参数列表里有没有View-----------
            for (Object arg : aroundJoinPoint.getArgs()) {
                if (arg instanceof View) {
                    //-----------找到后跳出循环-----------
                    v = (View) arg;
                    break;
                }
            }

            if (v == null) {
                //-----------未发现需要监听的View，不执行-----------
                return;
            }
            //-----------默认间隔650ms防止双击-----------
            if (!XClickUtil.isFastDoubleClick(v, 650)) {
                //-----------将执行方法放行-----------
                backClick(activity, view, aroundJoinPoint);
            }
        }
    }

    /**
     * Enables JavaScript, DOM storage, zoom and a wide viewport fitted to the overview, keeps file
     * and file-URL access off, and blocks mixed content on API 21 and up.
     */
    private void initWebview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setBlockNetworkImage(false);// 是否阻止网络图像
        mWebView.getSettings().setSupportZoom(true);// 支持缩放
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setVisibility(View.VISIBLE);
        // The chrome client gets this activity as its OpenFileChooserCallBack, so file picker
        // requests from the page are routed to the two chooser callbacks below.
        mWebView.setWebChromeClient(new ReWebChomeClient(this, this, mWebView));
        mWebView.setWebViewClient(new CustomWebViewClient(this));
    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {

    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> uploadFile) {

    }


}
