// Stand-in for the card-payment SDK's pending call (not served): the called members only.
package dravilia;

public interface Task<T> {
    void enqueue(Callback<T> callback);

    void cancel();

    interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }
}
