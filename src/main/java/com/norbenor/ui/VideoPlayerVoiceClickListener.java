/*
 * Pauses the video player when it is running and then always posts an AiUiEvent on the default
 * EventBus, with each click first passing a repeat-click filter. onClick builds an AspectJ join
 * point from the static part prepared when the class loads, and hands it to onClickAdvice.
 * onClickAdvice either runs onClickBody at once or asks XClickUtil whether the click came too
 * soon. The listener keeps the activity it was created with, and reads and writes that activity's
 * player fields directly.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.event.AiUiEvent;
import com.norbenor.utils.YLog;
import com.example.huoying.R;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

class VideoPlayerVoiceClickListener implements View.OnClickListener {
    /**
     * Set once by ajc$preClinit from the static block, so it is filled before any onClick runs;
     * every click's makeJP call reuses it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
      final VideoPlayerActivity activity;

    VideoPlayerVoiceClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerVoiceClickListener listener, View v, JoinPoint joinPoint) {
        // When the player is not playing, none of the four fields below change and only the event
        // is posted.
        if (listener.activity.wlMedia.isPlaying()) {
            listener.activity.stop = true;
            listener.activity.is_video_Playing = false;
            listener.activity.iv_video_play_status.setImageResource(R.drawable.ic_myplayer_paly);
            listener.activity.wlMedia.pause();
        }
         // The event is posted on every click that passes the filter, whether or not a pause
         // happened; subscribers receive event type 100.
         AiUiEvent aiUiEvent = new AiUiEvent();
        aiUiEvent.setEventType(100);
         EventBus.getDefault().post(aiUiEvent);
    }

    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerVoiceClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerVoiceClickListener", "android.view.View", "v", "", "void"), 254);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onClick(View v) {
         org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickAdvice(VideoPlayerVoiceClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
         View target=null;
        YLog.d("aroundJoinPoint");
         Method method = ((MethodSignature) joinPoint1.getSignature()).getMethod();
        // methods marked @DoubleClick skip the fast-click filter
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickBody(listener, v, joinPoint1);
            return;
        }
         Object[] args = joinPoint1.getArgs();
        int length = args.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
             Object arg = args[i];
            if (arg instanceof View) {
                target = (View) arg;
                break;
            }
            i++;
        }
        if (target == null) {
            return;
        }
         // onClickBody runs only when isFastDoubleClick returns false for this view with the 650
         // interval; a click it reports as fast is discarded silently.
         long intervalMillis = 650;
        if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
