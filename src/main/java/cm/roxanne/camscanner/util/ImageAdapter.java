/*
 * Shows a grid of images loaded from file paths, one per row, with each ImageView sized to half
 * the display width and a quarter of its height. The size is computed once in the constructor and
 * applied as each holder is created.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    Context con;
    ArrayList<String> paths;
    /**
     * Cell size in pixels, taken from the display: on a 1080 by 1920 display, width is 540 and
     * height is 480.
     */
    int height = 0, width = 0;

    public ImageAdapter(Context con, ArrayList<String> paths) {
        this.con = con;
        this.paths = paths;
        height = CM_CAM_SCAN_Helper.getDisplayHieght(con) / 4;
        width = CM_CAM_SCAN_Helper.getDisplayWidth(con) / 2;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {



        // Decodes the whole file at full resolution on every bind; if decoding fails the result is
        // null and the view shows no image.
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position));

        holder.ivdoc.setImageBitmap(bitmap);


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_item_grid, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivdoc;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivdoc = itemView.findViewById(R.id.ivdocument);
            // The layout params are changed in place before the view is laid out, so every cell
            // gets the fixed size.
            ivdoc.getLayoutParams().width = width;
            ivdoc.getLayoutParams().height = height;
        }
    }

}
