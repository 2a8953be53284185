/*
 * Lets the user place saved signatures and typed text on a page image, then saves the composed
 * page for that same path. The page bitmap named by the "path" extra goes into the frame first.
 * Signatures come from a list rebuilt by LoadTask on every resume or straight from CreateSign's
 * result, while text is rendered to a bitmap in the chosen font and color. Every overlay is a
 * TouchImageView in the same frame, and two taps on one overlay within a second remove it through
 * the shared isDoubleClick and touchId fields. option captures the whole frame and hands it to the
 * save helper.
 */
package cm.roxanne.camscanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.color.AmbilWarnaDialogNew;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_RecyclerTouchListener;
import cm.roxanne.camscanner.util.ListViewAdapter;
import cm.roxanne.camscanner.util.SignAdapter;
import cm.roxanne.camscanner.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class PageEdit extends AppCompatActivity{

    Context context;
    /**
     * Display size in pixels; every layout value below is written for a 1080x1920 reference screen
     * and scaled against these.
     */
    int width, height;
    RecyclerView rcv;
    ImageView ivsign, ivdone, ivnew, ivtext, ivtdone, ivtcolor, ivtstyle;
    LinearLayout ltext, ltbtn, ledittext;
    RelativeLayout relvmain, relouter;
    SignAdapter adapter;
    ArrayList<String> alsign = new ArrayList<>();
    TextView header;
    EditText ettext;
    Typeface externalFont;
    FrameLayout frame;
    String originalPath;
    Bitmap selected;
    boolean isDoubleClick = false;
    /**
     * touchId and isDoubleClick are shared by the tap handlers of all overlays, so the one-second
     * double-tap window is global to the screen. color starts black and is used both as the
     * picker's initial value and for text rendered afterwards.
     */
    int touchId = View.NO_ID, color = Color.BLACK, REQUEST_NEW = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;
        header = (TextView) findViewById(R.id.my_header_text);
        ivdone = (ImageView) findViewById(R.id.ivoption);
        rcv = (RecyclerView) findViewById(R.id.rcvsign);
        relvmain = (RelativeLayout) findViewById(R.id.relmain);
        frame = (FrameLayout) findViewById(R.id.framelayout);
        ltext = (LinearLayout) findViewById(R.id.lineartext);
        ettext = (EditText) findViewById(R.id.ettext);
        relouter = (RelativeLayout) findViewById(R.id.outerrel);
        ivsign = (ImageView) findViewById(R.id.ivsigns);
        ivnew = (ImageView) findViewById(R.id.ivnew);
        ivtext = (ImageView) findViewById(R.id.ivtext);
        ivtcolor = (ImageView) findViewById(R.id.ivcolor);
        ivtstyle = (ImageView) findViewById(R.id.ivfont);
        ivtdone = (ImageView) findViewById(R.id.ivdone);
        ledittext = (LinearLayout) findViewById(R.id.linearedit);
        ltbtn = (LinearLayout) findViewById(R.id.lineartbtn);

        width = CM_CAM_SCAN_Helper.getDisplayWidth(context);
        height = CM_CAM_SCAN_Helper.getDisplayHieght(context);
        forUI();
        init();
    }

    /**
     * Each size is multiplied before dividing so integer division keeps precision. On a 720x1280
     * screen, 300 * 720 / 1080 gives 200 px, whereas 300 / 1080 first would give 0.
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

        ivtext.getLayoutParams().width = 300 * width / 1080;
        ivtext.getLayoutParams().height = 156 * height / 1920;

        // The signature strip and the text panel are both pinned to the parent's bottom, so they
        // overlap; hideAll keeps at most one of them shown.
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 170 * height / 1920);
        layoutParams.setMargins(0, 0, 0, 5 * height / 1920);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rcv.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 195 * height / 1920);
        layoutParams1.setMargins(0, 0, 0, 5 * height / 1920);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ltext.setLayoutParams(layoutParams1);

        ledittext.setPadding(30 * width / 1080, 0, 30 * width / 1080, 0);

        ltbtn.setPadding(0, 0, 40 * width / 1080, 0);

        // The color and font buttons share one params object, a square whose side is scaled from
        // the height alone.
        LinearLayout.LayoutParams layoutParams2
                = new LinearLayout.LayoutParams(90 * height / 1920, 90 * height / 1920);
        ivtcolor.setLayoutParams(layoutParams2);
        ivtstyle.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3
                = new LinearLayout.LayoutParams(220 * width / 1080, 80 * height / 1920);
        ivtdone.setLayoutParams(layoutParams3);
    }

    private void init() {

        header.setText(R.string.editpage);
        ivdone.setImageResource(R.drawable.btn_right_new);

        // originalPath is both the source read here and the target handed to the save helper in
        // option. The file must decode, because addOriginalBitmap reads the bitmap's size.
        originalPath = getIntent().getStringExtra("path");
        selected = BitmapFactory.decodeFile(originalPath);

        // The page is added before any overlay, and a FrameLayout draws children in the order they
        // were added, so signatures and text appear on top of it.
        addOriginalBitmap(selected);

        rcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcv.setVisibility(View.GONE);
        // The tapped position indexes alsign directly; this matches the adapter because LoadTask
        // builds the adapter over this same list.
        rcv.addOnItemTouchListener(new CM_CAM_SCAN_RecyclerTouchListener(context, rcv, new CM_CAM_SCAN_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bitmap b = BitmapFactory.decodeFile(alsign.get(position));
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
     * Toggles the signature strip. Opening it first closes the text panel through hideAll. When no
     * signatures were found, the strip is forced shut again, so the net effect is only that the
     * other panel closes.
     */
    public void signs(View view) {

        if (rcv.getVisibility() == View.VISIBLE) {
            rcv.setVisibility(View.GONE);
            ivsign.setImageResource(R.drawable.sign);
        } else {
            hideAll();
            rcv.setVisibility(View.VISIBLE);
            ivsign.setImageResource(R.drawable.sign_h);
        }

        if (alsign.size() == 0) {
            rcv.setVisibility(View.GONE);
            ivsign.setImageResource(R.drawable.sign);
        }
    }

    /**
     * The chosen or drawn signature comes back through onActivityResult under REQUEST_NEW.
     */
    public void cnew(View view) {

        hideAll();
        startActivityForResult(new Intent(context, CreateSign.class), REQUEST_NEW);
    }

    public void text(View view) {

        if (ltext.getVisibility() == View.VISIBLE) {
            ltext.setVisibility(View.GONE);
            ivtext.setImageResource(R.drawable.text);
        } else {
            hideAll();
            ltext.setVisibility(View.VISIBLE);
            ivtext.setImageResource(R.drawable.text_h);
        }
    }

    /**
     * Renders the frame, meaning the page plus every overlay still attached, into one bitmap. It
     * passes this with the page's path to the save helper, then reports RESULT_OK to the caller.
     */
    public void option(View view) {

        Bitmap b = CM_CAM_SCAN_Helper.getBitmap(frame);
        CM_CAM_SCAN_Helper.savePdfBitmap(context, b, originalPath);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Any result other than RESULT_OK is ignored. On success the new signature is placed at once,
     * and the onResume that follows rescans the directory for the list.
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
     * Runs after onCreate as well as after returning from CreateSign, so the list is rebuilt from
     * disk on every visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoadTask lt = new LoadTask();
        lt.execute();
    }

    /**
     * Called on LoadTask's background thread and appends to alsign, which onPreExecute has already
     * emptied. listFiles returns null when the directory is missing or unreadable, which leaves
     * the list empty. The order is whatever the file system returns.
     */
    public void get_IMAGE() {

        String sign_dir = CM_CAM_SCAN_Helper.getSignDir(context);
        File f = new File(sign_dir);
        File[] files = f.listFiles();

        if (files != null) {
            for (File inFile : files) {
                String path = inFile.getAbsolutePath();
                alsign.add(path);
            }
        }
    }

    /**
     * Text colors are picked without an alpha channel.
     */
    public void textColor(View view) {

        showColor(false);
    }

    /**
     * Shows the font list in a dialog whose panel is scaled from a 969x1245 reference size.
     */
    public void textFont(View view) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.font_dialog, null, false);

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);

        dialog.setContentView(v);

        ListView list = (ListView) v.findViewById(R.id.spinlist);
        LinearLayout l = (LinearLayout) v.findViewById(R.id.lineardialog);

        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(969 * width / 1080, 1245 * height / 1920);
        layoutParams.gravity = Gravity.CENTER;
        l.setLayoutParams(layoutParams);

        l.setPadding(50 * width / 1080, 50 * height / 1920, 50 * width / 1080,
                50 * height / 1920);

        ListViewAdapter adapter = new ListViewAdapter(context, CM_CAM_SCAN_Constant.font);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen name goes into the static CM_CAM_SCAN_Constant.fontname, so it
                // outlives this screen. The typeface itself is loaded from assets at
                // "fonts/<name>.ttf".
                CM_CAM_SCAN_Constant.fontname = CM_CAM_SCAN_Constant.font[position];

                externalFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + CM_CAM_SCAN_Constant.fontname + ".ttf");

                // The edit box previews the font, and externalFont is what addText renders with.
                // Until a font is picked, externalFont stays null.
                ettext.setTypeface(externalFont);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void textDone(View view) {

        addText();
        hideAll();
    }

    /**
     * Empty input only shows a toast. Otherwise the text is rendered with the current font and
     * color, and the resulting bitmap's pixel size becomes the overlay's exact size.
     */
    private void addText() {
        String str = ettext.getText().toString();

        if (!TextUtils.isEmpty(str)) {

            Bitmap b = CM_CAM_SCAN_Helper.getTextBitmap(str, externalFont, color);

            int h = b.getHeight();
            int w = b.getWidth();

            TouchImageView imageView = new TouchImageView(context);
            // A clock-based id, as signatures get, so the double-tap check tells overlays apart.
            imageView.setId((int) System.currentTimeMillis());
            FrameLayout.LayoutParams layoutParams
                    = new FrameLayout.LayoutParams(w, h);
            imageView.setImageBitmap(b);
            // The first tap records this overlay's id and opens the window. A second tap on the
            // same overlay while it is open removes it. For example, taps at 0 ms and 800 ms
            // remove the view, while taps at 0 ms and 1200 ms do not. A tap on a different overlay
            // inside the window does nothing.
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
                    // Every tap schedules its own reset, so a reset left over from an earlier tap
                    // can close a window opened later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDoubleClick = false;
                        }
                    }, 1000);
                }
            });
            frame.addView(imageView, layoutParams);
            // The box is cleared only after a successful add, ready for the next piece of text.
            ettext.setText("");
        } else {
            CM_CAM_SCAN_Helper.show(context, "No text to add");
        }
    }

    /**
     * The dialog opens on the current color. Only onOk changes it, and the change affects text
     * added afterwards, not overlays already placed.
     */
    public void showColor(boolean supportsAlpha) {

        AmbilWarnaDialogNew dialog = new AmbilWarnaDialogNew(context, supportsAlpha, color, new AmbilWarnaDialogNew.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialogNew dialog, int ccolor) {
                color = ccolor;
                dialog.getDialog().dismiss();
            }

            @Override
            public void onCancel(AmbilWarnaDialogNew dialog) {
                dialog.getDialog().dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Rebuilds the signature list. The adapter is detached and the list cleared on the UI thread
     * before the background scan, and a new adapter is attached once the scan finishes.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The adapter is detached before the list is emptied and refilled off the UI thread,
            // so the RecyclerView does not bind against a list that is changing.
            rcv.setAdapter(null);
            alsign.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            get_IMAGE();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new SignAdapter(context, alsign);
            rcv.setAdapter(adapter);
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Signatures get a fixed square scaled from the width alone, 200x200 px on a 720-wide screen,
     * regardless of the decoded bitmap's size. Being added last, they sit above everything already
     * placed.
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

    /**
     * The view takes half the bitmap's pixel size; a 2480x3508 page becomes a 1240x1754 view.
     */
    private void addOriginalBitmap(Bitmap b) {
        TouchImageView imageView = new TouchImageView(context);
        imageView.setId((int) System.currentTimeMillis());
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(b.getWidth() / 2, b.getHeight() / 2);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(b);
        frame.addView(imageView);
    }

    /**
     * Closes both bottom panels and restores both toolbar icons to their unhighlighted images.
     */
    public void hideAll() {
        rcv.setVisibility(View.GONE);
        ltext.setVisibility(View.GONE);
        ivtext.setImageResource(R.drawable.text);
        ivsign.setImageResource(R.drawable.sign);
    }

}
