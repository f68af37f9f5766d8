// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: the chat
// input bar, a text field with menu items (send, gallery, camera) as the Menu sets them.
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.Menu;
import cn.jiguang.imui.chatinput.menu.MenuManager;

/**
 * A vertical bar: the text field (tag "input") with the right-hand items beside it, and a row of
 * bottom items under it. Each item is a button tagged with its menu tag, e.g.
 * findViewWithTag("send"). Send hands the typed text to onSendTextMessage and clears the field
 * when that returns true; gallery and camera call switchToGalleryMode / switchToCameraMode.
 */
public class ChatInputView extends LinearLayout {

    private EditText input;
    private MenuManager menuManager;
    private OnMenuClickListener listener;

    public ChatInputView(Context context) {
        super(context);
        init(context);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setTag("input");
        input.setHint("输入消息");
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(HORIZONTAL);
        inputRow.addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        menuManager = new MenuManager(right, bottom, new MenuManager.ItemFactory() {
            @Override
            public View create(String tag) {
                return createItem(tag);
            }
        });
        menuManager.setMenu(Menu.newBuilder().build());
    }

    private View createItem(final String tag) {
        Button item = new Button(getContext());
        item.setTag(tag);
        if (Menu.TAG_SEND.equals(tag)) {
            item.setText("发送");
        } else if (Menu.TAG_GALLERY.equals(tag)) {
            item.setText("相册");
        } else if (Menu.TAG_CAMERA.equals(tag)) {
            item.setText("拍照");
        } else {
            throw new IllegalArgumentException("unknown menu item: " + tag);
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(tag);
            }
        });
        return item;
    }

    private void onItemClick(String tag) {
        if (listener == null) {
            return;
        }
        if (Menu.TAG_SEND.equals(tag)) {
            if (listener.onSendTextMessage(input.getText().toString())) {
                input.setText("");
            }
        } else if (Menu.TAG_GALLERY.equals(tag)) {
            listener.switchToGalleryMode();
        } else if (Menu.TAG_CAMERA.equals(tag)) {
            listener.switchToCameraMode();
        }
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }
}
