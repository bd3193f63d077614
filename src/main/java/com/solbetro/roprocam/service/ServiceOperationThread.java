/*
 * Sends one HTTP GET for the given command string on its own thread and discards any result.
 */
package com.solbetro.roprocam.service;

import com.solbetro.roprocam.util.HttpUtils;

public class ServiceOperationThread extends Thread {
    private String commend;

    public ServiceOperationThread(String commend) {
        this.commend = commend;
    }

    public void run() {
        HttpUtils.submitGetData(commend);
    }
}
