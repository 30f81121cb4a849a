/*
 * Lists the .mp4 files found on the first partition of an attached USB mass-storage device, then
 * copies a chosen file to local storage before it is played. initData registers usbReceiver and
 * either calls checkUsb or asks for USB permission. An attach event or a granted permission also
 * leads to checkUsb, which opens the device's file system on a worker thread and calls
 * loadVideoList. loadVideoList walks the tree with getAllVideoFile, fills videoBeans and
 * videoFiles in the same order, and refreshes RAdapter, whose rows index both lists by position. A
 * tap copies the file and opens the player; a long press offers a copy-only dialog whose buttons
 * are gated against repeat clicks.
 */
package com.norbenor.ui.fragment;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.VideoActivity;
import com.norbenor.ui.dialog.ConfirmDialog;
import com.norbenor.usb.UsbFileManager;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.StringUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.databinding.FragmentVideoUserBinding;
import com.example.huoying.databinding.ItemUsbFileBinding;
import com.example.huoying.download.Constant;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.partition.Partition;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class VideoUSBFragment extends BaseFragment<FragmentVideoUserBinding> {

    private String usbPath = "";
    private RAdapter adapter;
    /**
     * File system of the first partition that checkUsb opened; loadVideoList starts its walk at
     * its root directory. It is written on the worker thread started by checkUsb.
     */
    private FileSystem currentFs;
    /**
     * Device last examined by checkUsb; onRequestPermissionsResult checks permission on this same
     * device before loading again.
     */
    private UsbDevice usbDevice;

    private VideoActivity.ClickTabListener clickTabListener;

    private UsbManager usbManager;
    /**
     * Same action string that requestUsbPer puts in its PendingIntent, and it is also in the
     * receiver filter, so the permission reply always reaches usbReceiver.
     */
    private String usb_permission = "com.android.usb.USB_PERMISSION";

    @Override
    protected void initView() {
        viewBinding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBinding.rv.setAdapter(adapter = new RAdapter());
    }

    public void setClickTabListener(VideoActivity.ClickTabListener clickTabListener) {
        this.clickTabListener = clickTabListener;
    }

    @Override
    protected void initData() {
        usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        // Snapshot of the devices attached right now; devices plugged in later are handled through
        // the ACTION_USB_DEVICE_ATTACHED broadcast instead.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);

        filter.addAction(usb_permission);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Registered before any permission request below, so the reply broadcast is already
        // caught; it is unregistered in onDestroy.
        getActivity().registerReceiver(usbReceiver, filter);

        // 只处理第一个设备
        Iterator<String> iterator = deviceList.keySet().iterator();
        // With no device attached nothing is loaded here, and the list fills only after a later
        // attach broadcast.
        if (iterator.hasNext()) {
            String next = iterator.next();
            UsbDevice device = deviceList.get(next);

            // checkUsb does its own lookup through the mass-storage library and does not receive
            // this device; it loads the first device it finds with permission.
            if (usbManager.hasPermission(device)) {
                //有权限，读取u盘中的视频列表并显示
                checkUsb();
            } else {
                //无权限，申请USB权限
                // Mutable (required from Android 12) so that the system can add its answer.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(usb_permission), PendingIntent.FLAG_MUTABLE);
                // The user's answer comes back as a broadcast with the usb_permission action and
                // EXTRA_PERMISSION_GRANTED, which usbReceiver handles.
                usbManager.requestPermission(device, pendingIntent);
            }
        }
    }

    /**
     * Shows the list and hides the "no content" text; called when loading completes, even if
     * nothing was found.
     */
    private void hideEmptyView(){
        viewBinding.rv.setVisibility(View.VISIBLE);
        viewBinding.tvNull.setVisibility(View.GONE);
    }

    /**
     * Hides the list and shows the "no content" text; usbReceiver calls this for every action
     * other than attach and permission.
     */
    private void showEmptyView(){
        viewBinding.rv.setVisibility(View.GONE);
        viewBinding.tvNull.setVisibility(View.VISIBLE);
    }

    /**
     * Attach leads to a permission request or a load, the permission reply leads to a load or a
     * denial toast, and every other filtered action (media eject, mounted, unmounted, removed, and
     * USB detach) shows the empty view.
     */
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            YLog.d(TAG, "usbReceiver action " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { //接收到 有USB设备插入的广播
                // The attached device comes from the intent extra, not from the earlier
                // device-list snapshot.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (!usbManager.hasPermission(device)) { //如果没有授权
                    //向用户申请权限
                    requestUsbPer(device);
                } else {//申请了权限
                    //执行自己逻辑，获取u盘中的文件列表并显示
                    checkUsb();
                }
            } else if (usb_permission.equals(action)) {
                // Defaults to false, so a reply without the extra is treated as a denial.
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    //执行自己逻辑，获取u盘中的文件列表并显示
                    checkUsb();
                } else {
                    YToast.shortToast(getActivity(), "权限拒绝，无法获取");
                }
            } else{
                // This branch also covers ACTION_MEDIA_MOUNTED, so a mount event hides the list as
                // well.
                showEmptyView();
            }
        }
    };

    /**
     * Rows shown by RAdapter; kept in the same order as videoFiles so that one position indexes
     * both lists.
     */
    List<VideoBean> videoBeans = new ArrayList<>();

    /**
     * Shows a wait dialog, then on a new thread tries each mass-storage device in turn. The first
     * device with permission has its first partition opened and loaded, while one without
     * permission triggers a request; either way the loop ends there. Only an exception in those
     * steps moves on to the next device.
     */
    private void checkUsb() {
        DialogUtils.showWaitDialog(getContext(), "加载视频文件列表");

        // A plain thread, because device init and partition reads block and must stay off the main
        // thread.
        new Thread(() -> {
            UsbMassStorageDevice[] massStorageDevices = UsbMassStorageDevice.getMassStorageDevices(getContext());
            for (UsbMassStorageDevice device : massStorageDevices) {
                try {
                    //设备初始化失败时继续尝试读取
                    device.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    usbDevice = device.getUsbDevice();
                    usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
                    if (usbManager.hasPermission(usbDevice)) { //先检查是否有权限访问该设备
                        // get(0) throws when the device reports no partitions; the catch below
                        // reports this, and the loop goes on to the next device.
                        Partition partition = device.getPartitions().get(0);// 读取设备下的第一个分区
                        currentFs = partition.getFileSystem();//currentFs是全局变量

                        loadVideoList();
                        return; // 已经读到了u盘的存储空间 跳出
                    } else {
                        //没权限先去获取权限
                        DialogUtils.dismissDialog();
                        requestUsbPer(device.getUsbDevice());
                        return;
                    }
                } catch (Exception e) {
                    // The exception goes to the crash reporter, the wait dialog is dismissed, and
                    // the toast is posted to the UI thread because this code runs on the worker
                    // thread. The getActivity check covers a fragment that has been detached
                    // meanwhile.
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();

                    DialogUtils.dismissDialog();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> YToast.shortToast(getActivity(), "加载失败"));
                    }
                }
            }
            // No mass-storage device was found (or none could be read): nothing is loading.
            DialogUtils.dismissDialog();
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YLog.d(TAG, "onRequestPermissionsResult");
        // Reloads only once the device stored by the last checkUsb has permission.
        if ( usbManager.hasPermission(usbDevice)){
            checkUsb();
        }
    }

    /**
     * 动态申请USB设备读写权限
     */
    private void requestUsbPer(UsbDevice usbDevice) {
        // The action is usb_permission, so the reply lands in usbReceiver, which calls checkUsb if
        // permission was granted.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(usb_permission), PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(usbDevice, pendingIntent);
    }

    /**
     * UsbFile for each row, in the same order as videoBeans; each load replaces it rather than
     * adding to it.
     */
    List<UsbFile> videoFiles = new ArrayList<>();

    /**
     * 提取U盘视频
     */
    private List<UsbFile> getAllVideoFile(UsbFile dir) {

        // Depth-first recursion: files come in listing order, and each subdirectory's matches are
        // inserted where that subdirectory appears. For example, a root holding a.mp4 and dir/
        // (which holds b.MP4 and c.txt) gives [a.mp4, b.MP4]. A non-directory argument returns an
        // empty list, and a directory whose listing throws IOException adds nothing.
        YLog.d(TAG, "start getAllVideoFile, " + dir.getAbsolutePath());

        List<UsbFile> file_list = new ArrayList<>();

        if (dir.isDirectory()) {
            try {
                UsbFile[] usbFiles = dir.listFiles();

                for (int i = 0; i < usbFiles.length; i++) {
                    UsbFile f = usbFiles[i];
                    if (f.isDirectory()) {
                        file_list.addAll(getAllVideoFile(f));
                    } else if (checkIsVideo(f)) {
                        file_list.add(f);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        YLog.d(TAG, "end getAllVideoFile, " + usbPath);
        return file_list;
    }

    /**
     * Matching ignores case: "Clip.MP4" is accepted, ".clip.mp4" is rejected as a hidden name, and
     * "clip.mkv" is rejected because it does not end in .mp4.
     */
    private boolean checkIsVideo(UsbFile f) {
        String name = f.getName().toLowerCase();
        if (name.startsWith(".")) {
            return false;
        }
        if (name.endsWith(".mp4")) {
            return true;
        }

        return false;
    }

    /**
     * 查找所有视频
     */
    private void loadVideoList() {
        // Each load fills lists of its own off the main thread; onComplete puts them in place of
        // the rows on the main thread, so a reload neither duplicates rows nor changes them under
        // the adapter.
        final List<VideoBean> loaded = new ArrayList<>();
        final List<UsbFile> loadedFiles = new ArrayList<>();

        // The root directory is read eagerly on the checkUsb thread when just() is called. The
        // walk and the bean building run on an io thread, and the observer runs on the main
        // thread.
        Observable.just(currentFs.getRootDirectory())
                .map(new Function<UsbFile, List<UsbFile>>() {
                    @Override
                    public List<UsbFile> apply(UsbFile usbFile) throws Exception {
                        return getAllVideoFile(usbFile);
                    }
                })
                .flatMapIterable(new Function<List<UsbFile>, Iterable<VideoBean>>() {
                    @Override
                    public Iterable<VideoBean> apply(List<UsbFile> list) throws Exception {
                        // The walk result, in the same order as the beans built below, which keeps
                        // row positions matched to files.
                        loadedFiles.addAll(list);
                        List<VideoBean> allVideoList = new ArrayList<>();
                        for (UsbFile usbFile : list) {
                            VideoBean videoBean = new VideoBean();
                            // Each bean holds the file name as its title, the path on the USB
                            // volume, type 2, and an id of "-1-" plus the UsbFile hash code; for
                            // example, a hash of 12345 gives "-1-12345".
                            videoBean.setVideo_detail_title(usbFile.getName());
                            videoBean.setVideo_detail_path(usbFile.getAbsolutePath());
                            videoBean.setVideo_detail_type("USB缓存文件");
                            videoBean.setId("-1-" + usbFile.hashCode());
                            videoBean.setType(2);
                            allVideoList.add(videoBean);
                        }
                        return allVideoList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<VideoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(VideoBean videoBean) {
                        YLog.d("onNext");
                        loaded.add(videoBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //错误
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onComplete() {
                        // The empty view is hidden even when nothing was found; in that case the
                        // toast below tells the user.
                        DialogUtils.dismissDialog();
                        hideEmptyView();
                        YLog.d("onComplete");
                        videoBeans = loaded;
                        videoFiles = loadedFiles;
                        if (!ListUtils.isValid(videoBeans)) {
                            YToast.shortToast(getContext(), "未找到外部存储的视频");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        getActivity().unregisterReceiver(usbReceiver);
    }

    /**
     * The row count follows videoBeans, and each row binds by position through ItemVH.update.
     */
    private class RAdapter extends RecyclerView.Adapter<ItemVH> {


        @Override
        public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemVH(ItemUsbFileBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(ItemVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return videoBeans == null ? 0 : videoBeans.size();
        }
    }

    private class ItemVH extends BaseVH2<ItemUsbFileBinding> {
        public ItemVH(ItemUsbFileBinding viewBinding) {
            super(viewBinding);
        }


        @Override
        public void update(int posi) {
            // Reads videoBeans and videoFiles at the same position, which relies on loadVideoList
            // building both in step.
            VideoBean videoBean = videoBeans.get(posi);
            viewBinding.tvName.setText(videoBean.getVideo_detail_title());
            viewBinding.tvPath.setText(videoBean.getVideo_detail_path());
            viewBinding.getRoot().setOnClickListener(v -> {
                // Before copying, passes the whole USB list and the tapped index to MusicManager
                // with type 5, and the file list to UsbFileManager. isNext is true, so copyFile
                // opens the player when the copy completes.
                MusicManager.getInstance().setMusicList(videoBeans);
                MusicManager.getInstance().setCurIndex(posi);
                MusicManager.getInstance().setMusicType(5);
                UsbFileManager.getInstance().setUsbFiles(videoFiles);

                copyFile(videoFiles.get(posi), videoBean, true);
            });

            viewBinding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCopyDialog(posi);
                    // Consumed, so that the tap does not copy and play as well.
                    return true;
                }
            });
            // Size comes from the UsbFile length and is formatted by StringUtils.
            String formatSize = StringUtils.getFormatSize(videoFiles.get(posi).getLength());
            viewBinding.tvSize.setText(formatSize);
        }
    }

    /**
     * Confirm copies the file at posi without opening the player, and cancel has no action of its
     * own. Both buttons go through advice that runs the action only when
     * XClickUtil.isFastDoubleClick(view, 650) returns false.
     */
    private void showCopyDialog(int posi) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle("复制");
        confirmDialog.setContent("是否复制到内部存储");
        confirmDialog.setCancel("取消", view -> {
            // Builds a join point from the static description and the clicked view, so the advice
            // can read the method signature and find the View argument.
            JoinPoint joinPoint = Factory.makeJP(joinPointCancel, null, null, view);
            cancelClickAdvice(view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        });
        confirmDialog.setConfirm("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JoinPoint joinPoint = Factory.makeJP(joinPointConfirm, this, this, view);
                confirmClickAdvice(VideoUSBFragment.this, posi, view, joinPoint, SingleClickAspect.aspectOf(),
                        (ProceedingJoinPoint) joinPoint);
            }
        });
        confirmDialog.show();
    }

    /**
     * Static descriptions of the cancel and confirm handlers, built once when the class loads and
     * reused on every click.
     */
    private static JoinPoint.StaticPart joinPointCancel = null;
    private static JoinPoint.StaticPart joinPointConfirm = null;
    static {
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("VideoUSBFragment.java", VideoUSBFragment.class);
        joinPointCancel = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$showCopyDialog$2", "com.norbenor.ui.fragment.VideoUSBFragment", "android.view.View", "v", "", "void"), 378);

        factory = new Factory("VideoUSBFragment.java", VideoUSBFragment.class);
        joinPointConfirm = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.fragment.VideoUSBFragment$5", "android.view.View", "v", "", "void"), 382);
    }
    /**
     * Copies the file at posi with isNext false, so the bean is updated and posted but the player
     * is not opened.
     */
    private static final void confirmClickBody(VideoUSBFragment target, int posi, View view, JoinPoint joinPoint) {
        target.copyFile(target.videoFiles.get(posi), target.videoBeans.get(posi), false);
    }
    private static final void cancelClickBody(View view, JoinPoint joinPoint) {

    }

    /**
     * If the described method carries DoubleClick, the body always runs. Otherwise it runs only
     * when a View argument exists and XClickUtil reports no fast double click within 650 ms.
     */
    private static final void cancelClickAdvice(View view, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint pjp) {
        YLog.d("aroundJoinPoint");
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method methodAnnotated =signature.getMethod();
        if (methodAnnotated != null &&
                methodAnnotated.isAnnotationPresent(DoubleClick.class)){
            cancelClickBody(view,pjp);
            return;
        }
        View targetView = null;
        // The first View among the join point arguments is the one checked for repeat clicks; if
        // there is none, the click is dropped.
        for (Object arg : pjp.getArgs()) {
            if (arg instanceof View) {
                targetView = (View) arg;
                break;
            }
        }
        if (targetView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(targetView, 650L)) {
            cancelClickBody(view,pjp);
        }
    }

    /**
     * Same gate as cancelClickAdvice, placed around confirmClickBody.
     */
    private static final void confirmClickAdvice(VideoUSBFragment target, int posi, View view, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint pjp) {
        YLog.d("aroundJoinPoint");
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method methodAnnotated =signature.getMethod();
        if (methodAnnotated != null &&
                methodAnnotated.isAnnotationPresent(DoubleClick.class)){
            confirmClickBody(target, posi,view,pjp);
            return;
        }
        View targetView = null;
        for (Object arg : pjp.getArgs()) {
            if (arg instanceof View) {
                targetView = (View) arg;
                break;
            }
        }
        if (targetView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(targetView, 650L)) {
            confirmClickBody(target, posi,view,pjp);
        }
    }

    /**
     * Copies the USB file on an io thread to Constant.USB_FILE_PATH plus its path on the stick,
     * and points the bean at the local copy. It then posts the bean on EventBus and, when isNext
     * is true, opens the player.
     */
    final void copyFile(UsbFile usbFile, VideoBean videoBean, boolean isNext) {
        DialogUtils.showWaitDialog(getContext(), "加载中...");
        Observable.just(usbFile)
                .map(new Function<UsbFile, InputStream>() {
                    @Override
                    public InputStream apply(UsbFile usbFile) throws Exception {
                        return new UsbFileInputStream(usbFile);
                    }
                })
                .map(new Function<InputStream, String>() {
                    @Override
                    public String apply(InputStream inputStream) throws Exception {
                        // The copy keeps the file's path on the stick, so that same-named videos
                        // in different folders get a copy each.
                        String outName = new File(Constant.USB_FILE_PATH, usbFile.getAbsolutePath()).getPath();
                        FileOutputStream os = null;
                        try {
                            File out = new File(outName);
                            // An existing file at the target path is reused as is, without any
                            // check of its size or content.
                            if (out.exists()) {
                                YLog.d("目的文件已存在");
                                return outName;
                            }
                            File parent = new File(outName).getParentFile();
                            // Directories are created before the stream is opened, because
                            // FileOutputStream fails when the parent directory is missing.
                            if (! parent.exists()) {
                                parent.mkdirs();
                            }
                            os = new FileOutputStream(outName);
                            // Copies in 10240-byte chunks until read returns -1 at end of file.
                            byte[] buffer = new byte[10240];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                            os.close();
                        } catch (Exception e) {
                            // A copy that failed part way is removed, so that no later tap reuses
                            // it as complete, and the error goes on to onError.
                            e.printStackTrace();
                            if (os != null) {
                                os.close();
                            }
                            new File(outName).delete();
                            throw e;
                        } finally {
                            inputStream.close();
                        }
                        return outName;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String savePath) {
                        YLog.d(TAG, ">>> " + savePath);
                        // Switches the bean from its USB path to the local copy, which the player
                        // and EventBus subscribers then receive.
                        videoBean.setVideo_detail_path(savePath);
                        videoBean.setType(2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.dismissDialog();
                        YToast.shortToast(getContext(), "加载失败");
                    }

                    @Override
                    public void onComplete() {
                        // Posted after onNext has set the local path; the wait dialog is dismissed
                        // before the optional jump to the player.
                        EventBus.getDefault().post(videoBean);
                        DialogUtils.dismissDialog();
                        if (isNext){
                            JumpUtils.jumpVideoPlay(getContext(), videoBean);
                        }
                    }
                });
    }
}
