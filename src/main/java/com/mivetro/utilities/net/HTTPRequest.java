/*
 * Sends one JSON request by POST to the configured server URL and wraps the status code and parsed
 * body in a ResponceEntity. Connect and read timeouts are 30 seconds each. Any exception, from
 * connecting through parsing, is logged and turned into a null result, and the connection is
 * disconnected in finally either way.
 */
package com.mivetro.utilities.net;

import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HTTPRequest {
    private static final int Timeout = 30 * 1000;

    /**
     * POSTs the JSON request to the server's URL. Returns null when the server can't be reached.
     */
    public static ResponceEntity sendRequest(String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Configuration.getInstance().getServerURL()).openConnection();
            connection.setConnectTimeout(Timeout);
            connection.setReadTimeout(Timeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);

            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, since getInputStream
            // throws for them; getErrorStream may return null, hence the check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject data = null;
            if(in != null) {
                String body = readAll(in).trim();
                // Only a body starting with a brace is parsed, so an empty or plain-text body
                // leaves data null; a malformed object makes JSONObject throw and the whole call
                // returns null.
                if(body.startsWith("{"))
                    data = new JSONObject(body);
            }

            return new ResponceEntity(code, data);
        }
        catch (Exception e) {
            Log.log("[HTTPRequest][sendRequest] Error: " + e.getMessage());
            return null;
        }
        finally {
            if(connection != null)
                connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while((read = in.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        // Closes the stream it was given. The bytes are decoded only after all are read, so a
        // UTF-8 character split across two buffers stays whole.
        in.close();
        return bytes.toString("UTF-8");
    }
}
