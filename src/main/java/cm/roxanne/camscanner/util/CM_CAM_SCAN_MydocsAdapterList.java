/*
 * Binds a list of scanned-document folders to a RecyclerView, as a grid or a list depending on the
 * integer preference "menu" read through CM_CAM_SCAN_Sp. Each row shows the folder name and either
 * its bitmap or a folder icon. Tapping a row opens CM_CAM_SCAN_InsideFile, and the edit icon opens
 * a menu dialog that leads to delete, rename and share dialogs. Row text and images come from the
 * ad list, while every file operation uses the static CM_CAM_SCAN_MyDoc.adfile at the same
 * position, so the two lists must stay aligned by index. After a delete or rename,
 * CM_CAM_SCAN_MyDoc.swipeRefresh is called so the rows are reloaded.
 */
package cm.roxanne.camscanner.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_InsideFile;
import cm.roxanne.camscanner.fragment.CM_CAM_SCAN_MyDoc;

import java.io.File;
import java.util.ArrayList;

public class CM_CAM_SCAN_MydocsAdapterList extends RecyclerView.Adapter<CM_CAM_SCAN_MydocsAdapterList.MyViewHolder> {

    /**
     * Source of each row's name and bitmap; its size is the item count, and each index must refer
     * to the same folder as CM_CAM_SCAN_MyDoc.adfile at that index.
     */
    ArrayList<CM_CAM_SCAN_Doc> ad;
    Context con;
    /**
     * Format chosen in the share dialog: 0 means JPEG images and 1 means a PDF. A single field
     * serves every row's dialog.
     */
    int selected=0;

