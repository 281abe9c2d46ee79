/*
 * Stand-in for lzyzsd JsBridge's BridgeHandler, written for this project (not the original
 * library). A native handler that a web page calls by name through BridgeWebView; it answers
 * through the given callback.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
