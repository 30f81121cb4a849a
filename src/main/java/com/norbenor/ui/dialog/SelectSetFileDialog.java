/*
 * Shows an action sheet for one video or local album entry, with rows to save to a folder, move,
 * delete, open the video chooser or cancel. Callers chain setTypeAndName, setListData,
 * setLocListData and setMoveEnable, then call show(). onInit reads type and enableMove to decide
 * which rows are visible and attaches a listener to each row. Every row click builds an AspectJ
 * JoinPoint from a static part prepared at class load and passes it to an advice method that drops
 * repeat clicks; only then does the body run, which opens a follow-up dialog or confirmation and
 * cancels this one. Root and tvVideo clicks go through OutsideClickListener and
 * ChooseHomeClickListener, which read this dialog's fields.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.fragment.VideoLocalFragment;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.databinding.DialogSelectsetfileBinding;
import com.example.huoying.db.DeleteEvent;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 选择文件夹 (保存或移动)
 */
public class SelectSetFileDialog extends BaseDialog<DialogSelectsetfileBinding> {
    private static JoinPoint.StaticPart saveClickPoint;
    private static JoinPoint.StaticPart moveClickPoint;
    private static JoinPoint.StaticPart deleteClickPoint;
    private static JoinPoint.StaticPart cancelClickPoint;

