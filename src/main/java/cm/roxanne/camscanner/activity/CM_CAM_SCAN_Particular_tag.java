/*
 * Lists the documents filed under the tag in CM_CAM_SCAN_Constant.selectedTag. onCreate picks a
 * two-column grid or a single-column list from the "menu" preference, fetches the tag's folders
 * with CM_CAM_SCAN_Helper.getData, and then either shows the empty-state views or starts LoadTask.
 * LoadTask fetches the folder list again on the UI thread and builds one CM_CAM_SCAN_Doc per
 * folder in the background through readImage. It then attaches the grid or list adapter chosen by
 * the same preference. All of this shares static fields, so onCreate must run before LoadTask or
 * swipeRefresh is used.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Doc;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_GridSpacingItemDecoration;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_ParticularTagAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_ParticularTagAdapterList;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CM_CAM_SCAN_Particular_tag extends Activity {
    /**
     * Set in onCreate; the dialog, the preference reads and the adapters in LoadTask all use it.
     */
    public static Context context;
    public static LoadTask task;
    public static RecyclerView rcv;
    public static SwipeRefreshLayout swipe;
    /**
     * A swipe or swipeRefresh() sets this to 1, and onPostExecute puts it back to 0 once the
     * spinner is stopped.
     */
    public static int refresh;
    /**
     * Filled by readImage with one entry per folder in adfile, in the same order; the adapters
     * read this list.
     */
    public static ArrayList<CM_CAM_SCAN_Doc> ad = new ArrayList<>();
    public static ArrayList<File> adfile = new ArrayList<>();
    public static File[] f2;
    TextView header, tvnofile;
    ImageView ivoption, ivfolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_particular_tag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CM_CAM_SCAN_Particular_tag.context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(CM_CAM_SCAN_Particular_tag.context.getResources().getColor(R.color.colorAccent));
        }
        rcv = (RecyclerView) findViewById(R.id.recyclerviewtag);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        header = (TextView) findViewById(R.id.my_header_text);
        tvnofile = (TextView) findViewById(R.id.tvtext);
        ivoption = (ImageView) findViewById(R.id.ivoption);
        ivfolder = (ImageView) findViewById(R.id.ivfolder);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        // A "menu" value of 0 means a two-column grid; any other value gives a single-column list.
        // In both cases the item spacing is 10dp converted to pixels.
        if (CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu") == 0) {
            rcv.setLayoutManager(new GridLayoutManager(CM_CAM_SCAN_Particular_tag.context, 2));
            rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(2, CM_CAM_SCAN_Helper.dpToPx(CM_CAM_SCAN_Particular_tag.context, 10), true));

        } else {
            rcv.setLayoutManager(linearLayoutManager);
            rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(1, CM_CAM_SCAN_Helper.dpToPx(CM_CAM_SCAN_Particular_tag.context, 10), true));

        }
        rcv.setItemAnimator(new DefaultItemAnimator());
        // The list and swipe views stay hidden until onPostExecute attaches an adapter.
        rcv.setVisibility(View.GONE);
        swipe.setVisibility(View.GONE);
        ivoption.setVisibility(View.GONE);
        header.setText(CM_CAM_SCAN_Constant.selectedTag);
        adfile.clear();
        adfile = CM_CAM_SCAN_Helper.getData(this, CM_CAM_SCAN_Constant.selectedTag);
        // When the tag has no folders, only the empty-state views are shown and no task runs, so
        // the swipe view stays hidden as well.
        if (adfile.size() == 0) {
            tvnofile.setVisibility(View.VISIBLE);
            ivfolder.setVisibility(View.VISIBLE);
        } else {
            task = new LoadTask();
            task.execute();
        }

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = 1;
                new CM_CAM_SCAN_Particular_tag.LoadTask().execute();
            }
        });

    }

    /**
     * Runs in doInBackground and touches no views. It only reads adfile and refills ad.
     */
    public static void readImage() {
        ad.clear();
        for (int i = 0; i < adfile.size(); i++) {
            File file = adfile.get(i);
            // listFiles() returns null if the entry is not a readable directory, which then gets no
            // thumbnail.
            File[] files = file.listFiles();
            CM_CAM_SCAN_Doc doc = new CM_CAM_SCAN_Doc();
            // The first page of the document serves as its thumbnail
            if (files != null && files.length != 0) {
                // Decoded at thumbnail size, so memory use does not grow with the page resolution.
                Bitmap bitmap = CM_CAM_SCAN_Helper.decodeThumbnail(files[0].getAbsolutePath());
                doc.setBitmap(bitmap);
            } else
                doc.setBitmap(null);

            // The folder's name becomes the document name, and its last-modified time becomes the
            // date.
            doc.setName(adfile.get(i).getName());
            doc.setDate(getDate(adfile.get(i)));
            ad.add(doc);
        }
    }

    public static void onRefreshDone() {
        swipe.setRefreshing(false);

    }


    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * The pattern uses a 12-hour clock with an AM/PM marker and a three-letter month, and the US
     * locale keeps those English whatever the device language.
     */
    public static String getDate(File file) {
        Date lastModDate = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa", Locale.US);
        return sdf.format(lastModDate);
    }

    /**
     * Unlike the swipe gesture, this call does not show the spinner by itself, so it turns it on
     * here and sets refresh so that onPostExecute turns it off again.
     */
    public static void swipeRefresh() {
        swipe.setRefreshing(true);
        refresh = 1;
        new CM_CAM_SCAN_Particular_tag.LoadTask().execute();

    }

    /**
     * Static so that it works only through the shared static fields and holds no reference to an
     * activity instance.
     */
    public static class LoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CM_CAM_SCAN_Particular_tag.context);
            dialog.setMessage("Loading Documents");
            // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
            // The tag's documents are read again, so a refresh shows those filed, renamed or
            // deleted since; the list lets go of its adapter before ad changes.
            adfile = CM_CAM_SCAN_Helper.getData(context, CM_CAM_SCAN_Constant.selectedTag);
            rcv.setAdapter(null);
            ad.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            readImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Repeats the preference check from onCreate so that the adapter's item layout matches
            // the layout manager already set: 0 gives the grid adapter, and anything else gives
            // the list adapter.
            if (CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu") == 0) {
                CM_CAM_SCAN_ParticularTagAdapter particularTagAdapter = new CM_CAM_SCAN_ParticularTagAdapter(context, ad);
                rcv.setAdapter(particularTagAdapter);
                swipe.setVisibility(View.VISIBLE);
                rcv.setVisibility(View.VISIBLE);
            } else {
                CM_CAM_SCAN_ParticularTagAdapterList particularTagAdapterList = new CM_CAM_SCAN_ParticularTagAdapterList(context, ad);
                rcv.setAdapter(particularTagAdapterList);
                swipe.setVisibility(View.VISIBLE);
                rcv.setVisibility(View.VISIBLE);
            }

            // Only loads started by a refresh stop the spinner; the first load from onCreate
            // leaves it alone.
            if (refresh == 1) {

                refresh = 0;
                onRefreshDone();
            }

            // The dialog is dismissed only after the adapter is attached and the views are
            // visible.
            dialog.dismiss();

        }
    }
}
