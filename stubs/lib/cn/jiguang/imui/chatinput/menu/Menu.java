// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: which items the
// input view shows: tags "send", "gallery", "camera", right of the text field or in a row below.
package cn.jiguang.imui.chatinput.menu;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Menu {
    public static final String TAG_SEND = "send";
    public static final String TAG_GALLERY = "gallery";
    public static final String TAG_CAMERA = "camera";

    private final boolean customize;
    private final List<String> right;
    private final List<String> bottom;

    private Menu(Builder builder) {
        this.customize = builder.customize;
        this.right = builder.right;
        this.bottom = builder.bottom;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** false: the default menu (send on the right) whatever was set. */
    boolean isCustomize() {
        return customize;
    }

    List<String> getRight() {
        return right;
    }

    List<String> getBottom() {
        return bottom;
    }

    public static class Builder {
        private boolean customize;
        private List<String> right = Collections.emptyList();
        private List<String> bottom = Collections.emptyList();

        public Builder customize(boolean customize) {
            this.customize = customize;
            return this;
        }

        public Builder setRight(String... tags) {
            this.right = Arrays.asList(tags);
            return this;
        }

        public Builder setBottom(String... tags) {
            this.bottom = Arrays.asList(tags);
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
