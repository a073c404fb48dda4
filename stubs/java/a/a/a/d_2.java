// Stand-in for an update-check library (renamed a.a.a.*, not served): one request for the update
// information, used in the order d() open, c() read, b() close.
package a.a.a;

import java.io.IOException;

public interface d_2 {

    /** Reads the answer's text: key=value lines. */
    String c() throws IOException, InterruptedException;

    /** Closes the request. */
    void b();

    /** Opens the request; throws when the server cannot be reached or refuses it. */
    void d() throws a.a.a.c.c;
}
