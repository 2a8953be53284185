/*
 * RecyclerView adapter that shows one image for each entry of the bitmap list it was given; the
 * view holder caches the ImageView lookup, so binding only swaps the bitmap.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;

import java.util.ArrayList;

/**
 * Horizontal strip of the effect previews of the edit screen, one per filter in the same order;
 * the screen handles taps with a RecyclerTouchListener.
 */
public class CM_CAM_SCAN_FilterAdapter extends RecyclerView.Adapter<CM_CAM_SCAN_FilterAdapter.MyViewHolder> {

    Context con;
    /**
     * Held by reference: changes to the caller's list appear only after the adapter is notified.
     */
    ArrayList<Bitmap> bitmaps;

    public CM_CAM_SCAN_FilterAdapter(Context con, ArrayList<Bitmap> bitmaps) {
        this.con = con;
        this.bitmaps = bitmaps;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes bitmaps directly, so the list order is the strip order.
        holder.ivfilter.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(con).inflate(R.layout.cm_cam_scan_filter_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivfilter;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivfilter = (ImageView) itemView.findViewById(R.id.ivfilter);
        }
    }
}
