package app.nativecrash;

import inject.Deferred;
import inject.Provider;
import model.ApiConfig;
import model.ProductInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards to the native component once the deferred provider delivers it. Until then every query
 * answers as if no native crash data exists.
 */
public final class CrashlyticsNativeBridge implements NativeComponent {
    private static final NativeSessionFiles NO_OP_FILES = new NoOpNativeFiles();
    private final Deferred deferredProvider;
    private final AtomicReference<NativeComponent> nativeRef = new AtomicReference<>(null);

    public CrashlyticsNativeBridge(Deferred deferredProvider) {
        this.deferredProvider = deferredProvider;
        deferredProvider.whenAvailable(this::onNativeAvailable);
    }

    private void onNativeAvailable(Provider provider) {
        Logger.getLogger().debug("Crashlytics native component now available.");
        // Reads made before this runs see null and take the fallback paths below.
        nativeRef.set((NativeComponent) provider.get());
    }

    private static void openSessionWhenReady(String sessionId, String generator, long timestamp,
                                             ProductInfo info, Provider provider) {
        ((NativeComponent) provider.get()).openSession(sessionId, generator, timestamp, info);
    }

    @Override
    public NativeSessionFiles getSessionFiles(String sessionId) {
        NativeComponent nativeComponent = (NativeComponent) nativeRef.get();
        // Callers always get a non-null object. Before the component arrives, each of its getters
        // returns null.
        return (nativeComponent == null) ? NO_OP_FILES : nativeComponent.getSessionFiles(sessionId);
    }

    @Override
    public boolean hasCrashDataForCurrentSession() {
        NativeComponent nativeComponent = (NativeComponent) nativeRef.get();
        // Always false until the native component has been set.
        return nativeComponent != null && nativeComponent.hasCrashDataForCurrentSession();
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        NativeComponent nativeComponent = (NativeComponent) nativeRef.get();
        return nativeComponent != null && nativeComponent.hasCrashDataForSession(sessionId);
    }

    @Override
    public void openSession(String sessionId, String generator, long timestamp, ProductInfo info) {
        Logger.getLogger().verbose("Deferring native open session: " + sessionId);
        // Each call registers its own callback. The session is opened on the component only when
        // the provider is available.
        deferredProvider.whenAvailable(provider -> openSessionWhenReady(sessionId, generator, timestamp, info, provider));
    }

    private static final class NoOpNativeFiles implements NativeSessionFiles {
        @Override public File getMinidumpFile() { return null; }
        @Override public File getBinaryImagesFile() { return null; }
        @Override public File getMetadataFile() { return null; }
        @Override public ApiConfig.ExitInfo getExitInfo() { return null; }
        @Override public File getSessionFile() { return null; }
        @Override public File getAppFile() { return null; }
        @Override public File getDeviceFile() { return null; }
    }
}
