// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the MRAID side of an ad page.
package com.ixrilix.android.ads.views;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ixrilix.android.ads.listener.MraidInterface;
import com.ixrilix.android.ads.util.EnumUtil;
import com.ixrilix.android.ads.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the expand properties the page sets (as strings, under MraidInterface's names) and
 * closes the expand dialog the page shows in.
 */
public class MraidBridge {

    private final AdWebView webView;
    private volatile Bundle expandProperties = new Bundle();
    private MraidExpandDialog expandDialog;

    MraidBridge(AdWebView webView) {
        this.webView = webView;
    }

    public Bundle getItstBundler() {
        return expandProperties;
    }

    public void setExpandDialog(MraidExpandDialog dialog) {
        expandDialog = dialog;
    }

    @JavascriptInterface
    public String getPlacementType() {
        return webView.placementType == null ? "inline" : webView.placementType.name();
    }

    @JavascriptInterface
    public void setExpandProperties(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Bundle b = new Bundle(expandProperties);
            for (EnumUtil.EXPAND_PROPERTIES p : EnumUtil.EXPAND_PROPERTIES.values()) {
                String key = MraidInterface.get_expandProperties_name(p);
                if (o.has(key))
                    b.putString(key, o.getString(key));
            }
            expandProperties = b;
        } catch (JSONException e) {
            LogUtil.addErrorLog("mraid expand properties: " + json);
        }
    }

    @JavascriptInterface
    public void close() {
        if (expandDialog != null)
            webView.mainHandler.post(new DismissRunnable(expandDialog));
    }
}
