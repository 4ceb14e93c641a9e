// Stand-in for the card-payment SDK's accepted-brands response (not served): the members its JSON
// adapter calls only.
package jp.velnelin.android.model;

import java.util.List;

public final class CardBrandsAcceptedResponse {
    private final List<CardBrand> brands;
    private final boolean livemode;

    public CardBrandsAcceptedResponse(List<CardBrand> brands, boolean livemode) {
        this.brands = brands;
        this.livemode = livemode;
    }

    public List<CardBrand> getBrands() {
        return brands;
    }

    public boolean getLivemode() {
        return livemode;
    }
}
