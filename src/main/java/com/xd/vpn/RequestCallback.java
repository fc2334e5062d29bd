package com.xd.vpn;

import android.widget.EditText;
import android.widget.ImageView;

import o2.a_2;

import org.json.JSONException;
import org.json.JSONObject;

import q2.c_2;

class RequestCallback implements c_2 {
    final MainActivity mainActivity;
    final EditText textField;
    final ImageView imageView;

    RequestCallback(MainActivity mainActivity2, EditText editText, ImageView imageView2) {
        this.mainActivity = mainActivity2;
        this.textField = editText;
        this.imageView = imageView2;
    }

    /**
     * hideLoading runs first on every path, including JSON errors.
     */
    @Override
    public void b(JSONObject response) {
        try {
            this.mainActivity.utils.hideLoading();
            // On success the field and icon are disabled and dimmed to 0.7 so the entry cannot be
            // resent.
            if (response.getString("result").equals("success")) {
                this.textField.setEnabled(false);
                this.textField.setAlpha(0.7f);
                this.imageView.setEnabled(false);
                this.imageView.setAlpha(0.7f);
                AppUtils utils = this.mainActivity.utils;
                utils.showSuccess(utils.localize(response.getString("body")));
                return;
            }
            AppUtils utils2 = this.mainActivity.utils;
            utils2.showError(utils2.localize(response.getString("body")));
        } catch (JSONException e) {
            this.mainActivity.utils.showError(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void a(a_2 error) {
        // The loading indicator is hidden before the error text is shown.
        this.mainActivity.utils.hideLoading();
        this.mainActivity.utils.showError(error.a());
    }
}
