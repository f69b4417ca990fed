/*
 * Keeps up to four printer connections in a static array, one per slot index set through
 * PrinterConfig.build. connect opens an RFCOMM socket with the serial port profile UUID, or a TCP
 * socket with a 4 s timeout. It then queues two tasks on PrinterService: a reader for the
 * printer's replies, and PrintRetryTask. Once currentBuffer holds a query, the reader's first
 * reply picks the printer type and broadcasts state 1152; a failed connect broadcasts 576 instead.
 * sendData writes through the same port's output stream.
 */
package com.example.boge.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.Vector;

/**
 * One printer slot: opens its port (Bluetooth SPP or a Wi-Fi socket), finds the command language with
 * PrintRetryTask, tells the screens through the "action_connect_state" broadcast and sends print jobs.
 */
public class PrinterManager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Slots run from 0 to 3; a config with any other index fails in build with an array index
     * exception.
     */
    private static final PrinterManager[] printers = new PrinterManager[4];

    public enum ConnectionType {
        BLUETOOTH, WIFI
    }

    /** A port or stream whose close() never throws. */
    public static class Port {
        private final Closeable closeable;

        Port(Closeable closeable) {
            this.closeable = closeable;
        }

        public void close() {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("PrinterManager", "close: " + e.getMessage());
            }
        }
    }

    public static class PrinterConfig {
        private int printerIndex;
        private ConnectionType connectionType;
        private String address;
        private String ip;
        private int port;

        public void setPrinterIndex(int printerIndex) {
            this.printerIndex = printerIndex;
        }

        public void setConnectionType(ConnectionType connectionType) {
            this.connectionType = connectionType;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(int port) {
            this.port = port;
        }

        /** Puts a printer with this configuration into its slot. */
        public PrinterManager build() {
            // Any manager already in the slot is replaced without being disconnected.
            printers[printerIndex] = new PrinterManager(this);
            return printers[printerIndex];
        }
    }

    // Status queries in each language; the printer answers the one it speaks.
    final byte[] cpclBuffer = {0x1B, 0x68};
    final byte[] escBuffer = {0x10, 0x04, 0x02};
    final byte[] tscBuffer = {0x1B, 0x21, 0x3F};
    /**
     * readReplies compares by reference, so only these three arrays are recognised, and any other
     * non-null array counts as TSC.
     */
    volatile byte[] currentBuffer;
    volatile PrinterType printerType;
    PrinterService printerService;
    /** The port is open. */
    volatile boolean printing;
    public Port socket;
    public Port stream;
    private final PrinterConfig config;
    private OutputStream output;

    private PrinterManager(PrinterConfig config) {
        this.config = config;
    }

    public static PrinterManager[] getPrinters() {
        return printers;
    }

    /** Closes every open port. */
    public static void release() {
        for (PrinterManager printer : printers) {
            if (printer != null && printer.socket != null) {
                printer.disconnect(printer.config.printerIndex);
            }
        }
    }

    /** Opens the port, then listens for the printer's replies while PrintRetryTask probes its language. */
    public void connect() {
        try {
            final InputStream input;
            if (config.connectionType == ConnectionType.BLUETOOTH) {
                BluetoothSocket bluetoothSocket = BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(config.address).createRfcommSocketToServiceRecord(SPP_UUID);
                bluetoothSocket.connect();
                socket = new Port(bluetoothSocket);
                input = bluetoothSocket.getInputStream();
                output = bluetoothSocket.getOutputStream();
            } else {
                Socket tcpSocket = new Socket();
                tcpSocket.connect(new InetSocketAddress(config.ip, config.port), 4000);
                socket = new Port(tcpSocket);
                input = tcpSocket.getInputStream();
                output = tcpSocket.getOutputStream();
            }
            stream = new Port(input);
            // Cleared so that the reader treats the next reply on this connection as the answer to
            // the probe.
            printerType = null;
            // Set before the reader is queued, because its loop runs only while this is true.
            printing = true;
            printerService = PrinterService.getInstance();
            printerService.addTask(new Runnable() {
                @Override
                public void run() {
                    readReplies(input);
                }
            });
            printerService.addTask(new PrintRetryTask(this));
        } catch (Exception e) {
            Log.e("PrinterManager", "connect: " + e.getMessage());
            updateStatus(576);
        }
    }

    /** The first reply names the language of the probe that was sent last. */
    private void readReplies(InputStream input) {
        byte[] buffer = new byte[64];
        try {
            // A read returning 0 or -1 ends the loop; replies that arrive after the type is known
            // are read and dropped.
            while (printing && input.read(buffer) > 0) {
                if (printerType == null && currentBuffer != null) {
                    printerType = currentBuffer == cpclBuffer ? PrinterType.CPCL
                            : currentBuffer == escBuffer ? PrinterType.ESC : PrinterType.TSC;
                    updateStatus(1152);
                }
            }
        } catch (IOException e) {
            Log.e("PrinterManager", "read: " + e.getMessage());
        }
    }

    public void disconnect(int index) {
        // Cleared before the stream is closed, so the reader loop stops at its next check.
        printing = false;
        if (stream != null) {
            stream.close();
        }
        if (socket != null) {
            socket.close();
            // A null socket makes isConnected false and makes release skip this slot; stream and
            // output are kept.
            socket = null;
        }
        printerType = null;
    }

    public boolean isConnected() {
        return printing && socket != null;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }

    public void sendData(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        try {
            output.write(bytes);
            output.flush();
        } catch (Exception e) {
            Log.e("PrinterManager", "send: " + e.getMessage());
        }
    }

    void updateStatus(int state) {
        // Receivers get the state code and the slot index, so each screen can tell which printer
        // changed.
        Intent intent = new Intent("action_connect_state");
        intent.putExtra("state", state);
        intent.putExtra("id", config.printerIndex);
        PrinterApp.getAppContext().sendBroadcast(intent);
    }
}
