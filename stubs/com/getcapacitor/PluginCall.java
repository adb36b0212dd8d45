// Stand-in for Capacitor's PluginCall: with no web side here, a rejection is kept in rejectMessage.
package com.getcapacitor;

public class PluginCall {
    public String rejectMessage;

    public void reject(String message) {
        this.rejectMessage = message;
    }
}
