// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: the message a
// MsgListAdapter shows.
package cn.jiguang.imui.commons.models;

public interface IMessage {

    /** getType() returns one of these as ordinal(): EVENT 0, SEND_TEXT 1, RECEIVE_TEXT 2, SEND_IMAGE 3, RECEIVE_IMAGE 4. */
    enum MessageType {
        EVENT,
        SEND_TEXT,
        RECEIVE_TEXT,
        SEND_IMAGE,
        RECEIVE_IMAGE
    }

    enum MessageStatus {
        SEND_SUCCEED
    }

    /** A MessageType ordinal: picks the row (notice, text or image; sent on the right, received on the left). */
    int getType();

    /** Whose avatar and name the row shows; null for none (notices have none). */
    IUser getFromUser();

    /** The text of a text or notice row. */
    String getText();

    /** What ImageLoader.loadImage gets for an image row. */
    String getMediaFilePath();
}
