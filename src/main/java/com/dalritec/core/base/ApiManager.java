/*
 * Caches one Retrofit client per base URL and turns an API method name plus a params map into an
 * enqueued call: request finds the interface method by reflection, invokes it on a Retrofit proxy
 * and reports through the ResponseCallback, toggling a BaseActivity's loading indicator around it.
 * The OkHttp interceptor adds the token on each request, and the call adapter wraps every Retrofit
 * Call in an ApiCall holding the client's callback executor, which posts to the main looper.
 */
package com.dalritec.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.ApiCall;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.ResponseCallback;
import unnamed.UrlConfig;

/**
 * The app's API access: Retrofit with Gson on UrlConfig.getBaseUrl(), API methods returning
 * ApiCall, the session token sent as header "token", answers on the main thread.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    private ApiClient client;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /** The client for the current base URL; a new one when the URL has changed (environment switch). */
    public synchronized ApiClient getApiClient() {
        String baseUrl = UrlConfig.getBaseUrl();
        // Compared by string on each call, so after a base URL change the next request gets a
        // fresh client; synchronized so concurrent callers share one.
        if (client == null || !client.baseUrl.equals(baseUrl)) client = new ApiClient(baseUrl);
        return client;
    }

    public <T> void request(Context context, Class<?> api, String method, Map<String, ?> params, ResponseCallback<T> callback) {
        request(context, api, method, params, false, callback);
    }

    /**
     * Calls the method of the API interface with that name (taking the params map) and enqueues
     * its call; see ResponseCallback for the order of answers. A non-2xx reply counts as a
     * failure. With showLoading, a BaseActivity context shows its loading indicator meanwhile.
     */
    @SuppressWarnings("unchecked")
    public <T> void request(Context context, Class<?> api, String method, Map<String, ?> params, boolean showLoading, final ResponseCallback<T> callback) {
        // The application context is never a BaseActivity, so a null context shows no loading.
        final Context ctx = context != null ? context : BaseApplication.getAppContext();
        final ApiCall<T> call;
        try {
            // Reflection errors, like a missing method from findMethod, are thrown synchronously
            // before any callback runs.
            call = (ApiCall<T>) findMethod(api, method).invoke(getApiClient().createApi(api), params);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot call " + api.getName() + "." + method, e);
        }
        // Offline, the unsent call goes to onNoNetwork alone: no onRequest, no loading.
        if (!isNetworkAvailable(ctx)) {
            callback.onNoNetwork(call);
            return;
        }
        // Loading shows only when both the flag is set and the context is a BaseActivity.
        final BaseActivity<?> loadingActivity = showLoading && ctx instanceof BaseActivity ? (BaseActivity<?>) ctx : null;
        callback.onRequest(call);
        if (loadingActivity != null) loadingActivity.showLoading();
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onResponse(ApiCall<T> c, ApiResponse<T> response) {
                // Both paths hide once, so each showLoading above is matched and BaseActivity's
                // loading counter can return to zero.
                if (loadingActivity != null) loadingActivity.hideLoading();
                // A non-2xx reply such as 404 becomes onFailure with an IOException "HTTP 404".
                if (response.isSuccessful()) callback.onResponse(c, response.body());
                else callback.onFailure(c, new IOException("HTTP " + response.code()));
            }

            @Override
            public void onFailure(ApiCall<T> c, Throwable t) {
                if (loadingActivity != null) loadingActivity.hideLoading();
                // A failure while the device is offline is reported as onNoNetwork instead.
                if (!isNetworkAvailable(ctx)) callback.onNoNetwork(c);
                else callback.onFailure(c, t);
            }
        });
        callback.onWaiting(call);
    }

    private static Method findMethod(Class<?> api, String name) {
        // Searches public methods, inherited ones included; same-named methods without a single
        // Map parameter are skipped, and between two Map overloads the first listed wins.
        for (Method m : api.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1 && Map.class.isAssignableFrom(m.getParameterTypes()[0])) return m;
        }
        throw new IllegalArgumentException(api.getName() + " has no method " + name + "(Map)");
    }

    /** What the device reports: an active, connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Retrofit on one base URL. */
    public static class ApiClient {
        public final String baseUrl;
        private final Retrofit retrofit;

        public ApiClient(String baseUrl) {
            this.baseUrl = baseUrl;
            // The token is read on every request, so a new session applies without rebuilding the
            // client; an empty token or missing application sends no header.
            OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                BaseApplication app = BaseApplication.getInstance();
                String token = app == null ? null : app.getToken();
                if (!TextUtils.isEmpty(token)) request = request.newBuilder().header("token", token).build();
                return chain.proceed(request);
            }).build();
            Executor mainThread = new Handler(Looper.getMainLooper())::post;
            // Retrofit requires a base URL ending in "/", so one ending in "api" becomes "api/".
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(http)
                    .callbackExecutor(mainThread)
                    .addCallAdapterFactory(new ApiCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        public <T> T createApi(Class<T> api) {
            return retrofit.create(api);
        }
    }

    /** Lets API methods return ApiCall<T>. */
    private static class ApiCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null declines the type so Retrofit tries its other factories; a raw
            // ApiCall without a type argument is declined too.
            if (getRawType(returnType) != ApiCall.class || !(returnType instanceof ParameterizedType)) return null;
            // T of ApiCall<T>, e.g. WXLoginResult, is what the Gson converter parses the body
            // into.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Executor executor = retrofit.callbackExecutor();
            return new CallAdapter<Object, ApiCall<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public ApiCall<Object> adapt(Call<Object> call) {
                    return new ApiCall<>(call, executor);
                }
            };
        }
    }
}
