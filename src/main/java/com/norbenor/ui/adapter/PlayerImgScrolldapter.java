/*
 * RecyclerView adapter that shows one fixed bitmap in a single inflated row; every bind draws the
 * same bitmap that was handed to the constructor.
 */
package com.norbenor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseVH2;
import com.example.huoying.databinding.ItemImgScrollBinding;

public class PlayerImgScrolldapter extends RecyclerView.Adapter<PlayerImgScrolldapter.VH> {

    Context context;

    Bitmap bitmap;

    public PlayerImgScrolldapter(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemImgScrollBinding viewBing = ItemImgScrollBinding.inflate(
                LayoutInflater.from(context), parent, false);
        return new VH(viewBing);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, so onBindViewHolder only ever receives position 0.
        return 1;
    }

    public class VH extends BaseVH2<ItemImgScrollBinding> {

        public VH(ItemImgScrollBinding viewBinding) {
            super(viewBinding);
        }
        @Override
        public void update(int position) {
            // The position is ignored and the row shows the adapter's bitmap; if that bitmap is
            // null, the image view is cleared.
            viewBinding.itemBg.setImageBitmap(PlayerImgScrolldapter.this.bitmap);
        }
    }
}
