/*
 * Wraps a plain TCP socket behind the Connection interface. create() hands out a fresh,
 * unconnected instance, connect() opens the socket with a bounded timeout and caches both of its
 * streams, and the close methods release the streams and the socket. The stream getters return
 * null until connect() succeeds and again after the matching close call, so callers must connect
 * first.
 */
package com.netease.pris.push.connection;

import com.netease.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket连接
 *
 */
public class SocketConnection implements Connection {

    private static final String TAG = "PalSocket";

    /** 主机地址 */
    private String host;
    /** 端口 */
    private int port;

    /** Socket */
    private Socket socket;

    /** 输入流 */
    private InputStream input;
    /** 输出流 */
    private OutputStream output;

    /**
     * Private so that instances come only from create(), which returns them typed as Connection.
     */
    private SocketConnection() {

    }

    /**
     * 创建SocketConnection
     * @return 连接
     */
    public static Connection create() {
        return new SocketConnection();
    }

    /**
     * 获取输入流
     * @return 输入流
     */
    @Override
    public InputStream getInputStream() {
        return input;
    }

    /**
     * 连接主机
     * @param hostname 主机IP
     * @param port 端口
     * @throws IOException 连接错误
     */
    @Override
    public void connect(final String hostname,
            final int port) throws IOException {
        // Host and port are stored before the connect attempt, so they keep the last requested
        // address even when connecting throws.
        this.host = hostname;
        this.port = port;

        // Reconnecting on the same instance first tears down the old socket and its streams, so
        // only one socket is held at a time.
        if (null != socket) {
            Logger.log("TAG", "close previous socket");
            this.close();
        }
        socket = new Socket();
        InetSocketAddress addr = new InetSocketAddress(host, this.port);
        // Blocks up to 10000 ms for the TCP handshake. On timeout or refusal the IOException
        // propagates and input and output stay null.
        socket.connect(addr, 10000);
        input = socket.getInputStream();
        output = socket.getOutputStream();
    }

    /**
     * 获取输出流
     * @return 输出流
     */
    @Override
    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * 关闭输入流
     */
    @Override
    public void closeInput() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when close failed, so a second call does nothing and getInputStream()
            // reports null.
            input = null;
        }
    }

    /**
     * 关闭输出流
     */
    @Override
    public void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    /**
     * 关闭连接
     */
    @Override
    public void close() {
        // Streams are closed before the socket itself, and each step swallows its own IOException
        // so one failure does not stop the rest.
        closeInput();
        closeOutput();
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }
}
