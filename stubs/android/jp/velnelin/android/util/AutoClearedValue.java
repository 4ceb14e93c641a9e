// Stand-in for the card-payment SDK's fragment-bound value holder (not served): the constructor
// that app.support calls only.
package jp.velnelin.android.util;

import androidx.fragment.app.Fragment;

public class AutoClearedValue {
    public AutoClearedValue(Fragment fragment) {
    }
}
