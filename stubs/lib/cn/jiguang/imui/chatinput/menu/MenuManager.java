// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: lays out the
// input view's menu items.
package cn.jiguang.imui.chatinput.menu;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.List;

public class MenuManager {

    /** Makes the view of one item; ChatInputView supplies it. */
    public interface ItemFactory {
        View create(String tag);
    }

    private final LinearLayout rightContainer;
    private final LinearLayout bottomContainer;
    private final ItemFactory factory;

    public MenuManager(LinearLayout rightContainer, LinearLayout bottomContainer, ItemFactory factory) {
        this.rightContainer = rightContainer;
        this.bottomContainer = bottomContainer;
        this.factory = factory;
    }

    /** Replaces the shown items. A menu that is not customized shows send on the right only. */
    public void setMenu(Menu menu) {
        List<String> right = menu.isCustomize() ? menu.getRight() : Collections.singletonList(Menu.TAG_SEND);
        List<String> bottom = menu.isCustomize() ? menu.getBottom() : Collections.<String>emptyList();
        fill(rightContainer, right);
        fill(bottomContainer, bottom);
    }

    private void fill(LinearLayout container, List<String> tags) {
        container.removeAllViews();
        for (String tag : tags) {
            container.addView(factory.create(tag));
        }
        container.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
