// Stand-in for the card-payment SDK's R.layout (not served): the card form's layouts, linked with
// the app's resources (src/main/res/layout/card_*.xml and the rows).
package res;

import com.cytavo.bellalert.R;

public final class Layouts {
    public static final int cardDisplay = R.layout.card_display;
    public static final int cardForm = R.layout.card_form;
    public static final int cardFormFields = R.layout.card_form_fields;
    public static final int cardNumberRow = R.layout.card_number_row;
    public static final int cardRow = R.layout.card_row;
    public static final int cvcRow = R.layout.cvc_row;
    public static final int expirationRow = R.layout.expiration_row;
    public static final int holderNameRow = R.layout.holder_name_row;
}
