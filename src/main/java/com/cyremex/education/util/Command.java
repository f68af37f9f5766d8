package com.cyremex.education.util;

/**
 * 聊天服务器命令码: the command byte of a request frame. The server answers login 5 with 6, chat 11
 * with 12 (and hands the message on as 11), get-user 17 with 18, get-message 19 with 20, and tells a
 * group of a member joining (9) or leaving (10).
 */
public enum Command {
    COMMAND_LOGIN_REQ(5),
    COMMAND_CHAT_REQ(11),
    COMMAND_HEARTBEAT_REQ(13),
    COMMAND_CLOSE_REQ(14),
    COMMAND_GET_USER_REQ(17),
    COMMAND_GET_MESSAGE_REQ(19);

    private final int number;

    Command(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
