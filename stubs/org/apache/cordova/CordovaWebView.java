// Stand-in for Cordova's CordovaWebView: Cordova is the host program that loads this plug-in.
package org.apache.cordova;

import android.content.Context;
import android.view.View;

/**
 * Cordova's interface declares many more methods.
 */
public interface CordovaWebView {

    View getView();
    Context getContext();

    /**
     * Hands a plugin result to the JavaScript side, where callbackId picks the callback.
     */
    void sendPluginResult(PluginResult pluginResult, String callbackId);
}
