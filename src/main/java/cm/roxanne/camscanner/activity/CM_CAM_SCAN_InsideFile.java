/*
 * Shows the images stored in one folder (CM_CAM_SCAN_Constant.selectedFile) as a grid or list, and
 * lets the user add pages by camera or gallery, tag the folder, share its pages as JPEGs or as a
 * PDF, and build a PDF with iText. Most state lives in static fields so the static LoadTask,
 * CreatingPdf and SingleCreatingPdf tasks and the static dialog helpers can reach the views, the
 * context and the page lists. read_image fills imageFiles, ad and alpath in the same order, LoadTask hands
 * ad to an adapter, and the PDF tasks walk ad and imageFiles by index. Building a PDF takes two steps: a
 * naming dialog stores pdfname, then a worker writes pdfname.pdf under the Pdf folder, records its
 * path and sets pdfReady to 1 (-1 when no PDF comes), which the share flow polls for. Camera and
 * gallery results reach the crop screen through CM_CAM_SCAN_Constant.clicked and uri.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_DialogListAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Doc;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_GridSpacingItemDecoration;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_IfAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_IfAdapterList;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Set up in onCreate, which sizes the floating buttons and then calls init; init runs again each
 * time the user switches between grid and list view from the options menu.
 */
public class CM_CAM_SCAN_InsideFile extends Activity {
    /**
     * mainFile is the folder being shown; folder and pdffolder are the output directories,
     * recreated by each PDF task before it writes.
     */
    public static File mainFile, pdffolder, folder;
    /**
     * Tag names from CM_CAM_SCAN_Helper.getTags, offered in the Set Tag dialog; a saved tag is an
     * index into this list.
     */
    ArrayList<String> altag = new ArrayList<>();
    TextView header;
    /**
     * Menu resource for the options popup; init points it at the menu for the other layout, so
     * grid mode offers list view and list mode offers grid view.
     */
    int menu = R.menu.if_menu_listview;
    /**
     * Share choice in the share dialog: 0 sends the JPEG pages, 1 builds and sends a PDF. Opening
     * the dialog sets it to 0, to match the JPEG highlight, whichever way the last one closed.
     */
    int selected = 0;
    /**
     * photo is the temporary JPEG the system camera writes into and photoURI its FileProvider
     * content URI; both must still be set when request code 2 returns, because onActivityResult
     * loads photoURI and deletes photo.
     */
    Uri photoURI;
    File photo;
    Uri imageuri;
    /**
     * Index of the chosen tag, read back from the preferences key tag.
     */
    int tag;
    /**
     * Shared iText image that both PDF tasks reuse for the page being added.
     */
    public static Image image;
    ImageView fabPrimary, fabg;
    /**
     * Activity context held statically so the static tasks and dialogs can inflate views and show
     * dialogs; each onCreate replaces it.
     */
    public static Context context;
    /**
     * pdfname is set by a naming dialog before a PDF task runs; path is the absolute file the last
     * PDF task wrote, read by the share poller.
     */
    public static String pdfname, path;
    public static ImageView ivpdf, ivshare, ivoption;
    /**
     * width and height are the screen size in pixels, used to scale sizes laid out for a 1080 by
     * 1920 reference screen. refresh is 1 while a swipe-started load is pending, so LoadTask knows
     * to stop the spinner; pdfReady becomes 1 when a PDF task has written its file, and -1 when
     * the naming or order dialog ends without one or the task fails, which stops a share poller.
     */
    public static int width, height, refresh = 0, pdfReady = 0;
    /**
     * Folder listing from the last read_image; entry i matches ad.get(i) and alpath.get(i), which
     * the PDF task and JPEG sharing rely on.
     */
    public static File[] imageFiles;
    /**
     * ad holds one decoded bitmap and file name per page; alpath holds the matching absolute
     * paths, which are passed to ImageList for manual PDF ordering.
     */
    public static ArrayList<CM_CAM_SCAN_Doc> ad = new ArrayList<>();
    public static ArrayList<String> alpath = new ArrayList<>();
    public static RecyclerView rcv;
    /**
     * Last LoadTask started by init; swipe refreshes start their own tasks without storing them
     * here.
     */
    public static LoadTask task;
    public static SwipeRefreshLayout swipe;
    /**
     * Name of the preferences file that holds ifmenu, tag, scamera, pagesize, smargin,
     * orientation, switch and password.
     */
    public static String prefname = "CamScanner";
    public static String[] share = {"Images (.jpg)", "PDF (.pdf)"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_insidefile_new);
        // Full-screen and keep-screen-on flags are added after setContentView; keep-screen-on
        // holds only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

