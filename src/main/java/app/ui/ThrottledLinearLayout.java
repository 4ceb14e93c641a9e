/*
 * Base layout providing disableForDelay, which disables a view at once and posts a Runnable to the
 * calling thread's Handler that enables it again after delay milliseconds. Taps on the view during
 * that time are ignored.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ThrottledLinearLayout extends LinearLayout {
    public ThrottledLinearLayout(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    public void disableForDelay( long delay, final View v ) {
        v.setEnabled( false );
        // The no-argument Handler uses the calling thread's Looper, so this method must be called
        // on a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    v.setEnabled( true );
                }
            },
            delay
        );
    }
}
