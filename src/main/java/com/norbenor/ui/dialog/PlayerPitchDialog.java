/*
 * Shows two four-column grids of the same twelve pitch names, one for the original pitch and one
 * for the new pitch, along with add, reduce and reset buttons. Each grid's highlighted cell is
 * held by its own adapter through setThisPosition and reported through its own OnItemClick
 * callback. The fields pitch_i and pitch_j keep the positions this dialog was last given. onInit
 * creates both adapters, so it must run before updatePitch. The counter in tvCurPitch moves only
 * when the callback's onAdd returns true.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseDialog;
import com.norbenor.ui.adapter.RecyclerPitchAdapter;
import com.example.huoying.R;
import com.example.huoying.databinding.DialogPlayerpitchBinding;

import java.util.Arrays;
import java.util.List;

public class PlayerPitchDialog extends BaseDialog<DialogPlayerpitchBinding> {
    private RecyclerView rv_original_pitch;
    private RecyclerView rv_new_pitch;
    /**
     * Twelve names starting at A, so grid position 0 is A and position 11 is bA/#G; both grids
     * index this same list, and the positions sent to the callbacks refer to it.
     */
    private List<String> mPitchList = Arrays.asList("A", "#A/bB", "B", "C", "#C/bD", "D",
            "#D/bE", "E", "F", "#F/bG", "G", "bA/#G");
    /**
     * Counts accepted steps shown in tvCurPitch; it starts at 0 for each dialog object and the
     * reset button does not clear it.
     */
    private int lastPitch = 0;
    private RecyclerPitchAdapter rv_pitch_original_adapter;
    private RecyclerPitchAdapter rv_pitch_new_adapter;

    /**
     * Starting positions for the original and new grids; a negative value leaves that grid with no
     * initial selection in onInit.
     */
    int pitch_i, pitch_j;
    /**
     * onItemClick receives a grid position, 0 on reset; onAdd receives a step size, and its
     * boolean result decides whether the displayed counter moves.
     */
    public interface OnItemClick{
        void onItemClick(int i);
        boolean onAdd(float i);

    }
    OnItemClick itemClick;
    OnItemClick itemClick_new;
    public PlayerPitchDialog(Context context, int pitch_i, int pitch_j,OnItemClick itemClick,OnItemClick itemClick_new) {
        super(context);
        this.pitch_i = pitch_i;
        this.pitch_j = pitch_j;
        this.itemClick = itemClick;
    this.itemClick_new = itemClick_new;
    }

    /**
     * Listener form: no key is preselected; setListener supplies the callbacks.
     */
    public PlayerPitchDialog(Context context) {
        this(context, -1, -1, null, null);
    }

    public interface IChangeListener {
        void onCancel();
        void onSure(int i, int j, boolean isOriginChange, boolean isNewChange);
        boolean onAdd(float v);
    }

    /**
     * Bridges the listener onto the two grid callbacks: taps are kept in pitch_i/pitch_j, and once
     * both grids hold a key each tap reports the pair through onSure. Closing the dialog any
     * other way reports onCancel.
     */
    public void setListener(IChangeListener listener) {
        itemClick = new OnItemClick() {
            public void onItemClick(int i) {
                pitch_i = i;
                if (pitch_j >= 0) listener.onSure(pitch_i, pitch_j, true, true);
            }
            public boolean onAdd(float v) {
                return listener.onAdd(v);
            }
        };
        itemClick_new = new OnItemClick() {
            public void onItemClick(int j) {
                pitch_j = j;
                if (pitch_i >= 0) listener.onSure(pitch_i, pitch_j, true, true);
            }
            public boolean onAdd(float v) {
                return itemClick.onAdd(v);
            }
        };
        setOnCancelListener(dialog -> listener.onCancel());
    }

    /**
     * Redraws only a grid whose position really changed: with pitch_i already 3, updatePitch(3, 5)
     * refreshes just the new grid. It needs onInit to have run first, since the adapters are
     * created there.
     */
    public void updatePitch(int pitch_i, int pitch_j) {
        if (this.pitch_i != pitch_i) {
            this.pitch_i = pitch_i;
            rv_pitch_original_adapter.setThisPosition(pitch_i);
            rv_pitch_original_adapter.notifyDataSetChanged();
        }
        if (this.pitch_j != pitch_j){
            this.pitch_j = pitch_j;
            rv_pitch_new_adapter.setThisPosition(pitch_j);
            rv_pitch_new_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInit() {
        getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_radius);
        // A tap on the root view itself closes the dialog.
        viewBinding.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        rv_original_pitch = findViewById(R.id.rv_original_pitch);
        rv_new_pitch = findViewById(R.id.rv_new_pitch);
        //给RecyclerView设置布局管理器，可以是GridLayoutManager，StaggerredGridLayout以及LinerLayoutManager
        rv_original_pitch.setItemAnimator(new DefaultItemAnimator());
        rv_original_pitch.setLayoutManager(new GridLayoutManager(getContext(), 4));

        rv_pitch_original_adapter = new RecyclerPitchAdapter(context, mPitchList);
        //给Recyclerview绑定Adapetr
        rv_original_pitch.setAdapter(rv_pitch_original_adapter);
        // Passes a step of 0.05 to the callback, and the shown count rises by one only if the
        // callback accepts it.
        viewBinding.tvAdd.setOnClickListener(v -> {
            if(itemClick !=null){
                if(itemClick.onAdd(0.05f)){
                    updateCurPitch(1);
                }
            }
        });
        viewBinding.tvReduce.setOnClickListener(v -> {
            if(itemClick !=null) {
                if(itemClick.onAdd(-0.05f)){
                    updateCurPitch(-1);
                }
            }
        });
        // Reset sends position 0 to both callbacks and selects A in both grids. It leaves pitch_i,
        // pitch_j and lastPitch as they were.
        viewBinding.tvReset.setOnClickListener(v -> {
            if(itemClick !=null) {
                itemClick.onItemClick(0);
            }
            if(itemClick_new !=null) {
                itemClick_new.onItemClick(0);
            }
            rv_pitch_original_adapter.setThisPosition(0);
            rv_pitch_original_adapter.notifyDataSetChanged();
            rv_pitch_new_adapter.setThisPosition(0);
            rv_pitch_new_adapter.notifyDataSetChanged();
        });

        // Marks the tapped cell, redraws the grid, then reports the position to itemClick; pitch_i
        // is not changed here.
        rv_pitch_original_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View itemView, int position) {
                rv_pitch_original_adapter.setThisPosition(position);
                rv_pitch_original_adapter.notifyDataSetChanged();
                itemClick.onItemClick(position);
            }

            @Override
            public void ItemLongClickListener(View itemView, int position) {

            }
        });
        // Restores the constructor's position; setting it directly does not fire the click
        // listener attached above.
        if(pitch_i>=0){
            rv_pitch_original_adapter.setThisPosition(pitch_i);
            rv_pitch_original_adapter.notifyDataSetChanged();
        }

        rv_new_pitch.setItemAnimator(new DefaultItemAnimator());
        rv_new_pitch.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // A separate adapter over the same list, so each grid keeps its own selected position.
        rv_pitch_new_adapter = new RecyclerPitchAdapter(context, mPitchList);
        //给Recyclerview绑定Adapetr
        rv_new_pitch.setAdapter(rv_pitch_new_adapter);

        rv_pitch_new_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View itemView, int position) {
                rv_pitch_new_adapter.setThisPosition(position);
                rv_pitch_new_adapter.notifyDataSetChanged();
                // Reports to itemClick_new, keeping the new grid's selection apart from the
                // original grid's callback.
                itemClick_new.onItemClick(position);
            }

            @Override
            public void ItemLongClickListener(View itemView, int position) {

            }
        });
        if(pitch_j>=0){
            rv_pitch_new_adapter.setThisPosition(pitch_j);
            rv_pitch_new_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds add to lastPitch and shows the total, for example two accepted add taps starting from 0
     * display 2.
     */
    private void updateCurPitch(int add){
        lastPitch+=add;
        viewBinding.tvCurPitch.setText(String.valueOf(lastPitch));
    }
    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the dialog is positioned once it is showing.
        showOnWindowCenter();
    }
}
