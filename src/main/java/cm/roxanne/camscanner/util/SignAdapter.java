/*
 * Shows one ImageView per file path, and each image is decoded from disk when its row is bound.
 * Sizes are taken from the screen once, in the constructor, and applied to each holder when it is
 * created. Every row therefore keeps the size worked out for the screen the adapter was built on.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;

import java.util.ArrayList;

/**
 * Horizontal strip of the saved signatures (PNG paths) of SignActivity and PageEdit. The screens
 * handle taps with a RecyclerTouchListener.
 */
public class SignAdapter extends RecyclerView.Adapter<SignAdapter.MyViewHolder> {

    Context con;
    ArrayList<String> paths;
    int height = 0, width = 0;

    public SignAdapter(Context con, ArrayList<String> paths) {
        this.con = con;
        this.paths = paths;
        // Fits the strip, which is 170/1920 of the screen height.
        height = 150 * CM_CAM_SCAN_Helper.getDisplayHieght(con) / 1920;
        // Scaled from a 1080-pixel-wide design. On a 720-pixel screen this gives 300 * 720 / 1080
        // = 200 pixels. The multiplication comes first, so the integer result is truncated only
        // once.
        width = 300 * CM_CAM_SCAN_Helper.getDisplayWidth(con) / 1080;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // decodeFile returns null for a missing or unreadable file, which leaves the ImageView
        // empty.
        holder.ivsign.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(con).inflate(R.layout.sign_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * An inner, non-static class, so it can read the adapter's width and height.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivsign;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivsign = (ImageView) itemView.findViewById(R.id.ivsignitem);
            ivsign.getLayoutParams().width = width;
            ivsign.getLayoutParams().height = height;
        }
    }
}
