/*
 * Feeds a RecyclerView with document entries, each shown as a thumbnail bitmap with its name minus
 * the extension, in a grid or list row chosen by the saved "ifmenu" preference. Tapping an entry
 * passes its bitmap and name through shared static state and a preference, then opens the image
 * editor. The edit icon opens a menu dialog that leads to delete, rename or share dialogs. These
 * act on files found through the static imageFiles array and mainFile folder of
 * CM_CAM_SCAN_InsideFile, indexed by the same position as this adapter's list, and then call its
 * static swipeRefresh. PDF sharing starts a conversion there and polls its shared pdfReady flag.
 */
package cm.roxanne.camscanner.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_EditImage;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_InsideFile;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * The list ad and the InsideFile.imageFiles array are both indexed by adapter position, and the
 * delete uses both at once, so they must keep the same order and length for a menu action to reach
 * the entry the user tapped.
 */
public class CM_CAM_SCAN_IfAdapter  extends RecyclerView.Adapter<CM_CAM_SCAN_IfAdapter.MyViewHolder>{

    /**
     * Thumbnail size in pixels, set once in the constructor. Each holder reads them when it is
     * built, so they must be set before the first onCreateViewHolder runs.
     */
    int height = 0;
    int width = 0;
    /**
     * Share format picked in the share dialog: 0 for JPEG, 1 for PDF. It is one field for the
     * whole adapter, so opening the share dialog sets it back to 0, which matches the JPEG
     * highlight set when it opens, however the last dialog was closed.
     */
    int selected = 0;


    /**
     * Entries to show, kept as the reference the constructor was given. getItemCount reads its
     * size, so changes to it reach the screen only after the RecyclerView is told of them.
     */
    ArrayList<CM_CAM_SCAN_Doc> ad;
    /**
     * Used to inflate layouts, build dialogs, read preferences and start activities. Dialogs need
     * a window to attach to, so this must be an Activity context.
     */
    Context con;
    /**
     * Holds one row's views, looked up by id. The grid and list layouts must both define every id
     * used here, or the casts and setLayoutParams calls fail when a holder is built.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView name;
        ImageView edit;
        ImageView ivdoc;
        RelativeLayout reltext;
        LinearLayout linearimage;
        View empty;
        LinearLayout linearItem;

        public MyViewHolder(View view)
        {
            super(view);

            System.out.println("LOL : ViewHolder "+CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname, "ifmenu"));
            name=(TextView)view.findViewById(R.id.tvname);
            edit= (ImageView) view.findViewById(R.id.ivedit);
            ivdoc=(ImageView)view.findViewById(R.id.ivdocument);
            reltext= (RelativeLayout) view.findViewById(R.id.reltext);
            linearimage= (LinearLayout) view.findViewById(R.id.linearimage);
            empty=view.findViewById(R.id.emptyview);
            linearItem=(LinearLayout)view.findViewById(R.id.linearitem);
            // Fixes the thumbnail box to the adapter's width and height, e.g. 540 by 480 pixels on
            // a 1080 by 1920 display, so every row gets the same image size whatever its bitmap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            ivdoc.setLayoutParams(params);

            // The name bar spans the thumbnail's width, sizes its height to its content and is
            // pinned to the bottom of its parent. The cast to RelativeLayout params means
            // reltext's parent must be a RelativeLayout in both item layouts.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            reltext.setLayoutParams(params1);
        }
    }
    /**
     * Both sizes use integer division, so remainders are dropped: a 1080 by 1921 display gives
     * width 540 and height 480.
     */
    public CM_CAM_SCAN_IfAdapter(Context con , ArrayList<CM_CAM_SCAN_Doc> ad)
    {
        this.con=con;
        this.ad=ad;
        height = CM_CAM_SCAN_Helper.getDisplayHieght(con)/4;
        width= CM_CAM_SCAN_Helper.getDisplayWidth(con)/2;
    }


