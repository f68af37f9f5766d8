package com.cyremex.education.activity;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.cyremex.education.R;
import com.cyremex.education.adapter.ItemAdapter;
import com.cyremex.education.model.ItemObject;

import java.util.List;

/**
 * A titled list of choices; tapping one closes the dialog and hands the choice to the listener.
 */
public class FarmItemDialog {

    public interface OnDialogItemClickListener {
        /**
         * position: the row tapped; requestCode: the code the dialog was made with; item: the
         * choice on that row.
         */
        void onDialogItemClick(int position, int requestCode, ItemObject item);
    }

    private final Context context;
    private final List<ItemObject> items;
    private final String title;
    private final int requestCode;
    private final OnDialogItemClickListener listener;

    public FarmItemDialog(Context context, List<ItemObject> items, String title, int requestCode,
                          OnDialogItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void show() {
        ItemAdapter adapter = new ItemAdapter(context, R.layout.dialog_farm_item, items);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogItemClick(which, requestCode, items.get(which));
                    }
                })
                .show();
    }
}
