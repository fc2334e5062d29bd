/*
 * A TextView that reveals text one character at a time, posting a Runnable on a Handler every
 * delayMs milliseconds (500 by default).
 */
package com.xd.vpn;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Typewriter extends AppCompatTextView {

    private long delayMs = 500;
    private Handler handler = new Handler();
    private CharSequence text;
    private int index;

    private Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with "abc": the ticks show "", "a", "ab" and "abc". index then reaches 4,
            // which is greater than 3, so posting stops.
            setText(text.subSequence(0, index++));
            if (index <= text.length()) {
                handler.postDelayed(typeRunnable, delayMs);
            }
        }
    };

    public void animateText(CharSequence text) {
        this.text = text;
        this.index = 0;
        setText("");
        // Removing the queued tick first makes a new call restart the animation rather than run
        // two at once.
        handler.removeCallbacks(typeRunnable);
        handler.postDelayed(typeRunnable, delayMs);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharacterDelay(long delayInMillis) {
        this.delayMs = delayInMillis;
    }
}
