/*
 * Adapter over a fixed array of labels in which one index is marked; getItem returns the label and
 * the id is the position.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import cm.roxanne.camscanner.R;

/**
 * Rows of a settings list dialog; the row at index selected shows a checked radio button.
 */
public class CM_CAM_SCAN_DialogListAdapter extends BaseAdapter {
    Context context;
    String[] items;
    /**
     * Set only in the constructor; an index outside the array leaves every row unchecked.
     */
    int selected;

    public CM_CAM_SCAN_DialogListAdapter(Context context, String[] items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.cm_cam_scan_dialog_list_item, parent, false);
        RadioButton rb = (RadioButton) convertView.findViewById(R.id.rbitem);
        rb.setText(items[position]);
        // Set on every bind, since a recycled row may still carry the check of the row it showed
        // before.
        rb.setChecked(position == selected);
        return convertView;
    }
}
