package unnamed;

/**
 * Answer to ApiCall.enqueue, delivered on the main thread.
 */
public interface ApiCallback<T> {
    /** The server answered; the response may still be an HTTP error (see ApiResponse.isSuccessful). */
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    /** No answer: the connection failed, or the body could not be read. */
    void onFailure(ApiCall<T> call, Throwable t);
}
