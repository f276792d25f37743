/*
 * Plain two-value choice with no behavior; callers branch on it.
 */
package com.neusoft.nmaf.im;

/**
 * 数据来源：本地缓存或服务器
 */
public enum GetDataSource {
    Local,
    Server
}
