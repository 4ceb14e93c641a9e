/*
 * Base layout whose subclasses can switch a view off and have it switched back on after a given
 * number of milliseconds.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class DelayedEnableLayout extends RelativeLayout {

    public DelayedEnableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Disables the view and enables it again after the given delay.
    public void disableViewTemporarily(long ms, final View view){
        view.setEnabled(false);
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, usually the UI thread, where run later executes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ms);
    }
}
