package unnamed;

import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The link between a web page and the app. The app registers handlers by name; the page calls
 * {@code window.JsBridge.call(name, jsonData, callbackName)}, which runs the handler of that name
 * on the main thread and then calls the page's function {@code callbackName(handled)}, handled
 * being whether a handler of that name exists. The app sends events to the page with
 * {@link #send}, which calls the page's {@code window.onJsBridgeEvent(name, data)}.
 */
public class JsBridge {

    /** A handler gets the name it was called by and the page's data (JSON text). */
    public interface Handler {
        void handle(String name, String data);
    }

    /** The name the bridge has in the page's window. */
    private static final String INTERFACE_NAME = "JsBridge";
    /** The page's function that receives the app's events. */
    private static final String PAGE_RECEIVER = "onJsBridgeEvent";

    private final Map<String, Handler> handlers = new HashMap<>();
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private WebView webView;

    /** Registers (or replaces) the handler of this name. */
    public void register(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** Makes the bridge reachable from the pages this WebView loads. */
    public void attach(WebView view) {
        webView = view;
        view.addJavascriptInterface(this, INTERFACE_NAME);
    }

    /**
     * Called by the page (on the WebView's JavaScript thread): hands the call to the main thread.
     */
    @JavascriptInterface
    public void call(final String name, final String data, final String callback) {
        mainHandler.post(() -> dispatch(name, data, callback));
    }

    /**
     * Runs the handler registered under name with the data, as a call from the page does, then
     * answers the page's callback (when one is named). Returns whether a handler was found. Runs
     * on the calling thread, which must be the main thread.
     */
    public boolean dispatch(String name, String data, String callback) {
        Handler handler = name == null ? null : handlers.get(name);
        if (handler != null) handler.handle(name, data);
        if (!TextUtils.isEmpty(callback)) evaluate(callback + "(" + (handler != null) + ")");
        return handler != null;
    }

    /** Sends an event with its data to the page; nothing happens before a WebView is attached. */
    public void send(String name, String data) {
        evaluate("window." + PAGE_RECEIVER + " && window." + PAGE_RECEIVER + "("
                + JSONObject.quote(name) + ", " + JSONObject.quote(data == null ? "" : data) + ")");
    }

    private void evaluate(String script) {
        if (webView != null) webView.evaluateJavascript(script, null);
    }
}
