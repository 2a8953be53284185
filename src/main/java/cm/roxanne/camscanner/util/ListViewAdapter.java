/*
 * Serves a fixed array of names to a ListView. It reuses an inflated font_item row when one is
 * passed back, and it loads the typeface again on every bind.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cm.roxanne.camscanner.R;

/**
 * Rows of PageEdit's font list: each font name shown in its own typeface,
 * assets/fonts/<name>.ttf.
 */
public class ListViewAdapter extends BaseAdapter {
    Context context;
    String[] fonts;

    public ListViewAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text and typeface are set below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.font_item, parent, false);
        TextView tv = (TextView) convertView.findViewById(R.id.tvfont);
        tv.setText(fonts[position]);
        // createFromAsset reads the file on every bind, and it throws when the assets hold no file
        // for the name.
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position] + ".ttf"));
        return convertView;
    }
}
