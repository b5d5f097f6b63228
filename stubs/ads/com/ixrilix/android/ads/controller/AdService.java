// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the ad service, answered in-process.
package com.ixrilix.android.ads.controller;

import android.os.Bundle;
import android.os.Message;

import com.ixrilix.android.ads.data.AdConfig;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.data.AdParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fills every request that names an ad space with one plain placeholder ad of the controller's
 * kind: "banner", "fs" (full screen) or "prvd" (video). The answer goes to the controller's
 * handler as what 1 with "ad_type" and "ad_material"; a request without an ad space gets what 2.
 */
public final class AdService {

    /** Reports received, each "adspaceId:code", in order. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private AdService() {
    }

    static void request(AdController controller) {
        Message msg = Message.obtain(controller.handler, 2);

        if (controller.adspaceId != null && controller.adspaceId.length() > 0) {
            String adType = "banner";
            String word = "AD";
            String height = "50";
            String countdown = null;

            if (controller instanceof FullscreenController) {
                adType = "fs";
                height = "480";
                countdown = "5";
            } else if (controller instanceof VideoController) {
                adType = "prvd";
                word = "VIDEO";
                height = "240";
            }

            String html = "<html><body style=\"margin:0;background:#3a7bd5;color:#fff;text-align:center\"><h1>"
                    + word + "</h1></body></html>";
            AdData ad = new AdData("img", word, "prvd".equals(adType) ? word : null, "320", height, html, false,
                    false);

            controller.adParams = new AdParams("about:blank", countdown, false);
            controller.adConfig = new AdConfig("sensor,blow");

            Bundle b = new Bundle();
            b.putString("ad_type", adType);
            b.putSerializable("ad_material", ad);
            msg.what = 1;
            msg.setData(b);
        }

        msg.sendToTarget();
    }

    static void track(AdController controller, int code) {
        reports.add(controller.adspaceId + ":" + code);
    }
}
