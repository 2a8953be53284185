/*
 * Hosts the app's main screen: a navigation drawer, a header, two floating buttons and a frame
 * that shows either a documents fragment or a tags fragment. onCreate sizes the views from the
 * screen dimensions, starts a chain of runtime permission requests and calls init. init picks the
 * list or grid popup menu from preferences and copies a native library asset in the background.
 * The title field decides what the option and scan buttons do, and the static edit flag tracks
 * whether the tags list is in edit mode. Images picked from the gallery or captured by a camera
 * app are stored in static fields of CM_CAM_SCAN_Constant before the crop activity starts.
 */
package cm.roxanne.camscanner.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.fragment.CM_CAM_SCAN_MyDoc;
import cm.roxanne.camscanner.fragment.CM_CAM_SCAN_Tags;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;
import cm.roxanne.camscanner.util.CpuArch;
import cm.roxanne.camscanner.util.CpuArchHelper;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class CM_CAM_SCAN_Home extends Activity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Preferences file name passed to CM_CAM_SCAN_Sp for the "menu" and "scamera" keys; it is
     * public and static, so other classes can reach it.
     */
    public static  String prefname = "CamScanner";

    /**
     * Permission request codes, matched in onRequestPermissionsResult. They are separate from
     * activity request codes, so onActivityResult reusing 1 and 2 for gallery and camera does not
     * clash with them.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    private static final int EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE = 3;
    private static final int EXTERNAL_STORAGE_WRITE_PERMISSION_REQUEST_CODE = 2;

    ImageView ivdrawer, fab, ivop, fabg, ivnavback, ivmydoc, ivtag, ivsetting, ivrate, ivshare, ivpp;
    TextView header;
    DrawerLayout dlayout;
    /**
     * Menu resource used by the option popup; init sets it from the "menu" preference.
     */
    int menu;
    LinearLayout ltop, lnavhome, lnavtag, lnavset, lmain, lrate, lshare, lpp;
    /**
     * Tags edit-mode flag, shared statically: 0 means normal and 1 means editing. displaySelected
     * resets it to 0 when the tags page opens, option sets it to 1, and scan sets it back to 0.
     */
    public static int edit;
    Uri imageuri;
    Context context;
    /**
     * Current page name. option and scan compare it with "My Docs" and "Tags", so the strings set
     * in displaySelected must match these exactly.
     */
    String title = "My Docs";
    View vline;
    AdView adView;
    int counter = 0;

    /**
     * The temporary capture file and its content URI are kept as fields because onActivityResult
     * needs both after the camera app returns.
     */
    File photo;
    Uri photoURI;
    /**
     * Screen size from CM_CAM_SCAN_Helper; forUI scales every view from these values.
     */
    int width, height;
    DroppyMenuPopup droppyMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_home);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // loadBanner uses this rather than context, because context is still null until the next
        // line assigns it.
        loadBanner();
        context = this;
        // The status bar colour can only be set from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorAccent));
        }
        header = findViewById(R.id.my_header_text);
        ivdrawer = findViewById(R.id.ivback);
        ivop = findViewById(R.id.ivoption);
        fab = findViewById(R.id.fabbutton);
        fabg = findViewById(R.id.fabbutton2);
        dlayout = findViewById(R.id.dlayout);
        lmain = findViewById(R.id.lineanavmain);
        ltop = findViewById(R.id.lineartop);
        ivnavback = findViewById(R.id.ivnavback);
        lnavhome = findViewById(R.id.linearnavhome);
        ivmydoc = findViewById(R.id.ivmydoc);
        lnavtag = findViewById(R.id.linearnavtag);
        ivtag = findViewById(R.id.ivtag);
        lnavset = findViewById(R.id.linearnavset);
        ivsetting = findViewById(R.id.ivsetting);
        lshare = findViewById(R.id.linearshare);
        ivshare = findViewById(R.id.ivsharenav);
        lrate = findViewById(R.id.linearrate);
        ivrate = findViewById(R.id.ivrate);
        lpp = findViewById(R.id.linearpp);
        ivpp = findViewById(R.id.ivpp);
        vline = findViewById(R.id.viewline);
        // Runtime permissions exist from Marshmallow on. The camera request starts a chain that
        // onRequestPermissionsResult continues with storage read and write requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionForCamera()) {
                requestPermissionForCamera();
            }
        }
        // width and height must be set before forUI runs, because it divides them against a 1080
        // by 1920 reference layout.
        width = CM_CAM_SCAN_Helper.getWidth(context);
        height = CM_CAM_SCAN_Helper.getHeight(context);
        forUI();
        init();
    }

    /**
     * Scales sizes and margins from a 1080 by 1920 reference: each value is multiplied by the real
     * screen size and divided by the reference using integer division. On a 720 by 1280 screen the
     * floating buttons become 1280*230/1920 = 153 px square, with a side margin of 720*35/1080 =
     * 23 px.
     */
    private void forUI() {
        // Both buttons use height for their width and height, so they stay square. The gallery
        // button sits at the bottom start and the camera button at the bottom end.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height * 230 / 1920, height * 230 / 1920);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.setMargins(width * 35 / 1080, 0, 0, height * 55 / 1920);
        fabg.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(height * 230 / 1920, height * 230 / 1920);
        params2.gravity = Gravity.END | Gravity.BOTTOM;
        params2.setMargins(0, 0, width * 35 / 1080, height * 55 / 1920);
        fab.setLayoutParams(params2);

        // The drawer panel is 768/1080 of the screen width, about 71 percent.
        lmain.getLayoutParams().width = width * 768 / 1080;
        ltop.getLayoutParams().height = height * 169 / 1920;
        ltop.setPadding(0, height * 44 / 1920, width * 40 / 1080, 0);

        ivnavback.getLayoutParams().width = width * 60 / 1080;
        ivnavback.getLayoutParams().height = height * 60 / 1920;

        // The three parameter sets differ only in margins. Home and share get 90 reference px
        // above, tag, rate and privacy get 30, and settings gets 30 above and 90 below.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 130 / 1920);
        p.setMargins(0, height * 90 / 1920, 0, 0);
        lnavhome.setLayoutParams(p);
        lshare.setLayoutParams(p);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 130 / 1920);
        p2.setMargins(0, height * 30 / 1920, 0, 0);
        lnavtag.setLayoutParams(p2);
        lrate.setLayoutParams(p2);
        lpp.setLayoutParams(p2);

        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 130 / 1920);
        p3.setMargins(0, height * 30 / 1920, 0, height * 90 / 1920);
        lnavset.setLayoutParams(p3);

        vline.getLayoutParams().width = width * 200 / 1080;
        vline.getLayoutParams().height = height * 3 / 1920;

        // One parameter object is shared by all six drawer icons, so any change to it affects
        // every icon.
        LinearLayout.LayoutParams ivln = new LinearLayout.LayoutParams(height * 60 / 1920, height * 60 / 1920);
        ivln.setMargins(width * 60 / 1080, 0, width * 70 / 1080, 0);
        ivmydoc.setLayoutParams(ivln);
        ivtag.setLayoutParams(ivln);
        ivshare.setLayoutParams(ivln);
        ivsetting.setLayoutParams(ivln);
        ivrate.setLayoutParams(ivln);
        ivpp.setLayoutParams(ivln);

    }

    /**
     * Sets up the page; called from onCreate and again from the option popup after the list or
     * grid preference changes, so every step here runs more than once.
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
        // The header is set here from title because the default branch of displaySelected changes
        // title but not the header text.
        header.setText(title);
        // displaySelected only matches 0, 1 and 2, so any other id lands in its default branch,
        // which shows the documents fragment.
        displaySelected(R.id.nav_home);
        ivdrawer.setImageResource(R.drawable.drawer_new);
        // A stored 0 selects menu_listview and any other value selects menu_gridview. Picking
        // gridview in the popup saves 0, so the next popup is built from menu_listview, and the
        // reverse for listview.
        if (CM_CAM_SCAN_Sp.getInt(context, prefname, "menu") == 0)
            menu = R.menu.menu_listview;
        else
            menu = R.menu.menu_gridview;

        // Each init starts another copy task; copyAssets skips the write when the output file
        // already exists.
        new assestcopy().execute();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The menu item id is passed unchanged, so only ids equal to 0, 1 or 2 reach the specific
        // branches.
        displaySelected(item.getItemId());
        return true;
    }

    /**
     * Opens the drawer from the start edge; navback closes it.
     */
    public void back(View v) {
        dlayout.openDrawer(GravityCompat.START);
    }

    /**
     * Click handler for the option button. What it does depends on title; for any other title it
     * does nothing.
     */
    public void option(View v) {
        if (title.equals("My Docs")) {
            // The popup is built from the menu resource chosen in init and shown 20 px offset in x
            // and y.
            new DroppyMenuPopup.Builder(this, v)
                    .fromMenu(menu)
                    .triggerOnAnchorClick(false)
                    .setOnClick(new DroppyClickCallbackInterface() {

                        @Override
                        public void call(View v, int id) {
                            if (id == R.id.gallery) {
                                // inFile is reset to 0 before each image pick, as in scan and
                                // gallery. The result arrives in onActivityResult under request
                                // code 1.
                                CM_CAM_SCAN_Constant.inFile = 0;
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(
                                        Intent.createChooser(pickIntent, "Select Picture"),
                                        1);
                            } else if (id == R.id.gridview) {
                                CM_CAM_SCAN_Sp.saveInt(context, prefname, "menu", 0);
                                // init rebuilds the page and menu so the new preference takes
                                // effect at once.
                                init();
                            } else if (id == R.id.listview) {
                                CM_CAM_SCAN_Sp.saveInt(context, prefname, "menu", 1);
                                init();
                            }
                        }
                    }).setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {

                        @Override
                        public void call() {
                        }
                    })
                    .setPopupAnimation(new DroppyFadeInAnimation())
                    .setXOffset(20)
                    .setYOffset(20)
                    .build()
                    .show();
        } else if (title.equals("Tags")) {
            // setAlterAdapter is called every time this branch runs. The button changes below
            // happen only when edit mode is off: the floating button switches to a confirm icon
            // and the gallery button is hidden.
            CM_CAM_SCAN_Tags.setAlterAdapter();
            if (edit == 0) {
                ivop.setVisibility(View.GONE);
                fab.setImageDrawable(getResources().getDrawable(R.drawable.fabok));
                fabg.animate().alpha(0.0f);
                fabg.setVisibility(View.GONE);
                edit = 1;
            }
        }
    }

    /**
     * Click handler for the main floating button. On My Docs it starts a capture; on Tags it
     * either leaves edit mode or asks for a new tag name.
     */
    public void scan(View v) {

        if (title.equals("My Docs")) {
            CM_CAM_SCAN_Constant.inFile = 0;
            // A "scamera" value of 0 opens the in-app camera activity; any other value hands the
            // capture to an external camera app.
            if (CM_CAM_SCAN_Sp.getInt(this, prefname, "scamera") == 0) {
                startActivity(new Intent(this, CM_CAM_SCAN_Camera.class));
            } else {
                // If no app resolves this intent, nothing happens and no message is shown.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    photo = null;
                    try {
                        // A failure leaves photo null, which is reported below instead of starting
                        // the camera.
                        photo = createImageFile();
                    } catch (Exception ex) {
                        CM_CAM_SCAN_Helper.showLog("EEE", ex.toString());
                    }

                    // Continue only if the File was successfully created
                    if (photo != null) {
                        // The authority is the package name plus .fileprovider and must match a
                        // FileProvider declared by the app, otherwise getUriForFile fails.
                        photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);

                        // Every package that can handle the capture intent gets read and write
                        // access to the URI, whichever one the user picks.
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        // setFlags replaces any earlier flags, so the write grant is added after
                        // it. The camera app writes the full image to photoURI, and request code 2
                        // routes the result.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, 2);
                    } else
                        CM_CAM_SCAN_Helper.show(context, "Error while generating file for camera");
                }
            }
        } else if (title.equals("Tags")) {
            // In edit mode the floating button acts as done: it restores the option and plus icons
            // and clears edit.
            if (edit == 1) {
                CM_CAM_SCAN_Tags.setAlterAdapter();
                ivop.setVisibility(View.VISIBLE);
                ivop.setImageResource(R.drawable.btn_edit_new);
                fab.setImageDrawable(getResources().getDrawable(R.drawable.fabplus));
                fabg.animate().alpha(0.0f);
                fabg.setVisibility(View.GONE);
                edit = 0;
            } else {
                // Otherwise a dialog asks for a new tag name. Blank input shows a message; valid
                // input is saved through CM_CAM_SCAN_Helper.insertTag and the tags list is
                // reloaded. The dialog closes in both cases.
                LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View mView = layoutInflaterAndroid.inflate(R.layout.cm_cam_scan_dialog_rename, null);
                final Dialog dialog = new Dialog(CM_CAM_SCAN_Home.this, R.style.Theme_Transparent);
                dialog.setContentView(mView);
                ImageView ok = mView.findViewById(R.id.btnok);
                ImageView cancel = mView.findViewById(R.id.btncancel);
                final EditText et = mView.findViewById(R.id.etdialog);
                TextView tvheader = mView.findViewById(R.id.tvdialog);
                tvheader.setText("Create New Tag");
                et.setHint("Tag");
                et.setHintTextColor(getResources().getColor(R.color.colorAccenttrans));

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String txt = et.getText().toString();
                        // Whitespace-only names such as "   " are rejected; other names are saved
                        // as typed, including leading or trailing spaces.
                        if (txt == null || txt.trim().equals("")) {
                            CM_CAM_SCAN_Helper.show(getApplicationContext(), "Tag Name is not Valid");
                        } else {
                            CM_CAM_SCAN_Helper.insertTag(getApplicationContext(), txt);
                            CM_CAM_SCAN_Tags.setAdapter(0);

                        }
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Gallery button handler, doing the same pick as the popup's gallery item; the result is
     * handled under request code 1.
     */
    public void gallery(View v) {
        CM_CAM_SCAN_Constant.inFile = 0;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 1);
    }

    /**
     * For 0 (documents) or 1 (tags), swaps the fragment in the frame and updates title, header,
     * button icons and drawer highlight. For 2 it opens the settings activity without touching the
     * frame. Every path commits the transaction and closes the drawer.
     */
    public void displaySelected(int itemId) {
        Fragment fragment = null;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (itemId) {
            case 0:
                fragment = new CM_CAM_SCAN_MyDoc();
                ft.replace(R.id.frame, fragment);
                title = "My Docs";
                header.setText(title);
                ivop.setVisibility(View.VISIBLE);
                ivop.setImageResource(R.drawable.btn_more);
                fab.setImageDrawable(getResources().getDrawable(R.drawable.fabcamera));
                fabg.setImageDrawable(getResources().getDrawable(R.drawable.fabgallery));
                fab.animate().alpha(1.0f);
                fab.setVisibility(View.VISIBLE);
                fabg.animate().alpha(1.0f);
                fabg.setVisibility(View.VISIBLE);
                lnavhome.setBackgroundResource(R.drawable.dratra);
                lnavset.setBackgroundColor(Color.TRANSPARENT);
                lnavtag.setBackgroundColor(Color.TRANSPARENT);
                break;

            // Entering tags always resets edit to 0 and hides the gallery button, leaving only the
            // add button.
            case 1:
                fragment = new CM_CAM_SCAN_Tags();
                ft.replace(R.id.frame, fragment);
                title = "Tags";
                header.setText(title);
                ivop.setImageResource(R.drawable.btn_edit_new);
                fab.setImageDrawable(getResources().getDrawable(R.drawable.fabplus));
                edit = 0;
                fab.animate().alpha(1.0f);
                fab.setVisibility(View.VISIBLE);
                fabg.animate().alpha(0.0f);
                fabg.setVisibility(View.GONE);
                lnavtag.setBackgroundResource(R.drawable.dratra);
                lnavset.setBackgroundColor(Color.TRANSPARENT);
                lnavhome.setBackgroundColor(Color.TRANSPARENT);
                break;

            // No fragment is added here, so the commit below applies an empty transaction and the
            // current page keeps its title.
            case 2:
                startActivity(new Intent(getApplicationContext(), CM_CAM_SCAN_Setting.class));
                break;

            // Same as case 0, except that the header text and option button visibility are left
            // unchanged; init sets the header before calling here.
            default:
                fragment = new CM_CAM_SCAN_MyDoc();
                ft.replace(R.id.frame, fragment);
                title = "My Docs";
                ivop.setImageResource(R.drawable.btn_more);
                fab.setImageDrawable(getResources().getDrawable(R.drawable.fabcamera));
                fabg.setImageDrawable(getResources().getDrawable(R.drawable.fabgallery));
                fab.animate().alpha(1.0f);
                fab.setVisibility(View.VISIBLE);
                fabg.animate().alpha(1.0f);
                fabg.setVisibility(View.VISIBLE);
                lnavhome.setBackgroundResource(R.drawable.dratra);
                lnavset.setBackgroundColor(Color.TRANSPARENT);
                lnavtag.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        // commit only schedules the transaction; the new fragment appears once the main thread
        // processes it.
        ft.commit();
        navback(null);
    }

    /**
     * Runs copyAssets on a background thread so the file copy and the chmod process do not block
     * the UI; the pre and post steps only log.
     */
    public class assestcopy extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CM_CAM_SCAN_Helper.showLog("CCC", "assest copy started");
        }

        @Override
        protected Void doInBackground(Void... params) {
            copyAssets();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            CM_CAM_SCAN_Helper.showLog("CCC", "assest copied");
        }
    }

    /**
     * Picks a native library asset by CPU architecture, copies it once to the path from
     * getOCFilePath, then makes it executable. NONE returns before anything is copied; x86 picks
     * the v8a file name, and every other value keeps the v7a name.
     */
    private void copyAssets() {
        String name = "v7a_opencv_java3.so";
        AssetManager assetManager = getAssets();
        CpuArch cpuArch = CpuArchHelper.getCpuArch();
        if (cpuArch == CpuArch.NONE) {
            CM_CAM_SCAN_Helper.showLog("DDD", "arch not supported");
            return;
        }
        if (cpuArch == CpuArch.x86) {
            name = "v8a_opencv_java3.so";
        }
        CM_CAM_SCAN_Helper.showLog("DDD", cpuArch + "");
        InputStream in = null;
        OutputStream out = null;
        // The asset is opened even when the target already exists, so a missing asset is logged as
        // a copy failure either way.
        try {
            in = assetManager.open(name);
            File outFile = new File(CM_CAM_SCAN_Helper.getOCFilePath(context));
            // An existing file is kept as it is, so the copy happens only while no file exists at
            // that path.
            if (!outFile.exists()) {
                CM_CAM_SCAN_Helper.showLog("DDD", "Copying : " + name);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
            }
        } catch (IOException e) {
            CM_CAM_SCAN_Helper.showLog("DDD", "Failed to copy asset file: " + name);
        } finally {
            // Both streams are closed here whatever happened above, and close errors are ignored.
            CM_CAM_SCAN_Helper.showLog("DDD", "Finally copy asset file: " + name);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
        // Runs whether or not the copy succeeded. If the file is absent, canExecute is false, so
        // the chmod branch is tried and ends by logging that the file could not be made
        // executable.
        File glfile = new File(CM_CAM_SCAN_Helper.getOCFilePath(context));
        if (!glfile.canExecute()) {
            try {
                // Tries a shell chmod first and waits for it; File.setExecutable is the fallback
                // only if the file is still not executable. Interruption, IO or security errors
                // log and return before the ready message.
                Process process = Runtime.getRuntime().exec("chmod -R 777 " + glfile.getAbsolutePath());
                try {
                    process.waitFor();
                    if (!glfile.canExecute()) {
                        if (!glfile.setExecutable(true)) {
                            CM_CAM_SCAN_Helper.showLog("DDD", "Unable to make glfile executable !!");
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    CM_CAM_SCAN_Helper.showLog("DDD", "InterruptedException : " + e.toString());
                    return;
                }
            } catch (IOException e) {
                CM_CAM_SCAN_Helper.showLog("DDD", "IOException : " + e.toString());
                return;

            } catch (SecurityException e) {
                CM_CAM_SCAN_Helper.showLog("DDD", "SecurityException : " + e.toString());
                return;
            }
        }
        CM_CAM_SCAN_Helper.showLog("DDD", "opencv_java3 ready to rock !!");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; a
     * 2500-byte asset is written as 1024, 1024 and 452 bytes. Neither stream is closed here; the
     * caller closes both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * This and the other check methods return true only for PERMISSION_GRANTED.
     */
    public boolean checkPermissionForExternalStorageRead() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * In this and the other request methods, when the platform says a rationale should be shown
     * the empty branch makes no request, so no result callback arrives and the permission chain
     * stops there.
     */
    public void requestPermissionForExternalStoraegRead() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForExternalStorageWrite() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_WRITE_PERMISSION_REQUEST_CODE);
        }
    }

    public boolean checkPermissionForExternalStorageWrite() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    public void requestPermissionForCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Continues the permission chain: a granted camera permission leads to a read request, a
     * granted read to a write request, and a granted write re-requests camera or read if either is
     * missing. Any denial, or an unknown request code, calls finishAffinity, which finishes this
     * activity and those below it in the task with the same affinity.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {

            if (checkPermissionForCamera()) {
                if (!checkPermissionForExternalStorageRead()) {
                    requestPermissionForExternalStoraegRead();
                }
            } else {
                finishAffinity();
            }

        } else if (requestCode == EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE) {

            if (checkPermissionForExternalStorageRead()) {
                if (!checkPermissionForExternalStorageWrite()) {
                    requestPermissionForExternalStorageWrite();
                }
            } else {
                finishAffinity();
            }

        } else if (requestCode == EXTERNAL_STORAGE_WRITE_PERMISSION_REQUEST_CODE) {

            if (checkPermissionForExternalStorageWrite()) {
                if (!checkPermissionForCamera()) {
                    requestPermissionForCamera();
                }
                if (!checkPermissionForExternalStorageRead()) {
                    requestPermissionForExternalStoraegRead();
                }
            } else {
                finishAffinity();
            }

        } else {
            finishAffinity();
        }
    }


    /**
     * Handles request 1 (gallery pick) and 2 (camera capture). Both store the bitmap in
     * CM_CAM_SCAN_Constant.clicked and the URI in CM_CAM_SCAN_Constant.uri, then open the crop
     * activity. Results other than RESULT_OK do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // The picked content URI is resolved to a file path, and that file is decoded
                    // at full size on the main thread.
                    CM_CAM_SCAN_Constant.clicked = BitmapFactory.decodeFile(getRealPathFromURI(getApplicationContext(), selectedImage));
                    CM_CAM_SCAN_Constant.uri = selectedImage;
                    startActivity(new Intent(getApplicationContext(), CM_CAM_SCAN_CropActivity.class));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    CM_CAM_SCAN_Constant.uri = photoURI;
                    // Glide decodes the captured file asynchronously. The bitmap from
                    // Bitmap.createBitmap is stored before the temporary file is deleted, and the
                    // crop screen starts only once loading succeeds.
                    Glide.with(context).load(photoURI).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            CM_CAM_SCAN_Constant.clicked = Bitmap.createBitmap(resource);
                            photo.delete();
                            startActivity(new Intent(getApplicationContext(), CM_CAM_SCAN_CropActivity.class));
                        }
                    });
                }
        }
    }


    /**
     * Queries the MediaStore DATA column for the URI and returns the value in the first row.
     * loadInBackground runs the query synchronously on the calling thread.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = 0;
        try {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;

    }

    /**
     * createTempFile puts a generated number between the prefix and the suffix, giving names like
     * Temp followed by digits and .jpg, in the app's external Pictures directory. A null directory
     * from getExternalFilesDir makes Java use its default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "Temp";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        image.getAbsolutePath();
        return image;
    }

    /**
     * Back always opens the Exit activity instead of finishing this screen, and the drawer is not
     * closed first.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, Exit.class));

    }

    /**
     * Closes the drawer. The View parameter is ignored, so other methods call this with null.
     */
    public void navback(View v) {
        dlayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The drawer entries map to displaySelected codes: 0 for documents, 1 for tags and 2 for
     * settings.
     */
    public void navhome(View v) {
        displaySelected(0);
    }

    public void navtag(View v) {
        displaySelected(1);
    }

    public void navset(View v) {
        displaySelected(2);
    }

    /**
     * Share and rate delegate to CM_CAM_SCAN_Helper and then close the drawer.
     */
    public void share(View v) {
        CM_CAM_SCAN_Helper.share(context);
        navback(null);
    }

    public void rate(View v) {
        CM_CAM_SCAN_Helper.rate(context);
        navback(null);
    }

    /**
     * Closes the drawer before starting the privacy policy activity.
     */
    public void privacy(View v) {
        navback(null);
        startActivity(new Intent(context,PrivacyPolicy.class));
    }

    /**
     * Finds the banner view and loads an ad only when Splash.isfromplay is true, using a request
     * from ConsentSDK.getAdRequest; otherwise the view stays empty.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        if (Splash.isfromplay)
            adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Empty click handler: views wired to it take the click and nothing happens.
     */
    public void nothing(View v) {

    }
}
