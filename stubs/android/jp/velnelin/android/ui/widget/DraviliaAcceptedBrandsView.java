// Stand-in for the card-payment SDK's DraviliaAcceptedBrandsView (not served): a plain view that the card form's
// layouts and bindings can hold; it draws nothing.
package jp.velnelin.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DraviliaAcceptedBrandsView extends View {
    public DraviliaAcceptedBrandsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
