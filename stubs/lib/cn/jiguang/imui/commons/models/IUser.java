// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: the sender shown
// beside a message.
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    /** What ImageLoader.loadAvatarImage gets; null shows no avatar. */
    String getAvatarFilePath();
}
