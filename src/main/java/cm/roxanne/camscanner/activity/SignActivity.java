/*
 * Places signature overlays on an image taken from the static CM_CAM_SCAN_Constant.Cropped, then
 * stores a capture of relvmain back into that field and opens CM_CAM_SCAN_EditImage. After ivmain
 * is laid out, the image is resized to fit it and relvmain is resized to match. Signatures come
 * from a directory scan that LoadTask repeats on every resume, or directly from CreateSign's
 * result. Two taps on an overlay within a second remove it through the shared isDoubleClick and
 * touchId fields.
 */
package cm.roxanne.camscanner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_RecyclerTouchListener;
import cm.roxanne.camscanner.util.SignAdapter;
import cm.roxanne.camscanner.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class SignActivity extends AppCompatActivity {

    Context context;
    int width, height;
    RecyclerView rcv;
    ImageView ivsign, ivdone, ivnew, ivmain;
    RelativeLayout relvmain, relouter;
    SignAdapter adapter;
    ArrayList<String> alpath = new ArrayList<>();
    TextView header;
    FrameLayout frame;
    boolean isDoubleClick = false;
    /**
     * REQUEST_NEW tags the CreateSign request so onActivityResult can recognise its reply.
     */
    int touchId = View.NO_ID, REQUEST_NEW = 101;
    Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;

        header = (TextView) findViewById(R.id.my_header_text);
        ivdone = (ImageView) findViewById(R.id.ivoption);
        ivmain = (ImageView) findViewById(R.id.ivmain);
        rcv = (RecyclerView) findViewById(R.id.rcvsign);
        relvmain = (RelativeLayout) findViewById(R.id.relmain);
        frame = (FrameLayout) findViewById(R.id.framelayout);
        relouter = (RelativeLayout) findViewById(R.id.outerrel);
        ivsign = (ImageView) findViewById(R.id.ivsigns);
        ivnew = (ImageView) findViewById(R.id.ivnew);


        width = CM_CAM_SCAN_Helper.getDisplayWidth(context);
        height = CM_CAM_SCAN_Helper.getDisplayHieght(context);
        forUI();
        init();
    }

    /**
     * Sizes are written for a 1080x1920 reference and scaled to the display, multiplying before
     * dividing. On 720x1280, 156 * 1280 / 1920 gives 104 px.
     */
    private void forUI() {

        relouter.setPadding(45 * width / 1080,
                30 * height / 1920,
                45 * width / 1080,
                35 * height / 1920);

        ivsign.getLayoutParams().width = 300 * width / 1080;
        ivsign.getLayoutParams().height = 156 * height / 1920;

        ivnew.getLayoutParams().width = 300 * width / 1080;
        ivnew.getLayoutParams().height = 156 * height / 1920;


        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 170 * height / 1920);
        layoutParams.setMargins(0, 0, 0, 5 * height / 1920);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rcv.setLayoutParams(layoutParams);
    }

    private void init() {

        header.setText(R.string.signature);
        ivdone.setImageResource(R.drawable.btn_right_new);

        // The image is handed over through a static field, which must be set before this screen
        // starts.
        cropped = CM_CAM_SCAN_Constant.Cropped;

        rcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcv.setVisibility(View.GONE);

        // ivmain reports a size of zero until it has been laid out, so the fit-to-view resize is
        // posted to run afterwards.
        ivmain.post(new Runnable() {
            @Override
            public void run() {

                // relvmain is shrunk to the fitted bitmap and centered, so it covers exactly the
                // image that option later captures.
                cropped = CM_CAM_SCAN_Helper.getBitmapResize(cropped, ivmain.getWidth(), ivmain.getHeight());
                RelativeLayout.LayoutParams layoutParams
                        = new RelativeLayout.LayoutParams(cropped.getWidth(), cropped.getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relvmain.setLayoutParams(layoutParams);
                ivmain.setImageBitmap(cropped);

            }
        });

        // The position indexes alpath, the same list LoadTask hands to the adapter.
        rcv.addOnItemTouchListener(new CM_CAM_SCAN_RecyclerTouchListener(context, rcv, new CM_CAM_SCAN_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bitmap b = BitmapFactory.decodeFile(alpath.get(position));
                addSign(b);
                rcv.setVisibility(View.GONE);
                ivsign.setImageResource(R.drawable.sign);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * There is only one bottom panel here, so the toggle needs no hideAll. With no saved
     * signatures, the strip is forced shut again.
     */
    public void signs(View view) {

        if (rcv.getVisibility() == View.VISIBLE) {
            rcv.setVisibility(View.GONE);
            ivsign.setImageResource(R.drawable.sign);
        } else {
            rcv.setVisibility(View.VISIBLE);
            ivsign.setImageResource(R.drawable.sign_h);
        }

        if (alpath.size() == 0) {
            rcv.setVisibility(View.GONE);
            ivsign.setImageResource(R.drawable.sign);
        }
    }

    public void cnew(View view) {

        startActivityForResult(new Intent(context, CreateSign.class), REQUEST_NEW);
    }

    /**
     * The capture replaces the static image before the editor starts, so the editor reads the
     * version with signatures. Finishing here keeps back navigation from returning to this screen.
     */
    public void option(View view) {

        CM_CAM_SCAN_Constant.Cropped = CM_CAM_SCAN_Helper.getBitmap(relvmain);
        startActivity(new Intent(context, CM_CAM_SCAN_EditImage.class));
        finish();
    }

    /**
     * Only a RESULT_OK reply to REQUEST_NEW is handled. Its "path" extra is decoded and placed as
     * a new overlay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_NEW) {
                String path = data.getStringExtra("path");
                rcv.setVisibility(View.GONE);
                Bitmap b = BitmapFactory.decodeFile(path);
                addSign(b);
            }
        }
    }

    /**
     * Rebuilds the signature list each time the screen resumes, including the first time and after
     * CreateSign returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SignActivity.LoadTask lt = new SignActivity.LoadTask();
        lt.execute();
    }

    /**
     * Runs on LoadTask's background thread and appends each entry's absolute path to the already
     * cleared list. A missing directory yields null from listFiles and leaves the list empty.
     */
    public void get_IMAGE() {

        String sign_dir = CM_CAM_SCAN_Helper.getSignDir(context);
        File f = new File(sign_dir);
        File[] files = f.listFiles();

        if (files != null) {
            for (File inFile : files) {
                String path = inFile.getAbsolutePath();
                alpath.add(path);
            }
        }
    }

    /**
     * Detaches the adapter and clears the list on the UI thread, scans the directory in the
     * background, then attaches a fresh adapter.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rcv.setAdapter(null);
            alpath.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            get_IMAGE();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new SignAdapter(context, alpath);
            rcv.setAdapter(adapter);
        }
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
     * Adds a square overlay sized from the width alone, 200 px per side on a 720-wide screen. The
     * first tap records its id, and a second tap on the same overlay within 1000 ms removes it.
     * Each tap posts its own reset of the flag.
     */
    private void addSign(Bitmap b) {
        TouchImageView imageView = new TouchImageView(context);
        imageView.setId((int) System.currentTimeMillis());
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(300 * width / 1080, 300 * width / 1080);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDoubleClick) {
                    if (touchId == view.getId()) {
                        frame.removeView(view);
                        touchId = View.NO_ID;
                    }
                } else {
                    isDoubleClick = true;
                    touchId = view.getId();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDoubleClick = false;
                    }
                }, 1000);
            }
        });
        imageView.setImageBitmap(b);
        frame.addView(imageView);
    }

}
