/*
 * Switches a set of fragments inside one container: the chosen fragment is shown and the others
 * hidden, so each keeps its state. A fragment is added the first time it is chosen. The first one
 * is shown from the start.
 */
package com.norbenor.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class FragmentTabAdapter {
    private final FragmentActivity activity;
    private final List<Fragment> fragments;
    private final int containerViewId;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerViewId) {
        this.activity = activity;
        this.fragments = fragments;
        this.containerViewId = containerViewId;
        setCurrentFragment(0);
    }

    public void setCurrentFragment(int index) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                if (fragment.isAdded()) {
                    ft.show(fragment);
                } else {
                    ft.add(containerViewId, fragment);
                }
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // Run at once so isAdded() is current for the next switch.
        ft.commitNowAllowingStateLoss();
    }
}
