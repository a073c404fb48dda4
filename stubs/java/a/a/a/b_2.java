// Stand-in for an update-check library (renamed a.a.a.*, not served): the source of update checks.
package a.a.a;

public interface b_2 {

    /** A new request for the update information. */
    d_2 a();
}
