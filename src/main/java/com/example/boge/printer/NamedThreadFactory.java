package com.example.boge.printer;

import com.example.boge.util.AppUtils;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * 线程名称
     */
    private String name;

    /**
     * 线程序号
     */
    private int i;

    public NamedThreadFactory(String name) {
        this.name = name;
        i = 1;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, name);
        // This replaces the name given to the constructor; each thread gets the next number.
        thread.setName(AppUtils.startBuilder("ThreadFactoryBuilder_")
                .append(name).append("_").append(i++).toString());
        return thread;
    }
}
