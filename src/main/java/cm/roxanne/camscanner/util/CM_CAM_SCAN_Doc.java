package cm.roxanne.camscanner.util;

import android.graphics.Bitmap;

/**
 * One document of a list: its first page, folder name and date.
 */
public class CM_CAM_SCAN_Doc {

    private Bitmap bitmap;
    private String name;
    private String date;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
