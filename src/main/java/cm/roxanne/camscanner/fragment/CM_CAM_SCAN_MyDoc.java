/*
 * Lists scanned documents: each subfolder of CamScan on external storage, other than Pdf, becomes
 * one entry with a thumbnail, a name and a modified date. onCreateView picks a grid or a list
 * layout from a stored menu setting and starts a LoadTask; a swipe, or a call to swipeRefresh,
 * starts another. LoadTask shows a blocking progress dialog, runs read_image off the UI thread to
 * refill the shared static lists, then attaches the adapter matching the setting. All state is
 * static, so the helpers act on the view created last, and the refresh flag tells onPostExecute to
 * stop the swipe spinner.
 */
package cm.roxanne.camscanner.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import cm.roxanne.camscanner.util.CM_CAM_SCAN_MydocsAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_MydocsAdapterList;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CM_CAM_SCAN_MyDoc extends Fragment {

    public static RecyclerView rcv;
    /**
     * Documents shown by the adapters; read_image clears and refills it on the background thread.
     */
    public static ArrayList<CM_CAM_SCAN_Doc> ad = new ArrayList<CM_CAM_SCAN_Doc>();
    public static File[] rootFiles;
    public static LoadTask task;
    public static Context context;
    /**
     * Set to 1 when a load came from a refresh, so onPostExecute stops the swipe spinner; reset to
     * 0 there.
     */
    public static int refresh = 0;
    /**
     * One entry per document folder, added just before the matching entry in ad.
     */
    public static ArrayList<File> adfile = new ArrayList<File>();
    public static SwipeRefreshLayout swipe;
    /**
     * Preference name passed with the "menu" key to CM_CAM_SCAN_Sp.
     */
    public static String prefname = "CamScanner";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cm_cam_scan_mydocs, container, false);
        context = getActivity();
        rcv = (RecyclerView) view.findViewById(R.id.recyclerview2);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Menu 0 selects a two-column grid and any other value a single-column list; the spacing
        // decoration's column count matches. onPostExecute checks the same value to pick the
        // adapter.
        if (CM_CAM_SCAN_Sp.getInt(context, prefname, "menu") == 0) {
            rcv.setLayoutManager(new GridLayoutManager(context, 2));
            rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(2, CM_CAM_SCAN_Helper.dpToPx(context,10), true));
        } else {
            rcv.setLayoutManager(mLayoutManager);
            rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(1, CM_CAM_SCAN_Helper.dpToPx(context,10), true));
        }

        rcv.setItemAnimator(new DefaultItemAnimator());

        // Hidden until the first load attaches an adapter.
        rcv.setVisibility(View.GONE);

        task = new LoadTask();
        task.execute();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture has already shown the spinner; this flag lets onPostExecute
                // hide it.
                refresh = 1;
                new LoadTask().execute();
            }
        });

        return view;
    }

    /**
     * Runs on the background thread. Every folder under CamScan except "Pdf" becomes one document,
     * with the first listed file as its thumbnail. Listing order is not guaranteed. Any exception
     * ends the scan silently, keeping whatever was added so far.
     */
    public static void read_image() {
        try {
            ad.clear();
            adfile.clear();
            String path = Environment.getExternalStorageDirectory().toString();
            File mediaStorageDir = new File(path + "/CamScan");
            // The root is published to the shared constants even when the folder is missing, while
            // mainPath is set only when it exists.
            CM_CAM_SCAN_Constant.rootFile = mediaStorageDir;
            if (mediaStorageDir.exists()) {
                CM_CAM_SCAN_Constant.mainPath = mediaStorageDir.getAbsolutePath();
                rootFiles = mediaStorageDir.listFiles();
                for (int i = 0; i < rootFiles.length; i++) {

                    if (rootFiles[i].isDirectory() && !rootFiles[i].getName().equals("Pdf")) {
                        File[] inside = rootFiles[i].listFiles();
                        adfile.add(rootFiles[i]);
                        CM_CAM_SCAN_Doc doc = new CM_CAM_SCAN_Doc();
                        if (inside.length != 0) {

                            doc.setBitmap(CM_CAM_SCAN_Helper.decodeThumbnail(inside[0].getAbsolutePath()));

                        } else {
                            doc.setBitmap(null);
                        }
                        doc.setName(rootFiles[i].getName());
                        doc.setDate(getDate(rootFiles[i]));
                        ad.add(doc);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static void onRefreshDone() {
        swipe.setRefreshing(false);
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker and English month abbreviations, whatever the
     * device locale.
     */
    public static String getDate(File file) {
        java.util.Date lastModDate = new Date(file.lastModified());
        DateFormat ft = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa",Locale.US);
        return ft.format(lastModDate);
    }

    /**
     * Sets the spinner itself, because no swipe gesture has shown it. onCreateView must have run
     * first so that swipe is set.
     */
    public static void swipeRefresh() {
        swipe.setRefreshing(true);
        refresh = 1;
        new LoadTask().execute();
    }

    public static class LoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created for each run in onPreExecute; it cannot be cancelled, so the user waits until
         * onPostExecute dismisses it.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading Documents");
            dialog.setCancelable(false);
            dialog.show();

            // Cleared on the UI thread, after the list lets go of its adapter, before the
            // background read. read_image clears it again.
            rcv.setAdapter(null);
            ad.clear();
        }


        @Override
        protected Void doInBackground(Void... params) {
            read_image();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // The setting is read again here, so a layout change made during the load picks the
            // matching adapter.
            if (CM_CAM_SCAN_Sp.getInt(context, prefname, "menu") == 0) {

                CM_CAM_SCAN_MydocsAdapter adapter = new CM_CAM_SCAN_MydocsAdapter(context, ad);
                rcv.setAdapter(adapter);
                rcv.setVisibility(View.VISIBLE);
            } else {


                CM_CAM_SCAN_MydocsAdapterList adapter = new CM_CAM_SCAN_MydocsAdapterList(context, ad);
                rcv.setAdapter(adapter);
                rcv.setVisibility(View.VISIBLE);
            }
            if (refresh == 1) {
                refresh = 0;
                onRefreshDone();
            }

            dialog.dismiss();
        }
    }

}
