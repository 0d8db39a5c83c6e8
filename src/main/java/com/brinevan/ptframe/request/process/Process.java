/*
 * Marks request runners as Runnables and defines their concurrent or serial execution type.
 */
package com.brinevan.ptframe.request.process;

/**
 * 所有请求的执行线程类，必须实现此interface
 */
public interface Process extends Runnable {
    /**
     * 执行执行状态
     */
    public enum ExecutionType {
        CONCURRENT, // 并发
        SERIAL // 串行
    }

}
