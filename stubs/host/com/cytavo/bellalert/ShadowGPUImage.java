// Stand-in for the device's GPU behind GPUImage (jp.co.cyberagent.android.gpuimage), which needs
// OpenGL ES 2.0 and the host has none: the called members only, and the image comes back unfiltered.
// Installed for every test and the start through robolectric.properties.
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {
    private Bitmap image;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
    }

    /**
     * Returns the set bitmap unfiltered; GPUImage applies the filter.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
