/*
 * Binds the views of the activity_about layout so callers can reach them without repeated lookups.
 * inflate builds the view tree from that layout and hands its root to bind, which looks up ten
 * required child views by ID in a fixed order. Only when all ten are found does it wrap them,
 * together with the root, in an object whose fields never change afterwards. Callers use getRoot
 * for the whole tree and the public final fields for each child. A missing view stops binding with
 * an exception that names its resource.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvetec.ang.R;

public final class ActivityAboutBinding implements ViewBinding {
    public final LinearLayout layoutBackup;
    public final LinearLayout layoutCheckUpdate;
    public final LinearLayout layoutFeedback;
    public final LinearLayout layoutPrivacyPolicy;
    public final LinearLayout layoutReleases;
    public final LinearLayout layoutRestore;
    public final LinearLayout layoutShare;
    public final LinearLayout layoutTgChannel;
    /**
     * The inflated layout root, exposed only through getRoot; its declared type means the layout's
     * root element must be a LinearLayout.
     */
    private final LinearLayout rootView;
    public final TextView tvBackupSummary;
    public final TextView tvVersion;

    /**
     * Private, so instances come only from bind, which calls this only after every lookup
     * succeeded; no field is ever null.
     */
    private ActivityAboutBinding(LinearLayout rootView, LinearLayout layoutBackup, LinearLayout layoutCheckUpdate, LinearLayout layoutFeedback, LinearLayout layoutPrivacyPolicy, LinearLayout layoutReleases, LinearLayout layoutRestore, LinearLayout layoutShare, LinearLayout layoutTgChannel, TextView tvBackupSummary, TextView tvVersion) {
        this.rootView = rootView;
        this.layoutBackup = layoutBackup;
        this.layoutCheckUpdate = layoutCheckUpdate;
        this.layoutFeedback = layoutFeedback;
        this.layoutPrivacyPolicy = layoutPrivacyPolicy;
        this.layoutReleases = layoutReleases;
        this.layoutRestore = layoutRestore;
        this.layoutShare = layoutShare;
        this.layoutTgChannel = layoutTgChannel;
        this.tvBackupSummary = tvBackupSummary;
        this.tvVersion = tvVersion;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent the root gets no layout parameters from a container and is never attached
     * anywhere.
     */
    public static ActivityAboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because addView is called on it
     * directly. Parent is still given to the inflater with attach set to false so it can supply
     * layout parameters for the root; the root is then added here as a separate step.
     */
    public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each step reassigns id before searching, so when a check fails id still holds the ID of the
     * first view not found. For example, if layout_backup is found but layout_check_update is not,
     * the nesting falls through with id equal to R.id.layout_check_update and the message names
     * that resource. Views later in the order are not searched after a miss.
     */
    public static ActivityAboutBinding bind(View rootView) {
        int id = R.id.layout_backup;
        LinearLayout layoutBackup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutBackup != null) {
            id = R.id.layout_check_update;
            LinearLayout layoutCheckUpdate = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutCheckUpdate != null) {
                id = R.id.layout_feedback;
                LinearLayout layoutFeedback = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (layoutFeedback != null) {
                    id = R.id.layout_privacy_policy;
                    LinearLayout layoutPrivacyPolicy = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutPrivacyPolicy != null) {
                        id = R.id.layout_releases;
                        LinearLayout layoutReleases = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (layoutReleases != null) {
                            id = R.id.layout_restore;
                            LinearLayout layoutRestore = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (layoutRestore != null) {
                                id = R.id.layout_share;
                                LinearLayout layoutShare = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                if (layoutShare != null) {
                                    id = R.id.layout_tg_channel;
                                    LinearLayout layoutTgChannel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (layoutTgChannel != null) {
                                        id = R.id.tv_backup_summary;
                                        TextView tvBackupSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (tvBackupSummary != null) {
                                            id = R.id.tv_version;
                                            TextView tvVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (tvVersion != null) {
                                                // The cast throws ClassCastException if bind is
                                                // handed a root that is not a LinearLayout.
                                                return new ActivityAboutBinding((LinearLayout) rootView, layoutBackup, layoutCheckUpdate, layoutFeedback, layoutPrivacyPolicy, layoutReleases, layoutRestore, layoutShare, layoutTgChannel, tvBackupSummary, tvVersion);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; getResourceName turns the numeric ID into
        // a readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
