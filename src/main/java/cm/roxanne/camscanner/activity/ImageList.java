/*
 * Lets the user review and edit the images of one document, then writes them to a PDF. init reads
 * the image paths and PDF name from the intent, and SaveTask copies each image into a fresh
 * temporary folder; these working copies fill a two-column grid. Tapping a page opens PageEdit on
 * its copy, and a RESULT_OK return makes read_image rescan the folder. The option click handler
 * runs CreatingPdf, which puts each copy on its own page using the stored page size, margin,
 * orientation and password settings. On success it deletes the temporary folder and closes the
 * screen.
 */
package cm.roxanne.camscanner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_GridSpacingItemDecoration;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_RecyclerTouchListener;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;
import cm.roxanne.camscanner.util.ImageAdapter;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageList extends AppCompatActivity {

    Context context;
    TextView header;
    ImageView ivdone;
    RecyclerView rcv;
    int width, height;
    ImageAdapter adapter;
    /**
     * alpath holds the original paths from the intent. alpathTemp holds the working copies in the
     * temporary folder, in the same order, and is what the grid, the editor and the PDF all use.
     */
    ArrayList<String> alpath = new ArrayList<>();
    ArrayList<String> alpathTemp = new ArrayList<>();
    RelativeLayout relpbar;
    /**
     * folder is the temporary directory path; SaveTask replaces it with a fresh one and
     * CreatingPdf deletes it on success.
     */
    String pdfname = "", folder;
    /**
     * Request code that onActivityResult matches to recognise returns from PageEdit.
     */
    int REQUEST_EDIT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Initialize variable
        context = this;
        header = findViewById(R.id.my_header_text);
        ivdone = findViewById(R.id.ivoption);
        rcv = findViewById(R.id.rcvlist);
        relpbar = findViewById(R.id.relpbar);


        //init
        width = CM_CAM_SCAN_Helper.getDisplayWidth(context);
        height = CM_CAM_SCAN_Helper.getDisplayHieght(context);
        forUI();
        init();
    }

    private void init() {

        header.setText(R.string.manually_set);
        ivdone.setImageResource(R.drawable.btn_right_new);

        alpath.clear();
        alpathTemp.clear();

        // The intent's "path" extra replaces the list, so the clear above only empties the
        // discarded list.
        alpath = getIntent().getStringArrayListExtra("path");

        pdfname = getIntent().getStringExtra("pname");

        rcv.setLayoutManager(new GridLayoutManager(context, 2));
        rcv.addItemDecoration(new CM_CAM_SCAN_GridSpacingItemDecoration(2, CM_CAM_SCAN_Helper.dpToPx(context, 10), true));

        // folder must be set before SaveTask runs, because its onPreExecute deletes that folder
        // and then asks for a new one.
        folder = CM_CAM_SCAN_Helper.getPdfTempDir(context);
        SaveTask task = new SaveTask();
        task.execute();

        rcv.addOnItemTouchListener(new CM_CAM_SCAN_RecyclerTouchListener(context, rcv, new CM_CAM_SCAN_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                Intent i = new Intent(context, PageEdit.class);
                // The editor always gets the working copy, never the original, so edits live only
                // in the temporary folder until the PDF is written.
                i.putExtra("path", alpathTemp.get(position));
                startActivityForResult(i, REQUEST_EDIT);

            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

    }

    public class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            relpbar.setVisibility(View.VISIBLE);
            // Any folder left from an earlier run is deleted first, so the grid holds only this
            // intent's pages.
            CM_CAM_SCAN_Helper.deleteFolder(new File(folder));
            folder = CM_CAM_SCAN_Helper.getPdfTempDir(context);
            alpathTemp.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < alpath.size(); i++) {

                File f = new File(alpath.get(i));
                // The copy keeps the original's file name, inside the new folder.
                File file = new File(folder, f.getName());

                Bitmap b = BitmapFactory.decodeFile(alpath.get(i));

                // Each original is decoded and re-saved by savePdfBitmap. Paths are appended in
                // the originals' order, which later becomes the page order.
                CM_CAM_SCAN_Helper.savePdfBitmap(context, b, file.getAbsolutePath());
                alpathTemp.add(file.getAbsolutePath());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adapter is created only here, after every copy exists, so the grid is not shown
            // with a partial list.
            adapter = new ImageAdapter(context, alpathTemp);

            relpbar.setVisibility(View.GONE);

            rcv.setAdapter(adapter);

        }
    }

    public void option(View view) {
        CreatingPdf task = new CreatingPdf(context);
        task.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from PageEdit triggers a rescan; a cancelled edit leaves the
        // grid as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT) {
            read_image();
        }
    }

    /**
     * Builds the PDF off the main thread. failed records whether any step threw, so onPostExecute
     * can choose between keeping the screen and closing it.
     */
    public class CreatingPdf extends AsyncTask<Void, Void, Void> {

        Context cont;
        boolean failed;

        public CreatingPdf(Context context) {
            cont = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            relpbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Creates the base folder and its Pdf subfolder. The output is
            // mainPath/Pdf/<pname>.pdf, and FileOutputStream overwrites any existing file of that
            // name.
            new File(CM_CAM_SCAN_Constant.mainPath).mkdirs();


            File folder = new File(CM_CAM_SCAN_Constant.mainPath, "Pdf");
            folder.mkdirs();

            //create Pdf file and store in pdf folder
            String MyFileName = folder.getAbsolutePath() + "/" + pdfname + ".pdf";

            System.out.println("PPP : Stage 1 - Store pdf in storage");

            // The stored pagesize value indexes the CM_CAM_SCAN_Constant.pagesize table. An
            // smargin of 0 removes all margins; any other value keeps 38 pt sides and bottom with
            // a 50 pt top.
            Rectangle pageSize = CM_CAM_SCAN_Constant.pagesize[CM_CAM_SCAN_Sp.getInt(cont, CM_CAM_SCAN_InsideFile.prefname, "pagesize")];
            int pagemargin = CM_CAM_SCAN_Sp.getInt(cont, CM_CAM_SCAN_InsideFile.prefname, "smargin");

            int left = 38, right = 38, top = 50, bottom = 38;

            if (pagemargin == 0) {
                left = 0;
                right = 0;
                top = 0;
                bottom = 0;
            }

            Document document;

            // Orientation values 0 and 1 keep the page as defined; any other value rotates it,
            // swapping width and height.
            if (CM_CAM_SCAN_Sp.getInt(cont, CM_CAM_SCAN_InsideFile.prefname, "orientation") == 0 || CM_CAM_SCAN_Sp.getInt(cont, CM_CAM_SCAN_InsideFile.prefname, "orientation") == 1)
                document = new Document(pageSize, left, right, top, bottom);
            else
                document = new Document(pageSize.rotate(), left, right, top, bottom);

            System.out.println("PPP : Stage 2 - Document Created");

            // Read back from the document, so the scaling and centring below use the rotated size
            // when the page was rotated.
            pageSize = document.getPageSize();

            PdfWriter writer;
            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(MyFileName);
                writer = PdfWriter.getInstance(document, fos);


                // A non-zero switch value encrypts the file with AES-128, using the stored
                // password as both user and owner password and allowing only printing. Encryption
                // has to be set before document.open, which is why it comes here.
                if (CM_CAM_SCAN_Sp.getInt(cont, CM_CAM_SCAN_InsideFile.prefname, "switch") != 0) {


                    String password = CM_CAM_SCAN_Sp.getString(cont, CM_CAM_SCAN_InsideFile.prefname, "password");
                    writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);

                    writer.createXmpMetadata();
                }

                System.out.println("PPP : Stage 3 - Pdf Writer");

                document.open();

                System.out.println("PPP : Stage 4 - Document opened");


                // add Images

                for (int i = 0; i < alpathTemp.size(); i++) {

                    // The decoded bitmap supplies the pixel size used for scaling, while the PDF
                    // image itself is read from the file by Image.getInstance.
                    Bitmap b = BitmapFactory.decodeFile(alpathTemp.get(i));

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 70 /*ignored for PNG*/, stream);

                    Image image = null;

                    image = Image.getInstance(alpathTemp.get(i));

                    // Images larger than the space inside the margins in either dimension are
                    // stretched to exactly that space, which can change their aspect ratio;
                    // smaller ones keep their pixel size in points.
                    if (b.getWidth() > pageSize.getWidth() - left - right || b.getHeight() > pageSize.getHeight() - top - bottom)
                        image.scaleAbsolute(pageSize.getWidth() - left - right, pageSize.getHeight() - top - bottom);
                    else
                        image.scaleAbsolute(b.getWidth(), b.getHeight());

                    System.out.println("PPP : Stage 5 - Image Path Adding");

                    // Centres the image inside the margins, e.g. a 400x300 image on a 595x842
                    // page without margins is placed at (97.5, 271).
                    image.setAbsolutePosition(left + (pageSize.getWidth() - left - right - image.getScaledWidth()) / 2, bottom + (pageSize.getHeight() - top - bottom - image.getScaledHeight()) / 2);

                    System.out.println("PPP : Stage 6 - Image Aignments");

                    // A 15 pt border is drawn on all four sides of each image.
                    image.setBorder(Image.BOX);
                    image.setBorderWidth(15);
                    document.add(image);
                    // Each image gets its own page.
                    document.newPage();

                }


                System.out.println("PPP : Stage 7 - Image Adding");

                document.close();


                System.out.println("PPP : Stage 8 - Document Closed");

                System.out.println("PPP : PDF Created");

            } catch (Exception e) {
                // Any exception, such as an unreadable image or a write error, marks the run
                // failed and passes the stream and path to discardPdf.
                System.out.println("PPP : " + e.toString());
                failed = true;
                CM_CAM_SCAN_Helper.discardPdf(fos, MyFileName);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            relpbar.setVisibility(View.GONE);
            // A failed PDF keeps the working copies, with their edits, and this screen open.
            if (failed) {
                CM_CAM_SCAN_Helper.show(cont, "Pdf Not Created");
                return;
            }
            // On success the working copies are removed before the screen closes.
            CM_CAM_SCAN_Helper.deleteFolder(new File(folder));
            CM_CAM_SCAN_Helper.show(cont, "Pdf Created");
            onBackPressed();
        }
    }

    public void back(View view) {

        onBackPressed();
    }

    /**
     * Rescans the temporary folder after an edit and rebuilds the adapter so the grid shows the
     * edited files; an exception leaves the grid unchanged.
     */
    public void read_image() {

        try {

            File f = new File(folder);

            if (f.exists()) {


                // listFiles gives no guaranteed order, so the pages already listed keep their
                // places and only files not yet listed are added.
                File[] files = f.listFiles();

                for (File file : files) {
                    if (!alpathTemp.contains(file.getAbsolutePath()))
                        alpathTemp.add(file.getAbsolutePath());
                }

            }


            adapter = new ImageAdapter(context, alpathTemp);
            relpbar.setVisibility(View.GONE);
            rcv.setAdapter(adapter);

        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void nothing(View view) {

    }

    private void forUI() {

    }

}
