/*
 * Stand-in for the shrunk HTTP post library that HttpClientImpl calls (not served under these names).
 * Only the members HttpClientImpl calls; the work is handed on to java.net.HttpURLConnection.
 */
package b.d.a.a;

import b.d.a.a.b.b_2;
import b.d.a.a.b.c_2;

public class a_2 {

    /** A form post. */
    public static b_2 e() {
        return new b_2();
    }

    /** A post with a text (JSON) body. */
    public static c_2 f() {
        return new c_2();
    }
}
