/*
 * Bundles six boolean flags, each naming a media stage that can be marked custom: video capture,
 * render, encode and decode, and audio capture and playout. The constructor sets all six at once,
 * and each flag also has its own is/set pair. A caller can therefore build the object and then
 * change single flags before passing it on. toString lists the flags in declaration order.
 */
package com.dallalix.sdk.bean;

public class KRtcSdkInitParam {

    boolean customVideoCapture = false;
    boolean customVideoRender = false;
    boolean customAudioCapture = false;
    boolean customAudioPlayout = false;
    boolean customVideoEncode = false;
    boolean customVideoDecode = false;

    /**
     * The arguments follow field order: video capture and render, then audio capture and playout,
     * then video encode and decode. Swapping two of these same-typed arguments compiles without
     * error.
     */
    public KRtcSdkInitParam(boolean customVideoCapture, boolean customVideoRender, boolean customAudioCapture, boolean customAudioPlayout, boolean customVideoEncode, boolean customVideoDecode) {
        this.customVideoCapture = customVideoCapture;
        this.customVideoRender = customVideoRender;
        this.customAudioCapture = customAudioCapture;
        this.customAudioPlayout = customAudioPlayout;
        this.customVideoEncode = customVideoEncode;
        this.customVideoDecode = customVideoDecode;

    }

    public boolean isCustomVideoCapture() {
        return customVideoCapture;
    }

    public void setCustomVideoCapture(boolean customVideoCapture) {
        this.customVideoCapture = customVideoCapture;
    }

    public boolean isCustomVideoRender() {
        return customVideoRender;
    }

    public void setCustomVideoRender(boolean customVideoRender) {
        this.customVideoRender = customVideoRender;
    }

    public boolean isCustomAudioCapture() {
        return customAudioCapture;
    }

    public void setCustomAudioCapture(boolean customAudioCapture) {
        this.customAudioCapture = customAudioCapture;
    }

    public boolean isCustomAudioPlayout() {
        return customAudioPlayout;
    }

    public void setCustomAudioPlayout(boolean customAudioPlayout) {
        this.customAudioPlayout = customAudioPlayout;
    }

    public boolean isCustomVideoEncode() {
        return customVideoEncode;
    }

    public void setCustomVideoEncode(boolean customVideoEncode) {
        this.customVideoEncode = customVideoEncode;
    }

    public boolean isCustomVideoDecode() {
        return customVideoDecode;
    }

    public void setCustomVideoDecode(boolean customVideoDecode) {
        this.customVideoDecode = customVideoDecode;
    }

    @Override
    public String toString() {
        // Prints every flag as true or false, so one line shows the whole configuration.
        return "KRtcSdkInitParam{" +
                "customVideoCapture=" + customVideoCapture +
                ", customVideoRender=" + customVideoRender +
                ", customAudioCapture=" + customAudioCapture +
                ", customAudioPlayout=" + customAudioPlayout +
                ", customVideoEncode=" + customVideoEncode +
                ", customVideoDecode=" + customVideoDecode +
                '}';
    }
}
