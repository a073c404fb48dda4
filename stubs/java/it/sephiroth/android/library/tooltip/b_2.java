// Stand-in for the tooltip library it.sephiroth.android.library.tooltip (Tooltip, under the renamed
// names its callers use): a popup with the text beside the anchor that closes after the timeout or on a
// touch, then calls the close callback.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class b_2 {

    /** Makes a tooltip from the built builder; a() shows it. */
    public static f a(Context context, b_3 builder) {
        return new Popup(context, builder);
    }

    /** Where the tooltip stands beside its anchor. */
    public enum e {
        LEFT
    }

    /** Close policy. */
    public static final class d {
        /** Closes on a touch anywhere, and lets the touch through. */
        public static final d f = new d();

        private d() {
        }
    }

    /** Tooltip callback: a(f) failed, b(f) shown, c(f) hidden, a(f, fromUser, containsTouch) closed. */
    public interface c {
        void a(f tooltip);

        void b(f tooltip);

        void c(f tooltip);

        void a(f tooltip, boolean fromUser, boolean containsTouch);
    }

    /** A tooltip: a() shows it. */
    public interface f {
        boolean isShown();

        void a();
    }

    public static class b_3 {
        private View anchor;
        private CharSequence text;
        private int maxWidth;
        private int styleId;
        private long timeout;
        private long activateDelay;
        private long showDelay;
        private c callback;

        /**
         * The id is ignored in this stub, unlike the library's builder, which keeps it as the
         * tooltip's id.
         */
        public b_3(int id) {
        }

        /** Maximum width in pixels. */
        public b_3 b(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** The anchor view; the stand-in places the tooltip to its left. */
        public b_3 a(View anchor, e gravity) {
            // The gravity is ignored in this stub; the library places the tooltip on the side that
            // the gravity names.
            this.anchor = anchor;
            return this;
        }

        /** Close policy and timeout in milliseconds (0 stays until touched). */
        public b_3 a(d policy, long timeout) {
            // The policy is ignored in this stub. Here any down or outside touch closes the
            // tooltip once activateDelay has passed, and the touch is never consumed. The library
            // instead follows the policy's inside and outside close and consume settings.
            this.timeout = timeout;
            return this;
        }

        public b_3 a(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Arrow on or off; the stand-in draws a plain box either way. */
        public b_3 a(boolean arrow) {
            return this;
        }

        /** Touches earlier than this many milliseconds after showing do not close it. */
        public b_3 a(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        /** Delay in milliseconds before it shows. */
        public b_3 b(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        /** Style resource for the text view. */
        public b_3 a(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public b_3 a(c callback) {
            this.callback = callback;
            return this;
        }

        /** Builds: the builder itself is handed to b_2.a. */
        public b_3 a() {
            return this;
        }
    }

    private static class Popup implements f {
        private final Context context;
        private final b_3 builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow window;
        private boolean shown;
        private long shownAt;

        private final Runnable open = new Runnable() {
            @Override
            public void run() {
                open();
            }
        };

        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };

        Popup(Context context, b_3 builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public boolean isShown() {
            return shown;
        }

        @Override
        public void a() {
            if (shown) {
                return;
            }
            shown = true;
            handler.postDelayed(open, builder.showDelay);
        }

        private void open() {
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                shown = false;
                if (builder.callback != null) {
                    builder.callback.a(this);
                }
                return;
            }
            TextView view = new TextView(context, null, 0, builder.styleId);
            view.setText(builder.text);
            if (view.getBackground() == null) {
                view.setBackgroundColor(Color.DKGRAY);
                view.setTextColor(Color.WHITE);
                view.setPadding(16, 8, 16, 8);
            }
            if (builder.maxWidth > 0) {
                view.setMaxWidth(builder.maxWidth);
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(builder.maxWidth > 0 ? builder.maxWidth
                    : anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setOutsideTouchable(true);
            window.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_OUTSIDE)
                            && SystemClock.uptimeMillis() - shownAt >= builder.activateDelay) {
                        close(true, action == MotionEvent.ACTION_DOWN);
                    }
                    return false;
                }
            });

            // to the left of the anchor, centred on it vertically
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = Math.max(0, location[0] - view.getMeasuredWidth());
            int y = location[1] + (anchor.getHeight() - view.getMeasuredHeight()) / 2;
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            shownAt = SystemClock.uptimeMillis();
            if (builder.callback != null) {
                builder.callback.b(this);
            }
            if (builder.timeout > 0) {
                handler.postDelayed(timeout, builder.timeout);
            }
        }

        private void close(boolean fromUser, boolean containsTouch) {
            handler.removeCallbacks(open);
            handler.removeCallbacks(timeout);
            if (window == null) {
                return;
            }
            window.dismiss();
            window = null;
            shown = false;
            if (builder.callback != null) {
                builder.callback.c(this);
                builder.callback.a(this, fromUser, containsTouch);
            }
        }
    }
}
