package com.pridatra.financial.utils;

/**
 * 数据来源于数据库还是网络
 */
public enum Enum4DataFrom {
    /**
     * Only two sources; code that switches on this needs no other case.
     */
    CACHE,// 数据库
    SERVER;// 服务器
}
