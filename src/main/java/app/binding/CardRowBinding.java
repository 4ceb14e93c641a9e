/*
 * Binds a card list row, rooted at a FrameLayout, to nine child views: two constraint layouts, an
 * icon, five text views and a divider. inflate creates the row and calls bind, which looks up each
 * child in a fixed order and throws, naming the first absent one. The fields are public and final,
 * so callers read and update the views directly once bound.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

public final class CardRowBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ConstraintLayout contentLayout;

    public final ConstraintLayout headerLayout;

    public final ImageView iconView;

    public final TextView titleView;

    public final TextView numberView;

    public final TextView expiryView;

    public final TextView nameView;

    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    public final View divider;

    public final TextView statusView;

    private CardRowBinding(FrameLayout rootView, ConstraintLayout contentLayout,
            ConstraintLayout headerLayout, ImageView iconView, TextView titleView,
            TextView numberView, TextView expiryView, TextView nameView, View divider,
            TextView statusView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.iconView = iconView;
        this.titleView = titleView;
        this.numberView = numberView;
        this.expiryView = expiryView;
        this.nameView = nameView;
        this.divider = divider;
        this.statusView = statusView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CardRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters only, and the root is attached by addView
        // afterwards. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(Layouts.cardRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardRowBinding bind(View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = ViewIds.rowContent;
            ConstraintLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.rowHeader;
            ConstraintLayout headerLayout = rootView.findViewById(id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ViewIds.rowIcon;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = ViewIds.rowTitle;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            // Number, expiry, name and status are all TextViews, so a mix-up among their IDs would
            // compile and fill the wrong field. The pairing of ID to variable here is the only
            // mapping between them.
            id = ViewIds.rowNumber;
            TextView numberView = rootView.findViewById(id);
            if (numberView == null) {
                break missingId;
            }

            id = ViewIds.rowExpiry;
            TextView expiryView = rootView.findViewById(id);
            if (expiryView == null) {
                break missingId;
            }

            id = ViewIds.rowName;
            TextView nameView = rootView.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            id = ViewIds.rowDivider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.rowStatus;
            TextView statusView = rootView.findViewById(id);
            if (statusView == null) {
                break missingId;
            }

            // Throws ClassCastException if the row root is not a FrameLayout, because the lookups
            // above never check the root's own type.
            return new CardRowBinding((FrameLayout) rootView, contentLayout, headerLayout, iconView,
                    titleView, numberView, expiryView, nameView, divider, statusView);
        }
        // The message is the fixed prefix followed by the full resource name of the failing ID, in
        // package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
