/*
 * Stand-in for lzyzsd JsBridge's CallBackFunction, written for this project (not the original
 * library). Carries one answer (a string, often JSON) back across the bridge.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
