package com.xd.vpn;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

/**
 * Both callbacks are empty, so the error report's outcome is ignored.
 */
class ErrorReportCallback implements StringRequestListener {
    final ConnectionErrorTask connectionErrorTask;

    ErrorReportCallback(ConnectionErrorTask connectionErrorTask2) {
        this.connectionErrorTask = connectionErrorTask2;
    }

    @Override
    public void onError(ANError anError) {
    }

    @Override
    public void onResponse(String response) {
    }
}
