/*
 * Holds three static lookup tables that turn a CardBrand into a small case number for a switch.
 * Each table is sized to the number of CardBrand constants and indexed by a brand's ordinal. The
 * static initializer fills them once, and any brand not assigned in a table keeps the int default
 * 0.
 */
package dravilia.model;

import jp.velnelin.android.model.CardBrand;

/**
 * Ordinal lookup tables used when switching over {@link CardBrand}.
 */
public abstract class CardBrandSwitchMap {
    /**
     * Gives each of the seven listed brands its own case, from VISA at 1 to UNKNOWN at 7, in the
     * order they are assigned below.
     */
    public static final int[] $SwitchMap$jp$pay$android$model$CardBrand = new int[CardBrand.values().length];
    public static final int[] $SwitchMap$jp$pay$android$model$CardBrand$;
    public static final int[] $SwitchMap$jp$pay$android$model$CardBrand$$;

    static {
        $SwitchMap$jp$pay$android$model$CardBrand[CardBrand.VISA.ordinal()] = 1;
        $SwitchMap$jp$pay$android$model$CardBrand[CardBrand.MASTER_CARD.ordinal()] = 2;
        $SwitchMap$jp$pay$android$model$CardBrand[CardBrand.JCB.ordinal()] = 3;
        CardBrand amex = CardBrand.AMEX;
        $SwitchMap$jp$pay$android$model$CardBrand[amex.ordinal()] = 4;
        CardBrand dinersClub = CardBrand.DINERS_CLUB;
        $SwitchMap$jp$pay$android$model$CardBrand[dinersClub.ordinal()] = 5;
        $SwitchMap$jp$pay$android$model$CardBrand[CardBrand.DISCOVER.ordinal()] = 6;
        CardBrand unknownBrand = CardBrand.UNKNOWN;
        $SwitchMap$jp$pay$android$model$CardBrand[unknownBrand.ordinal()] = 7;
        // Second table tells only two brands apart: DINERS_CLUB gives 1 and AMEX gives 2, while
        // VISA, for example, reads as 0.
        $SwitchMap$jp$pay$android$model$CardBrand$ = new int[CardBrand.values().length];
        $SwitchMap$jp$pay$android$model$CardBrand$[dinersClub.ordinal()] = 1;
        $SwitchMap$jp$pay$android$model$CardBrand$[amex.ordinal()] = 2;
        // Third table: AMEX gives 1, UNKNOWN gives 2, and every other brand gives 0.
        $SwitchMap$jp$pay$android$model$CardBrand$$ = new int[CardBrand.values().length];
        $SwitchMap$jp$pay$android$model$CardBrand$$[amex.ordinal()] = 1;
        $SwitchMap$jp$pay$android$model$CardBrand$$[unknownBrand.ordinal()] = 2;
    }
}
