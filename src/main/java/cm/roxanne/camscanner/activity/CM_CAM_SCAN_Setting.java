/*
 * Shows and edits the scanner's saved preferences: PDF password protection, page orientation, page
 * size, the margin and camera switches, and the default document name. Every value lives in the
 * "CamScanner" preference store, reached through CM_CAM_SCAN_Sp. onCreate reads the values into
 * fields and labels, then attaches listeners that write back on each change. Row handlers such as
 * password, margin and camera only toggle a checkbox, so the checkbox listener is the one place
 * that saves. Orientation, size and name are picked in dialogs that save the choice and then
 * refresh the matching field and label.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_DialogListAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

public class CM_CAM_SCAN_Setting extends Activity {
    CheckBox spdf, smargin, scamera;
    TextView header, tvpass, tvorien, tvpsize, tvdname;
    ImageView ivoption;
    Context context;
    int width, height;
    /**
     * prefname names the preference store that every read and write here uses; pass and dname
     * mirror the stored password and document name so the dialogs can show them as hints.
     */
    String pass, prefname = "CamScanner", dname;
    /**
     * Orientation labels; the stored orientation int is used directly as an index into this array,
     * so it must stay in 0..2.
     */
    String[] orien = {"Auto", "Portrait", "Landscape"};
    /**
     * Indexes of the current orientation and page size. They match the stored values only after
     * onCreate runs or after a list dialog's Set is pressed.
     */
    int orientation, pagesize;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_setting);
        // loadBanner looks up the ad view, so it must run after setContentView.
        loadBanner();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorAccent));
        }

        header = (TextView) findViewById(R.id.my_header_text);
        tvpass = (TextView) findViewById(R.id.tvpass);
        tvorien = (TextView) findViewById(R.id.tvpageorien);
        tvpsize = (TextView) findViewById(R.id.tvpagesize);
        tvdname = (TextView) findViewById(R.id.tvdocname);
        ivoption = (ImageView) findViewById(R.id.ivoption);
        spdf = (CheckBox) findViewById(R.id.switchpdf);
        smargin = (CheckBox) findViewById(R.id.switchmargin);
        scamera = (CheckBox) findViewById(R.id.switchcamera);
        // forUI reads context, which is assigned above, and resizes the checkboxes found just
        // before this call.
        forUI();
        ivoption.setVisibility(View.GONE);
        header.setText(R.string.setting);

        pass = CM_CAM_SCAN_Sp.getString(context, prefname, "password");
        tvpass.setText(pass);
        orientation = CM_CAM_SCAN_Sp.getInt(context, prefname, "orientation");
        // A stored value outside 0..2 would throw ArrayIndexOutOfBoundsException here.
        tvorien.setText(orien[orientation]);
        pagesize = CM_CAM_SCAN_Sp.getInt(context, prefname, "pagesize");
        // pagesize must likewise be a valid index into CM_CAM_SCAN_Constant.page.
        tvpsize.setText(CM_CAM_SCAN_Constant.page[pagesize]);
        dname = CM_CAM_SCAN_Sp.getString(context, prefname, "docname");
        // The literal "default" is shown as "Document", so the label reads "Document X"; any other
        // stored name, such as "Invoice", shows as "Invoice X".
        if (dname.equals("default")) dname = "Document";
        tvdname.setText(dname + " X");

        // Each switch is stored as an int, where 0 means off and any other value means on. The
        // states are restored before the listeners below are attached, so restoring them neither
        // writes back nor opens the password dialog.
        if (CM_CAM_SCAN_Sp.getInt(CM_CAM_SCAN_Setting.this, prefname, "switch") == 0) {
            spdf.setChecked(false);
        } else {
            spdf.setChecked(true);
        }

        if (CM_CAM_SCAN_Sp.getInt(CM_CAM_SCAN_Setting.this, prefname, "smargin") == 0) {
            smargin.setChecked(false);
        } else {
            smargin.setChecked(true);
        }

        if (CM_CAM_SCAN_Sp.getInt(CM_CAM_SCAN_Setting.this, prefname, "scamera") == 0) {
            scamera.setChecked(false);
        } else {
            scamera.setChecked(true);
        }

        // Turning protection on saves switch=1 at once and opens a dialog to enter the password.
        // Turning it off saves 0 and shows a toast.
        spdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b){
                    CM_CAM_SCAN_Sp.saveInt(context, prefname, "switch", 1);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                            Activity.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.cm_cam_scan_dialog_rename, null);

                    final Dialog dialog = new Dialog(CM_CAM_SCAN_Setting.this,R.style.Theme_Transparent);
                    dialog.setContentView(popupView);
                    ImageView btnok = (ImageView)popupView.findViewById(R.id.btnok);
                    ImageView btncancel = (ImageView)popupView.findViewById(R.id.btncancel);
                    final EditText et = (EditText)popupView.findViewById(R.id.etdialog);
                    TextView tvhead = (TextView)popupView.findViewById(R.id.tvdialog);
                    tvhead.setText("Set PDF Password");
                    et.setHint(pass);
                    et.setHintTextColor(getResources().getColor(R.color.colorAccenttrans));

                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This local shadows the field, which is why the field is written
                            // through CM_CAM_SCAN_Setting.this.pass below.
                            String pass = et.getText().toString();

                            // Blank input and "default" in any letter case are refused with a
                            // toast, and the dialog stays open. Accepted text is stored untrimmed,
                            // so " abc " keeps its spaces.
                            if (!pass.trim().equals( "" ) && !pass.trim().equalsIgnoreCase("default")){
                                CM_CAM_SCAN_Setting.this.pass = pass;
                                CM_CAM_SCAN_Sp.saveString(context, prefname, "password", CM_CAM_SCAN_Setting.this.pass);
                                tvpass.setText(CM_CAM_SCAN_Setting.this.pass);
                                dialog.dismiss();
                                CM_CAM_SCAN_Helper.show(context,"Pdf Protection On");
                            } else{
                                CM_CAM_SCAN_Helper.show(getApplicationContext(),"Pdf password Should not be empty" );
                            }
                        }
                    });


                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Unchecking fires the listener's off branch, which saves switch=0 and
                            // shows the off toast, so cancelling leaves protection disabled.
                            spdf.setChecked(false);
                        }
                    });

                    // Back closes the dialog like its cancel button, leaving protection off.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            spdf.setChecked(false);
                        }
                    });

                    // The dialog appears after switch has already been saved as 1, so the stored
                    // flag is on while the password is being typed.
                    dialog.show();
                }else {
                    CM_CAM_SCAN_Sp.saveInt(context, prefname, "switch", 0);
                    CM_CAM_SCAN_Helper.show(context,"Pdf Protection Off");
                }

            }
        });

        // The margin and camera switches only persist 1 or 0; nothing else in this class reacts to
        // them.
        smargin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b){
                    CM_CAM_SCAN_Sp.saveInt(context, prefname, "smargin", 1);
                }else {
                    CM_CAM_SCAN_Sp.saveInt(context, prefname, "smargin", 0);
                }
            }
        });

        scamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b){
                    CM_CAM_SCAN_Sp.saveInt(context, prefname, "scamera", 1);
                }else {
                    CM_CAM_SCAN_Sp.saveInt(context, prefname, "scamera", 0);
                }
            }
        });


    }

    private void forUI() {

        width = CM_CAM_SCAN_Helper.getWidth(context);
        height = CM_CAM_SCAN_Helper.getHeight(context);

        // Sizes scale from a 1080x1920 reference using integer division: on a 720x1280 screen each
        // box becomes 720*119/1080 = 79 by 1280*60/1920 = 40 pixels. One params object is shared
        // by all three checkboxes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width*119/1080,height*60/1920);
        spdf.setLayoutParams(params);

        smargin.setLayoutParams(params);
        scamera.setLayoutParams(params);
    }

    /**
     * Row click handler. The toggle fires spdf's listener, which does the saving and shows the
     * dialog.
     */
    public void password(View view) {
        spdf.toggle();
    }

    /**
     * Opens a list dialog of orien with the current orientation marked as selected.
     */
    public void orien(View view) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.cm_cam_scan_dialog_list, null);

        final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
        dialog.setContentView(popupView);
        TextView tvhead = (TextView)popupView.findViewById(R.id.tvdialog);
        TextView tvok = (TextView)popupView.findViewById(R.id.tvset);
        final ListView lv = (ListView)popupView.findViewById(R.id.lvdialog);
        CM_CAM_SCAN_DialogListAdapter adapter = new CM_CAM_SCAN_DialogListAdapter(context,orien,orientation);
        lv.setAdapter(adapter);
        tvhead.setText("Select Orientation");


        // Each tap saves the position straight away and rebuilds the adapter so the selection mark
        // moves. The position becomes the stored index that Set reads back.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CM_CAM_SCAN_Sp.saveInt(context, prefname, "orientation", position);
                CM_CAM_SCAN_DialogListAdapter adapter = new CM_CAM_SCAN_DialogListAdapter(context,orien,position);
                lv.setAdapter(adapter);
            }
        });

        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set reads the saved value back rather than tracking the tap, so the field and
                // label show whatever was last written. If the dialog is closed some other way,
                // the preference stays saved but this label keeps its old text.
                orientation = CM_CAM_SCAN_Sp.getInt(context, prefname, "orientation");
                tvorien.setText(orien[orientation]);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Same flow as orien, but over CM_CAM_SCAN_Constant.page and the "pagesize" key.
     */
    public void size(View view) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.cm_cam_scan_dialog_list, null);

        final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
        dialog.setContentView(popupView);
        TextView tvhead = (TextView)popupView.findViewById(R.id.tvdialog);
        TextView tvok = (TextView)popupView.findViewById(R.id.tvset);
        final ListView lv = (ListView)popupView.findViewById(R.id.lvdialog);
        CM_CAM_SCAN_DialogListAdapter adapter = new CM_CAM_SCAN_DialogListAdapter(context, CM_CAM_SCAN_Constant.page,pagesize);
        lv.setAdapter(adapter);
        tvhead.setText("Select Size");


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CM_CAM_SCAN_Sp.saveInt(context, prefname, "pagesize", position);
                CM_CAM_SCAN_DialogListAdapter adapter = new CM_CAM_SCAN_DialogListAdapter(context, CM_CAM_SCAN_Constant.page,position);
                lv.setAdapter(adapter);
            }
        });

        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagesize = CM_CAM_SCAN_Sp.getInt(context, prefname, "pagesize");
                tvpsize.setText(CM_CAM_SCAN_Constant.page[pagesize]);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Like password, this only toggles; the smargin listener persists the new state.
     */
    public void margin(View view) {
        smargin.toggle();
    }


    /**
     * Edits the default document name in the rename dialog, with the current name shown as the
     * hint.
     */
    public void docname(View view) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.cm_cam_scan_dialog_rename, null);

        final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
        dialog.setContentView(popupView);
        ImageView btnok = (ImageView)popupView.findViewById(R.id.btnok);
        ImageView btncancel = (ImageView)popupView.findViewById(R.id.btncancel);
        final EditText et = (EditText)popupView.findViewById(R.id.etdialog);
        TextView tvhead = (TextView)popupView.findViewById(R.id.tvdialog);
        tvhead.setText("Document Defaut Name");
        et.setHint(dname);
        et.setHintTextColor(getResources().getColor(R.color.colorAccenttrans));

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et.getText().toString();

                // Only non-blank text is stored, and it is stored untrimmed; blank input shows a
                // toast instead. In both cases the dialog is then dismissed, which differs from
                // the password dialog.
                if (name!=null && !name.trim().equals( "" )){
                    dname = name;
                    CM_CAM_SCAN_Sp.saveString(context, prefname, "docname", dname);
                    tvdname.setText(dname + " X");
                }else{
                    CM_CAM_SCAN_Helper.show(getApplicationContext(),"Default name Should not be empty" );
                }
                dialog.dismiss();
            }
        });


        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Only toggles; the scamera listener does the saving.
     */
    public void camera(View view) {
        scamera.toggle();
    }

    /**
     * Sends the header's back control through onBackPressed.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The ad request is made only when Splash.isfromplay is set; otherwise nothing is requested
     * here.
     */
    private void loadBanner() {
        adView = (AdView) findViewById(R.id.adView);
        if(Splash.isfromplay)
        {
            adView.loadAd(ConsentSDK.getAdRequest(this));
        }

    }
}
