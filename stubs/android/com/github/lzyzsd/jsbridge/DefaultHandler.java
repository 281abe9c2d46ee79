/*
 * Stand-in for lzyzsd JsBridge's DefaultHandler, written for this project (not the original
 * library). Handles messages the page sends without a handler name: it only acknowledges them
 * by answering the callback with an empty string.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
