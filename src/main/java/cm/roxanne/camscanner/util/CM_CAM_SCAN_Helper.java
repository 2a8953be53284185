/*
 * Static helpers whose only state is the cached tag database. Display sizes and dp conversion come
 * from the current display metrics. File helpers work under the app's files and cache directories,
 * and the bitmap helpers rotate, scale, render and filter images. Tags live in an SQLite store of
 * two tables, tag names and folder-to-tag rows. Every tag method reaches it through tagDb() first,
 * so all share one helper bound to the application context.
 */
package cm.roxanne.camscanner.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen sizes, messages, files, bitmaps and the tag store shared by the screens.
 */
public class CM_CAM_SCAN_Helper {

    // The fixed first tag; new documents are filed under it.
    public static String tag_ungroup = "Ungrouped";

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Same values as getWidth and getHeight, under a second pair of names.
     */
    public static int getDisplayWidth(Context context) {
        return getWidth(context);
    }

    public static int getDisplayHieght(Context context) {
        return getHeight(context);
    }

    /**
     * applyDimension multiplies by the display density and the result is rounded: 12 dp is 24 px
     * at density 2.0 and 18 px at 1.5.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String tag, String text) {
        Log.d(tag, text);
    }

    /**
     * The chooser lists the apps that accept plain text; the shared text is the store link of this
     * app's own package.
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share App"));
    }

    public static void rate(Context context) {
        try {
            // market: URIs need a store app; without one ActivityNotFoundException is thrown and
            // the web page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static String getSignDir(Context context) {
        File dir = new File(context.getFilesDir(), "Signature");
        // mkdirs creates the folder when missing and does nothing when it exists, so callers can
        // write into the returned path right away.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String saveSignBitmap(Context context, Bitmap bitmap) {
        // The millisecond timestamp gives each saved signature its own file name.
        File file = new File(getSignDir(context), "sign_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            showLog("Helper", e.toString());
        }
        return file.getAbsolutePath();
    }

    public static String getPdfTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "PdfTemp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void savePdfBitmap(Context context, Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Pages are written as JPEG at quality 100; FileOutputStream replaces any file already
            // at path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            showLog("Helper", e.toString());
        }
    }

    public static void deleteFolder(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; listFiles
        // returns null for a plain file, which ends the recursion.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        file.delete();
    }

    /**
     * Closes the stream of a PDF whose writing failed and deletes the half-written file.
     */
    public static void discardPdf(FileOutputStream out, String path) {
        try {
            // Closing first releases the file handle before the delete.
            if (out != null) out.close();
        } catch (IOException e) {
            showLog("Helper", e.toString());
        }
        new File(path).delete();
    }

    /**
     * Decodes an image halved as often as it takes to bring its longer side under 1024 pixels, so
     * a list thumbnail does not hold a full camera photo.
     */
    public static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For 4000x3000: 4000 >= 1024 gives 2, 2000 >= 1024 gives 4, and 1000 stops the loop, so a
        // 1000x750 bitmap is decoded. A file that cannot be decoded leaves the size at -1, the
        // loop is skipped and the decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize >= 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getOCFilePath(Context context) {
        return new File(context.getFilesDir(), "libopencv_java3.so").getAbsolutePath();
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering smooths the rotated pixels; at 90 degrees the result's width and height are
        // swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap getBitmap(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBitmapResize(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the image fit inside width x height with its aspect ratio kept:
        // 2000x1000 into 500x500 scales by 0.25 to 500x250. Math.max keeps each side at least 1
        // pixel.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap getTextBitmap(String text, Typeface typeface, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(80);
        paint.setColor(color);
        paint.setTypeface(typeface);
        String[] lines = text.split("\n");
        // Starting at 1 keeps the bitmap at least one pixel wide when every line is empty.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so the baseline i*lineHeight - ascent puts the top of line i at
            // i*lineHeight and the lines stack without overlap.
            canvas.drawText(lines[i], 0, i * lineHeight - fm.ascent, paint);
        }
        return bitmap;
    }

    // 100 leaves the colours as they are; lower values darken and higher ones brighten.
    public static ColorFilter setBrightness(int value) {
        // The shift is added to red, green and blue: 50 gives -127.5, 150 gives +127.5, and 200
        // gives +255, which turns the image white.
        float shift = (value - 100) * 255f / 100;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * The tag store: the tag names, and the tag each document folder is filed under.
     */
    static class TagDb extends SQLiteOpenHelper {

        TagDb(Context context) {
            super(context, "tags.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Primary keys let each tag name and each folder path appear at most once.
            db.execSQL("CREATE TABLE tags (name TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE docs (path TEXT PRIMARY KEY, tag TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static TagDb tagDb;
    private static Context tagDbContext;

    // One open store for the application.
    private static SQLiteDatabase tagDb(Context context) {
        // Keyed on the application context so the helper outlives any one activity;
        // SQLiteOpenHelper keeps the opened database and returns it on later calls.
        Context app = context.getApplicationContext();
        if (tagDb == null || tagDbContext != app) {
            tagDb = new TagDb(app);
            tagDbContext = app;
        }
        return tagDb.getWritableDatabase();
    }

    public static void insertTag(Context context, String name) {
        // The fixed tag is never stored, since getTags adds it in front; a name already stored is
        // skipped through CONFLICT_IGNORE.
        if (name.equals(tag_ungroup))
            return;
        ContentValues values = new ContentValues();
        values.put("name", name);
        tagDb(context).insertWithOnConflict("tags", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static ArrayList<String> getTags(Context context) {
        ArrayList<String> tags = new ArrayList<>();
        tags.add(tag_ungroup);
        // rowid order lists the tags in the order they were first inserted.
        Cursor c = tagDb(context).query("tags", new String[]{"name"}, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            tags.add(c.getString(0));
        }
        c.close();
        return tags;
    }

    public static void updateTag(Context context, String oldName, String newName) {
        SQLiteDatabase db = tagDb(context);
        ContentValues tag = new ContentValues();
        tag.put("name", newName);
        // The documents filed under the old name move with it, so a rename keeps its folders.
        db.update("tags", tag, "name = ?", new String[]{oldName});
        ContentValues doc = new ContentValues();
        doc.put("tag", newName);
        db.update("docs", doc, "tag = ?", new String[]{oldName});
    }

    // The tag's documents go back to tag_ungroup.
    public static void deleteTag(Context context, String name) {
        SQLiteDatabase db = tagDb(context);
        db.delete("tags", "name = ?", new String[]{name});
        ContentValues doc = new ContentValues();
        doc.put("tag", tag_ungroup);
        db.update("docs", doc, "tag = ?", new String[]{name});
    }

    // A folder is under one tag at a time: filing it again moves it.
    public static void insertData(Context context, String path, String tag) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("tag", tag);
        // CONFLICT_REPLACE removes the folder's old row before inserting, so the folder also gets
        // a new rowid and is listed last under its tag.
        tagDb(context).insertWithOnConflict("docs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // The document folders under the tag that still exist.
    public static ArrayList<File> getData(Context context, String tag) {
        ArrayList<File> files = new ArrayList<>();
        Cursor c = tagDb(context).query("docs", new String[]{"path"}, "tag = ?", new String[]{tag}, null, null, "rowid");
        while (c.moveToNext()) {
            File f = new File(c.getString(0));
            // Rows of deleted folders are skipped here but stay in the table.
            if (f.isDirectory())
                files.add(f);
        }
        c.close();
        return files;
    }

    public static int getCount(Context context, String tag) {
        // Runs the full query and existence checks, so the count matches what getData returns.
        return getData(context, tag).size();
    }
}
