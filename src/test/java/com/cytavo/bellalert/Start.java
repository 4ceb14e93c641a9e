package com.cytavo.bellalert;

import org.junit.Test;

/**
 * The start: `mvn -q test -Dtest=Start` launches the app in its host (Robolectric) against the
 * local server and prints what the screen shows.
 */
public class Start extends AppHost {
    /**
     * Prints the screen and asserts nothing; it fails only if the launch throws.
     */
    @Test
    public void run() {
        Home home = start();
        // Lets the answers of the local server arrive.
        waitFor(() -> false, 2000);
        System.out.println("=== " + home.getClass().getSimpleName() + " ===\n" + screen(home));
    }
}
