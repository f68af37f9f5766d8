/*
 * Spinner-style ArrayAdapter that shows each ItemObject's name in the farmselect text view of the
 * given layout resource. It inflates the layout only when no view is available for reuse.
 */
package com.cyremex.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyremex.education.R;
import com.cyremex.education.model.ItemObject;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<ItemObject> {
    private Context _context;
    private int _resource;

    public ItemAdapter(Context context, int resource, List<ItemObject> objects) {
        super(context, resource, objects);
        _resource = resource;
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; inflating with attachToRoot false lets the
        // parent supply the layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(_resource, parent, false);
        }
        // The resource passed to the constructor must contain a TextView with id farmselect, or
        // the setText calls below fail.
        TextView tvSpParent = (TextView) convertView.findViewById(R.id.farmselect);
        ItemObject item = getItem(position);
        if(item instanceof CharSequence) {
            tvSpParent.setText(item.getName());
        } else {
            tvSpParent.setText(item.getName());
        }
        return convertView;
    }
}
