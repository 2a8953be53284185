/*
 * Shows the folders under one tag as a RecyclerView list, each with a thumbnail and name, laid out
 * as a grid or a list according to the integer "menu" preference (0 means grid). Each item's edit
 * icon opens a small menu dialog, and its rename, delete and share entries each swap that menu for
 * a dialog of their own. Tapping an item stores its folder in CM_CAM_SCAN_Constant and opens
 * CM_CAM_SCAN_InsideFile. A position indexes both the docs list and the static
 * CM_CAM_SCAN_Particular_tag.adfile list, so the two must hold the same folders in the same order.
 * Changes on disk are shown by calling CM_CAM_SCAN_Particular_tag.swipeRefresh.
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
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Particular_tag;

import java.io.File;
import java.util.ArrayList;

public class CM_CAM_SCAN_ParticularTagAdapter extends RecyclerView.Adapter<CM_CAM_SCAN_ParticularTagAdapter.MyViewHolder> {
    /**
     * Cell size in pixels, set once in the constructor to a quarter of the display height and half
     * of its width; for example, a 1080 by 1920 display gives cells 540 wide and 480 high.
     */
    int height = 0;
    int width = 0;
    /**
     * Share format picked in the share dialog: 0 for JPEG images, 1 for PDF. Each new share dialog
     * sets it to 0 to match the highlighted JPEG icon, however the last one was closed.
     */
    int selected = 0;
    /**
     * Used to inflate layouts, build dialogs, read preferences and start activities, so it must be
     * able to do all four.
     */
    Context context;
    ArrayList<CM_CAM_SCAN_Doc> docs;

    /**
     * Works out the cell size before any view holder is built, because MyViewHolder reads width
     * and height when it sets its layout params.
     */
    public CM_CAM_SCAN_ParticularTagAdapter(Context context, ArrayList<CM_CAM_SCAN_Doc> docs) {
        this.context = context;
        this.docs = docs;
        height = CM_CAM_SCAN_Helper.getDisplayHieght(context) / 4;
        width = CM_CAM_SCAN_Helper.getDisplayWidth(context) / 2;
    }

    /**
     * The listeners made here capture position as a final value and look up docs and adfile only
     * when they are clicked, so they act on whatever folder sits at that index by then.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(docs.get(position).getName());
        // Without a thumbnail, a folder icon is shown instead: folder_big in grid mode and
        // folder_new in list mode.
        if (docs.get(position).getBitmap() == null) {
            if (CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu") == 0)
                holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.folder_big));
            else
                holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.folder_new));
        } else {
            holder.ivdoc.setImageBitmap(docs.get(position).getBitmap());
        }

        // The edit icon opens a menu dialog whose rename, delete and share entries each close it
        // and open a dialog of their own.
        holder.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogview = inflater.inflate(R.layout.cm_cam_scan_dialog_edit, null);
                final Dialog maindialog = new Dialog(context, R.style.Theme_Transparent);
                maindialog.setContentView(dialogview);
                maindialog.setCancelable(true);
                LinearLayout maindialoglinear = dialogview.findViewById(R.id.mainLinearedit);
                ImageView rename = dialogview.findViewById(R.id.ivrename);
                ImageView delete = dialogview.findViewById(R.id.ivdelete);
                ImageView share = dialogview.findViewById(R.id.ivshare);
                // Tapping the full-size outer layout of the menu closes it, so a tap beside the
                // icons works as a cancel.
                maindialoglinear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        maindialog.dismiss();
                    }
                });

                // Asks for confirmation, and only the OK button removes anything from disk.
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogview = inflater.inflate(R.layout.cm_cam_scan_dialog_delete, null);
                        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
                        dialog.setContentView(dialogview);
                        ImageView ok = dialogview.findViewById(R.id.btnok);
                        ImageView no = dialogview.findViewById(R.id.btncancel);
                        TextView tvdelete = dialogview.findViewById(R.id.tvdelete);
                        TextView name = dialogview.findViewById(R.id.tvdialog);
                        name.setText("Delete Folder");
                        tvdelete.setText("Are you sure you want to delete this folder pemanantly ?");
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // File.delete fails on a directory that still has entries, so the
                                // folder's direct children are deleted first; the folder itself is
                                // then removed by its name from docs under rootFile.
                                if (CM_CAM_SCAN_Particular_tag.adfile.get(position).isDirectory()) {
                                    String[] children = CM_CAM_SCAN_Particular_tag.adfile.get(position).list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(CM_CAM_SCAN_Particular_tag.adfile.get(position), children[i]).delete();
                                    }
                                }
                                new File(CM_CAM_SCAN_Constant.rootFile, docs.get(position).getName()).delete();
                                dialog.dismiss();
                                // Reloads the list so that the deleted folder disappears.
                                CM_CAM_SCAN_Particular_tag.swipeRefresh();
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                        // The menu is closed before the confirmation opens, so only one dialog is
                        // on screen at a time.
                        maindialog.dismiss();
                        dialog.show();
                    }
                });

                rename.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogview = inflater.inflate(R.layout.cm_cam_scan_dialog_rename, null);
                        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
                        dialog.setContentView(dialogview);
                        ImageView ok = dialogview.findViewById(R.id.btnok);
                        ImageView no = dialogview.findViewById(R.id.btncancel);
                        final EditText et = dialogview.findViewById(R.id.etdialog);
                        TextView name = dialogview.findViewById(R.id.tvdialog);
                        name.setText("Rename Folder");
                        // The current folder name is shown as the hint, and the field itself
                        // starts empty.
                        et.setHint(CM_CAM_SCAN_Particular_tag.adfile.get(position).getName());
                        et.setHintTextColor(context.getResources().getColor(R.color.colorAccenttrans));
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String fileName = et.getText().toString();
                                // A name that trims to nothing, such as "   ", is turned down with
                                // a message; otherwise the typed text is used untrimmed, so " a"
                                // keeps its leading space.
                                if (fileName != null && !fileName.trim().equals("")) {
                                    File from = new File(CM_CAM_SCAN_Constant.rootFile, CM_CAM_SCAN_Particular_tag.adfile.get(position).getName());
                                    // Old and new paths both resolve under rootFile, so a rename
                                    // keeps the folder in the same parent directory.
                                    File to = new File(CM_CAM_SCAN_Constant.rootFile, fileName);
                                    // An existing name is kept and a failed rename is reported.
                                    if (to.exists() || !from.renameTo(to))
                                        CM_CAM_SCAN_Helper.show(context, "Folder Not Renamed");
                                    // The list is refreshed whether or not the rename worked, so
                                    // it always shows the state on disk.
                                    CM_CAM_SCAN_Particular_tag.swipeRefresh();
                                } else
                                    CM_CAM_SCAN_Helper.show(context, "Folder Name Should not be empty");
                                // The dialog closes in both branches, so a rejected name means
                                // reopening the dialog to try again.
                                dialog.dismiss();
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        dialog.show();
                    }
                });

                // Offers the folder as JPEG images or as one PDF, using selected to hold the
                // choice until OK is pressed.
                share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogview = inflater.inflate(R.layout.cm_cam_scan_dialog_share, null);
                        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
                        dialog.setContentView(dialogview);
                        TextView name = dialogview.findViewById(R.id.tvdialog);
                        ImageView ok = dialogview.findViewById(R.id.btnok);
                        final ImageView jpeg = dialogview.findViewById(R.id.ivjpeg);
                        final ImageView pdf = dialogview.findViewById(R.id.ivpdf);
                        ImageView no = dialogview.findViewById(R.id.btncancel);
                        // JPEG is highlighted at the start, and selected is set to match.
                        jpeg.setImageResource(R.drawable.jpeg_hower);
                        selected = 0;
                        name.setText("Share");
                        // Each icon switch swaps both drawables, so exactly one of the two shows
                        // its highlighted version.
                        jpeg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                pdf.setImageResource(R.drawable.pdf);
                                jpeg.setImageResource(R.drawable.jpeg_hower);
                                selected = 0;
                            }
                        });
                        pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                pdf.setImageResource(R.drawable.pdf_hower);
                                jpeg.setImageResource(R.drawable.jpeg);
                                selected = 1;
                            }
                        });
                        // Reads selected only when pressed, so the last icon tapped before OK
                        // decides the format.
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                switch (selected) {
                                    case 0:
                                        // Every entry returned by listFiles goes into one
                                        // ACTION_SEND_MULTIPLE intent as file URIs, with the
                                        // folder name as the subject; entries are not filtered by
                                        // type.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_Particular_tag.adfile.get(position).getName());
                                        intent.setType("image/jpeg");
                                        ArrayList<Uri> uris = new ArrayList<Uri>();
                                        File[] files = CM_CAM_SCAN_Particular_tag.adfile.get(position).listFiles();
                                        for (File file : files) {
                                            uris.add(Uri.fromFile(file));
                                        }
                                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        // Resetting here keeps the next share dialog at JPEG,
                                        // along with the reset done when the dialog opens.
                                        selected = 0;
                                        dialog.dismiss();
                                        context.startActivity(intent);
                                        break;
                                    case 1:
                                        selected = 0;
                                        dialog.dismiss();
                                        // The flag is cleared before createpdf runs, so the poll
                                        // below starts from "not ready" rather than from a value
                                        // left by an earlier PDF.
                                        CM_CAM_SCAN_InsideFile.pdfReady = 0;
                                        // The folder's images are read first and the PDF is then
                                        // built from the same folder, in that order.
                                        CM_CAM_SCAN_InsideFile.read_image(CM_CAM_SCAN_Particular_tag.adfile.get(position));
                                        CM_CAM_SCAN_InsideFile.createpdf(context, CM_CAM_SCAN_Particular_tag.adfile.get(position));
                                        // The Handler is made on the thread that handles the
                                        // click, so the polling runnable runs back on that thread.
                                        final Handler handler = new Handler();
                                        // Poll until the PDF has been written, then share it
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The share only goes ahead once createpdf has set
                                                // pdfReady to 1; until then this runnable re-posts
                                                // itself every 100 ms, and it stops when the flag
                                                // turns to -1 because no PDF is coming.
                                                if (CM_CAM_SCAN_InsideFile.pdfReady == 1) {
                                                    // The output path and PDF name come from static
                                                    // fields of CM_CAM_SCAN_InsideFile, read only once
                                                    // pdfReady is 1.
                                                    Uri uri = Uri.fromFile(new File(CM_CAM_SCAN_InsideFile.path));
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_SEND);
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.pdfname);
                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    // Grants read access to the app that receives the
                                                    // shared PDF URI.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.setType("application/pdf");
                                                    context.startActivity(Intent.createChooser(intent, "Sharing"));
                                                } else if (CM_CAM_SCAN_InsideFile.pdfReady == 0) {
                                                    handler.postDelayed(this, 100);
                                                }
                                            }

                                        }, 500);
                                        break;
                                }
                            }
                        });
                        // Cancel resets selected so that a later dialog does not start with a
                        // stale PDF choice.
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                selected = 0;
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

        // In grid mode the image area, the name and the empty view each open the folder; in list
        // mode the whole row does, since those are the views MyViewHolder looks up in each mode.
        if (CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu") == 0) {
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
        } else {
            holder.linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });
        }

    }

    /**
     * The layout follows the "menu" preference at creation time. MyViewHolder and onBindViewHolder
     * read the same preference again, so all three agree only while it stays unchanged.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        System.out.println("LOL : CM_CAM_SCAN_Particular_tag OnCreate " + CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu"));
        if (CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu") == 0)
            v = li.inflate(R.layout.cm_cam_scan_mydocs_item_grid, parent, false);
        else
            v = li.inflate(R.layout.cm_cam_scan_mydocs_item_list, parent, false);

        return new MyViewHolder(v);
    }

    /**
     * The count comes from docs alone, so adfile must have at least as many entries for every
     * click and dialog to find its folder.
     */
    @Override
    public int getItemCount() {
        return docs.size();
    }

    /**
     * Holds the views of one cell. Which container fields are set depends on the layout mode:
     * linearimage and empty in grid mode, linearItem in list mode.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView ivdoc, edit;
        LinearLayout linearimage, linearItem;
        RelativeLayout reltext;
        View empty;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvname);
            ivdoc = v.findViewById(R.id.ivdocument);
            edit = v.findViewById(R.id.ivedit);
            reltext = v.findViewById(R.id.reltext);
            // Only the ids that exist in the inflated layout are looked up, so the fields for the
            // other mode stay null.
            if (CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname, "menu") == 0) {
                linearimage = v.findViewById(R.id.linearimage);
                empty = v.findViewById(R.id.emptyview);
            } else
                linearItem = v.findViewById(R.id.linearitem);
            // The thumbnail is fixed at the width by height worked out in the constructor, so
            // every cell is the same size whatever its bitmap's size.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            ivdoc.setLayoutParams(lp);
            // The caption strip takes the cell width and its own content height, pinned to the
            // bottom of its RelativeLayout parent.
            RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            relp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            reltext.setLayoutParams(relp);
        }
    }

    /**
     * Stores the chosen folder and sets from to 1 in CM_CAM_SCAN_Constant's static fields before
     * starting CM_CAM_SCAN_InsideFile, so both values are already in place when that screen
     * starts; the folder comes from adfile, not docs, at the same index.
     */
    public void click(int position) {
        CM_CAM_SCAN_Constant.selectedFile = CM_CAM_SCAN_Particular_tag.adfile.get(position);
        CM_CAM_SCAN_Constant.from = 1;
        context.startActivity(new Intent(context, CM_CAM_SCAN_InsideFile.class));
    }
}
