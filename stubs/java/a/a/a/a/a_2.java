// Stand-in for an update-check library (renamed a.a.a.*, not served): the listener of an update
// check, called on the main thread.
package a.a.a.a;

import java.util.Map;

public interface a_2 {

    /** The answer holds a version; newer tells whether it is newer than the installed one. */
    void a(String version, boolean newer, Map<String, String> others);

    /** The answer holds no version. */
    void a(Map<String, String> others);

    /** The check failed with this code (see a.a.a.c.c). */
    void a(int code);
}
