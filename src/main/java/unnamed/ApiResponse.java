package unnamed;

import retrofit2.Response;

/**
 * The HTTP answer to an ApiCall, with the body parsed into the call's result class.
 */
public class ApiResponse<T> {
    private final Response<T> response;

    public ApiResponse(Response<T> response) {
        this.response = response;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int code() {
        return response.code();
    }

    /** The parsed body; null for an error status. */
    public T body() {
        return response.body();
    }
}
