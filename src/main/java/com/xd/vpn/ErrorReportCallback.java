package com.xd.vpn;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

/**
 * A failed report is ignored; an answer frees the getDomain slots again.
 */
class ErrorReportCallback implements StringRequestListener {
    final ConnectionErrorTask connectionErrorTask;

    ErrorReportCallback(ConnectionErrorTask connectionErrorTask) {
        this.connectionErrorTask = connectionErrorTask;
    }

    @Override
    public void onError(ANError anError) {
    }

    @Override
    public void onResponse(String response) {
        this.connectionErrorTask.mainActivity.domainRetries = 0;
    }
}
