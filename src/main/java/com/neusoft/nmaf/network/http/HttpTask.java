package com.neusoft.nmaf.network.http;

/**
 * 可取消的网络任务
 */
public interface HttpTask {

    /**
     * 取消任务；mayInterruptIfRunning 为 true 时也中断正在执行的请求
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
