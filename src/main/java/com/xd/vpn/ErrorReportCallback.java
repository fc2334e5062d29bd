package com.xd.vpn;

import o2.a_2;

import q2.f_2;

/**
 * Both callbacks are empty, so the error report's outcome is ignored.
 */
class ErrorReportCallback implements f_2 {
    final ConnectionErrorTask connectionErrorTask;

    ErrorReportCallback(ConnectionErrorTask connectionErrorTask2) {
        this.connectionErrorTask = connectionErrorTask2;
    }

    @Override
    public void a(a_2 anError) {
    }

    @Override
    public void b(String response) {
    }
}
