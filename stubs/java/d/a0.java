/*
 * Stand-in: the response of the shrunk HTTP library (see b.d.a.a.a_2).
 */
package d;

public class a0 {

    private final int status;
    private final ResponseText body;

    public a0(int status, String text) {
        this.status = status;
        this.body = new ResponseText(text);
    }

    /** The HTTP status. */
    public int m() {
        return status;
    }

    /** The body. */
    public ResponseText k() {
        return body;
    }
}
