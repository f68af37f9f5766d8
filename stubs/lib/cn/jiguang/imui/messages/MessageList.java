// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: the
// message list view.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.models.IMessage;

/**
 * A RecyclerView laid out bottom-up: the adapter's first item (the newest, see
 * MsgListAdapter.addToStart) is at the bottom.
 */
public class MessageList extends RecyclerView {

    private boolean showSenderDisplayName;
    private boolean showReceiverDisplayName;
    private MsgListAdapter<?> msgAdapter;

    public MessageList(Context context) {
        super(context);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether sent messages show the sender's name above the bubble. */
    public void setShowSenderDisplayName(boolean show) {
        showSenderDisplayName = show;
        applyDisplayNames();
    }

    /** Whether received messages show the sender's name above the bubble. */
    public void setShowReceiverDisplayName(boolean show) {
        showReceiverDisplayName = show;
        applyDisplayNames();
    }

    public <MESSAGE extends IMessage> void setAdapter(MsgListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        msgAdapter = adapter;
        applyDisplayNames();
        super.setAdapter(adapter);
    }

    private void applyDisplayNames() {
        if (msgAdapter != null) {
            msgAdapter.setShowDisplayNames(showSenderDisplayName, showReceiverDisplayName);
        }
    }
}
