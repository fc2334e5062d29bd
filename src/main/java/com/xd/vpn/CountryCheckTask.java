package com.xd.vpn;

import android.util.Log;

import i2.e_2;
import i2.m_2;
import i2.t_2;

class CountryCheckTask implements Runnable {
    final MainActivity mainActivity;
    final MainActivity.ConfigCallback callback;

    CountryCheckTask(MainActivity mainActivity2, MainActivity.ConfigCallback callback2) {
        this.mainActivity = mainActivity2;
        this.callback = callback2;
    }

    private static void logAndAccept(MainActivity.ConfigCallback cb, String response) {
        Log.e("====>", response);
        cb.onResult(true);
    }

    private static void failCountryCheck(MainActivity.ConfigCallback cb, t_2 error) {
        error.printStackTrace();
        cb.onResult(false);
    }

    private static void acceptIfNotIran(MainActivity.ConfigCallback cb, String response) {
        // Exact match only: IR and ir are rejected, any other body is accepted.
        cb.onResult(!response.equals("IR") && !response.equals("ir"));
    }

    private static void failCountryCheckOther(MainActivity.ConfigCallback cb, t_2 error) {
        error.printStackTrace();
        cb.onResult(false);
    }

    /**
     * Always answers through callback, never by return value; any request error yields false.
     */
    public void run() {
        this.mainActivity.countryCheckDone = false;
        if (this.mainActivity.utils.prefs.getString("country_check_url", "https://ipinfo.io").startsWith("http://1.1.1.1")) {
            this.callback.onResult(false);
            return;
        }
        // In "web" mode any successful response passes; otherwise the body must not be the country
        // code.
        if (this.mainActivity.utils.prefs.getString("country_check_condition", "web").equals("web")) {
            m_2 stringRequest = new j2.k_2(0, this.mainActivity.utils.prefs.getString("country_check_url", "https://ipinfo.io"),
                    response -> logAndAccept(callback, (String) response),
                    error -> failCountryCheck(callback, error));
            stringRequest.L(false);
            stringRequest.J(new e_2(3000, 1, 1.0f));
            this.mainActivity.requestQueue.a(stringRequest);
            return;
        }
        // The default here ends in /country because this mode compares the raw body.
        m_2 stringRequest2 = new j2.k_2(0, this.mainActivity.utils.prefs.getString("country_check_url", "https://ipinfo.io/country"),
                response -> acceptIfNotIran(callback, (String) response),
                error -> failCountryCheckOther(callback, error));

        // Both branches use the same retry settings and queue the request rather than blocking.
        stringRequest2.L(false);
        stringRequest2.J(new e_2(3000, 1, 1.0f));
        this.mainActivity.requestQueue.a(stringRequest2);
    }
}
