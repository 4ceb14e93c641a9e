/*
 * Holds one Volley request queue for the process; it is created on the first getRequestQueue call
 * while holding a lock, so concurrent callers share it, and later calls ignore their context.
 */
package app.ui;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

abstract public class RequestQueues {

    public static final Object lock = new Object();
    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue( Context context ) {
        synchronized( lock ) {
            if( requestQueue == null ) {
                requestQueue = Volley.newRequestQueue( context ); // リクエストキューを生成
            }
            return requestQueue;
        }
    }
}
