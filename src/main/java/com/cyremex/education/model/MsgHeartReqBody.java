/*
 * Request body for a heartbeat message: the constructor fills cmd from
 * Command.COMMAND_HEARTBEAT_REQ, and hbbyte starts with a fixed preset.
 */
package com.cyremex.education.model;

import com.cyremex.education.util.Command;

/**
 * 心跳请求消息体
 */
public class MsgHeartReqBody {
    /**
     * 请求命令
     */
    private Integer cmd;
    private String hbbyte = "-127";

    /**
     * Both fields stay replaceable through their setters.
     */
    public MsgHeartReqBody() {
        this.cmd = Command.COMMAND_HEARTBEAT_REQ.getNumber();
    }

    public Integer getCmd() {
        return cmd;
    }

    public void setCmd(Integer cmd) {
        this.cmd = cmd;
    }

    public String getHbbyte() {
        return hbbyte;
    }

    public void setHbbyte(String hbbyte) {
        this.hbbyte = hbbyte;
    }
}