    public CM_CAM_SCAN_MydocsAdapterList(Context con,ArrayList<CM_CAM_SCAN_Doc> ad)
    {
        this.con=con;
        this.ad=ad;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        RelativeLayout reltext;
        ImageView ivdoc, edit;
        LinearLayout linearItem, linearimage;
        View empty;

        /**
         * Only the views present in the inflated layout are looked up: grid mode (menu == 0) fills
         * linearimage and empty, and list mode fills linearItem. The fields of the other mode stay
         * null.
         */
        public MyViewHolder(View view) {
            super(view);
            name =  view.findViewById(R.id.tvname);
            ivdoc =  view.findViewById(R.id.ivdocument);
            edit =  view.findViewById(R.id.ivedit);
            reltext =  view.findViewById(R.id.reltext);
            System.out.println("LOL : CM_CAM_SCAN_MyDoc ViewHolder "+CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu"));

            if ( CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0) {
                linearimage =  view.findViewById(R.id.linearimage);
                empty = view.findViewById(R.id.emptyview);

            } else {
                linearItem =  view.findViewById(R.id.linearitem);

            }


        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        System.out.println("LOL : CM_CAM_SCAN_MyDoc OnCreate "+CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu"));

        if ( CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0) {
            itemView = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_grid, parent, false);
        } else {

            itemView = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_list, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The name always comes from ad, but the delete, rename and share actions below look up
        // the folder in CM_CAM_SCAN_MyDoc.adfile by the same position.
        holder.name.setText(ad.get(position).getName());
        // A Doc without a bitmap gets a folder drawable that matches the mode (folder_big for the
        // grid, folder_new for the list), decoded again on every bind.
        if (ad.get(position).getBitmap() == null) {
            if ( CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0) {
                holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(con.getResources(), R.drawable.folder_big));
            } else {
                holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(con.getResources(), R.drawable.folder_new));

            }

        }else {
            holder.ivdoc.setImageBitmap(ad.get(position).getBitmap());
        }
        // Opens a small menu dialog for this row. Each of its three actions dismisses the menu
        // before showing its own dialog, so only one dialog is visible at a time.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog = inflater.inflate(R.layout.cm_cam_scan_dialog_edit, null);
                final Dialog maindialog = new Dialog(con, R.style.Theme_Transparent);
                maindialog.setContentView(dialog);
                maindialog.setCancelable(true);
                LinearLayout mainlinear = (LinearLayout) dialog.findViewById(R.id.mainLinearedit);

                ImageView rename = (ImageView) dialog.findViewById(R.id.ivrename);
                ImageView delete = (ImageView) dialog.findViewById(R.id.ivdelete);
                ImageView share = (ImageView) dialog.findViewById(R.id.ivshare);

                // The root layout fills the transparent dialog, so tapping anywhere outside the
                // icons closes the menu.
                mainlinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        maindialog.dismiss();

                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialog = inflater.inflate(R.layout.cm_cam_scan_dialog_delete, null);
                        final Dialog d = new Dialog(con, R.style.Theme_Transparent);
                        d.setContentView(dialog);
                        ImageView ok = (ImageView) dialog.findViewById(R.id.btnok);
                        ImageView cancel = (ImageView) dialog.findViewById(R.id.btncancel);
                        TextView messagetext = (TextView) dialog.findViewById(R.id.tvdelete);
                        TextView tvdialog = (TextView) dialog.findViewById(R.id.tvdialog);
                        tvdialog.setText("Delete Folder");
                        messagetext.setText("Are you sure you want to delete this folder pemanantly ?");
                        // Deletes the folder at this position after confirmation, then refreshes
                        // the list.
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The entries directly inside the folder are deleted first,
                                // because File.delete removes a directory only when it is empty.
                                // The folder itself is then deleted by its name under rootFile.
                                if ( CM_CAM_SCAN_MyDoc.adfile.get(position).isDirectory()) {
                                    String[] children = CM_CAM_SCAN_MyDoc.adfile.get(position).list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(CM_CAM_SCAN_MyDoc.adfile.get(position), children[i]).delete();
                                    }
                                }

                                    new File(CM_CAM_SCAN_Constant.rootFile, ad.get(position).getName()).delete();


                                // The dialog is dismissed before swipeRefresh, so the refreshed
                                // list is what remains on screen.
                                d.dismiss();
                                CM_CAM_SCAN_MyDoc.swipeRefresh();


                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        d.show();
                    }
                });
                rename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialog = inflater.inflate(R.layout.cm_cam_scan_dialog_rename, null);
                        final Dialog d = new Dialog(con, R.style.Theme_Transparent);
                        d.setContentView(dialog);
                        ImageView ok = (ImageView) dialog.findViewById(R.id.btnok);
                        ImageView cancel = (ImageView) dialog.findViewById(R.id.btncancel);
                        final EditText et = (EditText) dialog.findViewById(R.id.etdialog);
                        TextView tvdialog = (TextView) dialog.findViewById(R.id.tvdialog);

                            tvdialog.setText("Rename Folder");
                            // The current folder name is only a hint, so the field starts empty,
                            // and pressing OK without typing takes the empty-name branch.
                            et.setHint(CM_CAM_SCAN_MyDoc.adfile.get(position).getName());
                            et.setHintTextColor(con.getResources().getColor(R.color.colorAccenttrans));


                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String name = et.getText().toString();
                                // Input made only of spaces, such as "   ", trims to "" and only
                                // shows the message; nothing on disk changes.
                                if (name == null || name.trim().equals("")) {
                                    CM_CAM_SCAN_Helper.show(con, "Folder Name Should not be empty");
                                    d.dismiss();
                                } else {
                                    // An existing name is kept and a failed rename is reported.
                                    File to = new File(CM_CAM_SCAN_Constant.rootFile, name);
                                    // Because || short-circuits, renameTo runs only when no entry
                                    // with the new name already exists under rootFile. For
                                    // example, renaming to the name of an existing folder "Scan1"
                                    // shows the message and leaves both folders untouched.
                                    if (to.exists() || !new File(CM_CAM_SCAN_Constant.rootFile, CM_CAM_SCAN_MyDoc.adfile.get(position).getName()).renameTo(to))
                                        CM_CAM_SCAN_Helper.show(con, "Folder Not Renamed");

                                    d.dismiss();
                                    // The list is refreshed whether the rename succeeded or not.
                                    CM_CAM_SCAN_MyDoc.swipeRefresh();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        d.show();
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialog = inflater.inflate(R.layout.cm_cam_scan_dialog_share, null);
                        final Dialog d = new Dialog(con, R.style.Theme_Transparent);
                        d.setContentView(dialog);
                        TextView tvdialog = (TextView) dialog.findViewById(R.id.tvdialog);
                        ImageView ok = (ImageView) dialog.findViewById(R.id.btnok);
                        final ImageView ivjpeg = (ImageView) dialog.findViewById(R.id.ivjpeg);
                        final ImageView ivpdf = (ImageView) dialog.findViewById(R.id.ivpdf);
                        ImageView cancel = (ImageView) dialog.findViewById(R.id.btncancel);
                        ivjpeg.setImageResource(R.drawable.jpeg_hower);
                        selected = 0;
                        tvdialog.setText("Share");
                        // The two format icons act as a pair of radio buttons: each click shows
                        // its own highlighted drawable, resets the other icon and records the
                        // choice in selected.
                        ivjpeg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ivpdf.setImageResource(R.drawable.pdf);
                                ivjpeg.setImageResource(R.drawable.jpeg_hower);
                                selected = 0;

                            }
                        });
                        ivpdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ivpdf.setImageResource(R.drawable.pdf_hower);
                                ivjpeg.setImageResource(R.drawable.jpeg);
                                selected = 1;

                            }
                        });
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // selected is a field shared by every row's share dialog. It
                                // is set to 0 when the dialog opens, which matches the JPEG icon
                                // shown as highlighted, and either share branch or cancel sets it
                                // back to 0.
                                switch (selected) {
                                    case 0:
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_MyDoc.adfile.get(position).getName());
                                        shareIntent.setType("image/jpeg");
                                        ArrayList<Uri> files = new ArrayList<Uri>();

                                        for (File file : CM_CAM_SCAN_MyDoc.adfile.get(position).listFiles()) {
                                            Uri uri = Uri.fromFile(file);
                                            files.add(uri);
                                        }

                                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                                      selected = 0;
                                        d.dismiss();


                                        con.startActivity(shareIntent);


                                        break;
                                    case 1:
                                        selected = 0;
                                        d.dismiss();
                                        // Must be cleared before read_image and createpdf start,
                                        // since the poll below treats pdfReady == 1 as "this folder's PDF
                                        // is ready".
                                        CM_CAM_SCAN_InsideFile.pdfReady = 0;
                                        // The folder is passed first to read_image and then to
                                        // createpdf. The share below waits on the pdfReady flag,
                                        // not on these calls returning.
                                        CM_CAM_SCAN_InsideFile.read_image(CM_CAM_SCAN_MyDoc.adfile.get(position));
                                        CM_CAM_SCAN_InsideFile.createpdf(con, CM_CAM_SCAN_MyDoc.adfile.get(position));

                                        // A Handler made with no arguments uses the current
                                        // thread's Looper. Here that is the thread running the
                                        // click listener, so the polling Runnable runs on that
                                        // same thread.
                                        final Handler handler = new Handler();
                                        // Poll until the PDF has been written, then share it
                                        handler.postDelayed(new Runnable() {
                                            // The PDF is built elsewhere and signals completion by
                                            // setting InsideFile.pdfReady to 1; pdfReady was reset to 0 above so
                                            // a flag left over from an earlier export cannot
                                            // trigger a share. The first check runs after 500 ms,
                                            // then every 100 ms until the flag flips, and only
                                            // then are InsideFile.path and pdfname read; at -1 no
                                            // PDF is coming and the poll stops.
                                            @Override
                                            public void run() {
                                                if (CM_CAM_SCAN_InsideFile.pdfReady == 1) {

                                                    // The file to share is read from the static
                                                    // InsideFile.path at the moment the flag is seen,
                                                    // not from the folder captured by this listener.
                                                    Uri uri = Uri.fromFile(new File(CM_CAM_SCAN_InsideFile.path));
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_SEND);
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.pdfname);
                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    // The PDF goes through a chooser titled "Sharing",
                                                    // with read permission granted on the Uri and
                                                    // InsideFile.pdfname as the subject.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.setType("application/pdf");
                                                    con. startActivity(Intent.createChooser(intent, "Sharing"));

                                                } else if (CM_CAM_SCAN_InsideFile.pdfReady == 0) {

                                                    handler.postDelayed(this, 100);
                                                }
                                            }
                                        }, 500);


                                        break;
                                }

                            }
                        });

                        // Resetting selected here means the next share dialog, for any row, starts
                        // with JPEG selected.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selected = 0;
                                d.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        d.show();
                    }
                });
                maindialog.show();
            }
        });
        // The preference is read again here and must still match the value used when the holder
        // was created, because only that mode's views were looked up. In grid mode three separate
        // views open the folder; in list mode the whole item does.
        if ( CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0) {
            holder.linearimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound.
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
        } else {
            holder.linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count comes only from ad. CM_CAM_SCAN_MyDoc.adfile is indexed by the same positions
        // and must hold at least as many entries.
        return ad.size();
    }

    /**
     * Opens the folder at position by storing it in the static CM_CAM_SCAN_Constant.selectedFile
     * and setting from to 0. Both fields are set before CM_CAM_SCAN_InsideFile is started.
     */
    public void click(int position)
    {
        CM_CAM_SCAN_Constant.selectedFile = CM_CAM_SCAN_MyDoc.adfile.get(position);

        CM_CAM_SCAN_Constant.from=0;
        con.startActivity(new Intent(con, CM_CAM_SCAN_InsideFile.class));
    }
}
