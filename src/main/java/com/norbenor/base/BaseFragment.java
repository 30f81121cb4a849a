/*
 * Fragment counterpart of BaseActivity. The binding is inflated with the container as parent but
 * not attached, since the fragment manager adds the returned root. EventBus registration follows
 * the view's life rather than the fragment's: it starts in onViewCreated and ends in
 * onDestroyView. A fragment whose view is rebuilt therefore registers again and reruns initView
 * and initData each time.
 */
package com.norbenor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.norbenor.annotations.IEventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base: inflates the binding named by the generic argument, registers @IEventBus
 * classes with EventBus while the view exists, then runs initView and initData.
 */
public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    public String TAG = getClass().getSimpleName();
    public T viewBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = BaseActivity.inflateBinding(getClass(), inflater, container);
        return viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getClass().isAnnotationPresent(IEventBus.class)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so the next onViewCreated starts from an
        // unregistered fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
