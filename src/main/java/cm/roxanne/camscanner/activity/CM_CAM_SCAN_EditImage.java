/*
 * Shows a cropped page image and lets the user apply one of eight GPU effects, adjust contrast and
 * brightness, rotate it, or read its text, then saves what is shown as a JPEG. init builds the
 * filter list and starts AFilter, which renders one thumbnail per filter in the background and
 * fills the horizontal strip when it finishes; tapping a thumbnail applies the filter at that
 * position to the unedited crop. Slider positions are stored through CM_CAM_SCAN_Sp under "seekb"
 * and "seekc" so the adjustment dialog reopens where it was left. On save,
 * CM_CAM_SCAN_Constant.inFile decides whether the page starts a new numbered document folder,
 * which then offers a one-page PDF, or goes into the selected folder before returning to the home
 * screen.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_FilterAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_RecyclerTouchListener;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThresholdEdgeDetection;

/**
 * One listener serves both sliders of the adjustment dialog; onProgressChanged tells them apart by
 * view id.
 */
public class CM_CAM_SCAN_EditImage extends Activity implements SeekBar.OnSeekBarChangeListener {

    /**
     * giv's current bitmap is what rotation, text recognition and saving work on, so whatever it
     * shows is the page.
     */
    ImageView giv, ivdone;
    TextView header;
    /**
     * Shared by filter taps, setting() and the contrast bar; each of them replaces its source
     * image or filter before rendering.
     */
    GPUImage gi;
    /**
     * Created once and reused, so moving the contrast bar only changes its value and never builds
     * a new filter.
     */
    GPUImageContrastFilter cfilter;

    RecyclerView rcv;
    /**
     * Order matters: index i here matches thumbnail i in albitmap and the adapter position passed
     * to the tap handler.
     */
    ArrayList<GPUImageFilter> filter = new ArrayList<>();
    ArrayList<Bitmap> albitmap = new ArrayList<>();

    CM_CAM_SCAN_FilterAdapter adapter;
    /**
     * fname is both the header text and the saved JPEG name; prefname is the preferences name
     * passed to every CM_CAM_SCAN_Sp call here.
     */
    String fname, prefname = "CamScanner";
    SeekBar seekb, seekc;
    /**
     * The unedited starting image; filter taps and original() always start from it rather than
     * from the edited view.
     */
    Bitmap cropped;
    RelativeLayout relpbar;
    Dialog dialog;
    Context context;
    /**
     * Number of the next new document folder; a stored 0 is read as 1.
     */
    int dno = 1;
    File file = null;
    Handler handler;
    /**
     * Remains null if building the recognizer throws; ocr() then ends in its catch and shows
     * "Failed OCR".
     */
    TextRecognizer detector;


