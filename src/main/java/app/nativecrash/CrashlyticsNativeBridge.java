/*
 * Forwards native crash queries to a component that arrives later through a deferred provider. The
 * constructor registers a callback that stores that component in an atomic reference. Until then
 * the query methods report no crash data and return a file provider whose files are all null.
 * Session preparation does not read the reference: each call is queued on the deferred provider
 * and runs against the component once it is available.
 */
package app.nativecrash;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class CrashlyticsNativeBridge implements CrashlyticsNativeComponent {
    private static final NativeSessionFileProvider NO_OP_FILES = new NoOpNativeFiles();
    private final Deferred deferredProvider;
    /**
     * Null until onNativeAvailable runs; the atomic reference makes the later set visible to
     * reader threads.
     */
    private final AtomicReference<CrashlyticsNativeComponent> nativeRef = new AtomicReference<>(null);

    public CrashlyticsNativeBridge(Deferred deferredProvider) {
        this.deferredProvider = deferredProvider;
        deferredProvider.whenAvailable(this::onNativeAvailable);
    }

    /**
     * Runs as the deferred provider's callback; after it, queries go to the real component.
     */
    private void onNativeAvailable(Provider provider) {
        Logger.getLogger().d("Crashlytics native component now available.");
        nativeRef.set((CrashlyticsNativeComponent) provider.get());
    }

    private static void openSessionWhenReady(String sessionId, String generator, long timestamp,
                                             StaticSessionData info, Provider provider) {
        ((CrashlyticsNativeComponent) provider.get()).prepareNativeSession(sessionId, generator, timestamp, info);
    }

    @Override
    public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
        // Read once into a local, so the null check and the call use the same instance.
        CrashlyticsNativeComponent nativeComponent = (CrashlyticsNativeComponent) nativeRef.get();
        return (nativeComponent == null) ? NO_OP_FILES : nativeComponent.getSessionFileProvider(sessionId);
    }

    @Override
    public boolean hasCrashDataForCurrentSession() {
        CrashlyticsNativeComponent nativeComponent = (CrashlyticsNativeComponent) nativeRef.get();
        return nativeComponent != null && nativeComponent.hasCrashDataForCurrentSession();
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        CrashlyticsNativeComponent nativeComponent = (CrashlyticsNativeComponent) nativeRef.get();
        return nativeComponent != null && nativeComponent.hasCrashDataForSession(sessionId);
    }

    @Override
    public void prepareNativeSession(String sessionId, String generator, long timestamp, StaticSessionData info) {
        Logger.getLogger().v("Deferring native open session: " + sessionId);
        // The lambda captures the arguments, so the session is prepared with these values whenever
        // the provider resolves.
        deferredProvider.whenAvailable(provider -> openSessionWhenReady(sessionId, generator, timestamp, info, provider));
    }

    /**
     * Fallback whose getters all return null, handed out while no native component is present.
     */
    private static final class NoOpNativeFiles implements NativeSessionFileProvider {
        @Override public File getMinidumpFile() { return null; }
        @Override public File getBinaryImagesFile() { return null; }
        @Override public File getMetadataFile() { return null; }
        @Override public CrashlyticsReport.ApplicationExitInfo getApplicationExitInto() { return null; }
        @Override public File getSessionFile() { return null; }
        @Override public File getAppFile() { return null; }
        @Override public File getDeviceFile() { return null; }
        @Override public File getOsFile() { return null; }
    }
}
