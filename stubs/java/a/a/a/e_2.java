// Stand-in for an update-check library (renamed a.a.a.*, not served): one running update check;
// a() cancels it, b() tells whether it was cancelled, c() whether it is done.
package a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class e_2 implements Runnable {

    private final b_2 source;
    private final a.a.a.a.a_2 listener;
    private final String installed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean done;
    private volatile Thread thread;

    e_2(b_2 source, a.a.a.a.a_2 listener, String installed) {
        this.source = source;
        this.listener = listener;
        this.installed = installed;
    }

    public void a() {
        cancelled = true;
        Thread running = thread;
        if (running != null) {
            running.interrupt();
        }
    }

    public boolean b() {
        return cancelled;
    }

    public boolean c() {
        return done;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        d_2 request = source.a();
        try {
            request.d();
            String text = request.c();
            final Map<String, String> others = new HashMap<String, String>();
            for (String line : text.split("\r?\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    others.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            final String version = others.remove("version");
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (version == null) {
                        listener.a(others);
                    } else {
                        listener.a(version, newer(version, installed), others);
                    }
                }
            });
        } catch (final a.a.a.c.c e) {
            fail(e.code);
        } catch (IOException e) {
            fail(-1);
        } catch (InterruptedException e) {
            cancelled = true;
        } finally {
            request.b();
            thread = null;
        }
    }

    private void fail(final int code) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.a(code);
            }
        });
    }

    /** Hands the outcome to the main thread unless the check was cancelled meanwhile. */
    private void deliver(final Runnable outcome) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                done = true;
                if (!cancelled) {
                    outcome.run();
                }
            }
        });
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static boolean newer(String version, String installed) {
        if (installed == null) {
            return true;
        }
        String[] v = version.split("\\.");
        String[] i = installed.split("\\.");
        for (int k = 0; k < Math.max(v.length, i.length); k++) {
            String p = k < v.length ? v[k] : "0";
            String q = k < i.length ? i[k] : "0";
            int diff;
            try {
                diff = Long.compare(Long.parseLong(p.trim()), Long.parseLong(q.trim()));
            } catch (NumberFormatException e) {
                diff = p.compareTo(q);
            }
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }
}
