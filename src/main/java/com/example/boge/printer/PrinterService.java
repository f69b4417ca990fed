/*
 * Lazily created singleton that runs tasks on a pool of 20 threads with a 20-slot bounded queue;
 * shutdown stops the pool and clears the singleton, so the next getInstance builds a new one.
 */
package com.example.boge.printer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PrinterService {
    /**
     * 单例
     */
    private static PrinterService instance = null;
    private BlockingQueue<Runnable> queue;
    private ThreadFactory threadFactory;
    private ThreadPoolExecutor executor;

    private PrinterService() {
        //同时处于活动状态的线程数不超过这个数
        int maxThreadsNum = 20;
        queue = new ArrayBlockingQueue(maxThreadsNum);
        //线程没调用execute，其实没真正创建出来
        threadFactory = new NamedThreadFactory("ThreadPool");
        // Core and maximum sizes are both 20, so the pool never grows past 20 threads, and the
        // 200-second keep-alive does not retire core threads.
        executor = new ThreadPoolExecutor(maxThreadsNum, maxThreadsNum,
                200,
                TimeUnit.SECONDS,
                queue,
                threadFactory);
    }

    public static PrinterService getInstance() {
        if (instance == null) {
            instance = new PrinterService();
        }
        return instance;
    }

    public void shutdown() {
        if (null != executor) {
            executor.shutdown();
            executor = null;
            instance = null;
        }
    }

    /**
     * 将任务添加到到线程池中<br/>
     */
    public void addTask(Runnable runnable) {
        if (null == runnable) {
            throw new NullPointerException("addTask(Runnable runnable)传入参数为空");
        }
        // A reference kept from before shutdown has a null executor, so tasks given to it are
        // ignored.
        if (null != executor) {
            //活动线程已满时丢弃任务
            if (executor.getActiveCount() < 20) {
                //提交任务
                executor.execute(runnable);
            }
        }
    }
}
