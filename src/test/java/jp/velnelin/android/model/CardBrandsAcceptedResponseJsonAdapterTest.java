/*
 * Round-trips the accepted-brands JSON through its Moshi adapter. The brand names become CardBrand
 * values in order, and the unknown key x is skipped on reading and absent on writing. A body
 * without livemode must fail with Moshi's required-value message at path $.
 */
package jp.velnelin.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.util.List;

import org.junit.Test;

public class CardBrandsAcceptedResponseJsonAdapterTest {
    @Test
    public void readsTheAcceptedBrandsAndRequiresLivemode() throws Exception {
        CardBrandsAcceptedResponseJsonAdapter adapter = new CardBrandsAcceptedResponseJsonAdapter(new Moshi.Builder().build());
        CardBrandsAcceptedResponse response = adapter.fromJson("{\"card_types_supported\":[\"VISA\",\"JCB\"],\"x\":1,\"livemode\":true}");
        assertEquals(List.of(CardBrand.VISA, CardBrand.JCB), response.getBrands());
        assertEquals("{\"card_types_supported\":[\"VISA\",\"JCB\"],\"livemode\":true}", adapter.toJson(response));
        try {
            adapter.fromJson("{\"card_types_supported\":[]}");
            fail();
        } catch (JsonDataException e) {
            assertEquals("Required value 'livemode' missing at $", e.getMessage());
        }
    }
}
