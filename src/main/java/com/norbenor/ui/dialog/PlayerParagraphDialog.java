/*
 * Shows a dialog for choosing a playback segment with a two-thumb seek bar, where thumb positions
 * are percentages of the clip length held in value as milliseconds. onInit sets the thumbs to 30
 * and 70 and labels them through setTime. On every drag it converts the percentages to seconds,
 * relabels both ends and asks getPic for a preview frame at the thumb that moved. getPic treats
 * the shared retriever field as a busy marker, so only one background frame grab runs at a time,
 * and cancel releases it. The cancel icon and the confirm button both go through AspectJ
 * around-advice that drops fast repeated taps, and confirm reports the start and end percentages
 * to the onChange listener.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseDialog;
import com.norbenor.utils.YLog;
import com.norbenor.widget.SeekBarPressure;
import com.example.huoying.databinding.DialogPlayerparagraphBinding;
import com.ywl5320.wlmedia.util.WlTimeUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class PlayerParagraphDialog extends BaseDialog<DialogPlayerparagraphBinding> {
    /**
     * Static part of the join point for the cancel lambda, built once in the static block so each
     * tap only needs Factory.makeJP.
     */
    private static JoinPoint.StaticPart cancelClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayerParagraphDialog.java", PlayerParagraphDialog.class);
        cancelClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$onInit$0", "com.norbenor.ui.dialog.PlayerParagraphDialog", "android.view.View", "v", "", "void"), 52);
    }

    /**
     * Clip length in milliseconds; the constructor replaces this default with its seconds argument
     * times 1000, so 90 becomes 90000.
     */
    long value = 90000;


    /**
     * Last reported thumb positions as percentages from 0 to 100, matching the seek bar's initial
     * 30 and 70; the confirm button passes these to the listener.
     */
    double start=30,end=70;
    private boolean isScreen;
    private boolean isLow;
    private boolean isGetPic = false;
    onChange listener;

    public PlayerParagraphDialog(Context activity , long value,onChange listener) {
        super(activity);
        this.listener = listener;
        this.value = value*1000;

    }

    public void setVideoPath(String path) {
        // Must be set before any frame is requested, because getPic hands it straight to
        // setDataSource and onInit already calls getPic through setTime(30, true).
        sourcePath = path;
    }


    private String sourcePath;


    private double startSeconds ;
    private double endSeconds ;

    @Override
    protected void onInit() {
        viewBinding.tvTitle.setText("段落播放");
        viewBinding.ivCancle.setOnClickListener(v -> {
            // Each tap builds a join point that carries this dialog and the clicked view, so the
            // advice can find the view among the arguments.
            JoinPoint joinPoint = Factory.makeJP(cancelClickJoinPoint, this, this, v);
            onCancelClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        });

        viewBinding.tvTime.setText(setTime(100,false));

        viewBinding.tvStart.setText(""+setTime(30,true));
        viewBinding.tvEnd.setText(""+setTime(70,false));
        viewBinding.progressBarSpeed.setProgressLow(30);
        viewBinding.progressBarSpeed.setProgressHigh(70);
        viewBinding.ivOk.setOnClickListener(new ConfirmClickListener(this));

        viewBinding.progressBarSpeed.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {
                isScreen = true;
            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {

                // Converts a percentage to seconds: with value 90000 and progressLow 30,
                // 90000*30/100/1000 gives 27.0.
                startSeconds = value*progressLow/100/1000;
                endSeconds = value*progressHigh/100/1000;
                Log.d("zwtag", ""+value+"-progressLow="+progressLow+"-progressHigh-"+startSeconds);


                // A change in the low thumb since the last callback means the start is being
                // dragged, which decides below which end gets a preview frame.
                isLow=start!= progressLow;

                if (!isLow&&end>progressHigh){

                } else if(!isLow&&end==progressHigh){

                }
                // Stored only after the comparison above, so the next callback compares against
                // this one.
                start=progressLow;
                end=progressHigh;
                String endt = WlTimeUtil.secondToTimeFormat((int) Math.floor(startSeconds));
                String startt = WlTimeUtil.secondToTimeFormat((int) Math.floor(endSeconds));
                viewBinding.tvStart.setText(endt);
                viewBinding.tvEnd.setText(startt);
                if(isLow){
                    // The cast binds before the multiply, so 27.9 seconds becomes 27 and then
                    // 27000 ms, and previews snap to whole seconds.
                    getPic((long)startSeconds*1000);
                }else {

                    getPic((long)endSeconds*1000);
                }
            }

            @Override
            public void onProgressAfter() {
                isScreen = false;
            }
        });


    }

    private static final void onCancelClickAdvice(PlayerParagraphDialog dialog, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
        YLog.d("aroundJoinPoint");

        //检查方法有没有被DoubleClick注解
        Method method = ((MethodSignature) joinPoint1.getSignature()).getMethod();
        // Methods annotated with DoubleClick skip the tap filter and cancel on every tap.
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            performCancel(dialog, v, joinPoint1);
            return;
        }

        //java代码中实现对同一个view快速点击问题的处理
        View targetView = null;
        for (Object arg : joinPoint1.getArgs()) {
            if (arg instanceof View) {
                targetView = (View) arg;
                break;
            }
        }

        // Without a View argument there is nothing to throttle, so the tap is dropped.
        if (targetView == null) {
            return;
        }

        if (!XClickUtil.isFastDoubleClick(targetView, 650)) {
            performCancel(dialog, v, joinPoint1);
        }
    }

    private static final void performCancel(PlayerParagraphDialog dialog, View v, JoinPoint joinPoint) {
        dialog.cancel();
    }


    /**
     * Synchronized so two callers cannot both see retriever as null and create two instances; temp
     * is a time in milliseconds.
     */
    private synchronized void getPic(long temp) {
        Log.d("zwtag", ""+temp);
        try {


            // A non-null retriever means a grab is still running, so this request is dropped
            // rather than queued; the worker clears the field when it finishes.
            if (retriever != null) {
                return;
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(sourcePath);

            if (isGetPic) {
                return;
            }


            // 耗时的方法
            new Thread(() -> {
                isGetPic = true;
                try {
                    // 第二个参数：时间点（微妙）
                    Bitmap bitmap = retriever.getFrameAtTime(temp * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

                    // The bitmap is posted to ivCover so it is set on the view's thread, not on
                    // the worker.
                    if (bitmap != null && viewBinding != null) {
                        viewBinding.ivCover.post(() -> {
                            viewBinding.ivCover.setImageBitmap(bitmap);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so a failed grab still frees the retriever and lets the
                    // next drag request a frame.
                    isGetPic = false;
                    if (retriever != null) {
                        try { retriever.release(); } catch (Exception ignored) { }
                    }
                    retriever = null;
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String setTime(int process, boolean isStart ){

        // With value 90000 and process 30 this yields 27000 ms, which the mm:ss format below shows
        // as 00:27.
        long temp = (long) (value * process / 100 );

        SimpleDateFormat inFormat = new SimpleDateFormat("mm:ss");
        // A length, not a clock time, so no zone offset may shift the minutes.
        inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String endt = inFormat.format(new Date(temp));
        // Only the start label requests a preview, so opening the dialog shows the frame at 30
        // percent.
        if(isStart){
            getPic(temp);

        }
        return  endt;
    }


    @Override
    public void cancel() {
        super.cancel();
        // Releases a retriever left by a grab that is still running; release failures are ignored
        // because the dialog is closing.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();
    }
    private MediaMetadataRetriever retriever;

    /**
     * Callback for the confirm button; start and end are thumb percentages, not seconds.
     */
    public interface onChange {
        void onChange(double start, double end);

    }

    /**
     * Click listener for the dialog's confirm button that sends each tap through around-advice. A tap
     * goes through if the handler carries DoubleClick or is not a fast repeat on the same view. The
     * dialog then closes and its listener receives the current start and end percentages.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        /**
         * The dialog whose start, end and listener fields are read directly on confirm, so those
         * fields must stay visible within the package.
         */
        final PlayerParagraphDialog dialog;

        ConfirmClickListener(PlayerParagraphDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Built once in the static block so onClick only creates a per-tap join point from it.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory aFactory = new Factory("PlayerParagraphDialog.java", ConfirmClickListener.class);
            clickJoinPoint = aFactory.makeSJP("method-execution", aFactory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayerParagraphDialog$ConfirmClickListener", "android.view.View", "v", "", "void"), 61);
        }

        @Override
        public void onClick(View v){
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        }

        private static final void onClickAdvice(ConfirmClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
            YLog.d("aroundJoinPoint");

            //检查方法有没有被DoubleClick注解
            MethodSignature signature = (MethodSignature) joinPoint1.getSignature();
            Method method = signature.getMethod();
            // Handlers annotated with DoubleClick bypass the repeat filter.
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                performClick(listener, v, joinPoint1);
                return;
            }

            //java代码中实现对同一个view快速点击问题的处理
            View targetView = null;
            Object[] args = joinPoint1.getArgs();
            for (Object arg : args) {
                if (arg instanceof View) {
                    targetView = (View) arg;
                    break;
                }
            }

            // Taps without a View argument are ignored instead of run.
            if (targetView == null) {
                return;
            }

            // 650 is the threshold handed to XClickUtil, and taps it reports as fast repeats are
            // dropped.
            if (!XClickUtil.isFastDoubleClick(targetView,650)) {
                performClick(listener, v, joinPoint1);
            }
        }
        private static final void performClick(ConfirmClickListener listener, View v, JoinPoint joinPoint) {

                    // Closing first runs the dialog's cancel, which releases any frame retriever still
                    // running, before the listener is told.
                    listener.dialog.cancel();

                    // Passes percentages, such as 30 and 70 if the thumbs were never moved, not
                    // seconds, so the listener must scale them by the clip length itself.
                    listener.dialog.listener.onChange(listener.dialog.start, listener.dialog.end);

        }

    }
}