    /**
     * Sets the layout before init(), which looks up views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_edit_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorAccent));
        }
        init();
    }

    public void init() {
        header = (TextView) findViewById(R.id.my_header_text);
        ivdone = (ImageView) findViewById(R.id.ivoption);
        giv = (ImageView) findViewById(R.id.gpuimage);
        rcv = (RecyclerView) findViewById(R.id.recyclerview);
        relpbar = (RelativeLayout) findViewById(R.id.relpbar);
        // CM_CAM_SCAN_Constant.Cropped must already hold the cropped page before this screen
        // opens.
        cropped = Bitmap.createBitmap(CM_CAM_SCAN_Constant.Cropped);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rcv.setLayoutManager(layoutManager);
        rcv.setItemAnimator(new DefaultItemAnimator());

        fname = CM_CAM_SCAN_Sp.getString(CM_CAM_SCAN_EditImage.this, prefname, "fname");
        // For inFile 0 or 2 the page gets a random name from 0 to 9999, such as "CScan-4821.jpg";
        // for inFile 1 the stored name is kept, so saving replaces that page.
        if (CM_CAM_SCAN_Constant.inFile == 0 || CM_CAM_SCAN_Constant.inFile == 2) {
            fname = "CScan-" + new Random().nextInt(10000) + ".jpg";
        }

        dno = CM_CAM_SCAN_Sp.getInt(this, prefname, "doc");
        System.out.println("AAA : " + CM_CAM_SCAN_Constant.inFile + " " + dno);
        if (dno == 0) {
            dno = 1;
        }


        ivdone.setImageResource(R.drawable.btn_right_new);
        header.setText(fname);


        // Until a filter is chosen both the renderer and the view hold the plain crop.
        gi = new GPUImage(this);
        gi.setImage(cropped);
        giv.setImageBitmap(cropped);

        try {
            detector = new TextRecognizer.Builder(this).build();
        } catch (Exception e) {
            CM_CAM_SCAN_Helper.show(this, e.toString());
        }

        cfilter = new GPUImageContrastFilter();


        filter.add(new GPUImageThresholdEdgeDetection());
        filter.add(new GPUImageSketchFilter());
        filter.add(new GPUImageSepiaFilter());
        filter.add(new GPUImageOverlayBlendFilter());
        filter.add(new GPUImageHueBlendFilter());
        filter.add(new GPUImageHazeFilter());
        filter.add(new GPUImageDilationFilter());
        filter.add(new GPUImageColorInvertFilter());

        // The strip stays hidden and the progress layout shows until AFilter hands over its
        // thumbnails.
        rcv.setVisibility(View.INVISIBLE);

        AFilter t = new AFilter();
        t.execute();


        rcv.addOnItemTouchListener(new CM_CAM_SCAN_RecyclerTouchListener(getApplicationContext(), rcv, new CM_CAM_SCAN_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Choosing an effect resets the stored slider positions to their defaults,
                // brightness 50 and contrast 0, and clears the view's brightness filter, so
                // earlier adjustments are dropped.
                CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekc", 0);
                CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekb", 50);
                // Resetting the source to the crop makes each effect replace the previous one
                // instead of stacking on it.
                gi.setImage(cropped);
                gi.setFilter(filter.get(position));
                gi.requestRender();
                giv.clearColorFilter();
                giv.setImageBitmap(gi.getBitmapWithFilterApplied());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Starting values for this screen: brightness bar at 50, contrast bar at 0.
        CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekc", 0);
        CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekb", 50);


    }

    /**
     * Takes a View so it can act as a click handler; it saves the shown page and decides where the
     * user goes next.
     */
    public void option(View v) {

        File path = null;
        // The "CamScan" folder in external storage is the root for pages and PDFs; its path is
        // kept in mainPath for SingleCreatingPdf.
        String extr = Environment.getExternalStorageDirectory().toString();
        File file = new File(extr + "/CamScan");
        file.mkdirs();
        CM_CAM_SCAN_Constant.mainPath = file.getAbsolutePath();
        System.out.println("AAA : " + CM_CAM_SCAN_Constant.inFile + " " + dno);

        if (!fname.contains(".jpg"))
            fname += ".jpg";

        // A stored "default" becomes "Document", so the third new document's folder is "Document
        // 3".
        String docname = CM_CAM_SCAN_Sp.getString(CM_CAM_SCAN_EditImage.this, prefname, "docname");
        if (docname.equals("default")) {
            docname = "Document";
        }
        // New document: a folder "docname dno" is created, the counter is stored as dno + 1 so the
        // next document gets the next number, and the folder is registered with the ungroup tag.
        if (CM_CAM_SCAN_Constant.inFile == 0) {
            File doc = new File(file, docname + " " + dno);
            doc.mkdirs();

            path = new File(doc, fname);
            CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "doc", dno + 1);
            CM_CAM_SCAN_Helper.insertData(CM_CAM_SCAN_EditImage.this, doc.getAbsolutePath(), CM_CAM_SCAN_Helper.tag_ungroup);
        } else if (CM_CAM_SCAN_Constant.inFile == 1 || CM_CAM_SCAN_Constant.inFile == 2) {
            path = new File(CM_CAM_SCAN_Constant.selectedFile, fname);
        }


        // Removing an existing file first means a page saved under the same name replaces the old
        // one.
        if (path.exists()) {
            path.delete();
        }

