// Stand-in for the card-payment SDK's card brand (not served): the constants the pieces name.
package jp.velnelin.android.model;

public enum CardBrand {
    VISA, MASTER_CARD, JCB, AMEX, DINERS_CLUB, DISCOVER, UNKNOWN
}
