/*
 * Lists the user-installed apps on the device in a six-column grid and launches one when its cell
 * is tapped. initData shows a wait dialog and posts message 1 to the main-thread handler 300 ms
 * later. That message starts a background thread, which queries the PackageManager, replaces
 * listDatas and posts message 0; message 0 closes the dialog and refreshes the adapter. The
 * adapter and view holders read listDatas directly, so the grid reflects whatever list was last
 * assigned. The title back icon finishes the activity through a rapid-click guard built on a join
 * point made for each click.
 */
package com.norbenor.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityAppsBinding;
import com.example.huoying.databinding.ItemAppBinding;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class AppsActivity extends BaseActivity<ActivityAppsBinding> {
    /**
     * Static description of the back click, set by the static initializer before any listener
     * exists.
     */
    private static JoinPoint.StaticPart backClickPart = null;
    /**
     * Starts empty, so the adapter reports zero items until the background query replaces it.
     */
    private List<AppInfo> listDatas = new ArrayList<>();
    private RAdapter adapter;
    /**
     * Bound to the main looper, so adapter and dialog changes happen on the UI thread even though
     * message 0 comes from a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages are ignored if they arrive after the activity is finishing or destroyed, or
            // before initView has set the adapter; in that case message 0 leaves the wait dialog
            // open.
            if (!isFinishing() && !isDestroyed() && adapter != null) {
                // Message 1 starts the package query; message 0 means listDatas holds the new
                // result.
                switch (msg.what) {
                    case 0:
                        DialogUtils.dismissDialog();
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        getList();
                        break;
                }

            }
        }
    };

    static {
        initJoinPointParts();
    }

    private static void initJoinPointParts() {
        Factory factory;
        backClickPart = (factory = new Factory("AppsActivity.java", AppsActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.AppsActivity", "android.view.View", "v",
                "", "void"), 70);
    }

    // Ignores fast repeated clicks unless the handler is marked @DoubleClick.
    private static final void onBackClickAdvice(AppsActivity activity, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        // When the signature's method has DoubleClick, the activity finishes on every click.
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onBackClick(activity, view, joinPoint);
            return;
        }
        View clickedView = null;
        // initView passes v as the only argument, so v is found first; with no View the click is
        // dropped.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        // Closes the screen only when XClickUtil, given the view and 650L, reports no fast double
        // click.
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onBackClick(activity, view, joinPoint);
        }
    }

    public int getStatusBarColor() {
        return R.color.baseColor;
    }


    @Override
    protected void initView() {
        // The title bar is styled here directly, since this class extends BaseActivity and does
        // not have AppBaseActivity's initTitle.
        viewBinding.title.tvTitle.setText("应用列表");
        viewBinding.title.rootHead.setBackgroundResource(R.drawable.ic_normal_top_bg);
        viewBinding.title.tvTitle.setTextColor(getResources().getColor(com.norbenor.R.color.black));
        viewBinding.title.ivStart.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(backClickPart, this, this, v);
            onBackClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        // dp holds the pixel size of 1 dp from DensityUtil, and each side gets four times that; a
        // value of 3 gives 12 px on every edge and 24 px between neighbouring cells.
        int dp = DensityUtil.dp2px(getContext(), 1);
        viewBinding.rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = dp * 4;
                outRect.left = dp * 4;
                outRect.bottom = dp * 4;
                outRect.right = dp * 4;
            }
        });
        // Six columns per row; the adapter is kept in a field so the handler can refresh it.
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 6));
        viewBinding.rv.setAdapter(adapter = new RAdapter());
    }

    private static final void onBackClick(AppsActivity activity, View view, JoinPoint point) {
        activity.finish();
    }

    @Override
    protected void initData() {
        DialogUtils.showWaitDialog(this, "加载中...");

        // Message 1 is posted with a 300 ms delay, so the query starts after the wait dialog is
        // shown.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    private void getList() {
        // The package scan runs off the main thread; the whole list is swapped in at once, and
        // message 0 tells the handler.
        new Thread(() -> {
            listDatas = getInstallApps(this);
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Builds one AppInfo per installed package, with its icon, label, package name and launch
     * intent, and keeps only the non-system ones.
     */
    private List<AppInfo> getInstallApps(Context context) {
        PackageManager pm = getPackageManager();
        // Flag 0 asks for no extra package details; only applicationInfo is read below.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo packageInfo : packageInfoList) {
            AppInfo app = new AppInfo();
            app.icon = packageInfo.applicationInfo.loadIcon(pm);
            app.name = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            app.packageName = packageInfo.applicationInfo.packageName;
            // Only user-installed apps are listed.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                app.isSystem = true;
            } else {
                app.isSystem = false;
                apps.add(app);
            }
            // The intent is set after the add, but the list holds the same object, so listed
            // entries still get it. It can be null for packages without a launch activity.
            app.intent = pm.getLaunchIntentForPackage(app.packageName);
        }
        return apps;
    }

    /**
     * Holds the data for one grid cell; getInstallApps fills the fields directly, while setAppInfo
     * fills them from a ResolveInfo.
     */
    private class AppInfo {
        private String mainName;
        private String packageName;
        private String name;
        private Drawable icon;
        private boolean isSystem;
        private Intent intent;

        public AppInfo setAppInfo(ResolveInfo ri, PackageManager packageManager) {
            this.mainName = ri.activityInfo.name;
            this.packageName = ri.activityInfo.packageName;
            this.icon = ri.loadIcon(packageManager);
            intent = new Intent();
            // Explicit component intent that targets the resolved activity by package and class
            // name.
            intent.setComponent(new ComponentName(this.packageName, this.mainName));
            if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                isSystem = false;
            } else {
                isSystem = true;
            }

            try {
                name = (String) packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(this.packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return this;
        }

    }

    private class RAdapter extends RecyclerView.Adapter<ItemVH> {
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemVH(ItemAppBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // The count follows listDatas, which changes only when the worker reassigns it;
            // notifyDataSetChanged follows each reassignment.
            return listDatas.size();
        }
    }

    private class ItemVH extends BaseVH2<ItemAppBinding> {

        public ItemVH(ItemAppBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // The click lambda captures this position's AppInfo; any exception from starting its
            // intent is caught and printed, so a failed launch leaves the grid open.
            AppInfo info = listDatas.get(position);
            viewBinding.ivLogo.setImageDrawable(info.icon);
            viewBinding.tvName.setText(info.name);
            viewBinding.getRoot().setOnClickListener(v -> {
                try {
                    JumpUtils.startActivity(v.getContext(), info.intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }


    }
}
