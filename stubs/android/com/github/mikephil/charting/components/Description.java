// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.components;

public class Description {
    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
