// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: the app's image
// loading, which the message rows call.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageView, String string);
}
