/*
 * Holds one row of the pitch list for RecyclerPitchAdapter, looking up its text view once when the
 * row is created so every later bind can reuse it.
 */
package com.norbenor.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.R;

class MyPitchViewHolder extends RecyclerView.ViewHolder {
    TextView tv_pitch_value;
    public MyPitchViewHolder(View itemView) {
        super(itemView);
        tv_pitch_value = itemView.findViewById(R.id.tv_pitch_value);
    }
}
