/*
 * ViewHolder that keeps the item binding it was built from, uses its root as itemView, and is
 * filled by update(position).
 */
package com.norbenor.base;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** ViewHolder over an item binding; update(position) fills it. */
public abstract class BaseVH2<T extends ViewBinding> extends RecyclerView.ViewHolder {
    public T viewBinding;

    public BaseVH2(T viewBinding) {
        super(viewBinding.getRoot());
        this.viewBinding = viewBinding;
    }

    public abstract void update(int position);
}
