/*
 * Inflates or binds the routing settings layout and holds its root LinearLayout, tab bar and
 * pager. Both inflate overloads end in bind, which looks up each child by id and throws if one is
 * missing.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.belvetec.ang.R;
import com.google.android.material.tabs.TabLayout;

/**
 * References to the activity_routing_settings views. Both are non-null once bind returns.
 */
public final class ActivityRoutingSettingsBinding implements ViewBinding {
    /**
     * bind casts the given root to LinearLayout, so a root of another type throws
     * ClassCastException.
     */
    private final LinearLayout rootView;
    public final TabLayout tablayout;
    public final ViewPager2 viewpager;

    private ActivityRoutingSettingsBinding(LinearLayout rootView, TabLayout tablayout, ViewPager2 viewpager) {
        this.rootView = rootView;
        this.tablayout = tablayout;
        this.viewpager = viewpager;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityRoutingSettingsBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the view is not attached anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * The view is always inflated detached and then added by hand when attachToParent is true. In
     * that case parent must be non-null, or addView throws NullPointerException.
     */
    public static ActivityRoutingSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_routing_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id tracks the current lookup, so the exception names the first missing view.
     */
    public static ActivityRoutingSettingsBinding bind(View rootView) {
        // For example, if both views are missing, id still holds R.id.tablayout when the exception
        // is built.
        int id = R.id.tablayout;
        TabLayout tablayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
        if (tablayout != null) {
            id = R.id.viewpager;
            ViewPager2 viewpager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewpager != null) {
                // Casts rootView to LinearLayout only after both children have been found.
                return new ActivityRoutingSettingsBinding((LinearLayout) rootView, tablayout, viewpager);
            }
        }
        // Reached only after a lookup returned null. getResourceName turns the numeric id into its
        // full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
