/*
 * Reads Java_Grid_Utils.packArr2 on every call, so the grid shows its current contents whenever
 * the adapter is refreshed. Each row splits its entry at the first underscore into a package and a
 * label.
 */
package cm.roxanne.camscanner.appicon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cm.roxanne.camscanner.R;

/**
 * Grid adapter over Java_Grid_Utils.packArr2: each entry "<package>_<name>" shows its name under a
 * placeholder icon, and a tap opens the store page of its package.
 */
public class SimpleAdapter2 extends BaseAdapter {

    Context con;

    public SimpleAdapter2(Context con) {
        this.con = con;
    }

    @Override
    public int getCount() {
        return Java_Grid_Utils.packArr2.size();
    }

    @Override
    public Object getItem(int position) {
        return Java_Grid_Utils.packArr2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(con).inflate(R.layout.app_icon_item, parent, false);
        }
        String entry = Java_Grid_Utils.packArr2.get(position);
        int split = entry.indexOf('_');
        // An entry without an underscore serves as both package and label.
        final String pack = split < 0 ? entry : entry.substring(0, split);
        TextView name = convertView.findViewById(R.id.tvappname);
        name.setText(split < 0 ? entry : entry.substring(split + 1));
        // The listener is replaced on each bind, so a recycled row opens the package of its
        // current entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                } catch (ActivityNotFoundException e) {
                    con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
                }
            }
        });
        return convertView;
    }
}
