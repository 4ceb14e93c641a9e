/*
 * Keeps an ML Kit context and a logger tagged ModelFileHelper, and exposes three directory names
 * built from one format pattern, such as com.google.mlkit.translate.models.
 */
package mlkit.files;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import com.google.android.gms.common.internal.GmsLogger;

public class ModelDirectories {
    private static final GmsLogger logger = new GmsLogger("ModelFileHelper","");

    private final MlKitContext source;

    public ModelDirectories(MlKitContext source) {
        this.source = source;
    }

    public static final String translateModelsPath = String.format("com.google.mlkit.%s.models", "translate");

    public static final String customModelsPath = String.format("com.google.mlkit.%s.models", "custom");

    static final String baseModelsPath = String.format("com.google.mlkit.%s.models", "base");

}
