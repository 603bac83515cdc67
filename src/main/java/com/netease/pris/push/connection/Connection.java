package com.netease.pris.push.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 连接
 *
 */
public interface Connection {

    /**
     * 获取输入流
     * @return 输入流
     */
    InputStream getInputStream();

    /**
     * 连接对端
     * @param hostname 主机地址
     * @param port 端口
     * @throws IOException 连接错误
     */
    void connect(String hostname, int port) throws IOException;

    /**
     * 获取输出流
     * @return 输出流
     */
    OutputStream getOutputStream();

    /**
     * 关闭输入流
     */
    void closeInput();

    /**
     * 关闭输出流
     */
    void closeOutput();

    /**
     * 关闭连接
     */
    void close();

}
