/*
 * Stand-in: form-post builder of the shrunk HTTP library (see a_2).
 */
package b.d.a.a.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class b_2 {

    private final PostCall call = new PostCall("application/x-www-form-urlencoded; charset=utf-8");
    private final StringBuilder form = new StringBuilder();

    public b_2 d(String url) {
        call.url = url;
        return this;
    }

    /** Adds a header. */
    public b_2 a(String name, String value) {
        call.headers.put(name, value);
        return this;
    }

    /** Adds a form field. */
    public b_2 b(String key, String value) {
        try {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public PostCall c() {
        call.body = form.toString();
        return call;
    }
}
