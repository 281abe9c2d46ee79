/*
 * Stand-in for lzyzsd JsBridge's BridgeWebView, written for this project (not the original
 * library). A WebView with a two-way string bridge between the page and named native handlers.
 *
 * How it works: a JavaScript interface named "WebViewJavascriptBridgeNative" is added to the
 * WebView; when a page finishes loading, a small script is evaluated that defines
 * window.WebViewJavascriptBridge with callHandler(name, data, callback), send(data, callback),
 * registerHandler(name, fn) and init(fn), and fires a "WebViewJavascriptBridgeReady" event on
 * document. A page call reaches dispatch(name, data, callback) on the main thread; the handler's
 * answer goes back to the page's callback through evaluateJavascript. Native send()/callHandler()
 * calls are queued until the page is ready and then delivered to the page's handlers, whose
 * answers come back to the given CallBackFunction.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name of the native object the page script talks to. */
    public static final String NATIVE_INTERFACE_NAME = "WebViewJavascriptBridgeNative";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var n=window." + NATIVE_INTERFACE_NAME + ";"
            + "var cbs={},hs={},dh=null,seq=0;"
            + "function str(d){return (d===undefined||d===null)?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "function keep(cb){if(typeof cb!=='function'){return '';}var id='js_'+(++seq);cbs[id]=cb;return id;}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){n.callHandler(str(name),str(data),keep(cb));},"
            + "send:function(data,cb){n.callHandler('',str(data),keep(cb));},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "init:function(fn){dh=fn;},"
            + "_handleResponse:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_handleMessageFromNative:function(name,data,rid){"
            + "var h=name?hs[name]:dh;"
            + "var reply=function(r){if(rid){n.respond(rid,str(r));}};"
            + "if(h){h(data,reply);}else{reply('');}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<String> pendingScripts = new ArrayList<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private boolean pageReady;
    private long nextResponseId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeInterface(), NATIVE_INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageReady = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onBridgePageLoaded();
            }
        });
    }

    /** Registers a handler the page can call by name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName == null) {
            return;
        }
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /** Handles page messages sent without a handler name. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Sends a message to the page's default handler (set there with init(fn)). */
    public void send(String data) {
        send(data, null);
    }

    /** Sends a message to the page's default handler; its answer goes to responseCallback. */
    public void send(String data, CallBackFunction responseCallback) {
        callHandler(null, data, responseCallback);
    }

    /** Calls a handler the page registered by name; its answer goes to responseCallback. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        String responseId = "";
        if (responseCallback != null) {
            responseId = "native_" + (++nextResponseId);
            responseCallbacks.put(responseId, responseCallback);
        }
        String script = "WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(handlerName == null ? "" : handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + ","
                + JSONObject.quote(responseId) + ");";
        runOnMain(() -> {
            if (pageReady) {
                evaluateJavascript(script, null);
            } else {
                pendingScripts.add(script);
            }
        });
    }

    /**
     * Runs the handler registered under handlerName (the default handler when the name is null or
     * empty) with data, answering through callback. This is what a page call goes through; it
     * must be called on the main thread. Returns false when no handler is there for the name.
     */
    public boolean dispatch(String handlerName, String data, CallBackFunction callback) {
        BridgeHandler handler = TextUtils.isEmpty(handlerName)
                ? defaultHandler : handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data, callback != null ? callback : answer -> { });
        return true;
    }

    private void onBridgePageLoaded() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
        pageReady = true;
        List<String> scripts = new ArrayList<>(pendingScripts);
        pendingScripts.clear();
        for (String script : scripts) {
            evaluateJavascript(script, null);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** The object the page script calls (public, as WebView reaches it by reflection); WebView calls it on a background thread. */
    public final class NativeInterface {

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> dispatch(handlerName, data, answer -> {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                String script = "WebViewJavascriptBridge._handleResponse("
                        + JSONObject.quote(callbackId) + ","
                        + JSONObject.quote(answer == null ? "" : answer) + ");";
                runOnMain(() -> evaluateJavascript(script, null));
            }));
        }

        @JavascriptInterface
        public void respond(final String responseId, final String data) {
            mainHandler.post(() -> {
                CallBackFunction cb = responseCallbacks.remove(responseId);
                if (cb != null) {
                    cb.onCallBack(data);
                }
            });
        }
    }
}
