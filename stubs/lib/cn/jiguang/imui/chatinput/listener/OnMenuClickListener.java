// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: what the input
// view's menu items call.
package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.model.FileItem;

import java.util.List;

public interface OnMenuClickListener {
    /** The send item was clicked with the typed text; return true to clear the input. */
    boolean onSendTextMessage(CharSequence input);

    /** Never called: this stand-in offers no file picking. */
    void onSendFiles(List<FileItem> list);

    /** Never called: this stand-in has no voice item. */
    boolean switchToMicrophoneMode();

    /** The gallery item was clicked. The return value is not used (there is no built-in panel). */
    boolean switchToGalleryMode();

    /** The camera item was clicked. The return value is not used (there is no built-in panel). */
    boolean switchToCameraMode();

    /** Never called: this stand-in has no emoji item. */
    boolean switchToEmojiMode();
}
