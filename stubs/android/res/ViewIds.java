// Stand-in for the card-payment SDK's R.id (not served): the view ids of its card form, linked
// with the app's resources (the ids of src/main/res/layout/card_*.xml and the rows).
package res;

import com.cytavo.bellalert.R;

public final class ViewIds {
    public static final int acceptedBrands = R.id.acceptedBrands;
    public static final int cancelButton = R.id.cancelButton;
    public static final int cardDisplay = R.id.cardDisplay;
    public static final int cardNumberContainer = R.id.cardNumberContainer;
    public static final int cardNumberField = R.id.cardNumberField;
    public static final int cardPager = R.id.cardPager;
    public static final int cvcField = R.id.cvcField;
    public static final int cvcInput = R.id.cvcInput;
    public static final int expirationField = R.id.expirationField;
    public static final int expirationInput = R.id.expirationInput;
    public static final int formContainer = R.id.formContainer;
    public static final int formContent = R.id.formContent;
    public static final int formElement = R.id.formElement;
    public static final int formFooter = R.id.formFooter;
    public static final int formMessage = R.id.formMessage;
    public static final int holderNameField = R.id.holderNameField;
    public static final int holderNameInput = R.id.holderNameInput;
    public static final int loadingProgress = R.id.loadingProgress;
    public static final int rowContent = R.id.rowContent;
    public static final int rowDivider = R.id.rowDivider;
    public static final int rowExpiry = R.id.rowExpiry;
    public static final int rowHeader = R.id.rowHeader;
    public static final int rowIcon = R.id.rowIcon;
    public static final int rowName = R.id.rowName;
    public static final int rowNumber = R.id.rowNumber;
    public static final int rowStatus = R.id.rowStatus;
    public static final int rowTitle = R.id.rowTitle;
    public static final int submitButton = R.id.submitButton;
    public static final int submitProgress = R.id.submitProgress;
    public static final int textInput = R.id.textInput;
}
