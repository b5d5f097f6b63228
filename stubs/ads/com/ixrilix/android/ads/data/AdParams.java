// Stand-in for the third-party ad SDK (an ad service, not rebuilt): how the ad service asks an ad to be shown.
package com.ixrilix.android.ads.data;

public class AdParams {

    private final String clickUrl;
    private final String countdown;
    private final boolean systemBrowser;
    private final String[] margins;

    /**
     * @param countdown full screen seconds, as text
     * @param margins left, top, right, bottom in pixels, as text (none: no margins)
     */
    public AdParams(String clickUrl, String countdown, boolean systemBrowser, String... margins) {
        this.clickUrl = clickUrl;
        this.countdown = countdown;
        this.systemBrowser = systemBrowser;
        this.margins = margins.length == 4 ? margins : new String[4];
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCountdown() {
        return countdown;
    }

    public boolean useSystemBrowser() {
        return systemBrowser;
    }

    public String getMarginLeft() {
        return margins[0];
    }

    public String getMarginTop() {
        return margins[1];
    }

    public String getMarginRight() {
        return margins[2];
    }

    public String getMarginBottom() {
        return margins[3];
    }
}
