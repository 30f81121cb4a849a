/*
 * Shows a paged list of the user's requests in a dialog. onInit wires the close button and the
 * RecyclerView, then fetches page pageNum through MusicApi. The same fetch runs again whenever the
 * list's load-more callback fires. Each successful non-empty page is appended to datas, the shared
 * list that RAdapter counts and SongVH reads by position, and it advances pageNum for the next
 * call.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseDialog;
import com.norbenor.base.BaseVH2;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseListBean;
import com.norbenor.net.bean.RequestListBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.MyApplication;
import com.example.huoying.databinding.DialogMyrequestBinding;
import com.example.huoying.databinding.ItemMyrequestListBinding;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/** 我的点歌列表弹窗 */
public class MyRequestDialog extends BaseDialog<DialogMyrequestBinding> {

    private RAdapter adapter;
    /**
     * Next page to request, starting at 1. It advances only after a page arrives with at least one
     * row, so an empty or failed page is requested again on the next load-more.
     */
    int pageNum=1;
    private List<RequestListBean.RowsDTO> datas = new ArrayList<>();


    public MyRequestDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        viewBinding.ivCancle.setOnClickListener(v -> cancel());
        getList();
        viewBinding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        // Later pages come from the same method, which reads pageNum as it stands after the last
        // non-empty page.
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                getList();
            }
        });
        adapter.notifyDataSetChanged();

    }


    /**
     * Rows are appended and never replaced, so the list grows with each page. A non-200 code or an
     * empty page changes nothing and shows no message, while a transport failure shows a short
     * toast.
     */
    private void getList() {
        MusicApi.getMyRequestList(getContext(), pageNum, new IHttpCallBack<BaseListBean<RequestListBean.RowsDTO>>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(MyApplication.getInstance(), "获取失败");
            }

            @Override
            public void onSuccess(Call call, BaseListBean<RequestListBean.RowsDTO> result) {
                if (result.getCode()==200) {
                    if (result.getData().size()>0){
                        pageNum++;
                        datas.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showOnWindowCenter();
    }



    private class SongVH extends BaseVH2<ItemMyrequestListBinding> {

        public SongVH(@NonNull ItemMyrequestListBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // Concatenating with an empty string turns each field into text, so a null field shows
            // as the literal text null.
            RequestListBean.RowsDTO request = datas.get(position);
            viewBinding.tvName.setText(request.getMusicName()+"");
            viewBinding.tvNum.setText(request.getHelpId()+"");
            viewBinding.tvType.setText(request.getMusicType()+"");
            viewBinding.tvReward.setText(request.getIntegral()+"");
            viewBinding.tvMode.setText(request.getMode()+"");
            viewBinding.tvAuthor.setText(request.getAuthor()+"");
            viewBinding.tvHot.setText(request.getIntegral()+"");
        }
    }

    private class RAdapter extends RecyclerView.Adapter<SongVH> {

        @NonNull
        @Override
        public SongVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongVH(ItemMyrequestListBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SongVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from datas, so notifyDataSetChanged must follow every
            // change to that list.
            return datas.size();
        }
    }

}
