/*
 * Binds the activity_servers layout, whose RelativeLayout root must contain a CoordinatorLayout
 * and a RecyclerView. inflate builds the tree and passes the root to bind. bind finds the two
 * children by ID, the CoordinatorLayout first, and wraps them with the root. A missing child stops
 * binding with an exception naming it.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvetec.ang.R;

public final class ActivityServersBinding implements ViewBinding {
    public final CoordinatorLayout mainContent;
    public final RecyclerView recyclerView;
    private final RelativeLayout rootView;

    private ActivityServersBinding(RelativeLayout rootView, CoordinatorLayout mainContent, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.mainContent = mainContent;
        this.recyclerView = recyclerView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityServersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because the root is added to it after
     * inflation; parent is passed to the inflater only for layout parameters.
     */
    public static ActivityServersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_servers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id is updated before each lookup, so if main_content exists but recycler_view does not, the
     * exception names recycler_view; when main_content is missing, recycler_view is never
     * searched.
     */
    public static ActivityServersBinding bind(View rootView) {
        int id = R.id.main_content;
        CoordinatorLayout mainContent = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
        if (mainContent != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                // The cast fails with ClassCastException unless the given root is a
                // RelativeLayout.
                return new ActivityServersBinding((RelativeLayout) rootView, mainContent, recyclerView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
