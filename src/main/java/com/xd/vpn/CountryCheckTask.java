package com.xd.vpn;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

class CountryCheckTask implements Runnable {
    final MainActivity mainActivity;
    final MainActivity.CountryCheckCallback callback;

    CountryCheckTask(MainActivity mainActivity, MainActivity.CountryCheckCallback callback) {
        this.mainActivity = mainActivity;
        this.callback = callback;
    }

    /**
     * This handler belongs to the web path, which does not inspect the body; it is only logged
     * before the check passes.
     */
    private static void logAndAccept(MainActivity.CountryCheckCallback cb, String response) {
        Log.e("====>", response);
        cb.onCheck(true);
    }

    private static void failCountryCheck(MainActivity.CountryCheckCallback cb, VolleyError error) {
        error.printStackTrace();
        cb.onCheck(false);
    }

    private static void acceptIfNotIran(MainActivity.CountryCheckCallback cb, String response) {
        // IR and ir, around white space such as a closing newline, are rejected; any other body is
        // accepted.
        cb.onCheck(!response.trim().equals("IR") && !response.trim().equals("ir"));
    }

    private static void failCountryCheckOther(MainActivity.CountryCheckCallback cb, VolleyError error) {
        error.printStackTrace();
        cb.onCheck(false);
    }

    public void run() {
        this.mainActivity.rayConfigApplied = false;
        if (this.mainActivity.settings.prefs.getString("country_check_url", "https://ipinfo.io").startsWith("http://1.1.1.1")) {
            this.callback.onCheck(false);
            return;
        }
        if (this.mainActivity.settings.prefs.getString("country_check_condition", "web").equals("web")) {
            Request<String> stringRequest = new StringRequest(Request.Method.GET, this.mainActivity.settings.prefs.getString("country_check_url", "https://ipinfo.io"),
                    response -> logAndAccept(callback, response),
                    error -> failCountryCheck(callback, error));
            stringRequest.setShouldCache(false);
            // The first timeout is 3000 ms with one retry. Volley grows the timeout by timeout
            // times the multiplier, so the retry waits 3000 + 3000 × 1.0 = 6000 ms before the
            // error callback fires.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            this.mainActivity.requestQueue.add(stringRequest);
            return;
        }
        // The fallback URL here ends in /country, so the body can be compared with a bare code.
        // Both paths read the same key, so a stored URL overrides either fallback.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, this.mainActivity.settings.prefs.getString("country_check_url", "https://ipinfo.io/country"),
                response -> acceptIfNotIran(callback, response),
                error -> failCountryCheckOther(callback, error));

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        this.mainActivity.requestQueue.add(stringRequest);
    }
}
