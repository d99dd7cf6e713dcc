/*
 * Checks the text a user sees for each failure. RequestException maps the type of its cause to a
 * fixed text, and HttpStatusException maps a status code to a text.
 */
package net.tordavan.map;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.junit.Test;

/** The texts the update check and the other requests show for a failure. */
public class RequestExceptionTest {
    @Test
    public void causeOrStatusGivesItsText() {
        assertEquals("网络不可用", new RequestException(new ConnectException()).getErrorText());
        assertEquals("网络超时", new RequestException(new SocketTimeoutException()).getErrorText());
        assertEquals("连接服务器超时", new RequestException(new ConnectTimeoutException()).getErrorText());
        assertEquals("连接服务器错误", new RequestException(new SocketException()).getErrorText());
        // UnknownHostException is not a SocketException, yet both give the same text, so the
        // mapping groups the two.
        assertEquals("连接服务器错误", new RequestException(new UnknownHostException()).getErrorText());
        assertEquals("读写数据错误", new RequestException(new EOFException()).getErrorText());
        // A cause outside the network and I/O types, such as a JSON parse error, falls to the
        // generic text.
        assertEquals("未知错误", new RequestException(new JSONException("bad")).getErrorText());
        assertEquals("未找到", new HttpStatusException(404).getErrorText());
        assertEquals("服务器内部错误", new HttpStatusException(500).getErrorText());
        // Status 422 gives back its own number as the text, while 418 gives an empty text. A
        // change to the status mapping must keep both cases apart from the named ones.
        assertEquals("422", new HttpStatusException(422).getErrorText());
        assertEquals("", new HttpStatusException(418).getErrorText());
    }
}
