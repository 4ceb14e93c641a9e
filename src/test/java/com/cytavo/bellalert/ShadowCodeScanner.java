package com.cytavo.bellalert;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Stands in for the camera on the host: the Play services scanner client reads the code a test
 * holds up to it, and with none held up the scan fails, as every scan does on this host.
 * Installed for every test through robolectric.properties.
 */
@Implements(value = GmsBarcodeScanning.class, isInAndroidSdk = false)
public class ShadowCodeScanner {
    /**
     * Static and shared by every test. A test that sets it must clear it afterwards.
     */
    static String code;

    @Implementation
    protected static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GmsBarcodeScanner() {
            @Override
            public Task<Barcode> startScan() {
                if (code == null) {
                    return Tasks.forException(new IllegalStateException("no camera on this host"));
                }
                // The proxy answers getRawValue with the held code and every int-returning getter
                // with EAN-13. Every other getter gives null.
                return Tasks.forResult(new Barcode((BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
                        new Class<?>[] {BarcodeSource.class}, (proxy, method, args) -> method.getName().equals("getRawValue") ? code
                                : method.getReturnType() == int.class ? Barcode.FORMAT_EAN_13 : null)));
            }

            @Override
            public Feature[] getOptionalFeatures() {
                // No optional features, so there are none to install before scanning.
                return new Feature[0];
            }
        };
    }
}