    static {
        // Runs at class load, before any instance exists, so all four static parts are set before
        // a listener in onInit passes one to Factory.makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SelectSetFileDialog.java", SelectSetFileDialog.class);
        // The advice reads this signature back through getSignature().getMethod(); if no Method
        // comes back, the null check sends the click down the debounce path instead of the
        // @DoubleClick path.
        saveClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$onInit$3", "com.norbenor.ui.dialog.SelectSetFileDialog",
                        "android.view.View", "v", "", "void"), 92);
        moveClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$onInit$2", "com.norbenor.ui.dialog.SelectSetFileDialog",
                        "android.view.View", "v", "", "void"), 83);
        deleteClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$onInit$1", "com.norbenor.ui.dialog.SelectSetFileDialog",
                        "android.view.View", "v", "", "void"), 59);
        cancelClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$onInit$0", "com.norbenor.ui.dialog.SelectSetFileDialog",
                        "android.view.View", "v", "", "void"), 55);
    }

    public SelectSetFileDialog(Context context) {
        super(context);
    }

    /**
     * State filled by the chained setters and read by the click bodies and by
     * OutsideClickListener and ChooseHomeClickListener; type 1 points delete at the first album,
     * and type 2 forces the move and video rows visible.
     */
    int type;
    String name;
    List<VideoBean> listData;
    List<VideoLocalFragment.LocalAlbum> albumBeans;

    public SelectSetFileDialog setTypeAndName(int type, String name) {
        this.type = type;
        this.name = name;
        return this;
    }

    /**
     * The delete row and tvVideo act only on the first element, while the save and move rows pass
     * the whole list on.
     */
    public SelectSetFileDialog setListData(List<VideoBean> listData) {
        this.listData = listData;
        return this;
    }

    /**
     * A valid album list lets the move row open MoveVideoFileDialog and, together with type 1,
     * makes delete remove the first album instead of a video.
     */
    public SelectSetFileDialog setLocListData(List<VideoLocalFragment.LocalAlbum> albumBeans) {
        this.albumBeans = albumBeans;
        return this;
    }

    @Override
    protected void onInit() {
        // Each listener wraps the click: makeJP records this dialog as this and target and v as
        // the only argument, and the advice later looks for the clicked view among those
        // arguments.
        viewBinding.tvCancel.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(cancelClickPoint, this, this, v);
            cancelClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        //删除
        viewBinding.tv2.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(deleteClickPoint, this, this, v);
            deleteClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        // 移动文件与视频入口只在 type 为 2 或关闭 enableMove 时显示
        if (type == 2 || !enableMove) {
            viewBinding.tv1.setVisibility(View.VISIBLE);
            viewBinding.line2.setVisibility(View.VISIBLE);
            viewBinding.line4.setVisibility(View.VISIBLE);
            viewBinding.tvVideo.setVisibility(View.VISIBLE);
        } else {
            viewBinding.tv1.setVisibility(View.GONE);
            viewBinding.line2.setVisibility(View.GONE);
            viewBinding.line4.setVisibility(View.GONE);
            viewBinding.tvVideo.setVisibility(View.GONE);
        }
        //移动文件
        viewBinding.tv1.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(moveClickPoint, this, this, v);
            moveClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        //保存到文件夹
        viewBinding.tv0.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(saveClickPoint, this, this, v);
            saveClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        //点击外边取消
        viewBinding.getRoot().setOnClickListener(new OutsideClickListener(this));
        viewBinding.tvVideo.setOnClickListener(new ChooseHomeClickListener(this));
    }

    private static final void cancelClickBody(SelectSetFileDialog dialog, View view, JoinPoint point) {
        dialog.cancel();
    }

    /**
     * Chooses the target by type: with type 1 and a valid album list, the first album is offered
     * for deletion; otherwise the first video is. If neither list is valid, nothing is offered.
     * The action sheet is cancelled in every case, and the confirmation dialog stays open on its
     * own.
     */
    private static final void deleteClickBody(SelectSetFileDialog dialog, View view, JoinPoint point) {
        if (dialog.type == 1 && ListUtils.isValid(dialog.albumBeans)) {
            dialog.showDelDialog(dialog.albumBeans.get(0));
        } else if (ListUtils.isValid(dialog.listData)) {
            dialog.showDelDialog(dialog.listData.get(0));
        }
        dialog.cancel();
    }

    /**
     * Without a valid album list only a toast asking for a folder to be created first is shown;
     * either way this dialog closes.
     */
    private static final void moveClickBody(SelectSetFileDialog dialog, View view, JoinPoint point) {
        if (ListUtils.isValid(dialog.albumBeans)) {
            new MoveVideoFileDialog(dialog.context).setLocListData(dialog.albumBeans).setListData(dialog.listData)
                    .show();
        } else {
            YToast.shortToast(MyApplication.getInstance(), "请先创建文件夹");
        }
        dialog.cancel();
    }

    /**
     * Passes type, name and listData on unchanged to the save dialog, then closes.
     */
    private static final void saveClickBody(SelectSetFileDialog dialog, View view, JoinPoint point) {
        new VideoLocFileSaveDialog(dialog.getContext()).setTypeAndName(dialog.type, dialog.name)
                .setListData(dialog.listData).show();
        dialog.cancel();
    }

    // Runs the click unless the same view was clicked within 650 ms; methods marked @DoubleClick always run.
    private static final void cancelClickAdvice(SelectSetFileDialog dialog, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        // The @DoubleClick check looks at the Method behind the join point's signature; a null
        // Method falls through to the debounce path.
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            cancelClickBody(dialog, view, proceedingPoint);
            return;
        }
        View clickedView = null;
        // The first View argument becomes the debounce key, and here that is always v, as passed
        // to makeJP in onInit. With no View argument the click is dropped without running the
        // body.
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            cancelClickBody(dialog, view, proceedingPoint);
        }
    }

    private static final void deleteClickAdvice(SelectSetFileDialog dialog, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        // Same guard as cancelClickAdvice, wrapping the delete body so a quick second tap does not
        // open a second confirmation.
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            deleteClickBody(dialog, view, proceedingPoint);
            return;
        }
        View clickedView = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            deleteClickBody(dialog, view, proceedingPoint);
        }
    }

    private static final void moveClickAdvice(SelectSetFileDialog dialog, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        // Same guard, wrapping the move body so a quick second tap does not open a second
        // MoveVideoFileDialog.
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            moveClickBody(dialog, view, proceedingPoint);
            return;
        }
        View clickedView = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            moveClickBody(dialog, view, proceedingPoint);
        }
    }

    private static final void saveClickAdvice(SelectSetFileDialog dialog, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        // Same guard, wrapping the save body so a quick second tap does not open a second
        // VideoLocFileSaveDialog.
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            saveClickBody(dialog, view, proceedingPoint);
            return;
        }
        View clickedView = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            saveClickBody(dialog, view, proceedingPoint);
        }
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();
    }

    /**
     * 删除视频弹窗
     */
    private void showDelDialog(VideoBean videoBean) {
        // The confirm listener chooses the delete path per video: isPxDownload routes it to
        // deletePxVideo and everything else goes to delete. A DeleteEvent with type 2 and the
        // video id is then posted on the default EventBus so that registered subscribers can
        // react.
        DelVideoDialog delVideoDialog = new DelVideoDialog(getContext());
        delVideoDialog.setContent("是否删除" + videoBean.getVideo_detail_title() + "?").setListener(v -> {
            if (DownloadManager.getInstance().isPxDownload(videoBean)) {
                DownloadManager.getInstance().deletePxVideo(videoBean);
            } else {
                DownloadManager.getInstance().delete(videoBean);
            }
            DeleteEvent deleteEvent = new DeleteEvent();
            deleteEvent.setType(2);
            deleteEvent.setId(videoBean.getId());
            EventBus.getDefault().post(deleteEvent);
            delVideoDialog.cancel();
        });
        delVideoDialog.show();
    }

    private void showDelDialog(VideoLocalFragment.LocalAlbum localAlbum) {
        // Deletion is refused while listData has entries: a toast is shown and the confirmation
        // closes. Only an empty listData lets deleteVideoFils remove the folder named by the album
        // title, and listData must be non-null because size() is called on it.
        DelVideoDialog delVideoDialog = new DelVideoDialog(getContext());
        delVideoDialog.setContent("是否删除" + localAlbum.title + "文件夹?").setListener(v -> {
            if (listData.size() > 0) {
                YToast.shortToast(MyApplication.getInstance(), "请先清空文件夹中的内容");
                delVideoDialog.cancel();
            } else {
                DownloadManager.getInstance().deleteVideoFils(localAlbum.title);
                delVideoDialog.cancel();
            }
        });
        delVideoDialog.show();
    }

    /**
     * Defaults to true, which hides the move and video rows unless type is 2; it is read only in
     * onInit.
     */
    private boolean enableMove = true;

    public SelectSetFileDialog setMoveEnable(boolean enableMove) {
        this.enableMove = enableMove;
        return this;
    }

    /**
     * Cancels the owning SelectSetFileDialog when its root view is clicked. onClick builds a JoinPoint
     * from the static part prepared at class load and hands it to onClickAroundAdvice with the
     * SingleClickAspect instance. The advice calls onClickAroundBody only when the method is marked
     * @DoubleClick or when the click is not a repeat within the debounce window.
     */
    static class OutsideClickListener implements android.view.View.OnClickListener {
        private static JoinPoint.StaticPart clickPoint;
        /**
         * The dialog whose root this listener is attached to, set once in the constructor.
         */
        final SelectSetFileDialog dialog;

        static {
            Factory factory = new Factory("SelectSetFileDialog.java", OutsideClickListener.class);
            clickPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.SelectSetFileDialog$OutsideClickListener", "android.view.View",
                            "v", "", "void"), 102);
        }

        OutsideClickListener(final SelectSetFileDialog dialog) {
            this.dialog = dialog;
        }

        private static final void onClickAroundBody(final OutsideClickListener listener, final View view, final JoinPoint joinPoint) {
            listener.dialog.cancel();
        }

        // Runs the click unless the same view was clicked within 650 ms; methods marked @DoubleClick always run.
        private static final void onClickAroundAdvice(final OutsideClickListener listener, final View view, final JoinPoint joinPoint, final SingleClickAspect singleClickAspect, final ProceedingJoinPoint proceedingJoinPoint) {
            YLog.d("aroundJoinPoint");
            final Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClickAroundBody(listener, view, proceedingJoinPoint);
            } else {
                // Scans the join point arguments for the first View. The loop resets clickedView on
                // each pass, so it is still null when the arguments run out, and a null result ends
                // the click without cancelling.
                final Object[] args = proceedingJoinPoint.getArgs();
                View clickedView = null;
                final int length = args.length;
                int n = 0;
                while (true) {
                    clickedView = null;
                    if (n >= length) {
                        break;
                    }
                    final Object o = args[n];
                    if (o instanceof View) {
                        clickedView = (View) o;
                        break;
                    }
                    ++n;
                }
                if (clickedView == null) {
                    return;
                }
                if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
                    onClickAroundBody(listener, view, proceedingJoinPoint);
                }
            }
        }

        @Override
        public void onClick(final View view) {
            // The listener itself is passed as this and target, and the clicked view as the single
            // argument the advice scans.
            final JoinPoint joinPoint = Factory.makeJP(OutsideClickListener.clickPoint, this, this, view);
            onClickAroundAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        }
    }

    /**
     * Handles the dialog's tvVideo row: it closes the owning SelectSetFileDialog and hands the first
     * entry of its listData to JumpUtils.jumpChooseHome, using the clicked view's context. The flow
     * matches OutsideClickListener: onClick creates a JoinPoint from a static part built at class
     * load, onClickAroundAdvice applies the @DoubleClick check and the 650 ms repeat guard, and
     * onClickAroundBody does the work.
     */
    static class ChooseHomeClickListener implements android.view.View.OnClickListener {
        private static JoinPoint.StaticPart clickPoint;
        /**
         * Read in the body for its listData, so the list set on the dialog before the click is the one
         * passed on.
         */
        final SelectSetFileDialog dialog;

        static {
            Factory factory = new Factory("SelectSetFileDialog.java", ChooseHomeClickListener.class);
            clickPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.SelectSetFileDialog$ChooseHomeClickListener", "android.view.View",
                            "v", "", "void"), 108);
        }

        ChooseHomeClickListener(final SelectSetFileDialog dialog) {
            this.dialog = dialog;
        }

        private static final void onClickAroundBody(final ChooseHomeClickListener listener, final View view, final JoinPoint joinPoint) {
            // The dialog is cancelled before the jump, but its fields stay readable, so
            // listData.get(0) still sees the list. The context comes from the view rather than the
            // dialog, and listData needs at least one entry.
            listener.dialog.cancel();
            JumpUtils.jumpChooseHome(view.getContext(), listener.dialog.listData.get(0));
        }

        // Runs the click unless the same view was clicked within 650 ms; methods marked @DoubleClick always run.
        private static final void onClickAroundAdvice(final ChooseHomeClickListener listener, final View view, final JoinPoint joinPoint, final SingleClickAspect singleClickAspect, final ProceedingJoinPoint proceedingJoinPoint) {
            YLog.d("aroundJoinPoint");
            final Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClickAroundBody(listener, view, proceedingJoinPoint);
            } else {
                // Only the first View argument is used as the debounce key; if there is none, nothing
                // runs.
                final Object[] args = proceedingJoinPoint.getArgs();
                View clickedView = null;
                final int length = args.length;
                int n = 0;
                while (true) {
                    clickedView = null;
                    if (n >= length) {
                        break;
                    }
                    final Object o = args[n];
                    if (o instanceof View) {
                        clickedView = (View) o;
                        break;
                    }
                    ++n;
                }
                if (clickedView == null) {
                    return;
                }
                if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
                    onClickAroundBody(listener, view, proceedingJoinPoint);
                }
            }
        }

        @Override
        public void onClick(final View view) {
            // Records this listener as this and target and the clicked view as the argument the advice
            // scans.
            final JoinPoint joinPoint = Factory.makeJP(ChooseHomeClickListener.clickPoint, this, this, view);
            onClickAroundAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        }
    }
}