    /**
     * Binds the row at position and wires all its listeners. position is captured as final, so
     * every listener acts on the index the row had when it was last bound.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // Removes everything from the last dot onward, so "scan_01.jpg" shows as "scan_01". A name
        // with no dot is shown whole.
        String fname = ad.get(position).getName();
        int pos = fname.lastIndexOf(".");
        if (pos < 0) pos = fname.length();
        fname = fname.substring(0, pos);

        holder.name.setText(fname.substring(0, pos));

        // The bitmap comes straight from the document entry; the adapter does no decoding or
        // scaling of its own.
        holder.ivdoc.setImageBitmap(ad.get(position).getBitmap());

        // The edit icon opens a menu with rename, delete and share. Each choice closes the menu
        // before showing its own dialog, so only one of these dialogs is on screen at a time.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.cm_cam_scan_dialog_edit, null);
                final Dialog maindialog=new Dialog(con,R.style.Theme_Transparent);
                maindialog.setContentView(layout);
                maindialog.setCancelable(true);


                LinearLayout layoutroot= (LinearLayout) layout.findViewById(R.id.mainLinearedit);
                ImageView ivrename= (ImageView) layout.findViewById(R.id.ivrename);
                ImageView ivdelete= (ImageView) layout.findViewById(R.id.ivdelete);
                ImageView ivshare= (ImageView) layout.findViewById(R.id.ivshare);

                // A tap on the menu's root layout closes it, so tapping anywhere outside the three
                // icons dismisses the menu; setCancelable(true) above also lets the back key close
                // it.
                layoutroot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        maindialog.dismiss();
                    }
                });
                ivdelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LayoutInflater inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout=inflater.inflate(R.layout.cm_cam_scan_dialog_delete,null);
                        final Dialog dialog=new Dialog(con,R.style.Theme_Transparent);
                        dialog.setContentView(layout);

                        ImageView btnok= (ImageView) layout.findViewById(R.id.btnok);
                        ImageView btncancel= (ImageView) layout.findViewById(R.id.btncancel);

                        TextView tvdelete= (TextView) layout.findViewById(R.id.tvdelete);
                        TextView tvdialog= (TextView) layout.findViewById(R.id.tvdialog);


                        tvdialog.setText("Delete File");
                        tvdelete.setText("Are you sure you want to delete this file pemanantly ?");


                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // File.delete removes a directory only when it is empty, so the
                                // directory's direct entries are deleted first.
                                if(CM_CAM_SCAN_InsideFile.imageFiles[position].isDirectory())
                                {
                                    final String [] dir = CM_CAM_SCAN_InsideFile.imageFiles[position].list();
                                    for(int i=0;i<dir.length; i++)
                                    {
                                        File file= new File(CM_CAM_SCAN_InsideFile.imageFiles[position],dir[i]);
                                        file.delete();
                                    }
                                }

                                // The path deleted here is built from the list entry's name inside
                                // mainFile, while the check above reads imageFiles, so both must
                                // name the same file at this position.
                                File files= new File(CM_CAM_SCAN_InsideFile.mainFile,ad.get(position).getName());
                                files.delete();
                                dialog.dismiss();
                                CM_CAM_SCAN_InsideFile.swipeRefresh();
                            }
                        });
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                            }
                        });
                        maindialog.dismiss();
                        dialog.show();
                    }
                });
                ivrename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The current name without its extension becomes the hint, not the text,
                        // so the field starts empty and the user types a whole new name.
                        String name = CM_CAM_SCAN_InsideFile.imageFiles[position].getName();
                        int pos = name.lastIndexOf(".");
                        if (pos < 0) pos = name.length();
                        name = name.substring(0, pos);


                        LayoutInflater inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout=inflater.inflate(R.layout.cm_cam_scan_dialog_rename,null);
                        final Dialog dialog=new Dialog(con,R.style.Theme_Transparent);
                        dialog.setContentView(layout);

                        ImageView btnok= (ImageView) layout.findViewById(R.id.btnok);
                        ImageView btncancel= (ImageView) layout.findViewById(R.id.btncancel);

                        final EditText et=(EditText)layout.findViewById(R.id.etdialog);
                        TextView tvdialog= (TextView) layout.findViewById(R.id.tvdialog);


                        tvdialog.setText("Rename File");
                        et.setHint(name);
                        et.setHintTextColor(con.getResources().getColor(R.color.colorAccenttrans));


                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final String rename=et.getText().toString();
                                // Blank or whitespace-only input shows a message and closes the
                                // dialog without touching the file.
                                if(rename==null||rename.trim().equals(""))
                                {
                                    CM_CAM_SCAN_Helper.show(con, "File Name Should not be empty");
                                    dialog.dismiss();
                                }
                                else
                                {
                                    // The old path is rebuilt inside mainFile from the imageFiles
                                    // name, so the entry must lie directly in that folder.
                                    File oldfile = new File(CM_CAM_SCAN_InsideFile.mainFile, CM_CAM_SCAN_InsideFile.imageFiles[position].getName());
                                    // The new name always gets ".jpg", whatever the old extension:
                                    // typing "receipt" renames the entry to mainFile/receipt.jpg.
                                    File newFile= new File(CM_CAM_SCAN_InsideFile.mainFile,rename+".jpg");
                                    // An existing file of that name is kept, and a rename that
                                    // fails is reported. The list is refreshed either way.
                                    if (newFile.exists() || !oldfile.renameTo(newFile))
                                        CM_CAM_SCAN_Helper.show(con, "File Not Renamed");
                                    dialog.dismiss();
                                    CM_CAM_SCAN_InsideFile.swipeRefresh();
                                }
                            }
                        });
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                            }
                        });
                        maindialog.dismiss();
                        dialog.show();
                    }
                });
                ivshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        LayoutInflater inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout=inflater.inflate(R.layout.cm_cam_scan_dialog_share,null);
                        final Dialog dialog=new Dialog(con,R.style.Theme_Transparent);
                        dialog.setContentView(layout);

                        TextView tvdialog = (TextView) layout.findViewById(R.id.tvdialog);

                        ImageView btnok= (ImageView) layout.findViewById(R.id.btnok);
                        final ImageView jpeg = (ImageView) layout.findViewById(R.id.ivjpeg);
                        final ImageView pdf = (ImageView) layout.findViewById(R.id.ivpdf);
                        ImageView btncancel= (ImageView) layout.findViewById(R.id.btncancel);

                        jpeg.setImageResource(R.drawable.jpeg_hower);
                        selected = 0;
                        tvdialog.setText("Share");



                        // The two format icons act as a radio pair: each tap shows its own hover
                        // drawable, restores the other's plain one and stores 0 for JPEG or 1 for
                        // PDF in selected.
                        jpeg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pdf.setImageResource(R.drawable.pdf);
                                jpeg.setImageResource(R.drawable.jpeg_hower);
                                selected=0;
                            }
                        });
                        pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pdf.setImageResource(R.drawable.pdf_hower);
                                jpeg.setImageResource(R.drawable.jpeg);
                                selected=1;
                            }
                        });

                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Acts on the format held in selected at the moment OK is tapped.
                                // There is no default branch, so any value other than 0 or 1 does
                                // nothing and leaves the dialog open.
                                switch (selected)
                                {
                                    case 0:
                                    {
                                        Intent shareIntent = new Intent();
                                        // Sends a one-item list of Uris with ACTION_SEND_MULTIPLE
                                        // and type image/jpeg, using the file name as subject.
                                        // This intent is started directly, without a chooser,
                                        // after the dialog is closed.
                                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.imageFiles[position].getName());
                                        shareIntent.setType("image/jpeg");
                                        ArrayList<Uri> list = new ArrayList<Uri>();
                                        list.add(Uri.fromFile(CM_CAM_SCAN_InsideFile.imageFiles[position]));
                                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                                        selected=0;
                                        dialog.dismiss();
                                        con.startActivity(shareIntent);
                                        break;
                                    }

                                    case 1:
                                    {

                                        selected=0;
                                        dialog.dismiss();
                                        // The flag is cleared before the conversion starts, so a 1
                                        // left by an earlier export is not mistaken for this PDF
                                        // being ready. The share dialog is already closed while
                                        // the conversion and polling run.
                                        CM_CAM_SCAN_InsideFile.pdfReady = 0;
                                        CM_CAM_SCAN_InsideFile.Singlecreatepdf(con, CM_CAM_SCAN_InsideFile.imageFiles[position]);

                                        // Poll until the PDF has been created, then share it
                                        final Handler handler = new Handler();
                                        // The first check runs after 500 ms, then every 100 ms
                                        // while pdfReady is 0; -1 means no PDF is coming. The file
                                        // at InsideFile.path and the name in pdfname are read only
                                        // after the flag is set to 1.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {


                                                if (CM_CAM_SCAN_InsideFile.pdfReady == 1) {

                                                    Uri path = Uri.fromFile(new File(CM_CAM_SCAN_InsideFile.path));
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_SEND);
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.pdfname);

                                                    intent.putExtra(Intent.EXTRA_STREAM, path);
                                                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving
                                                    // app read the shared Uri, and the chooser titled
                                                    // "Sharing" lets the user pick the target app.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.setType("application/pdf");
                                                    con.startActivity(Intent.createChooser(intent, "Sharing"));

                                                } else if (CM_CAM_SCAN_InsideFile.pdfReady == 0) {

                                                    handler.postDelayed(this, 100);
                                                }
                                            }
                                        }, 500);

                                        break;
                                    }

                                }

                            }
                        });

                        // Cancel also puts selected back to 0 before closing, matching the JPEG
                        // state the next share dialog opens with.
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                selected=0;
                                dialog.dismiss();


                            }
                        });
                        maindialog.dismiss();
                        dialog.show();

                    }
                });
                maindialog.show();
            }
        });

        // Four areas of the row, the image, the name, the spacer view and the whole item, all call
        // click with the same position, so a tap on any of them opens the editor the same way.
        holder.linearimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                click(position);
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                click(position);
            }
        });

        holder.empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(position);
            }
        });

        holder.linearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(position);
            }

        });
    }

    /**
     * The layout is chosen per holder from the "ifmenu" preference: 0 inflates the grid item and
     * any other value the list item. Holders that already exist keep their layout, so a change of
     * the preference shows only in holders created after it.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemview;
        System.out.println("LOL : OnCreate "+CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname, "ifmenu"));
        if(CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname, "ifmenu")==0) {
            itemview = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_grid, parent, false);
        }
        else
        {
            itemview = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_list, parent, false);

        }

        MyViewHolder myHolder = new MyViewHolder(itemview);

        return myHolder;
    }
    @Override
    public int getItemCount() {
        // One row per entry in ad; an empty list shows no rows and builds no holders.
        return ad.size();
    }

    /**
     * Opens the entry at position in the editor. The bitmap goes through the static
     * Constant.Cropped and the name without extension through the "fname" preference, not through
     * the Intent, so both are set before startActivity is called.
     */
    public void click(int position)
    {

        // The wait dialog cannot be cancelled by the user; it closes only through the timer below,
        // 2000 ms after it shows, whether or not the editor has finished opening.
        final MaterialDialog dialog= new MaterialDialog.Builder(con)
                .title("Please Wait")
                .content("Loading Image..")
                .cancelable(false)
                .titleColorRes(R.color.colorAccent)
                .contentColorRes(R.color.colorAccent)
                .backgroundColor(Color.parseColor("#f6f6f6"))
                .progress(true, 0)
                .build();
        dialog.show();

        CM_CAM_SCAN_Constant.Cropped =ad.get(position).getBitmap();

        // Cuts at the last dot as in onBindViewHolder, so "scan_01.jpg" is saved as "scan_01" and
        // a name without a dot is saved whole.
        String extractname = ad.get(position).getName();
        int pos = extractname.lastIndexOf(".");
        if (pos < 0) pos = extractname.length();
        extractname = extractname.substring(0,pos);
        CM_CAM_SCAN_Sp.saveString(con,CM_CAM_SCAN_Home.prefname,"fname",extractname);
        // Sets the static inFile flag to 1 before the editor starts, so it is already in place
        // when the editor reads shared state.
        CM_CAM_SCAN_Constant.inFile=1;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
        // The editor is started at once, without waiting for the 2000 ms timer, so the wait dialog
        // and the starting activity overlap.
        Intent ins= new Intent(con,CM_CAM_SCAN_EditImage.class);
        con.startActivity(ins);

    }
}
