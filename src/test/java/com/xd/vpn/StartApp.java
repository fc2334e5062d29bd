/*
 * Launches the main screen under Robolectric and lets 17 seconds of device time pass so the splash
 * can finish. Then it prints the backend address, whether the splash still shows, the visible text
 * tree of the main layout and the connection state.
 */
package com.xd.vpn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pepe.vpn.free.R;

/**
 * The start command (see README): runs the app as a device would and prints what the main screen
 * shows after the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host();
        System.out.println("Backend replacement at " + host.backend.apiUrl());
        MainActivity activity = host.launch();
        host.run(17000);
        System.out.println("Splash visible: " + (activity.findViewById(R.id.linear_splash).getVisibility() == View.VISIBLE));
        print(activity.findViewById(R.id.linear_main), "");
        System.out.println("Connect state: " + activity.connectionState);
        host.close();
    }

    /**
     * Walks the tree depth first and skips an invisible or gone view together with all its
     * children. Each level indents two more spaces, and a checked radio button gets a mark after
     * its text.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            boolean chosen = view instanceof RadioButton && ((RadioButton) view).isChecked();
            System.out.println(indent + ((TextView) view).getText() + (chosen ? "  [chosen]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
