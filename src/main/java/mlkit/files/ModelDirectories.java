package mlkit.files;

import sdk.SdkContext;

import common.ImageClickListener;

public class ModelDirectories {
    private static final ImageClickListener logger = new ImageClickListener("ModelFileHelper","");

    private final SdkContext source;

    public ModelDirectories(SdkContext source) {
        this.source = source;
    }

    /**
     * Each path fills one segment of the same format, so "translate" yields
     * "com.google.mlkit.translate.models".
     */
    public static final String translateModelsPath = String.format("com.google.mlkit.%s.models", "translate");

    public static final String customModelsPath = String.format("com.google.mlkit.%s.models", "custom");

    /**
     * Package-private, unlike the two public paths above.
     */
    static final String baseModelsPath = String.format("com.google.mlkit.%s.models", "base");

}
