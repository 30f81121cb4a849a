/*
 * Fills a text view with the app's agreement notice and makes the words "用户协议" and "隐私政策"
 * tappable: each opens its page (the same pages as the About screen) in the in-app web view.
 */
package com.norbenor.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norbenor.net.ServerIpUtils;
import com.norbenor.ui.JumpUtils;

public class ProtocolClickUtils {

    public static void initProtocolClick(Context context, TextView textView) {
        SpannableString text = new SpannableString("为了让您更好的使用本软件，请充分阅读并理解《用户协议》与《隐私政策》。");
        addLink(context, text, "用户协议", ServerIpUtils.getHost("http://www.music-app.example/") + "col.jsp?id=113");
        addLink(context, text, "隐私政策", ServerIpUtils.getHost("http://www.music-app.example/") + "col.jsp?id=103");
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private static void addLink(Context context, SpannableString text, String word, String url) {
        int start = text.toString().indexOf(word);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpUtils.jumpWeb(context, word, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#fe9500"));
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
