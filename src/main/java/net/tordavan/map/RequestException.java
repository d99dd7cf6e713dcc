/*
 * Checked exception whose getErrorText returns a user-facing message. That message is either the
 * text passed in, or, when wrapping a Throwable, a fixed message chosen by the cause's type.
 */
package net.tordavan.map;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class RequestException extends Exception {
    private String message;

    public RequestException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * super(e) keeps the cause for stack traces. getErrorText returns the separately chosen
     * message, not getMessage.
     */
    public RequestException(Throwable e) {
        super(e);
        // Subclasses are tested before their supertypes. ConnectException is a SocketException,
        // and the timeout types and UnknownHostException are IOExceptions, so moving a broader
        // check earlier would hide the narrower message.
        if (e instanceof ConnectException) {
            this.message = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            this.message = "网络超时";
        } else if (e instanceof ConnectTimeoutException) {
            this.message = "连接服务器超时";
        } else if (e instanceof SocketException) {
            this.message = "连接服务器错误";
        } else if (e instanceof UnknownHostException) {
            this.message = "连接服务器错误";
        } else if (e instanceof IOException) {
            this.message = "读写数据错误";
        } else {
            this.message = "未知错误";
        }
    }

    public final String getErrorText() {
        return this.message;
    }
}
