/*
 * A radio button that can take its colors from the Material theme instead of a fixed tint. The
 * constructor wraps the context in a theme overlay, applies an optional buttonTint and records the
 * useMaterialThemeColors flag. The theme-based tint is applied later, on attach or whenever
 * setUseMaterialThemeColors(true) is called. That tint list is built on first use from the
 * surface, on-surface and primary colors, then cached in tintList.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.R;

public class MaterialThemeButton extends AppCompatRadioButton {
    /**
     * Rows line up by index with the colors built in getMaterialThemeColorsTintList, and a
     * negative attribute means that state must be absent. The four rows cover disjoint
     * enabled/checked combinations, so exactly one matches any state.
     */
    private static final int[][] stateSpecs = {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, // Checked
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked}, // Unchecked
            new int[] {- android.R.attr.state_enabled, android.R.attr.state_checked}, // Disabled & Checked
            new int[] {- android.R.attr.state_enabled, -android.R.attr.state_checked} // Disabled & Unchecked
    };

    private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    private ColorStateList tintList;
    private boolean useThemeColors;

    public MaterialThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public MaterialThemeButton(Context context, AttributeSet attrs, int defStyle) {
        // The context is wrapped before super so that getContext() below, and the view's own
        // styling, resolve attributes through the overlay.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyle, defaultStyleRes), attrs, defStyle);

        Context resourceContext = getContext();
        TypedArray props = com.google.android.material.internal.ThemeEnforcement.obtainStyledAttributes(
                resourceContext,
                attrs,
                R.styleable.MaterialRadioButton,
                defStyle,
                defaultStyleRes
        );

        if (props.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(resourceContext, props, R.styleable.MaterialRadioButton_buttonTint)
            );
        }

        // Read before recycle, because the TypedArray must not be used after it is recycled.
        useThemeColors = props.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        props.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and kept. No code here resets tintList, so later calls return the
        // same list.
        if (tintList == null) {
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorPrimary = MaterialColors.getColor(this, R.attr.colorPrimary);

            int[][] stateSpecs = MaterialThemeButton.stateSpecs;
            int[] colors = new int[stateSpecs.length];
            int i = 0;
            // The checked color layers primary over surface at full strength. Unchecked uses
            // on-surface at 0.54, and both disabled states use on-surface at 0.38, matching the
            // four stateSpecs rows in order.
            colors[i++] = MaterialColors.layer(colorSurface, colorPrimary, 1);
            colors[i++] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[i++] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[i] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            tintList = new ColorStateList(stateSpecs, colors);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor only records the flag, so the tint list is first built here. It is
        // skipped when getButtonTintList(this) returns non-null.
        if (useThemeColors) {
            if (androidx.core.widget.CompoundButtonCompat.getButtonTintList(this) == null) {
                setUseMaterialThemeColors(true);
            }
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        useThemeColors = useMaterialThemeColors;
        if (useThemeColors) {
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing null removes the button tint, which also drops any buttonTint the
            // constructor applied from XML.
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

}
