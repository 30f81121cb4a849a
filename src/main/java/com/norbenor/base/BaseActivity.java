/*
 * Besides the steps its class comment names, each screen is added to ActivityStackManager in
 * onCreate and removed in onDestroy. Permission helpers come in two kinds: the listener pair only
 * reports what is already granted, while the request pair opens the system prompt. The static
 * inflateBinding is also what BaseDialog and BaseFragment use to build their bindings, so all
 * three find the binding class the same way.
 */
package com.norbenor.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.example.huoying.R;
import com.gyf.immersionbar.ImmersionBar;
import com.norbenor.annotations.IEventBus;
import com.norbenor.utils.ActivityStackManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity base: builds the view binding named by the generic argument, colours the status bar,
 * registers @IEventBus classes with EventBus from onCreate to onDestroy, then runs initView and
 * initData.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {
    /**
     * Request codes that tell the two permission prompts apart in the activity's permission result
     * callback.
     */
    private static final int REQUEST_FILE_WR = 1001;
    private static final int REQUEST_CAMERA = 1002;

    /**
     * Runtime class name, so each subclass logs under its own name.
     */
    public String TAG = getClass().getSimpleName();
    public T viewBinding;
    protected ImmersionBar immersionBar;

    public interface RequestPermissionListener {
        void result(boolean isHasPermission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
        // Inflated with no parent; setContentView on the next line supplies the parent.
        viewBinding = inflateBinding(getClass(), getLayoutInflater(), null);
        setContentView(viewBinding.getRoot());
        immersionBar = ImmersionBar.with(this);
        // statusBarColor takes a colour resource id, so an override of getStatusBarColor must
        // return an R.color id, not a colour value.
        immersionBar.statusBarColor(getStatusBarColor()).init();
        // Checked on the concrete class; IEventBus is not @Inherited, so a subclass of an
        // annotated screen is registered only if it carries the annotation itself.
        if (getClass().isAnnotationPresent(IEventBus.class)) {
            EventBus.getDefault().register(this);
        }
        // Registration happens before initView and initData, so events posted while they run
        // already reach the screen.
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    /** 状态栏颜色（颜色资源id） */
    public int getStatusBarColor() {
        return R.color.baseColor;
    }

    /**
     * Scoped to this activity's ViewModelStore, so repeated calls and configuration changes return
     * the same instance.
     */
    public <VM extends ViewModel> VM bindViewModel(Class<VM> cls) {
        return new ViewModelProvider(this).get(cls);
    }

    /** 文件读写权限：同步回答是否已有 */
    public void requestVideoPermissions(RequestPermissionListener listener) {
        // Never prompts: the listener gets true only if both storage permissions are already
        // granted; requestFileWRPermission is what asks.
        listener.result(hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /** 相机权限：同步回答是否已有 */
    public void requestPuPermissions(RequestPermissionListener listener) {
        listener.result(hasPermissions(Manifest.permission.CAMERA));
    }

    public void requestFileWRPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILE_WR);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * Stops at the first permission not granted; with no arguments the loop does nothing and the
     * result is true.
     */
    private boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only annotated classes were registered, so the check limits unregister to those.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStackManager.getInstance().removeActivity(this);
    }

    /**
     * Finds the first ViewBinding type argument along the generic superclass chain of cls and
     * calls its static inflate(LayoutInflater, ViewGroup, boolean).
     */
    @SuppressWarnings("unchecked")
    static <B extends ViewBinding> B inflateBinding(Class<?> cls, LayoutInflater inflater, ViewGroup parent) {
        // Walks up the chain so a subclass of a concrete screen still works: for B extends A
        // extends BaseActivity<XBinding>, B's superclass A is not parameterized and is skipped,
        // then A's superclass yields XBinding.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                // Only a concrete class counts; a type variable argument, as in class X<T> extends
                // BaseActivity<T>, is passed over and the walk continues upward.
                if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        // inflate is static, hence the null target; attachToParent is false, so a
                        // parent only supplies layout params and the caller decides where the root
                        // goes.
                        return (B) ((Class<?>) arg).getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                                .invoke(null, inflater, parent, false);
                    } catch (Exception e) {
                        // Reflection failures become an unchecked exception, so the caller's
                        // onCreate or constructor fails with the cause attached.
                        throw new RuntimeException("inflate " + arg + " failed", e);
                    }
                }
            }
        }
        // Reached only when no class on the chain has a concrete ViewBinding type argument.
        throw new IllegalStateException("no ViewBinding type argument on " + cls);
    }
}
