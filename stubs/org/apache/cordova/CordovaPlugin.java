// Stand-in for Cordova's CordovaPlugin: Cordova is the host program that loads this plug-in.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /**
     * No initialize here; Cordova sets both in privateInitialize.
     */
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
