package cm.roxanne.camscanner.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

import java.io.File;

/**
 * State shared between the screens of one scan or document.
 */
public class CM_CAM_SCAN_Constant {

    // 0 a new document, 1 edit an existing page, 2 add a page to selectedFile.
    public static int inFile = 0;
    // 0 opened from My Docs, 1 from a tag list (browse-only).
    public static int from = 0;

    public static Bitmap clicked;
    public static Uri uri;
    public static Bitmap Cropped;

    public static File selectedFile;
    public static File rootFile;
    public static String mainPath;
    public static String selectedTag;
    public static String ocr;

    // Page sizes and their labels, in the same order; the settings store the index.
    public static Rectangle[] pagesize = {PageSize.A4, PageSize.A3, PageSize.A5, PageSize.LETTER, PageSize.LEGAL};
    public static String[] page = {"A4", "A3", "A5", "Letter", "Legal"};

    // Each name is assets/fonts/<name>.ttf.
    public static String[] font = {"DejaVuSans", "DejaVuSerif", "DejaVuSansMono"};
    public static String fontname = font[0];
}
