/*
 * Checks that AdError.toJson writes the code and nests the cause as a JSON object. A cause that is
 * absent is written as the string "null".
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AdErrorTest {
    @Test
    public void jsonNestsTheCauseChain() throws Exception {
        // The inner error, passed as the fourth argument, is the outer one's cause and has no
        // cause of its own.
        AdError error = new AdError(3, "No fill", "ads", new AdError(2, "Network", "net"));
        JSONObject json = error.toJson();
        assertEquals(3, json.getInt("Code"));
        assertEquals("Network", json.getJSONObject("Cause").getString("Message"));
        assertEquals("null", json.getJSONObject("Cause").getString("Cause"));
    }
}
