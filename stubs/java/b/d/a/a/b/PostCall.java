/*
 * Stand-in: a built POST of the shrunk HTTP library (see a_2), sent through HttpURLConnection.
 */
package b.d.a.a.b;

import d.a0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostCall {

    String url;
    String body = "";
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    PostCall(String contentType) {
        headers.put("Content-Type", contentType);
    }

    /** Sends the request and reads the whole answer. */
    public a0 b() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            return new a0(status, text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
