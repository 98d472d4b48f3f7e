/*
 * Keeps the context received in onAttach for subclasses and offers a generic view lookup.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment that keeps its host context and finds views in a given root.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}
