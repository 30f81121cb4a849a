/*
 * The in-app web page opened by JumpUtils.jumpWeb2 (e.g. "在线曲谱"). It is WebActivity with the
 * address taken from the "htmlurl" extra instead of "url".
 */
package com.norbenor.ui;

import android.os.Bundle;

public class MusicHtmlActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebActivity.initData loads "url", so the address is copied over before it runs.
        getIntent().putExtra("url", getIntent().getStringExtra("htmlurl"));
        super.onCreate(savedInstanceState);
    }
}
