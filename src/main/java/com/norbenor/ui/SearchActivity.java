/*
 * A search screen that only sets its title; initData loads and wires nothing.
 */
package com.norbenor.ui;

import com.example.huoying.databinding.ActivitySearchBinding;

public class SearchActivity extends AppBaseActivity<ActivitySearchBinding> {

    @Override
    protected void initView() {
        initTitle(viewBinding.title,"搜索");
    }

    @Override
    protected void initData() {

    }
}
