/*
 * Callback telling implementers to reload the user's information.
 */
package com.pridatra.financial.utils;

public interface GlobalListener {
    // 更新用户信息
    void onRefreshUserInfo();
}
