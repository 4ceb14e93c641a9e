/*
 * Binds the card form layout, rooted at a FrameLayout, to public fields for its accepted-brands
 * view, containers, submit and cancel buttons, two progress bars, message text and two constraint
 * sections. inflate passes no parent and never attaches. inflateWith does the inflation and the
 * optional attach, then hands the root to bind. bind checks the IDs in a fixed order and fails on
 * the first absent one, so which ID an error reports depends on that order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

import jp.velnelin.android.ui.widget.DraviliaAcceptedBrandsView;

/**
 * Instances come only from bind, since the constructor is private, and every public field is final
 * and set once there.
 */
public final class CardFormBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * FrameLayout.
     */
    private final FrameLayout rootView;

    public final DraviliaAcceptedBrandsView brandsView;

    public final FrameLayout formContainer;

    public final Button submitButton;

    public final ProgressBar progressBar;

    public final FrameLayout cardNumberContainer;

    public final FrameLayout expiryContainer;

    public final ProgressBar secondaryProgressBar;

    public final ConstraintLayout contentLayout;

    public final TextView messageView;

    public final ConstraintLayout footerLayout;

    public final Button cancelButton;

    private CardFormBinding(FrameLayout rootView, DraviliaAcceptedBrandsView brandsView,
            FrameLayout formContainer, Button submitButton, ProgressBar progressBar,
            FrameLayout cardNumberContainer, FrameLayout expiryContainer,
            ProgressBar secondaryProgressBar, ConstraintLayout contentLayout, TextView messageView,
            ConstraintLayout footerLayout, Button cancelButton) {
        this.rootView = rootView;
        this.brandsView = brandsView;
        this.formContainer = formContainer;
        this.submitButton = submitButton;
        this.progressBar = progressBar;
        this.cardNumberContainer = cardNumberContainer;
        this.expiryContainer = expiryContainer;
        this.secondaryProgressBar = secondaryProgressBar;
        this.contentLayout = contentLayout;
        this.messageView = messageView;
        this.footerLayout = footerLayout;
        this.cancelButton = cancelButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CardFormBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout_ attributes on the XML root are not turned into layout
        // parameters, so a caller adding this root somewhere must supply its own.
        return inflateWith(inflater, null, false);
    }

    public static CardFormBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to addView below so that bind always receives the inflated root and
        // not the parent. A null parent combined with attachToParent true throws
        // NullPointerException there.
        View root = inflater.inflate(Layouts.cardForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each findViewById searches the whole subtree under rootView, so the views may sit at any
     * depth. The caller must pass the form's own root, or the FrameLayout casts fail.
     */
    public static CardFormBinding bind(View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = ViewIds.acceptedBrands;
            DraviliaAcceptedBrandsView brandsView = rootView.findViewById(id);
            if (brandsView == null) {
                break missingId;
            }

            id = ViewIds.formContainer;
            FrameLayout formContainer = rootView.findViewById(id);
            if (formContainer == null) {
                break missingId;
            }

            id = ViewIds.submitButton;
            Button submitButton = rootView.findViewById(id);
            if (submitButton == null) {
                break missingId;
            }

            // Two distinct progress bars: submitProgress fills progressBar and loadingProgress
            // fills secondaryProgressBar. Both are ProgressBar, so swapping these IDs would
            // compile and silently swap the fields.
            id = ViewIds.submitProgress;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.cardNumberContainer;
            FrameLayout cardNumberContainer = rootView.findViewById(id);
            if (cardNumberContainer == null) {
                break missingId;
            }

            FrameLayout expiryContainer = (FrameLayout) rootView;

            id = ViewIds.loadingProgress;
            ProgressBar secondaryProgressBar = rootView.findViewById(id);
            if (secondaryProgressBar == null) {
                break missingId;
            }

            id = ViewIds.formContent;
            ConstraintLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.formMessage;
            TextView messageView = rootView.findViewById(id);
            if (messageView == null) {
                break missingId;
            }

            id = ViewIds.formFooter;
            ConstraintLayout footerLayout = rootView.findViewById(id);
            if (footerLayout == null) {
                break missingId;
            }

            id = ViewIds.cancelButton;
            Button cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            // Several parameters share a type (two FrameLayouts besides the root, two
            // ProgressBars, two ConstraintLayouts, two Buttons). A reordered argument list would
            // still compile but put views in the wrong fields.
            return new CardFormBinding((FrameLayout) rootView, brandsView, formContainer,
                    submitButton, progressBar, cardNumberContainer, expiryContainer,
                    secondaryProgressBar, contentLayout, messageView, footerLayout, cancelButton);
        }
        // getResourceName turns the integer ID into its package:type/entry name for the message.
        // It throws Resources.NotFoundException if the ID is not a known resource.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
