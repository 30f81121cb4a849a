/*
 * Shows a paged list of song request rows from the server, filtered by a type string taken from
 * the fragment arguments. initView sets up the RecyclerView with an empty view and a load-more
 * callback. onResume resets to page 1 and fetches, and each load-more fetches the next page and
 * appends to it. Tapping a row opens a confirm dialog, and confirming sends a help request for
 * that row and then raises its shown integral by one. The datas list is shared by the adapter, the
 * view holders and both network callbacks.
 */
package com.norbenor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.RequestListBean;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.dialog.ConfirmDialog;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentTrainingBinding;
import com.example.huoying.databinding.ItemRequestListBinding;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RequestFragment extends BaseFragment<FragmentTrainingBinding> {

    /**
     * Stores firstId under the "type" argument key, the same key initData reads back. Passing it
     * through arguments lets the value survive the system recreating the fragment.
     */
    public static RequestFragment create(String firstId) {
        Bundle b = new Bundle();
        b.putString("type", firstId);
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Filter sent with every list request. It keeps its empty default when the fragment has no
     * arguments.
     */
    String type = "";

    @Override
    protected void initView() {
        viewBinding.searchPane.setVisibility(View.GONE);  // the shared layout's video search is not used here
        viewBinding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        adapter = new RAdapter();
        viewBinding.rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Each load-more fetches the current pageNum, which onSuccess has already moved past the
        // last page that returned rows.
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                getList();
            }
        });
    }

    /**
     * Next page to request, starting at 1. It only grows when a page returns rows, so after an
     * empty page the next load-more asks for that same page again. For example, if pages 1 and 2
     * return rows, it ends at 3.
     */
    private int pageNum = 1;

    /**
     * 发送请求给接口
     */
    private void getList() {
        MusicApi.getRequestList2(getContext(), pageNum
                , type, new IHttpCallBack<RequestListBean>() {
                    @Override
                    public void onFail(Call call, Exception e) {
                        YToast.shortToast(MyApplication.getInstance(), "获取失败");
                    }

                    @Override
                    public void onSuccess(Call call, RequestListBean result) {
                        // Any code other than 200 leaves the list untouched and shows nothing.
                        // Page 1 clears the old rows first, so a reload from onResume replaces the
                        // list instead of appending to it.
                        if (result.getCode() == 200) {
                            if (pageNum == 1) {
                                datas.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // An empty page appends nothing and keeps pageNum, so the cleared list
                            // stays empty and the empty view is shown.
                            if (result.getRows().size() > 0) {
                                pageNum++;
                                datas.addAll(result.getRows());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }


    @Override
    protected void initData() {
        Bundle b = getArguments();
        if (b != null) {
            // Set here so later list requests carry the type passed to create.
            type = b.getString("type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 makes every return to this fragment reload from the start, and the
        // clear in onSuccess discards the rows loaded before.
        pageNum = 1;
        getList();
    }

    private RAdapter adapter;

    private class RAdapter extends RecyclerView.Adapter<SongVH> {

        @NonNull
        @Override
        public SongVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongVH(ItemRequestListBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SongVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Backing list for the adapter. Rows are appended a page at a time in order, so an adapter
     * position matches an index here.
     */
    private List<RequestListBean.RowsDTO> datas = new ArrayList<>();

    private class SongVH extends BaseVH2<ItemRequestListBinding> {
        public SongVH(@NonNull ItemRequestListBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // String concatenation with "" turns the numeric and other field values into text for
            // setText.
            RequestListBean.RowsDTO song = datas.get(position);
            viewBinding.tvName.setText("" + song.getMusicName());
            viewBinding.tvNum.setText("" + song.getHelpId());
            viewBinding.tvType.setText("" + song.getMusicType());
            viewBinding.tvReward.setText("" + song.getIntegral());
            viewBinding.tvMode.setText("" + song.getMode());
            viewBinding.tvAuthor.setText("" + song.getAuthor());
            viewBinding.tvReward.setText("" + song.getIntegral());

            // Status "0" shows as not made with the second background shape, "1" shows as in
            // progress, and any other value shows as finished. The last two share the same shape.
            if (song.getStatus().equals("0")) {
                viewBinding.tvStatus.setText("未制作");
                viewBinding.tvStatus.setBackgroundResource(R.drawable.shape_item_request_list_status2);
            } else if (song.getStatus().equals("1")) {
                viewBinding.tvStatus.setText("制作中");
                viewBinding.tvStatus.setBackgroundResource(R.drawable.shape_item_request_list_status);
            } else {
                viewBinding.tvStatus.setText("制作完成");
                viewBinding.tvStatus.setBackgroundResource(R.drawable.shape_item_request_list_status);
            }
            // The lambda captures this row object and its bound position, so the dialog and the
            // later help request act on exactly this row.
            viewBinding.getRoot().setOnClickListener(view -> {
                showLikeHelpDialog(view.getContext(), song, position);
            });
        }
    }

    /**
     * 点赞对话框
     */
    private void showLikeHelpDialog(Context context, RequestListBean.RowsDTO song, int position) {
        // The cancel handler is empty, so only the confirm button leads to likeHelp.
        new ConfirmDialog(context).setContent("是否用积分助力该歌曲？").setTitle("歌曲助力")
                .setConfirm("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        likeHelp(context, song, position);
                    }
                })
                .setCancel("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }


    /**
     * 发送请求给接口
     */
    final void likeHelp(Context context, RequestListBean.RowsDTO song, int position) {
        // The row's helpId is sent as a string, and the server's code decides whether the local
        // count is changed.
        MusicApi.addSeekQuPraise(context, song.getHelpId() + "", new CallBack<BaseBean>() {
            @Override
            public void onResultOk(BaseBean result) {
                super.onResultOk(result);
                if (result.getCode() == 200) {
                    // On success the shown integral goes up by one locally instead of being
                    // fetched again. The position and row are the ones captured when the item was
                    // bound; after a reload the row is no longer there, and the list is left alone.
                    song.setIntegral(song.getIntegral() + 1);
                    if (position < datas.size() && datas.get(position) == song) {
                        datas.set(position, song);
                    }
                    // Redraws the list so the raised integral appears even though the row object
                    // was changed in place.
                    adapter.notifyDataSetChanged();
                    YToast.shortToast(MyApplication.getInstance(), result.getMsg());
                } else {
                    // A non-200 code, like the error callback below, shows the same failure toast
                    // and leaves the count unchanged.
                    YToast.shortToast(MyApplication.getInstance(), "助力失败");
                }
            }

            @Override
            public void onResultError(BaseBean result) {
                super.onResultError(result);
                YToast.shortToast(MyApplication.getInstance(), "助力失败");
            }
        });

    }
}
