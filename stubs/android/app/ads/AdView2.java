// Stand-in for the Google Mobile Ads SDK's internal base ad view that app.ads names (not served):
// the called members only. Its delegate loads nothing.
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView2 extends FrameLayout {
    public final Delegate delegate;

    public AdView2(Context context, Delegate delegate) {
        super(context);
        this.delegate = delegate;
    }

    public interface Delegate {
        void destroy();

        void resume();
    }
}
