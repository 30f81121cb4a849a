/*
 * Lists pitch strings as text rows and highlights one selected row. setThisPosition records the
 * selection and turns the highlight on, and each bind styles its row by comparing its position
 * with that selection. Clicks and long clicks go to an OnItemClickListener, with the click passing
 * through PitchItemClickListener so that fast repeats are filtered.
 */
package com.norbenor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.R;

import java.util.List;

public class RecyclerPitchAdapter extends RecyclerView.Adapter<MyPitchViewHolder> {
    private Context context;

    /**
     * Stays false until setThisPosition is first called. Until then, row 0 (the default
     * thisPosition) gets the same plain style as every other row.
     */
    private Boolean is_click = false;
    private int thisPosition;

    public int getThisPosition() {
        return thisPosition;
    }

    /**
     * Only stores the selection; rows restyle when the caller refreshes the adapter, since nothing
     * here notifies it.
     */
    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
        is_click = true;
    }

    private List<Integer> heights;
    private List<String> lists;

    public RecyclerPitchAdapter(Context context, List<String> lists) {
        this.context = context;
        this.lists = lists;
    }

    public interface OnItemClickListener {
        void ItemClickListener(View view, int pos);

        void ItemLongClickListener(View view, int pos);
    }

    OnItemClickListener mListener;

    public void setOnClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public MyPitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pitch_item_list, parent, false);
        return new MyPitchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyPitchViewHolder holder, int position) {
        if (position == getThisPosition()) {
            if (is_click) {
                holder.tv_pitch_value.setTextColor(0xFFFFFFFF);
                holder.tv_pitch_value.setBackgroundResource(R.drawable.background_around_radius_new_select);
            } else {
                holder.tv_pitch_value.setTextColor(Color.parseColor("#FF9B4520"));
                holder.tv_pitch_value.setBackgroundResource(R.drawable.background_around_radius_new);
            }
        } else {
            holder.tv_pitch_value.setTextColor(Color.parseColor("#FF9B4520"));
            holder.tv_pitch_value.setBackgroundResource(R.drawable.background_around_radius_new);
        }
        holder.tv_pitch_value.setText(lists.get(position));

        // Listeners are attached only if one is registered when the row is bound, so
        // setOnClickListener must be called before binding for rows to respond.
        if (mListener != null) {

            holder.itemView.setOnClickListener(new PitchItemClickListener(this, holder));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // getLayoutPosition is read at tap time, so the reported index follows the
                    // row's current place rather than the position it had at bind. Returning true
                    // consumes the long press.
                    int pos = holder.getLayoutPosition();
                    mListener.ItemLongClickListener(holder.itemView, pos);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
