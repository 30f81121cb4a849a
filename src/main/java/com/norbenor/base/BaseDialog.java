/*
 * The constructor drops the title bar and inflates the binding through
 * BaseActivity.inflateBinding, then onCreate attaches the root and calls onInit. The two protected
 * helpers centre the window, either at full width or sized to its content.
 */
package com.norbenor.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewbinding.ViewBinding;

/**
 * Dialog base: the binding is inflated in the constructor so setters work before show();
 * onInit runs once from onCreate, after the subclass constructor has finished.
 */
public abstract class BaseDialog<T extends ViewBinding> extends Dialog {
    protected Context context;
    public T viewBinding;

    public BaseDialog(Context context) {
        // A theme id of 0 makes Dialog fall back to the dialog theme of the given context.
        this(context, 0);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Window features must be requested before any content is set, which is why this runs in
        // the constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewBinding = BaseActivity.inflateBinding(getClass(), getLayoutInflater(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(viewBinding.getRoot());
        onInit();
    }

    protected abstract void onInit();

    /** 居中，宽度铺满 */
    protected void showOnWindowCenter() {
        setWindowLayout(WindowManager.LayoutParams.MATCH_PARENT);
    }

    /** 居中，宽高随内容 */
    protected void showOnWindowWarpCenter() {
        setWindowLayout(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the width differs between the two helpers; height is always wrap content and gravity is
     * always centre.
     */
    private void setWindowLayout(int width) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
