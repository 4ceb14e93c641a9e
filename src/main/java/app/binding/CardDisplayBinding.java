/*
 * Binds the card display layout, whose root is a LinearLayout, to typed fields for its card
 * display view and its ViewPager2. inflate creates the layout and passes it to bind. bind looks up
 * each child by ID and either builds the binding or throws, naming the first view it could not
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import res.Layouts;
import res.ViewIds;

import jp.velnelin.android.ui.widget.DraviliaCardDisplayView;

public final class CardDisplayBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final DraviliaCardDisplayView cardDisplayView;

    public final ViewPager2 cardPager;

    private CardDisplayBinding(LinearLayout rootView, DraviliaCardDisplayView cardDisplayView,
            ViewPager2 cardPager) {
        this.rootView = rootView;
        this.cardDisplayView = cardDisplayView;
        this.cardPager = cardPager;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CardDisplayBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the root gets layout parameters from it, while attachToRoot
        // stays false so the call returns the inflated view itself. Attaching is then done by
        // addView, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(Layouts.cardDisplay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardDisplayBinding bind(View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = ViewIds.cardDisplay;
            DraviliaCardDisplayView cardDisplayView = rootView.findViewById(id);
            if (cardDisplayView == null) {
                break missingId;
            }

            id = ViewIds.cardPager;
            ViewPager2 cardPager = rootView.findViewById(id);
            if (cardPager == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a LinearLayout, because
            // the lookups above never check the root's own type.
            return new CardDisplayBinding((LinearLayout) rootView, cardDisplayView, cardPager);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
