package unnamed;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One request to the app's API, as returned by the methods of an API interface (see
 * ApiManager). enqueue sends it and answers on the callback executor (the main thread).
 */
public class ApiCall<T> {
    private final Call<T> call;
    private final Executor callbackExecutor;

    public ApiCall(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    public void enqueue(final ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                callbackExecutor.execute(() -> callback.onResponse(ApiCall.this, new ApiResponse<>(response)));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                callbackExecutor.execute(() -> callback.onFailure(ApiCall.this, t));
            }
        });
    }

    @Override
    public String toString() {
        try {
            return "ApiCall{" + call.request().method() + " " + call.request().url() + "}";
        } catch (RuntimeException e) {
            // The request could not be built from its parameters; enqueue reports that as a failure.
            return "ApiCall{" + e.getMessage() + "}";
        }
    }
}
