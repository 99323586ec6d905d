// Stand-in for Cordova's CallbackContext: Cordova is the host program that loads this plug-in.
package org.apache.cordova;

/**
 * Only success() and error(String); Cordova's class has more overloads.
 */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished = false;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /**
     * A result sent without keepCallback ends the callback; later results on it are dropped.
     */
    public void sendPluginResult(PluginResult pluginResult) {
        if (finished) return;
        finished = !pluginResult.getKeepCallback();
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, null));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
