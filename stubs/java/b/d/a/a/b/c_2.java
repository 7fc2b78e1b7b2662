/*
 * Stand-in: text-body post builder of the shrunk HTTP library (see a_2).
 */
package b.d.a.a.b;

public class c_2 {

    private final PostCall call = new PostCall("application/json; charset=utf-8");

    /** Sets the body text. */
    public c_2 c(String text) {
        call.body = text;
        return this;
    }

    public c_2 d(String url) {
        call.url = url;
        return this;
    }

    /** Adds a header. */
    public c_2 a(String name, String value) {
        call.headers.put(name, value);
        return this;
    }

    public PostCall b() {
        return call;
    }
}
