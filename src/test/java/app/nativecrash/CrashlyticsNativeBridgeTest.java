/*
 * Checks that the bridge built on a Deferred native component reports no crash data, and a session
 * file provider whose minidump file is null, while the component is still pending. Once the
 * deferred handler receives the component, the bridge passes its answers through from that
 * component.
 */
package app.nativecrash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsNativeBridgeTest {
    /** A native component that has crash data for session "s1" only. */
    static class NativeComponent implements CrashlyticsNativeComponent {
        @Override public boolean hasCrashDataForCurrentSession() { return false; }
        @Override public boolean hasCrashDataForSession(String sessionId) { return sessionId.equals("s1"); }
        @Override public void prepareNativeSession(String id, String generator, long time, StaticSessionData data) { }
        @Override public NativeSessionFileProvider getSessionFileProvider(String sessionId) { return null; }
    }

    @Test
    public void answersNoCrashDataUntilTheNativeComponentArrives() {
        List<Deferred.DeferredHandler> handlers = new ArrayList<>();
        // The Deferred is a lambda that only records each handler the bridge registers, so the
        // test decides when the component arrives.
        Deferred deferred = handlers::add;
        CrashlyticsNativeBridge bridge = new CrashlyticsNativeBridge(deferred);
        assertFalse(bridge.hasCrashDataForSession("s1"));
        assertNull(bridge.getSessionFileProvider("s1").getMinidumpFile());

        NativeComponent component = new NativeComponent();
        // Giving the first registered handler a provider of the stub simulates the component
        // arriving, and get(0) relies on the bridge having registered while it was constructed.
        handlers.get(0).handle(() -> component);
        assertTrue(bridge.hasCrashDataForSession("s1"));
    }
}
