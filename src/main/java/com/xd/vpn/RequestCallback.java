/*
 * Handles the JSON reply to a request started from a form with a text field and an image view. Any
 * reply resets domainRetries. A result of success locks both views and shows the translated body
 * as a success message, while any other result shows it as an error. Network errors show the
 * library's error detail.
 */
package com.xd.vpn;

import android.widget.EditText;
import android.widget.ImageView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

class RequestCallback implements JSONObjectRequestListener {
    final MainActivity mainActivity;
    final EditText textField;
    final ImageView imageView;

    RequestCallback(MainActivity mainActivity, EditText editText, ImageView imageView) {
        this.mainActivity = mainActivity;
        this.textField = editText;
        this.imageView = imageView;
    }

    /**
     * hideLoading runs first on every path, including JSON errors, which are only shown.
     */
    @Override
    public void onResponse(JSONObject response) {
        try {
            this.mainActivity.settings.hideLoading();
            this.mainActivity.domainRetries = 0;
            // A missing result or body key throws JSONException, which is caught below and shown
            // as an error.
            if (response.getString("result").equals("success")) {
                // After success the field and the image view are disabled and dimmed to 0.7 alpha,
                // so they cannot be used again.
                this.textField.setEnabled(false);
                this.textField.setAlpha(0.7f);
                this.imageView.setEnabled(false);
                this.imageView.setAlpha(0.7f);
                this.mainActivity.settings.showSuccess(this.mainActivity.settings.translate(response.getString("body")));
                return;
            }
            this.mainActivity.settings.showError(this.mainActivity.settings.translate(response.getString("body")));
        } catch (JSONException e) {
            this.mainActivity.settings.showError(e.getMessage());
        }
    }

    @Override
    public void onError(ANError error) {
        this.mainActivity.settings.hideLoading();
        this.mainActivity.settings.showError(error.getErrorDetail());
    }
}
