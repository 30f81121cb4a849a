/*
 * Collects a request to add a piece of sheet music from five text fields and submits it through
 * MusicApi.getRequestAdd. Reset clears every field, and the close icon dismisses the dialog.
 * Confirm checks four required fields and shows a toast for the first empty one. It then sends a
 * RequestJsonBean and closes the dialog only when the server replies with code 200. show centers
 * the window and forces the soft keyboard, while onInit queues focus on the type field so typing
 * can start at once.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net2.CallBack;
import com.norbenor.utils.InputMethodUtils;
import com.norbenor.utils.YToast;
import com.example.huoying.MyApplication;
import com.example.huoying.databinding.DialogMyrequestaddBinding;

import java.util.HashMap;
import java.util.Map;

public class MyRequestAddDialog extends BaseDialog<DialogMyrequestaddBinding>
{

    public MyRequestAddDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onInit()
    {
        viewBinding.ivCancle.setOnClickListener(v -> cancel());

        viewBinding.tvReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset also clears the reward field, which is the only one confirm does not
                // require.
                viewBinding.etAuthor.setText("");
                viewBinding.etMode.setText("");
                viewBinding.etName.setText("");
                viewBinding.etReward.setText("");
                viewBinding.etType.setText("");
            }
        });
        viewBinding.tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fields are checked in the order type, name, author, mode, and the handler
                // returns at the first empty one, so only one toast appears per press.
                if (TextUtils.isEmpty(viewBinding.etType.getText()))
                {
                    YToast.shortToast(MyApplication.getInstance(), "请输入曲谱类型");
                    return;
                }
                if (TextUtils.isEmpty(viewBinding.etName.getText()))
                {
                    YToast.shortToast(MyApplication.getInstance(), "请输入歌曲名称");
                    return;
                }
                if (TextUtils.isEmpty(viewBinding.etAuthor.getText()))
                {
                    YToast.shortToast(MyApplication.getInstance(), "请输入原唱/作者");
                    return;
                }
                if (TextUtils.isEmpty(viewBinding.etMode.getText()))
                {
                    YToast.shortToast(MyApplication.getInstance(), "请输入调式类型");
                    return;
                }
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("musicName", viewBinding.etName.getText().toString());
                paramsMap.put("author", viewBinding.etAuthor.getText().toString());
                paramsMap.put("mode", viewBinding.etMode.getText().toString());
                paramsMap.put("musicType", viewBinding.etType.getText().toString());
                // A blank reward is stored as "0"; for example, an empty field puts integral="0",
                // while "5" is kept as "5".
                if (TextUtils.isEmpty(viewBinding.etReward.getText().toString()))
                {
                    paramsMap.put("integral", "0");
                }
                else
                {
                    paramsMap.put("integral", viewBinding.etReward.getText().toString());
                }

                // The constructor order is name, type, author, mode, which differs from the order
                // of the checks above, so arguments must be kept matched to parameters when
                // editing.
                RequestJsonBean requestJsonBean = new RequestJsonBean(viewBinding.etName.getText().toString(), viewBinding.etType.getText().toString(), viewBinding.etAuthor.getText().toString(), viewBinding.etMode.getText().toString());
                requestJsonBean.integral = paramsMap.get("integral");
                MusicApi.getRequestAdd(v.getContext(), requestJsonBean, new CallBack<BaseBean>()
                {
                    @Override
                    public void onResult(String result)
                    {
                        super.onResult(result);
                    }

                    @Override
                    public void onResultOk(BaseBean result)
                    {
                        super.onResultOk(result);
                        // onResultOk alone does not mean success: only a body code of 200 closes
                        // the dialog. Any other code shows a failure toast and leaves the filled
                        // fields open for another try.
                        if (result.getCode() == 200)
                        {
                            MyRequestAddDialog.this.cancel();
                            YToast.shortToast(MyApplication.getInstance(), "登记成功!");
                        }
                        else
                        {
                            YToast.shortToast(MyApplication.getInstance(), "登记失败!");

                        }
                    }

                    @Override
                    public void onResultError(BaseBean result)
                    {
                        super.onResultError(result);
                        // On a request error the dialog also stays open with its input intact.
                        YToast.shortToast(MyApplication.getInstance(), "登记失败!");

                    }
                });
            }
        });
        // Posting to the view's message queue delays the keyboard call until after the current
        // setup pass, once the field is part of the window.
        viewBinding.etType.post(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodUtils.show(viewBinding.etType.getContext(), viewBinding.etType);
            }
        });
    }

    @Override
    public void show()
    {
        super.show();
        showOnWindowCenter();
        // Dialog windows can carry these flags, which keep the window from taking focus or the
        // input method; clearing them lets the text fields receive keyboard input. The soft-input
        // mode then asks for the keyboard to be visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Holds the four required values passed to getRequestAdd, plus the reward (integral) set
     * after construction.
     */
    public class RequestJsonBean
    {
        private String musicName;
        private String musicType;
        private String author;
        private String mode;
        private String integral;
        public RequestJsonBean(String musicName, String musicType, String author, String mode)
        {
            this.musicName = musicName;
            this.musicType = musicType;
            this.author = author;
            this.mode = mode;
        }
    }

}
