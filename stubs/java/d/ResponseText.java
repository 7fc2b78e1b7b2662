/*
 * Stand-in: a response body of the shrunk HTTP library (see b.d.a.a.a_2).
 */
package d;

public class ResponseText {

    private final String text;

    ResponseText(String text) {
        this.text = text;
    }

    /** The body as text. */
    public String T() {
        return text;
    }
}
