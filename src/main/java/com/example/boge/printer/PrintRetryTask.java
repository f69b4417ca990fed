/*
 * Probes a printer's command language by sending one job in three encodings, two seconds apart,
 * through the shared PrinterManager. run sends the CPCL buffer and starts a one-thread scheduled
 * executor. FirstRetry then sends the ESC buffer and SecondRetry the TSC buffer, each scheduling
 * the next stage on that same executor. FinalCheck closes the connection if printerType is still
 * null. Before each send the stage points currentBuffer at the buffer it sends, and whichever
 * stage ends the chain shuts the executor down.
 */
package com.example.boge.printer;

import android.util.Log;

import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PrintRetryTask implements Runnable {
    final PrinterManager manager;

    PrintRetryTask(PrinterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.currentBuffer = manager.cpclBuffer;
        // sendData takes a Vector of boxed bytes, so the array is copied element by element; a
        // 3-byte buffer becomes a 3-element Vector.
        Vector<Byte> data = new Vector<>(manager.cpclBuffer.length);
        for (int i = 0; i < manager.cpclBuffer.length; i++) {
            data.add(manager.cpclBuffer[i]);
        }
        manager.sendData(data);
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory("Timer");
        // One thread suffices because each stage schedules the next only after it has run.
        final ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1, namedThreadFactory);
        // The Thread made here is passed as a plain Runnable: after 2000 ms the executor calls its
        // run on the executor's own thread, which runs FirstRetry there.
        service.schedule(namedThreadFactory.newThread(new FirstRetry(this, service, namedThreadFactory)),
                2000, TimeUnit.MILLISECONDS);
    }

    class FirstRetry implements Runnable {
        final PrintRetryTask printRetryTask;
        final ScheduledExecutorService service;
        final NamedThreadFactory factory;

        FirstRetry(PrintRetryTask printRetryTask, ScheduledExecutorService service, NamedThreadFactory factory) {
            this.printRetryTask = printRetryTask;
            this.service = service;
            this.factory = factory;
        }

        // 2s后，继续重试
        @Override
        public void run() {
            // Any type other than ESC, including null, CPCL and TSC, leads to the ESC attempt;
            // only ESC ends the chain here.
            if (printRetryTask.manager.printerType == null || printRetryTask.manager.printerType != PrinterType.ESC) {
                Log.e("PrintRetryTask", Thread.currentThread().getName());
                printRetryTask.manager.currentBuffer = printRetryTask.manager.escBuffer;
                Vector<Byte> data = new Vector<>(printRetryTask.manager.escBuffer.length);
                for (int i = 0; i < printRetryTask.manager.escBuffer.length; i++) {
                    data.add(printRetryTask.manager.escBuffer[i]);
                }
                printRetryTask.manager.sendData(data);
                service.schedule(factory.newThread(new SecondRetry(this)),
                        2000, TimeUnit.MILLISECONDS);
            } else {
                service.shutdown(); // the chain ends here, so the executor's thread goes
            }
        }
    }

    // 2s后，继续重试
    class SecondRetry implements Runnable {
        final FirstRetry firstRetry;

        SecondRetry(FirstRetry firstRetry) {
            this.firstRetry = firstRetry;
        }

        @Override
        public void run() {
            // && binds tighter than ||, so this reads: null, or neither ESC nor TSC; CPCL or null
            // therefore lead to the TSC attempt.
            if (firstRetry.printRetryTask.manager.printerType == null
                    || firstRetry.printRetryTask.manager.printerType != PrinterType.ESC &&
                    firstRetry.printRetryTask.manager.printerType != PrinterType.TSC) {
                Log.e("PrintRetryTask", Thread.currentThread().getName());
                firstRetry.printRetryTask.manager.currentBuffer = firstRetry.printRetryTask.manager.tscBuffer;
                Vector<Byte> data = new Vector<>(firstRetry.printRetryTask.manager.tscBuffer.length);
                for (int i = 0; i < firstRetry.printRetryTask.manager.tscBuffer.length; i++) {
                    data.add(firstRetry.printRetryTask.manager.tscBuffer[i]);
                }
                firstRetry.printRetryTask.manager.sendData(data);
                firstRetry.service.schedule(
                        firstRetry.factory.newThread(new FinalCheck(this)),
                        2000, TimeUnit.MILLISECONDS);
            } else {
                firstRetry.service.shutdown();
            }
        }
    }

    class FinalCheck implements Runnable {
        final SecondRetry secondRetry;

        FinalCheck(SecondRetry secondRetry) {
            this.secondRetry = secondRetry;
        }

        // 仍未识别出打印机类型时关闭连接
        @Override
        public void run() {
            // Only a type that is still null after all three sends tears the connection down, and
            // only when a socket exists.
            if (secondRetry.firstRetry.printRetryTask.manager.printerType == null) {
                if (secondRetry.firstRetry.printRetryTask.manager.socket != null) {
                    secondRetry.firstRetry.printRetryTask.manager.socket.close();
                    secondRetry.firstRetry.printRetryTask.manager.printerService.shutdown();
                    secondRetry.firstRetry.printRetryTask.manager.printerService = null;
                    secondRetry.firstRetry.printRetryTask.manager.printing = false;
                    secondRetry.firstRetry.printRetryTask.manager.updateStatus(576);
                }
            }
            // Runs whatever the type, so the timer thread ends after the last stage.
            secondRetry.firstRetry.service.shutdown();
        }
    }
}
