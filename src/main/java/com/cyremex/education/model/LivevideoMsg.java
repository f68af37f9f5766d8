package com.cyremex.education.model;

/**
 * One line of a live room's chat as the live screens list it: the sender's name (with its ":")
 * and what was said.
 */
public class LivevideoMsg {
    private String sendusername;
    private String sendContent;

    public LivevideoMsg() {
    }

    public String getSendusername() {
        return sendusername;
    }

    public void setSendusername(String sendusername) {
        this.sendusername = sendusername;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }
}
