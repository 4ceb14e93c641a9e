package app.ui;

import android.content.Context;

import p1.o_2;

/**
 * Holds one request queue shared by the whole process, created the first time it is asked for.
 */
abstract public class RequestQueues {

    public static final Object lock = new Object();
    public static o_2 requestQueue;

    public static o_2 getRequestQueue( Context context ) {
        // The lock keeps two threads from both seeing null and creating two queues.
        synchronized( lock ) {
            if( requestQueue == null ) {
                requestQueue = q1.o_2.a( context ); // リクエストキューを生成
            }
            return requestQueue;
        }
    }
}
