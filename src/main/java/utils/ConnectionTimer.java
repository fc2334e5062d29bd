package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the connected time as HH:MM:SS, counted up once a second.
 */
public class ConnectionTimer {
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long seconds = 0;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            show();
            handler.postDelayed(this, 1000L);
        }
    };

    public ConnectionTimer(Context context, TextView textView) {
        this.textView = textView;
    }

    public void init() {
        seconds = 0;
        show();
    }

    /**
     * Starts from zero; a second start does not add a second tick.
     */
    public void start() {
        handler.removeCallbacks(tick);
        init();
        handler.postDelayed(tick, 1000L);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        init();
    }

    private void show() {
        textView.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
