/*
 * Keeps web pages inside the WebView; links with other schemes (tel:, weixin://, alipays:// ...)
 * are handed to the app that handles them, and ignored when there is none.
 */
package com.norbenor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    private final Context context;

    public CustomWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            YLog.e("CustomWebViewClient", "no app for " + url);
        }
        return true;
    }
}