        // The status bar colour can only be set from Lollipop on, so older devices keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(context.getResources().getColor(R.color.colorAccent));
        }

        rcv = (RecyclerView) findViewById(R.id.recyclerviewif);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutif);
        header = (TextView) findViewById(R.id.my_header_text);
        ivoption = (ImageView) findViewById(R.id.ivoption);
        ivpdf = (ImageView) findViewById(R.id.ivpdf);
        ivshare = (ImageView) findViewById(R.id.ivshare);
        fabPrimary = (ImageView) findViewById(R.id.fabbutton);
        fabg = (ImageView) findViewById(R.id.fabbutton2);

        //Getting Screen Sizes
        width = CM_CAM_SCAN_Helper.getDisplayWidth(context);
        height = CM_CAM_SCAN_Helper.getDisplayHieght(context);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        // forUI reads width and height, so it must run after they are measured; init then
        // configures the list and starts loading.
        forUI();
        init();
    }



    /**
     * Places the two floating buttons in the bottom corners. Sizes are written for a 1080 by 1920
     * screen and scaled to the real one, multiplying before dividing to keep integer precision;
     * both sides scale by height, so the buttons stay square. On a 1440 by 2560 screen each button
     * is 230*2560/1920 = 306 px square, with a side margin of 35*1440/1080 = 46 px and a bottom
     * margin of 55*2560/1920 = 73 px.
     */
    private void forUI() {
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(230 * height / 1920, 230 * height / 1920);
        lp2.gravity = Gravity.START | Gravity.BOTTOM;
        lp2.setMargins(35 * width / 1080, 0, 0, 55 * height / 1920);
        fabg.setLayoutParams(lp2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(230 * height / 1920, 230 * height / 1920);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        lp.setMargins(0, 0, 35 * width / 1080, 55 * height / 1920);
        fabPrimary.setLayoutParams(lp);
    }

    /**
     * Rebuilds the list layout from the saved ifmenu preference, sets which controls are visible
     * and starts an asynchronous reload of mainFile. It is called from onCreate and again after
     * every grid/list switch, so each step must cope with running twice.
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The list is looked up again so the configuration below always applies to the view in the
        // current layout.
        rcv = null;
        rcv = (RecyclerView) findViewById(R.id.recyclerviewif);
        LinearLayoutManager lln = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        // ifmenu 0 selects a two-column grid with 10 dp spacing and any other value a
        // single-column list; in each case the menu field is set to offer the other layout.
        if (CM_CAM_SCAN_Sp.getInt(context, prefname, "ifmenu") == 0) {
            try {
                // Existing decorations are removed first because each run of init adds a new
                // spacing decoration; exceptions here are ignored.
                int count = rcv.getItemDecorationCount();
                for (int i = 0; i < count; i++) {
                    rcv.removeItemDecorationAt(i);
                }
            } catch (Exception e) {

            }

            rcv.setLayoutManager(new GridLayoutManager(context, 2));
            rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(2, CM_CAM_SCAN_Helper.dpToPx(context, 10), true));
            menu = R.menu.if_menu_listview;
        } else {
            try {
                int count = rcv.getItemDecorationCount();
                for (int i = 0; i < count; i++) {
                    rcv.removeItemDecorationAt(i);
                }
            } catch (Exception e) {

            }

            rcv.setLayoutManager(lln);
            rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(1, CM_CAM_SCAN_Helper.dpToPx(context, 10), true));
            menu = R.menu.if_menu_gridview;
        }

        // from is set by the screen that opened this one; when it is non-zero the screen is
        // browse-only, so the options button and both add buttons are hidden, and LoadTask also
        // keeps the PDF and share buttons hidden.
        if (CM_CAM_SCAN_Constant.from != 0) {
            ivoption.setVisibility(View.GONE);
            fabPrimary.setVisibility(View.GONE);
            fabg.setVisibility(View.GONE);
        } else {
            ivoption.setVisibility(View.VISIBLE);
            fabPrimary.setVisibility(View.VISIBLE);
            fabg.setVisibility(View.VISIBLE);
        }

        rcv.setItemAnimator(new DefaultItemAnimator());
        // The list and the PDF and share buttons stay hidden until LoadTask's onPostExecute has
        // set the adapter.
        rcv.setVisibility(View.GONE);
        ivpdf.setVisibility(View.GONE);
        ivshare.setVisibility(View.GONE);
        // CM_CAM_SCAN_Constant.selectedFile must be set before this screen starts; if it is null,
        // getName throws.
        mainFile = CM_CAM_SCAN_Constant.selectedFile;
        header.setText(mainFile.getName());
        task = new LoadTask();
        task.execute();
        altag = CM_CAM_SCAN_Helper.getTags(this);

        // Pull to refresh sets refresh so the new LoadTask stops the spinner when it finishes.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = 1;
                new LoadTask().execute();
            }
        });
    }

    /**
     * Decodes every entry of folder f into a full-size bitmap and rebuilds ad, alpath and imageFiles in
     * the same order; it runs on the LoadTask worker thread. If f does not exist, the lists stay
     * empty and imageFiles keeps its previous listing. Any exception, including one from a null listing,
     * is swallowed, and the lists keep the pages read so far. Entries come in listFiles order,
     * which File does not guarantee to be sorted.
     */
    public static void read_image(File f) {
        try {
            ad.clear();
            alpath.clear();
            File dirImages = f;
            if (dirImages.exists()) {
                imageFiles = dirImages.listFiles();
                for (int j = 0; j < imageFiles.length; j++) {
                    CM_CAM_SCAN_Doc doc = new CM_CAM_SCAN_Doc();
                    Bitmap mBitmap = BitmapFactory.decodeFile(imageFiles[j].getAbsolutePath());
                    doc.setBitmap(mBitmap);
                    doc.setName(imageFiles[j].getName());
                    ad.add(doc);
                    alpath.add(imageFiles[j].getAbsolutePath());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the swipe spinner; LoadTask calls it only when refresh was 1.
     */
    public static void onRefreshDone() {
        swipe.setRefreshing(false);
    }

    /**
     * Reloads this screen from outside it: it shows the spinner, marks the load as a refresh so
     * onPostExecute stops the spinner, and starts a fresh LoadTask. onCreate must already have set
     * swipe and context.
     */
    public static void swipeRefresh() {
        swipe.setRefreshing(true);
        refresh = 1;
        new LoadTask().execute();
    }

    /**
     * Reloads mainFile off the UI thread. Apart from its dialog it has no state of its own and
     * works only on the activity's static fields, so only one screen's pages are held at a time.
     */
    public static class LoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancellable dialog covers the screen while the pages decode; it is built on
            // the static context, which must be a live activity.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading Files");
            dialog.setCancelable(false);
            dialog.show();
            // The list lets go of its adapter and ad is emptied on the UI thread before the worker
            // starts refilling it; onPostExecute sets a new adapter.
            rcv.setAdapter(null);
            ad.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            read_image(mainFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is chosen by ifmenu when loading completes, matching the layout manager
            // that init set up; both adapters get the same ad list.
            if (CM_CAM_SCAN_Sp.getInt(context, prefname, "ifmenu") == 0) {
                CM_CAM_SCAN_IfAdapter imageAdapter = new CM_CAM_SCAN_IfAdapter(context, ad);
                rcv.setAdapter(imageAdapter);
                rcv.setVisibility(View.VISIBLE);
            } else {
                CM_CAM_SCAN_IfAdapterList imageAdapter = new CM_CAM_SCAN_IfAdapterList(context, ad);
                rcv.setAdapter(imageAdapter);
                rcv.setVisibility(View.VISIBLE);
            }

            // PDF and share are shown only when the folder has at least one page and the screen is
            // not browse-only.
            if (ad.size() > 0 && CM_CAM_SCAN_Constant.from == 0) {
                ivpdf.setVisibility(View.VISIBLE);
                ivshare.setVisibility(View.VISIBLE);
            }

            // refresh is reset before the spinner stops, so a later plain load leaves the spinner
            // alone.
            if (refresh == 1) {
                refresh = 0;
                onRefreshDone();
            }

            dialog.dismiss();
        }
    }

    /**
     * Asks for a PDF name, prefilled with the folder name followed by a timestamp in the pattern
     * day_month_year_hour_minute_second, then stores it in pdfname and opens showPdfOp to choose
     * manual or automatic page order. A blank or all-space name shows a message and closes the
     * dialog without creating anything; any other name is kept exactly as typed, spaces included.
     */
    public static void createpdf(final Context con, final File f) {
        context = con; width = CM_CAM_SCAN_Helper.getDisplayWidth(con); height = CM_CAM_SCAN_Helper.getDisplayHieght(con);
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(R.layout.cm_cam_scan_dialog_rename, null);
        final Dialog dialog = new Dialog(con, R.style.Theme_Transparent);
        dialog.setContentView(alertLayout);
        ImageView btnok = (ImageView) alertLayout.findViewById(R.id.btnok);
        ImageView btncanc = (ImageView) alertLayout.findViewById(R.id.btncancel);
        final EditText et = (EditText) alertLayout.findViewById(R.id.etdialog);
        TextView tv = (TextView) alertLayout.findViewById(R.id.tvdialog);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String strDate = sdf.format(c.getTime());

        tv.setText(R.string.pdf_name);
        et.setText(String.format("%s_%s", f.getName(), strDate));

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pn = et.getText().toString();
                if (pn.trim().equals("")) {
                    CM_CAM_SCAN_Helper.show(con, "Pdf Name Should not be empty");
                    dialog.cancel();
                } else {
                    // pdfname must be set before showPdfOp, because both of its paths read it.
                    pdfname = pn;
                    dialog.dismiss();
                    showPdfOp();
                }
            }
        });

        btncanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(noPdf);

        dialog.show();
    }

    /**
     * Marks that no PDF is coming when a naming or order dialog is cancelled, so a share poller
     * stops.
     */
    static final DialogInterface.OnCancelListener noPdf = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            pdfReady = -1;
        }
    };

    /**
     * Click handler for the PDF button; it builds a PDF of the whole folder through the naming
     * dialog.
     */
    public void pdf(View v) {
        createpdf(context, mainFile);
    }

    /**
     * Opens the options popup built from the menu chosen by init. The grid and list items save
     * ifmenu and rerun init, which reconfigures the list and reloads the folder.
     */
    public void option(View v) {
        new DroppyMenuPopup.Builder(this, v).fromMenu(menu).triggerOnAnchorClick(false).setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                switch (id) {
                    case R.id.setting:
                        startActivity(new Intent(getApplicationContext(), CM_CAM_SCAN_Setting.class));
                        break;

                    case R.id.ifgridview:
                        CM_CAM_SCAN_Sp.saveInt(context, prefname, "ifmenu", 0);
                        init();
                        break;

                    case R.id.iflistview:
                        CM_CAM_SCAN_Sp.saveInt(context, prefname, "ifmenu", 1);
                        init();
                        break;

                    case R.id.settag:
                        // The dialog opens with the last saved tag highlighted. Tapping a row
                        // saves its index at once and rebuilds the adapter to move the highlight;
                        // the set button then reads that saved index back and stores the folder
                        // path with the tag name through insertData. Closing the dialog without
                        // pressing set still leaves the tapped index saved.
                        tag = CM_CAM_SCAN_Sp.getInt(context, prefname, "tag");
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View vw = inflater.inflate(R.layout.cm_cam_scan_dialog_list, null);
                        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
                        dialog.setContentView(vw);
                        TextView tv1 = (TextView) vw.findViewById(R.id.tvdialog);
                        TextView tv2 = (TextView) vw.findViewById(R.id.tvset);
                        final ListView lv = (ListView) vw.findViewById(R.id.lvdialog);
                        lv.setAdapter(new CM_CAM_SCAN_DialogListAdapter(context, altag.toArray(new String[altag.size()]), tag));
                        tv1.setText("Select Tag");

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                CM_CAM_SCAN_Sp.saveInt(context, prefname, "tag", pos);
                                CM_CAM_SCAN_DialogListAdapter cl = new CM_CAM_SCAN_DialogListAdapter(context, altag.toArray(new String[altag.size()]), pos);
                                lv.setAdapter(cl);
                            }
                        });

                        tv2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tag = CM_CAM_SCAN_Sp.getInt(context, prefname, "tag");
                                CM_CAM_SCAN_Helper.insertData(getApplicationContext(), mainFile.getAbsolutePath(), altag.get(tag));
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        break;

                    case R.id.gallery:
                        // inFile is set to 2 before leaving, for the screens that handle the
                        // picked image; request code 1 sends the result to the gallery branch of
                        // onActivityResult.
                        CM_CAM_SCAN_Constant.inFile = 2;
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                        break;

                    default:

                        break;
                }
            }
        }).setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
            @Override
            public void call() {

            }
        }).setPopupAnimation(new DroppyFadeInAnimation()).setXOffset(20).setYOffset(20).build().show();
    }

    /**
     * Adds a page with the camera. scamera 0 opens the in-app camera screen; any other value lets
     * the system camera app write a full-size photo into a temporary file through a FileProvider
     * URI and return with request code 2. If no app can handle image capture, nothing happens.
     */
    public void scan(View v) {
        CM_CAM_SCAN_Constant.inFile = 2;
        if (CM_CAM_SCAN_Sp.getInt(this, prefname, "scamera") == 0) {
            Intent intent = new Intent(this, CM_CAM_SCAN_Camera.class);
            startActivity(intent);

        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                photo = null;
                try {
                    // If the temp file cannot be created the failure is only logged; photo stays
                    // null and the user sees the error message below.
                    photo = createImageFile();
                } catch (Exception e) {
                    CM_CAM_SCAN_Helper.showLog("EEE", e.toString());
                }

                if (photo != null) {
                    // The authority is the package name plus .fileprovider and must match a
                    // declared provider, or getUriForFile throws.
                    photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);

                    // Every app that can handle the capture intent is granted read and write
                    // access to the content URI, so whichever one the user picks can write the
                    // photo into it.
                    List<ResolveInfo> resolvedIntentActivities = context.getPackageManager().
                            queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        String packageName = resolvedIntentInfo.activityInfo.packageName;

                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // EXTRA_OUTPUT makes the camera app write the full image to photo rather than
                    // return a thumbnail.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, 2);
                } else {
                    CM_CAM_SCAN_Helper.show(context, "Error while generating file for camera");
                }
            }
        }
    }

    /**
     * Same as the gallery menu item: picks an image from the shared media store and returns with
     * request code 1.
     */
    public void gallery(View v) {
        CM_CAM_SCAN_Constant.inFile = 2;
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the share dialog. JPEG is preselected; tapping an icon swaps the highlighted drawables
     * and sets selected.
     */
    public void share(View view) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(R.layout.cm_cam_scan_dialog_share, null);
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(alertLayout);
        TextView headertv = (TextView) alertLayout.findViewById(R.id.tvdialog);
        ImageView btnok = (ImageView) alertLayout.findViewById(R.id.btnok);
        final ImageView jpg = (ImageView) alertLayout.findViewById(R.id.ivjpeg);
        final ImageView pdff = (ImageView) alertLayout.findViewById(R.id.ivpdf);
        ImageView btnc = (ImageView) alertLayout.findViewById(R.id.btncancel);
        jpg.setImageResource(R.drawable.jpeg_hower);
        selected = 0;
        headertv.setText("Share");

        jpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdff.setImageResource(R.drawable.pdf);
                jpg.setImageResource(R.drawable.jpeg_hower);
                selected = 0;
            }
        });

        pdff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdff.setImageResource(R.drawable.pdf_hower);
                jpg.setImageResource(R.drawable.jpeg);
                selected = 1;

            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (selected) {
                    case 0:
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND_MULTIPLE);
                        share.putExtra(Intent.EXTRA_SUBJECT, mainFile.getName());
                        share.setType("image/jpeg");
                        ArrayList<Uri> files = new ArrayList<>();
                        for (File file : imageFiles) {
                            Uri uri = Uri.fromFile(file);
                            files.add(uri);
                        }
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        dialog.dismiss();
                        startActivity(share);

                        break;

                    case 1:
                        dialog.dismiss();
                        // pdfReady is reset so the poller waits for a new PDF. createpdf only opens the
                        // naming dialog; the PDF is written later by CreatingPdf, whose
                        // onPostExecute sets pdfReady to 1.
                        pdfReady = 0;
                        createpdf(context, mainFile);
                        final Handler handler = new Handler();
                        // Poll until the pdf has been written, then share it
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The first check runs 500 ms after the click and then every 100
                                // ms on the main thread while pdfReady is 0; at 1 the file at path is
                                // offered through a chooser under the subject pdfname.
                                if (pdfReady == 1) {
                                    Uri path = Uri.fromFile(new File(CM_CAM_SCAN_InsideFile.path));
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_SEND);
                                    i.putExtra(Intent.EXTRA_SUBJECT, pdfname);
                                    i.putExtra(Intent.EXTRA_STREAM, path);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.setType("application/pdf");
                                    startActivity(Intent.createChooser(i, "Sharing"));
                                } else if (pdfReady == 0) {
                                    handler.postDelayed(this, 100);
                                }
                            }
                        }, 500);

                        break;
                }
            }
        });

        btnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling resets the choice, so the next dialog starts on JPEG, matching the
                // icon it preselects.
                selected = 0;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The content URI is resolved to a file path so the full image can be decoded
                    // from disk.
                    String path = CM_CAM_SCAN_Home.getRealPathFromURI(getApplicationContext(), uri);
                    CM_CAM_SCAN_Constant.clicked = BitmapFactory.decodeFile(path);
                    CM_CAM_SCAN_Constant.uri = uri;
                    startActivity(new Intent(getApplicationContext(), CM_CAM_SCAN_CropActivity.class));
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    CM_CAM_SCAN_Constant.uri = photoURI;
                    // Glide decodes the captured photo asynchronously; the temp file is deleted
                    // and the crop screen started only after the copy is stored in clicked,
                    // because photoURI points at that file.
                    Glide.with(context).load(photoURI).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap ar, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bmap = Bitmap.createBitmap(ar);
                            CM_CAM_SCAN_Constant.clicked = bmap;
                            photo.delete();
                            startActivity(new Intent(getApplicationContext(), CM_CAM_SCAN_CropActivity.class));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Creates an empty, uniquely named file with the prefix Temp and the suffix .jpg in the app's
     * own external pictures folder, for the camera app to fill. It throws IOException if the file
     * cannot be created; if getExternalFilesDir returns null, createTempFile uses the default
     * temporary directory instead.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "Temp";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        String mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Lets the user choose how pages are ordered: manual passes alpath and pdfname to ImageList,
     * and auto runs CreatingPdf on the folder's current order. Dialog sizes are scaled from a 1080
     * by 1920 layout; on a 720 by 1280 screen the panel is 828*720/1080 = 552 by 539*1280/1920 =
     * 359 px.
     */
    public static void showPdfOp() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(R.layout.dialog_pdf, null);
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(alertLayout);
        ImageView ivmanual = (ImageView) alertLayout.findViewById(R.id.ivmanual);
        ImageView ivauto = (ImageView) alertLayout.findViewById(R.id.ivauto);
        LinearLayout linear = (LinearLayout) alertLayout.findViewById(R.id.linearpdfop);

        linear.setPadding(40 * width / 1080, 40 * height / 1920, 40 * width / 1080, 40 * height / 1920);
        linear.getLayoutParams().width = 828 * width / 1080;
        linear.getLayoutParams().height = 539 * height / 1920;
        ivauto.getLayoutParams().width = 608 * width / 1080;
        ivauto.getLayoutParams().height = 108 * height / 1920;
        ivmanual.getLayoutParams().width = 608 * width / 1080;
        ivmanual.getLayoutParams().height = 108 * height / 1920;

        ivmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageList.class);
                intent.putStringArrayListExtra("path", alpath);
                intent.putExtra("pname", pdfname);
                context.startActivity(intent);
                // ImageList writes this PDF without sharing it.
                dialog.cancel();
            }
        });

        ivauto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreatingPdf(context).execute();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(noPdf);

        dialog.show();
    }

    /**
     * Writes every page in ad to a PDF named pdfname in the Pdf folder under
     * CM_CAM_SCAN_Constant.mainPath, one image per page, with page size, margins, orientation and
     * encryption taken from the saved settings. An exception is printed and stops page writing,
     * and the half-written file is removed.
     */
    public static class CreatingPdf extends AsyncTask<Void, Void, Void> {

        Context cont;
        MaterialDialog dialog;
        boolean failed;

        public CreatingPdf(Context con) {
            cont = con;
            // Indeterminate, non-cancellable progress dialog; it is built here and shown in
            // onPreExecute.
            dialog = new MaterialDialog.Builder(cont).title("Please Wait").content("Creating Pdf..").cancelable(false).titleColorRes(R.color.colorAccent).contentColorRes(R.color.colorAccent).backgroundColor(Color.parseColor("#f6f6f6")).progress(true, 0).build();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //Creating folders
            folder = new File(CM_CAM_SCAN_Constant.mainPath);
            // mkdirs runs every time and does nothing when the folders already exist. path is set
            // before writing starts, so it names the target file even if writing fails.
            folder.mkdirs();
            pdffolder = new File(CM_CAM_SCAN_Constant.mainPath, "Pdf");
            pdffolder.mkdirs();
            path = pdffolder.getAbsolutePath() + "/" + pdfname + ".pdf";
            System.out.println("PPP : Stage 1 - Store pdf in storage");

            //getting pdf size
            Rectangle pagesize = CM_CAM_SCAN_Constant.pagesize[CM_CAM_SCAN_Sp.getInt(cont, prefname, "pagesize")];
            // pagesize indexes the CM_CAM_SCAN_Constant.pagesize table with the saved setting. The
            // margin values set here are always replaced below: smargin 0 means no margins, and
            // any other value gives 38 points left, right and bottom and 50 points at the top.
            int left = 38, right = 0, top = 50, bottom = 38;

            if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "smargin") == 0) {
                left = right = top = bottom = 0;
            } else {
                left = 38;
                right = 38;
                top = 50;
                bottom = 38;
            }

            Document document;
            // Orientation 0 or 1 keeps the page as defined; any other value rotates it, swapping
            // width and height. documentRect is read afterwards, so the centring below uses the
            // rotated size.
            if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "orientation") == 0 || CM_CAM_SCAN_Sp.getInt(cont, prefname, "orientation") == 1) {
                document = new Document(pagesize, left, right, top, bottom);
            } else {
                document = new Document(pagesize.rotate(), left, right, top, bottom);
            }

            System.out.println("PPP : Stage 2 - Document Created");
            Rectangle documentRect = document.getPageSize();
            FileOutputStream fos = null;

            try {
                // The writer is attached before open, and encryption is set before open; the saved
                // password is both the one that opens the file and the owner password. Encrypted
                // files allow printing only and use 128-bit AES.
                fos = new FileOutputStream(path);
                PdfWriter writer = PdfWriter.getInstance(document, fos);

                //Encrypt Pdf
                if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "switch") != 0) {
                    String password = CM_CAM_SCAN_Sp.getString(cont, prefname, "password");
                    writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
                    writer.createXmpMetadata();
                }

                System.out.println("PPP : Stage 3 - Pdf Writer");
                document.open();
                System.out.println("PPP : Stage 4 - Document opened");

                // Page i takes its pixel size from ad.get(i) and the file that iText embeds from
                // imageFiles[i], so both must still come from the same listing.
                for (int i = 0; i < ad.size(); i++) {
                    Bitmap mBitmap = ad.get(i).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                    image = Image.getInstance(imageFiles[i].getAbsolutePath());
                    // A bitmap larger than the space inside the margins in either dimension is
                    // stretched to exactly that space; otherwise its pixel size is used as its size
                    // in points. For a 595 by 842 page without margins, a 1200 by 1600 bitmap
                    // becomes 595 by 842 at (0, 0), while a 400 by 300 bitmap stays 400 by 300 at
                    // ((595-400)/2, (842-300)/2) = (97.5, 271).
                    if (mBitmap.getWidth() > documentRect.getWidth() - left - right || mBitmap.getHeight() > documentRect.getHeight() - top - bottom) {
                        image.scaleAbsolute(documentRect.getWidth() - left - right, documentRect.getHeight() - top - bottom);
                    } else {
                        image.scaleAbsolute(mBitmap.getWidth(), mBitmap.getHeight());
                    }
                    System.out.println("PPP : Stage 5 - Image Path Adding");
                    System.out.println("PPP : Stage 6 - Image Aignments");
                    // Absolute positioning ignores the document margins, so each image is centred
                    // inside them here.
                    image.setAbsolutePosition(left + (documentRect.getWidth() - left - right - image.getScaledWidth()) / 2, bottom + (documentRect.getHeight() - top - bottom - image.getScaledHeight()) / 2);
                    image.setBorder(Image.BOX);
                    image.setBorderWidth(15);
                    document.add(image);
                    document.newPage();
                }

                System.out.println("PPP : Stage 7 - Image Adding");
                // close finishes the PDF structure and closes the output stream.
                document.close();
                System.out.println("PPP : Stage 8 - Document Closed");
                System.out.println("PPP : PDF Created");
            } catch (Exception e) {
                System.out.println("PPP : " + e.toString());
                failed = true;
                CM_CAM_SCAN_Helper.discardPdf(fos, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // pdfReady is set here so the share poller started from share can send the file at path,
            // or stop when there is none.
            pdfReady = failed ? -1 : 1;
            CM_CAM_SCAN_Helper.show(cont, failed ? "Pdf Not Created" : "Pdf Created");
        }
    }

    /**
     * Uses the same settings and page layout as CreatingPdf, but for the one image file passed to
     * the constructor, decoded here rather than taken from ad; Singlecreatepdf starts it.
     */
    public static class SingleCreatingPdf extends AsyncTask<Void, Void, Void> {

        Context cont;
        MaterialDialog dialog;
        File file;
        boolean failed;

        public SingleCreatingPdf(Context con, File f) {
            cont = con;
            file = f;
            dialog = new MaterialDialog.Builder(cont).title("Please Wait").content("Creating Pdf..").cancelable(false).titleColorRes(R.color.colorAccent).contentColorRes(R.color.colorAccent).backgroundColor(Color.parseColor("#f6f6f6")).progress(true, 0).build();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //Creating folders
            folder = new File(CM_CAM_SCAN_Constant.mainPath);
            folder.mkdirs();
            pdffolder = new File(CM_CAM_SCAN_Constant.mainPath, "Pdf");
            pdffolder.mkdirs();
            // Singlecreatepdf must set pdfname before execute. path is overwritten, so whichever
            // PDF task finishes last decides what the share poller sends.
            path = pdffolder.getAbsolutePath() + "/" + pdfname + ".pdf";
            System.out.println("PPP : Stage 1 - Store pdf in storage");

            //getting pdf size
            Rectangle pagesize = CM_CAM_SCAN_Constant.pagesize[CM_CAM_SCAN_Sp.getInt(cont, prefname, "pagesize")];
            int left = 38, right = 0, top = 50, bottom = 38;

            if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "smargin") == 0) {
                left = right = top = bottom = 0;
            } else {
                left = 38;
                right = 38;
                top = 50;
                bottom = 38;
            }

            Document document;
            if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "orientation") == 0 || CM_CAM_SCAN_Sp.getInt(cont, prefname, "orientation") == 1) {
                document = new Document(pagesize, left, right, top, bottom);
            } else {
                document = new Document(pagesize.rotate(), left, right, top, bottom);
            }

            System.out.println("PPP : Stage 2 - Document Created");
            Rectangle documentRect = document.getPageSize();
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(path);
                PdfWriter writer = PdfWriter.getInstance(document, fos);

                //Encrypt Pdf
                if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "switch") != 0) {
                    String password = CM_CAM_SCAN_Sp.getString(cont, prefname, "password");
                    writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
                    writer.createXmpMetadata();
                }

                System.out.println("PPP : Stage 3 - Pdf Writer");
                document.open();
                System.out.println("PPP : Stage 4 - Document opened");

                // The file is decoded only to learn its pixel size for the scaling rule; iText
                // reads the image itself from the path.
                Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                mBitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                image = Image.getInstance(file.getAbsolutePath());
                // Same scaling as CreatingPdf: larger than the space inside the margins in either
                // direction means stretched to it, otherwise drawn at pixel size and centred.
                if (mBitmap.getWidth() > documentRect.getWidth() - left - right || mBitmap.getHeight() > documentRect.getHeight() - top - bottom) {
                    image.scaleAbsolute(documentRect.getWidth() - left - right, documentRect.getHeight() - top - bottom);
                } else {
                    image.scaleAbsolute(mBitmap.getWidth(), mBitmap.getHeight());
                }
                System.out.println("PPP : Stage 5 - Image Path Adding");
                System.out.println("PPP : Stage 6 - Image Aignments");
                image.setAbsolutePosition(left + (documentRect.getWidth() - left - right - image.getScaledWidth()) / 2, bottom + (documentRect.getHeight() - top - bottom - image.getScaledHeight()) / 2);
                image.setBorder(Image.BOX);
                image.setBorderWidth(15);
                document.add(image);
                document.newPage();

                System.out.println("PPP : Stage 7 - Image Adding");
                document.close();
                System.out.println("PPP : Stage 8 - Document Closed");
                System.out.println("PPP : PDF Created");
            } catch (Exception e) {
                System.out.println("PPP : " + e.toString());
                failed = true;
                CM_CAM_SCAN_Helper.discardPdf(fos, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // Sets pdfReady as CreatingPdf does, so the share poller also reacts when this task finishes.
            pdfReady = failed ? -1 : 1;
            CM_CAM_SCAN_Helper.show(cont, failed ? "Pdf Not Created" : "Pdf Created");
        }
    }

    /**
     * Naming dialog for a single-image PDF. The name is prefilled as in createpdf but from the
     * image file's name, and it starts SingleCreatingPdf directly without the manual or automatic
     * choice. The dialog closes after OK whether or not the name was accepted.
     */
    public static void Singlecreatepdf(final Context con, final File file) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vw = inflater.inflate(R.layout.cm_cam_scan_dialog_rename, null);
        final Dialog dialog = new Dialog(con, R.style.Theme_Transparent);
        dialog.setContentView(vw);
        ImageView btnok = (ImageView) vw.findViewById(R.id.btnok);
        ImageView btncanc = (ImageView) vw.findViewById(R.id.btncancel);
        final EditText et = (EditText) vw.findViewById(R.id.etdialog);
        TextView tv = (TextView) vw.findViewById(R.id.tvdialog);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String strDate = sdf.format(c.getTime());

        tv.setText(R.string.pdf_name);
        et.setText(String.format("%s_%s", file.getName(), strDate));

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pn = et.getText().toString();
                // A blank name only shows a message; pdfname keeps its previous value and no task
                // starts.
                if (pn == null || pn.trim().equals("")) {
                    CM_CAM_SCAN_Helper.show(con, "Pdf Name Should not be empty");
                    pdfReady = -1;
                } else {
                    pdfname = pn;
                    new SingleCreatingPdf(con, file).execute();
                }
                dialog.dismiss();
            }
        });

        btncanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(noPdf);
        dialog.show();
    }
}
