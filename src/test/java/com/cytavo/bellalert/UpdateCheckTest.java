/*
 * Checks the update prompt against the versions the local server publishes. The dialog is expected
 * for 2, 21 but not for 1, 21 or 2, 99. The @After step puts 1, 21 back so that other tests see
 * the usual version.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class UpdateCheckTest extends AppHost {
    private static final String UPDATE = "新しいバージョンがリリースされました。";

    @After
    public void restoreVersion() {
        server.publishVersion(1, 21);
    }

    /** Whether the update dialog shows once the server's version file is read. */
    private boolean updateOffered() {
        finished.clear();
        Home home = start();
        assertTrue(answered("/files/android_ver2.txt"));
        return screen(home).contains(UPDATE);
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersionThatTheDeviceCanRun() {
        assertEquals(false, updateOffered());
        server.publishVersion(2, 99);
        assertEquals(false, updateOffered());
        server.publishVersion(2, 21);
        assertEquals(true, updateOffered());
    }
}
