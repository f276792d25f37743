/*
 * Holds three mutable static numeric limits: item count, batch size and page size.
 */
package com.belrozo.videobox.config;

/**
 * 用于配置一些限制
 */
public class ConfigLimits {
    public static int maxItems = 10000;

    public static int batchSize = 300;

    public static int pageSize = 300;
}
