package unnamed;

/**
 * Answer to a request made by method name (BaseActivity/BaseFragment.request, ApiManager.request),
 * delivered on the main thread. Order: onNoNetwork alone when the device has no network;
 * otherwise onRequest, onWaiting while the call is under way, then onResponse with the parsed
 * result or onFailure (onNoNetwork instead when the network went away meanwhile).
 */
public interface ResponseCallback<T> {
    default void onRequest(ApiCall<T> call) {
    }

    default void onWaiting(ApiCall<T> call) {
    }

    /** The parsed reply; check its isSuccess() for the server's verdict. */
    void onResponse(ApiCall<T> call, T result);

    default void onFailure(ApiCall<T> call, Throwable t) {
    }

    default void onNoNetwork(ApiCall<T> call) {
    }
}
