package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;

import color.ThemeColors;

import styling.StyledResources;

import theme.OverlayContexts;

import v4.Attrs;
import v4.Styleables;
import v4.Styles;

/**
 * Reads its attributes through a context wrapped by OverlayContexts. It can build a tint list from
 * the theme colors, either when asked or on first attach.
 */
public class MaterialThemeButton extends v_2 {
    /**
     * Each spec fixes both enabled and checked, so exactly one row matches any state. The order
     * must match the colors array built in getMaterialThemeColorsTintList.
     */
    private static final int[][] stateSpecs = {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, // Checked
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked}, // Unchecked
            new int[] {- android.R.attr.state_enabled, android.R.attr.state_checked}, // Disabled & Checked
            new int[] {- android.R.attr.state_enabled, -android.R.attr.state_checked} // Disabled & Unchecked
    };

    private static final int defaultStyleRes = Styles.themeButton;

    private ColorStateList tintList;
    private boolean useThemeColors;

    public MaterialThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.themeButtonStyle);
    }

    public MaterialThemeButton(Context context, AttributeSet attrs, int defStyle) {
        // getContext() returns the wrapped context, so attributes and theme colors below resolve
        // against it, not against the caller's context.
        super(OverlayContexts.wrap(context, attrs, defStyle, defaultStyleRes), attrs, defStyle);

        Context resourceContext = getContext();
        TypedArray props = com.google.android.material.internal.k_2.i(
                resourceContext,
                attrs,
                Styleables.themeButton,
                defStyle,
                defaultStyleRes
        );

        // Only an explicit tint attribute is applied here. Otherwise the tint stays as the
        // superclass set it.
        if (props.hasValue(Styleables.themeButtonTint)) {
            androidx.core.widget.c_2.d(
                    this,
                    StyledResources.getColorStateList(resourceContext, props, Styleables.themeButtonTint)
            );
        }

        useThemeColors = props.getBoolean(Styleables.themeButtonUseThemeColors, false);
        // props must not be read after recycle().
        props.recycle();
    }

    /**
     * Built on first use and cached, so later theme changes are not picked up. colors[k] pairs
     * with stateSpecs[k], and both disabled states share the 0.38 blend.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int colorSurface = ThemeColors.resolve(this, Attrs.colorSurface);
            int colorOnSurface = ThemeColors.resolve(this, Attrs.colorOnSurface);
            int colorPrimary = ThemeColors.resolve(this, Attrs.colorPrimary);

            int[][] stateSpecs = MaterialThemeButton.stateSpecs;
            int[] colors = new int[stateSpecs.length];
            int i = 0;
            colors[i++] = ThemeColors.blend(colorPrimary, colorSurface, 1);
            colors[i++] = ThemeColors.blend(colorPrimary, colorOnSurface, 0.54f);
            colors[i++] = ThemeColors.blend(colorPrimary, colorOnSurface, 0.38f);
            colors[i] = ThemeColors.blend(colorPrimary, colorOnSurface, 0.38f);
            tintList = new ColorStateList(stateSpecs, colors);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor only records the flag, so the tint list is first built here. It is
        // skipped when c_2.b(this) returns non-null.
        if (useThemeColors) {
            if (androidx.core.widget.c_2.b(this) == null) {
                setUseMaterialThemeColors(true);
            }
        }
    }

    /**
     * Passing false clears the tint with null. It does not restore an attribute tint set in the
     * constructor.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        useThemeColors = useMaterialThemeColors;
        if (useThemeColors) {
            androidx.core.widget.c_2.d(this, getMaterialThemeColorsTintList());
        } else {
            androidx.core.widget.c_2.d(this, null);
        }
    }

}
