// Stand-in for Cordova's PluginResult: Cordova is the host program that loads this plug-in.
package org.apache.cordova;

public class PluginResult {

    public enum Status { OK, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /**
     * Returns the enum, where Cordova's PluginResult returns the status as an int.
     */
    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