        // Saves whatever the view shows: rotation and the chosen effect are in the bitmap, and the
        // view's brightness colour filter is drawn into a copy of it.
        Bitmap b = ((BitmapDrawable) giv.getDrawable()).getBitmap();
        if (giv.getColorFilter() != null) {
            Bitmap shown = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(giv.getColorFilter());
            new Canvas(shown).drawBitmap(b, 0, 0, paint);
            b = shown;
        }
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(path);
            // JPEG at quality 80; this file is also the source image for the PDF.
            b.compress(Bitmap.CompressFormat.JPEG, 80, fo);
            fo.close();

        } catch (Exception e) {
            e.printStackTrace();
            // The page was not written, so this screen stays open with it.
            CM_CAM_SCAN_Helper.show(context, "Page Not Saved");
            return;
        }
        this.file = path;
        // Only a new document is offered a PDF; the other cases return home at once, and
        // finishAffinity closes this task's activities so back does not return here.
        if (CM_CAM_SCAN_Constant.inFile == 0) {
            Singlecreatepdf(context, this.file);
        } else {
            startActivity(new Intent(context, CM_CAM_SCAN_Home.class));
            finishAffinity();
        }
        // Cleared so the next editing session does not reuse this folder.
        CM_CAM_SCAN_Constant.selectedFile = null;
    }

    /**
     * Asks for the PDF name, then runs SingleCreatingPdf on the saved page; both dialog buttons
     * end this screen except when the name is blank.
     */
    public void Singlecreatepdf(final Context con, final File main) {
        LayoutInflater i = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = i.inflate(R.layout.cm_cam_scan_dialog_rename, null);
        final Dialog dialog = new Dialog(con, R.style.Theme_Transparent);
        dialog.setContentView(v);
        ImageView btnok = (ImageView) v.findViewById(R.id.btnok);
        ImageView btncancel = (ImageView) v.findViewById(R.id.btncancel);
        final EditText et = (EditText) v.findViewById(R.id.etdialog);
        TextView tv = (TextView) v.findViewById(R.id.tvdialog);


        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String formattedDate = format.format(c.getTime());
        tv.setText(R.string.pdf_name);

        // Default name is the JPEG's file name, an underscore, then the current time in the
        // dd_MM_yyyy_HH_mm_ss pattern.
        et.setText(String.format("%s_%s", main.getName(), formattedDate));

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pdfname = et.getText().toString();

                // A blank or whitespace-only name shows a message and closes the dialog without
                // making a PDF; the page JPEG is already saved and this screen stays open.
                if (pdfname != null && !pdfname.trim().equals("")) {
                    SingleCreatingPdf cp = new SingleCreatingPdf(con, main, pdfname);
                    cp.execute();
                } else {
                    CM_CAM_SCAN_Helper.show(con, "Pdf Name Should not be empty");
                }

                dialog.dismiss();
            }
        });

        // Cancel keeps the saved JPEG, makes no PDF and returns home.
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(context, CM_CAM_SCAN_Home.class));
                finishAffinity();
            }
        });
        dialog.show();
    }


    /**
     * Only swaps the shown bitmap; the view's brightness filter and the renderer's source and
     * filter stay as they were.
     */
    public void original(View v) {
        giv.setImageBitmap(cropped);
    }

    public void setting(View v) {
        // Bakes the current rendering into the renderer's source, so the contrast bar works on top
        // of the chosen effect; contrast from an earlier opening is baked in too and the bar then
        // adds to it.
        Bitmap btm = gi.getBitmapWithFilterApplied();
        gi.setImage(btm);

        // A bottom-aligned dialog with a transparent background, using the slide animation style.
        dialog = new Dialog(new ContextThemeWrapper(this, R.style.DialogSlideAnim));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View v1 = layoutInflater.inflate(R.layout.cm_cam_scan_brightness, null);

        dialog.setContentView(v1);

        seekc = (SeekBar) v1.findViewById(R.id.seekcontrast);
        seekb = (SeekBar) v1.findViewById(R.id.seekbright);
        TextView tvdone = (TextView) v1.findViewById(R.id.tvcontrol);
        ImageView ivreset = (ImageView) v1.findViewById(R.id.ivreset);

        // The listener is set before the stored position is restored, so when that value differs
        // from the bar's initial value, onProgressChanged reapplies it to the image.
        seekb.setOnSeekBarChangeListener(this);
        int progressb = CM_CAM_SCAN_Sp.getInt(CM_CAM_SCAN_EditImage.this, prefname, "seekb");
        seekb.setProgress(progressb);

        seekc.setOnSeekBarChangeListener(this);
        int progressc = CM_CAM_SCAN_Sp.getInt(CM_CAM_SCAN_EditImage.this, prefname, "seekc");
        seekc.setProgress(progressc);

        tvdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Moving the bars back to 50 and 0 fires onProgressChanged, which reapplies brightness 100
        // and contrast 1.0.
        ivreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekc", 0);
                CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekb", 50);
                seekb.setProgress(50);
                seekc.setProgress(0);
            }
        });

        dialog.show();


    }

    public void nothing(View v) {
    }

    /**
     * Called for each move of either bar, including the setProgress calls in setting() and in
     * reset.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        if (seekBar.getId() == R.id.seekbright) {
            // For example, progress 50 is passed to setBrightness as 100, and progress 0 as 50.
            giv.setColorFilter(CM_CAM_SCAN_Helper.setBrightness(progress + 50));
            // The brightness bar does not change the bitmap, only a view colour filter shifted by
            // 50, which option() draws into the saved image; the raw progress is stored so the
            // dialog can reopen at the same spot.
            CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekb", progress);


        } else if (seekBar.getId() == R.id.seekcontrast) {
            // Contrast is 1 plus progress: 0 gives 1.0, which leaves the image unchanged, and 3
            // gives 4.0; the result replaces the shown bitmap on every move.
            cfilter.setContrast(1 + (float) progress);
            gi.setFilter(cfilter);
            gi.requestRender();
            giv.setImageBitmap(gi.getBitmapWithFilterApplied());
            CM_CAM_SCAN_Sp.saveInt(CM_CAM_SCAN_EditImage.this, prefname, "seekc", progress);


        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The header back button goes through the same path as the system back key.
     */
    public void back(View v) {


        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Rotation exists only in the shown bitmap; a later filter tap or contrast move replaces it
     * with the renderer's unrotated output, while saving and text reading use the rotated one.
     */
    public void rotateright(View v) {
        Bitmap bitmap = ((BitmapDrawable) giv.getDrawable()).getBitmap();
        bitmap = CM_CAM_SCAN_Helper.RotateBitmap(bitmap, 90);
        giv.setImageBitmap(bitmap);
    }

    public void ocr(View v) {
        // Reads the bitmap as shown, so rotation and the chosen effect affect what is recognised.
        Bitmap bitmap = ((BitmapDrawable) giv.getDrawable()).getBitmap();
        try {

            if (bitmap != null) {
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<TextBlock> textBlocks = detector.detect(frame);
                String blocks = "";
                String lines = "";

                // Each block's lines are joined one per line, in the order the recognizer returns
                // the blocks.
                for (int i = 0; i < textBlocks.size(); i++) {
                    TextBlock tb = textBlocks.valueAt(i);
                    blocks += tb.getValue() + "\n\n";
                    for (Text line : tb.getComponents()) {
                        lines += line.getValue() + "\n";
                    }
                }


                if (textBlocks.size() == 0) {
                    CM_CAM_SCAN_Helper.show(CM_CAM_SCAN_EditImage.this, "Scan Failed: Found No Proper Text To Scan");
                } else {
                    // The text reaches the result screen through a static field, not through the
                    // intent.
                    CM_CAM_SCAN_Constant.ocr = lines;
                    startActivity(new Intent(CM_CAM_SCAN_EditImage.this, CM_CAM_SCAN_OcrResult.class));
                }
            } else {
                CM_CAM_SCAN_Helper.show(CM_CAM_SCAN_EditImage.this, "Could not get The Bitmap!");
            }
        } catch (Exception e) {
            CM_CAM_SCAN_Helper.show(CM_CAM_SCAN_EditImage.this, "Failed OCR");
        }
    }


    /**
     * Renders one thumbnail per filter with its own GPUImage, so the renderer behind the main view
     * is left untouched while the strip is built.
     */
    public class AFilter extends AsyncTask<Void, Void, Void> {
        GPUImage gimage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set up on the UI thread before the background work starts.
            gimage = new GPUImage(context);
            gimage.setImage(cropped);
            relpbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Thumbnail i is added in filter order, which the tap handler relies on when it uses
            // the same position in the filter list.
            for (int i = 0; i < filter.size(); i++) {
                gimage.setFilter(filter.get(i));
                gimage.requestRender();
                Bitmap btm = gimage.getBitmapWithFilterApplied();
                Bitmap btm1 = Bitmap.createBitmap(btm);
                albitmap.add(btm1);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With no thumbnails the strip stays hidden and the progress layout stays on screen.
            if (albitmap.size() != 0) {
                adapter = new CM_CAM_SCAN_FilterAdapter(context, albitmap);
                rcv.setAdapter(adapter);
                rcv.setVisibility(View.VISIBLE);
                relpbar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Writes the saved page JPEG into a one-page PDF in the "Pdf" folder under mainPath; any
     * exception sets failed, which onPostExecute reports.
     */
    public class SingleCreatingPdf extends AsyncTask<Void, Void, Void> {
        Context cont;
        File file;
        MaterialDialog dialog;
        String pdfname;
        boolean failed;

        public SingleCreatingPdf(Context cont, File file, String pdfname) {
            this.cont = cont;
            this.file = file;
            this.pdfname = pdfname;

            // A non-cancelable, indeterminate progress dialog that stays up until onPostExecute.
            dialog = new MaterialDialog.Builder(this.cont)
                    .title("Please Wait")
                    .content("Creating Pdf..")
                    .cancelable(false)
                    .titleColorRes(R.color.colorAccent)
                    .contentColorRes(R.color.colorAccent)
                    .backgroundColor(Color.parseColor("#f6f6f6"))
                    .progress(true, 0)
                    .build();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // mainPath was set by option() before this task was started.
            File folder = new File(CM_CAM_SCAN_Constant.mainPath);
            folder.mkdirs();
            File folder1 = new File(CM_CAM_SCAN_Constant.mainPath, "Pdf");
            folder1.mkdirs();

            String path = folder1.getAbsolutePath() + "/" + pdfname + ".pdf";
            System.out.println("PPP : Stage 1 - Store pdf in storage");


            // The stored "pagesize" value indexes the page sizes in CM_CAM_SCAN_Constant.pagesize.
            Rectangle ps = CM_CAM_SCAN_Constant.pagesize[CM_CAM_SCAN_Sp.getInt(cont, prefname, "pagesize")];
            // Margins in points, 38 on three sides and 50 at the top; a stored "smargin" of 0
            // drops them all.
            int left = 38, right = 38, top = 50, bottom = 38;
            if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "smargin") == 0) {
                left = 0;
                right = 0;
                top = 0;
                bottom = 0;
            }
            Document document;
            // Orientation 0 or 1 keeps the page as defined; any other value uses the rotated page,
            // with width and height swapped.
            if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "orientation") == 0 || CM_CAM_SCAN_Sp.getInt(cont, prefname, "orientation") == 1) {
                document = new Document(ps, left, right, top, bottom);
            } else {
                document = new Document(ps.rotate(), left, right, top, bottom);
            }
            System.out.println("PPP : Stage 2 - Document Created");


            Rectangle pageSize = document.getPageSize();
            PdfWriter w;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                // The writer is attached and encryption is set before document.open(), since iText
                // needs these settings before the document is opened.
                w = PdfWriter.getInstance(document, fos);

                //password protected pdf: the stored password is needed to open the file
                if (CM_CAM_SCAN_Sp.getInt(cont, prefname, "switch") != 0) {
                    String password = CM_CAM_SCAN_Sp.getString(cont, prefname, "password");
                    // The same password is used as both user and owner password, printing is the
                    // only permission, and AES-128 is used.
                    w.setEncryption(password.getBytes(),
                            password.getBytes(),
                            PdfWriter.ALLOW_PRINTING,
                            PdfWriter.ENCRYPTION_AES_128);
                    w.createXmpMetadata();
                }
                System.out.println("PPP : Stage 3 - Pdf Writer");
                document.open();
                System.out.println("PPP : Stage 4 - Document opened");


                Image img;
                // The decoded bitmap supplies the pixel size used for scaling; the PDF image
                // itself is read from the file path.
                Bitmap btm = BitmapFactory.decodeFile(file.getAbsolutePath());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                btm.compress(Bitmap.CompressFormat.PNG, 70, stream);
                img = Image.getInstance(file.getAbsolutePath());

                // An image wider or taller than the space inside the margins is stretched to fill
                // it, which can change its aspect; a smaller one keeps its pixel size as points.
                if (btm.getWidth() > pageSize.getWidth() - left - right || btm.getHeight() > pageSize.getHeight() - top - bottom)
                    img.scaleAbsolute(pageSize.getWidth() - left - right, pageSize.getHeight() - top - bottom);
                else
                    img.scaleAbsolute(btm.getWidth(), btm.getHeight());

                System.out.println("PPP : Stage 5 - Image Path Adding");

                // Centres the image inside the margins, e.g. a 400 wide image on a 595 wide page
                // without margins goes at x = 97.5.
                float x = left + (pageSize.getWidth() - left - right - img.getScaledWidth()) / 2;
                float y = bottom + (pageSize.getHeight() - top - bottom - img.getScaledHeight()) / 2;
                img.setAbsolutePosition(x, y);
                System.out.println("PPP : Stage 6 - Image Aignments");


                // border around the image
                img.setBorder(Rectangle.BOX);
                // A 15-point border is drawn around the image box.
                img.setBorderWidth(15);
                document.add(img);

                document.newPage();
                System.out.println("PPP : Stage 7 - Image Adding");

                document.close();

                System.out.println("PPP : Stage 8 - Document Closed");
                System.out.println("PPP : PDF Created");
            } catch (Exception e) {
                // On any failure the stream and path go to discardPdf, and onPostExecute reports
                // "Pdf Not Created".
                System.out.println("PPP : " + e.toString());
                failed = true;
                CM_CAM_SCAN_Helper.discardPdf(fos, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The home screen opens after both success and failure.
            dialog.dismiss();
            CM_CAM_SCAN_Helper.show(cont, failed ? "Pdf Not Created" : "Pdf Created");
            startActivity(new Intent(context, CM_CAM_SCAN_Home.class));
            finishAffinity();
        }
    }

    /**
     * Starts one thread named "background" on first use and reuses its handler on later calls.
     */
    private Handler getBackgroundHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }


}
