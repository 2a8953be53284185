/*
 * Lets the user draw a signature on a DrawView, with controls for brush color, brush size and
 * clearing, and hands the result back to the calling activity. forUI scales the layout to the
 * screen, and init wires the size slider. The done button passes relmain to getBitmap, saves the
 * bitmap, and finishes with RESULT_OK and the file path. Back finishes with RESULT_CANCELED.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.color.AmbilWarnaDialogNew;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.DrawView;

public class CreateSign extends AppCompatActivity {
    RelativeLayout relmain,relouter;
    DrawView dv;
    SeekBar sbsize;
    LinearLayout lsize;
    ImageView ivcolor,ivsize,ivclear,ivdone;
    TextView header;
    /**
     * Current brush color. It is the picker's starting value and is replaced when the user presses
     * OK.
     */
    int color = Color.BLACK;
    /**
     * Initial brush width. It only positions the slider, because the DrawView's width is set from
     * the slider.
     */
    int brushWidth = 20;
    Bitmap bitmap;
    Context context;
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sign);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        header = (TextView)findViewById(R.id.my_header_text);
        ivdone = (ImageView)findViewById(R.id.ivoption);
        relmain = (RelativeLayout)findViewById(R.id.relmain);
        dv = (DrawView)findViewById(R.id.drawview);
        sbsize = (SeekBar)findViewById(R.id.seeksize);
        lsize = (LinearLayout)findViewById(R.id.linearsize);
        ivcolor = (ImageView)findViewById(R.id.ivcolor);
        ivsize = (ImageView)findViewById(R.id.ivsize);
        ivclear = (ImageView)findViewById(R.id.ivclear);
        relouter = (RelativeLayout)findViewById(R.id.outerrel);

        width = CM_CAM_SCAN_Helper.getDisplayWidth(context);
        height = CM_CAM_SCAN_Helper.getDisplayHieght(context);

        forUI();
        init();
    }

    private void forUI() {

        // Dimensions scale from a 1080x1920 reference. For example, on a 720-pixel-wide screen
        // minh = 720*15/1080 = 10 and pad = 720*60/1080 = 40.
        int minh = width*15/1080;
        sbsize.setMinimumHeight(minh);

        int pad = width*60/1080;
        sbsize.setPadding(pad,0,pad,0);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) relouter.getLayoutParams();
        params1.setMargins(width*45/1080,height*30/1920,width*45/1080,height*35/1920);
        relouter.setLayoutParams(params1);

        // The size panel is pinned to the bottom of its parent and is 180/1920 of the screen
        // height tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height*180/1920);
        params.setMargins(0,0,0,height*5/1920);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lsize.setLayoutParams(params);

        ivcolor.getLayoutParams().width = width*300/1080;
        ivcolor.getLayoutParams().height = height*156/1920;

        ivsize.getLayoutParams().width = width*300/1080;
        ivsize.getLayoutParams().height= height*156/1920;

        ivclear.getLayoutParams().width = width*300/1080;
        ivclear.getLayoutParams().height = height*156/1920;
    }

    private void init() {
        header.setText(R.string.create);
        ivdone.setImageResource(R.drawable.btn_right_new);
        // Starts the slider at 20/5 = 4. The listener is attached after this call, so it doesn't
        // fire here, and the DrawView keeps its own width until the bar moves. After that the
        // width is progress*2, so position 4 gives 8.
        sbsize.setProgress(brushWidth/5);
        sbsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushWidth = progress * 2;
                dv.setWidth(brushWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public void color(View view) {
        // Shows the highlighted icon while the picker is open; both picker callbacks restore the
        // normal icon.
        ivcolor.setImageResource(R.drawable.color_sign_h);
        showColor(false);
    }

    /**
     * Shows or hides the size panel and swaps the icon to match.
     */
    public void bsize(View view) {
        if(lsize.getVisibility() == View.VISIBLE) {
            lsize.setVisibility(View.GONE);
            ivsize.setImageResource(R.drawable.brushsize);
        }
        else {
            lsize.setVisibility(View.VISIBLE);
            ivsize.setImageResource(R.drawable.brushsize_h);
        }
    }

    public void clear(View view) {
       dv.resetPaths();
    }

    public void option(View view) {
        // The bitmap from relmain is saved by saveSignBitmap, and the returned path goes back to
        // the caller under "path".
        bitmap = CM_CAM_SCAN_Helper.getBitmap(relmain);
        String path = CM_CAM_SCAN_Helper.saveSignBitmap(context, bitmap);
        Intent i = new Intent();
        i.putExtra("path", path);
        setResult(Activity.RESULT_OK,i);
        finish();
    }

    public void showColor(boolean supportsAlpha)
    {
        // supportsAlpha is passed through to the picker, and color seeds its initial selection.
        AmbilWarnaDialogNew dialog = new AmbilWarnaDialogNew(context, supportsAlpha, color, new AmbilWarnaDialogNew.OnAmbilWarnaListener()
        {
            @Override
            public void onCancel(AmbilWarnaDialogNew dialog)
            {
                ivcolor.setImageResource(R.drawable.color_sign);
                dialog.getDialog().dismiss();
            }

            @Override
            public void onOk(AmbilWarnaDialogNew dialog, int color)
            {
                // The chosen color is kept in the field so the next picker opens on it, and is
                // applied to the brush.
                CreateSign.this.color = color;
                dv.setBrushColor(CreateSign.this.color);
                ivcolor.setImageResource(R.drawable.color_sign);
                dialog.getDialog().dismiss();
            }
        });
        dialog.show();
    }

    public void back(View view) {
       onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the caller receives RESULT_CANCELED when the activity
        // finishes.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
