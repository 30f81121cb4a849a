/*
 * Chrome client of the in-app web view: the page title and file-chooser requests (an <input
 * type="file">) are passed to the screen through OpenFileChooserCallBack.
 */
package com.norbenor.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ReWebChomeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {
        void showTitle(String title);

        /** The chooser form of WebViews before Android 5; not reached on this app's API levels. */
        void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> uploadFile);
    }

    private final OpenFileChooserCallBack callBack;

    public ReWebChomeClient(Context context, OpenFileChooserCallBack callBack, WebView webView) {
        this.callBack = callBack;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callBack.showTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callBack.showFileChooserCallBack(filePathCallback);
        return true;
    }
}
