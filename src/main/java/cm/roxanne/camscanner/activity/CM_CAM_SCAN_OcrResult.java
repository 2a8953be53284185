/*
 * Shows the OCR text held in CM_CAM_SCAN_Constant.ocr in a field that starts locked, lets the user
 * switch it between locked and editable, and shares its current text as plain text through a
 * system chooser. The editMode flag is the only state shared between these steps, and only edit()
 * changes it.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;

public class CM_CAM_SCAN_OcrResult extends Activity {
    TextView header;
    EditText etocr;
    ImageView ivshare, ivedit;
    /**
     * Holds 0 while the text field is locked and 1 while it can be edited.
     */
    int editMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_ocr_result);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
        }
        header=(TextView)findViewById(R.id.my_header_text);
        etocr=(EditText)findViewById(R.id.etocr);
        ivshare=(ImageView)findViewById(R.id.ivoption);
        ivedit=(ImageView)findViewById(R.id.ivedit);
        ivshare.setImageResource(R.drawable.btn_share_new);
        header.setText("OCR Result");
        ivedit.setVisibility(View.VISIBLE);
        // The field starts locked, so the text cannot change until edit() is pressed once.
        etocr.setEnabled(false);
        etocr.setText(CM_CAM_SCAN_Constant.ocr);
    }

    public void option(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The text is read when sharing starts, so changes made in edit mode are what gets sent.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, etocr.getText().toString());
        startActivity(Intent.createChooser(sharingIntent, "Share OCR"));

    }

    public void edit(View view) {
        // Each call flips the mode: from 0 it unlocks the field and shows the confirm icon, and
        // from 1 it locks the field and restores the edit icon.
        if (editMode == 0) {
            ivedit.setImageResource(R.drawable.btn_right_new);
            etocr.setEnabled(true);
            editMode = 1;

        }
        else {
            ivedit.setImageResource(R.drawable.btn_edit_new);
            etocr.setEnabled(false);
            editMode = 0;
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
}
