// Stand-in for the third-party ad SDK (an ad service, not rebuilt): one ad as the ad service sends it.
package com.ixrilix.android.ads.data;

import java.io.Serializable;

public class AdData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String content;
    private final String videoContent;
    private final String width;
    private final String height;
    private final String html;
    private final boolean transparent;
    private final boolean mraid;

    /**
     * @param type "img" for an image ad, else a web ad
     * @param content the ad material (for the placeholder, its word)
     * @param videoContent the video of a video ad
     * @param width the ad's width in pixels, as text
     * @param height the ad's height in pixels, as text
     * @param html the page shown in a web view
     */
    public AdData(String type, String content, String videoContent, String width, String height, String html,
            boolean transparent, boolean mraid) {
        this.type = type;
        this.content = content;
        this.videoContent = videoContent;
        this.width = width;
        this.height = height;
        this.html = html;
        this.transparent = transparent;
        this.mraid = mraid;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getVideoContent() {
        return videoContent;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getHtml() {
        return html;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public boolean isMraid() {
        return mraid;
    }
}
