// Stand-in for an update-check library (renamed a.a.a.*, not served): a failed update check.
package a.a.a.c;

public class c extends Exception {

    /** The HTTP status of the answer, or -1 when the server could not be reached. */
    public final int code;

    public c(int code, String message) {
        super(message);
        this.code = code;
    }
}
