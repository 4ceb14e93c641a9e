// Stand-in for the card-payment SDK's Task (not served): the members that app.support calls only.
package dravilia;

public interface Task {
    void enqueue(Callback callback);

    void cancel();

    interface Callback {
        void onError(Throwable throwable);
    }
}
