/*
 * Backs a RecyclerView of folders under one tag: each row shows a folder's name and either its
 * stored bitmap or a placeholder icon, and a per-row edit button opens a small dialog that leads
 * to delete, rename or share dialogs. A row position indexes two lists at once: the adapter's docs
 * (name and bitmap) and the static CM_CAM_SCAN_Particular_tag.adfile (the folder File), so the two
 * must stay aligned. The stored int preference "menu" picks the grid (0) or list layout, and it is
 * read separately when creating views, setting up holders and binding, so all three agree only
 * while it is unchanged. Tapping a row puts the folder in shared static state and opens
 * CM_CAM_SCAN_InsideFile, while deletes and renames end by calling
 * CM_CAM_SCAN_Particular_tag.swipeRefresh().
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

public class CM_CAM_SCAN_ParticularTagAdapterList extends RecyclerView.Adapter<CM_CAM_SCAN_ParticularTagAdapterList.MyViewHolder>
{
    /**
     * Context used to inflate views, read resources and the "menu" preference, build dialogs and
     * start activities; since dialogs are built on it, it is expected to be an Activity.
     */
    Context con;
    /**
     * Row data, held by reference rather than copied; its order must match
     * CM_CAM_SCAN_Particular_tag.adfile because binding and the dialogs read both lists with the
     * same position.
     */
    ArrayList<CM_CAM_SCAN_Doc> docs;
    /**
     * Share format chosen in the share dialog: 0 for JPEG images, 1 for PDF. It is set to 0 when
     * the dialog opens and after each share or cancel, so it matches the JPEG highlight.
     */
    int selected = 0;
    public CM_CAM_SCAN_ParticularTagAdapterList(Context con, ArrayList<CM_CAM_SCAN_Doc> docs)
    {
        this.con = con;
        this.docs = docs;
    }
    /**
     * Fills the row and wires its listeners. The position is captured in every listener, so a
     * later click acts on the index the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        holder.name.setText(docs.get(position).getName());
        // A null bitmap means there is no thumbnail, so a folder drawable is decoded instead:
        // folder_big for the grid and folder_new for the list.
        if(docs.get(position).getBitmap() == null)

        {
            if(CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0)
            {
                holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(con.getResources(), R.drawable.folder_big));
            }
            else
            {
                holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(con.getResources(), R.drawable.folder_new));
            }
        }
        else
        {
            holder.ivdoc.setImageBitmap(docs.get(position).getBitmap());
        }
        // Builds a fresh edit dialog on each tap; each of its three actions dismisses it before
        // showing its own dialog, so only one dialog is on screen at a time.
        holder.edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final View alertView = ((LayoutInflater)
                        con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.cm_cam_scan_dialog_edit, null);

                final Dialog maindialog = new Dialog(con, R.style.Theme_Transparent);
                maindialog.setContentView(alertView);
                maindialog.setCancelable(true);

                LinearLayout main = alertView.findViewById(R.id.mainLinearedit);
                ImageView rename = alertView.findViewById(R.id.ivrename);
                ImageView delete = alertView.findViewById(R.id.ivdelete);
                ImageView share = alertView.findViewById(R.id.ivshare);

                // A tap on the root layout closes the dialog, alongside the back press that
                // setCancelable(true) allows.
                main.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        maindialog.dismiss();
                    }
                });
                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final View alertView = ((LayoutInflater)
                                con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                                inflate(R.layout.cm_cam_scan_dialog_delete, null);

                        final Dialog dialog = new Dialog(con, R.style.Theme_Transparent);
                        dialog.setContentView(alertView);

                        ImageView ok = alertView.findViewById(R.id.btnok);
                        ImageView cancel = alertView.findViewById(R.id.btncancel);
                        TextView body = alertView.findViewById(R.id.tvdelete);
                        TextView title = alertView.findViewById(R.id.tvdialog);
                        title.setText("Delete Folder");
                        body.setText("Are you sure you want to delete this folder pemanantly ?");

                        ok.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Children are deleted first because File.delete removes a
                                // directory only once it is empty; only the direct entries are
                                // removed, one level deep.
                                if(CM_CAM_SCAN_Particular_tag.adfile.get(position).isDirectory())
                                {
                                    String [] children = CM_CAM_SCAN_Particular_tag.adfile.get(position).list();
                                    for(int i = 0 ; i < children.length ; i++)
                                    {
                                        new File(CM_CAM_SCAN_Particular_tag.adfile.get(position),children[i]).delete();
                                    }
                                }
                                // The folder itself is then deleted by name under rootFile, and
                                // the list is refreshed only after that so the row disappears.
                                new File(CM_CAM_SCAN_Constant.rootFile,docs.get(position).getName()).delete();
                                dialog.dismiss();
                                CM_CAM_SCAN_Particular_tag.swipeRefresh();
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        dialog.show();
                    }
                });
                rename.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final View alertView = ((LayoutInflater)
                                con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                                inflate(R.layout.cm_cam_scan_dialog_rename, null);

                        final Dialog dialog = new Dialog(con, R.style.Theme_Transparent);
                        dialog.setContentView(alertView);

                        final ImageView ok = alertView.findViewById(R.id.btnok);
                        ImageView cancel = alertView.findViewById(R.id.btncancel);
                        final EditText et = alertView.findViewById(R.id.etdialog);
                        TextView tv = alertView.findViewById(R.id.tvdialog);
                        tv.setText("Rename Folder");
                        // The current folder name is only a hint, so the field starts empty and
                        // the blank check below applies if the user types nothing.
                        et.setHint(CM_CAM_SCAN_Particular_tag.adfile.get(position).getName());
                        et.setHintTextColor(con.getResources().getColor(R.color.colorAccenttrans));
                        ok.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                String newname = et.getText().toString();
                                // A blank name is rejected; a taken name is kept and a rename
                                // that fails, such as one with a path separator, is reported.
                                if(newname != null && !newname.trim().equals(""))
                                {
                                    // The source folder is resolved by name directly under
                                    // rootFile, and the target uses the typed text as given, not
                                    // trimmed; for example, typing " Bills" passes the blank check
                                    // and yields a name with a leading space.
                                    File f = new File(CM_CAM_SCAN_Constant.rootFile, CM_CAM_SCAN_Particular_tag.adfile.get(position).getName());
                                    File renamefile = new File(CM_CAM_SCAN_Constant.rootFile, newname);
                                    if (renamefile.exists() || !f.renameTo(renamefile))
                                        CM_CAM_SCAN_Helper.show(con, "Folder Not Renamed");
                                    // The list refreshes whether or not the rename succeeded, and
                                    // the dialog is dismissed in both branches.
                                    CM_CAM_SCAN_Particular_tag.swipeRefresh();
                                }
                                else {
                                    CM_CAM_SCAN_Helper.show(con,"Folder Name Should not be empty");
                                }
                                dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        dialog.show();
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        final View alertView = ((LayoutInflater)
                                con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                                inflate(R.layout.cm_cam_scan_dialog_share, null);

                        final Dialog dialog = new Dialog(con, R.style.Theme_Transparent);
                        dialog.setContentView(alertView);

                        final TextView title = alertView.findViewById(R.id.tvdialog);
                        final ImageView btnok = alertView.findViewById(R.id.btnok);
                        final ImageView ivjpeg = alertView.findViewById(R.id.ivjpeg);
                        final ImageView ivpdf = alertView.findViewById(R.id.ivpdf);
                        ImageView btncancel = alertView.findViewById(R.id.btncancel);
                        ivjpeg.setImageResource(R.drawable.jpeg_hower);
                        selected = 0;
                        title.setText("Share");

                        // The two icons act as a radio pair: each click swaps both drawables and
                        // sets selected to 0 for JPEG or 1 for PDF.
                        ivjpeg.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ivpdf.setImageResource(R.drawable.pdf);
                                ivjpeg.setImageResource(R.drawable.jpeg_hower);
                                selected = 0;
                            }
                        });
                        ivpdf.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ivpdf.setImageResource(R.drawable.pdf_hower);
                                ivjpeg.setImageResource(R.drawable.jpeg);
                                selected = 1;
                            }
                        });
                        btnok.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Dispatches on the chosen format; this adapter only ever sets
                                // selected to 0 or 1, so the default case does nothing.
                                switch (selected)
                                {
                                    case 0:
                                        File[] imagefiles;
                                        Intent intent = new Intent();
                                        // Every entry that listFiles returns is attached as a file
                                        // URI under one image/jpeg type. No chooser is used, so
                                        // the system picks a target that accepts multiple streams,
                                        // and the folder name goes out as the subject.
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_Particular_tag.adfile.get(position).getName());
                                        intent.setType("image/jpeg");
                                        ArrayList<Uri> uris = new ArrayList<>();
                                        imagefiles = CM_CAM_SCAN_Particular_tag.adfile.get(position).listFiles();
                                        for (File file : imagefiles)
                                        {
                                            Uri uri = Uri.fromFile(file);
                                            uris.add(uri);
                                        }
                                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        // selected is reset and the dialog dismissed before
                                        // leaving, the same as on the cancel path.
                                        selected = 0;
                                        dialog.dismiss();
                                        con.startActivity(intent);
                                        break;

                                    case 1:
                                        selected = 0;
                                        dialog.dismiss();
                                        // pdfReady is cleared to 0 before the PDF is built, so the
                                        // poll below cannot see a 1 left over from an earlier
                                        // export and share an old file.
                                        CM_CAM_SCAN_InsideFile.pdfReady = 0;
                                        CM_CAM_SCAN_InsideFile.read_image(CM_CAM_SCAN_Particular_tag.adfile.get(position));
                                        CM_CAM_SCAN_InsideFile.createpdf(con,CM_CAM_SCAN_Particular_tag.adfile.get(position));

                                        // Poll until the PDF has been written, then share it
                                        Handler h = new Handler();
                                        // new Handler() binds to the looper of the calling thread,
                                        // here the UI thread handling the click, so the poll and
                                        // the startActivity inside it run there.
                                        long delay = 500;
                                        // The first check runs after 500 ms, then every 100 ms
                                        // until pdfReady becomes 1, and stops when it turns to -1
                                        // because no PDF is coming.
                                        h.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // On 1 the file at CM_CAM_SCAN_InsideFile.path is
                                                // shared once through a chooser and no further check
                                                // is posted; the read-URI flag lets the receiving
                                                // app open it.
                                                if(CM_CAM_SCAN_InsideFile.pdfReady == 1)
                                                {
                                                    File f = new File(CM_CAM_SCAN_InsideFile.path);
                                                    Uri uri = Uri.fromFile(f);
                                                    Intent sendIntent = new Intent();
                                                    sendIntent.setAction(Intent.ACTION_SEND);
                                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.pdfname);
                                                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    sendIntent.setType("application/pdf");
                                                    con.startActivity(Intent.createChooser(sendIntent, "Sharing"));
                                                }
                                                else if(CM_CAM_SCAN_InsideFile.pdfReady == 0)
                                                {
                                                    h.postDelayed(this,100);
                                                }
                                            }
                                        }, delay);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        btncancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                selected = 0;
                                dialog.dismiss();
                            }
                        });
                        maindialog.dismiss();
                        dialog.show();
                    }
                });
                // Shown last, after listeners are set on all four of its views.
                maindialog.show();
            }
        });
        // Click targets follow the layout picked in onCreateViewHolder: in the grid, the image
        // area, name and empty view each open the folder, and in the list the whole item does.
        if(CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0)
        {
            holder.linearimage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    click(position);
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    click(position);
                }
            });
            holder.empty.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    click(position);
                }
            });
        }
        else {
            holder.linearItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    click(position);
                }
            });
        }
    }

    /**
     * viewType is ignored, so every row created gets the grid item layout when "menu" is 0 and the
     * list item layout otherwise.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        System.out.println("LOL : CM_CAM_SCAN_Particular_tag OnCreate " + CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu"));
        if(CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0)
            view = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_grid, parent, false);
        else
            view = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_list, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * Counts docs only; adfile is indexed with the same positions, so it needs at least as many
     * entries.
     */
    @Override
    public int getItemCount()
    {
        return docs.size();
    }

    /**
     * Only the views for the current mode are looked up, so linearimage and empty stay null in
     * list mode and linearItem stays null in grid mode; binding touches just the ones for that
     * mode.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView ivdoc;
        TextView name;
        ImageView edit;
        RelativeLayout reltext;
        LinearLayout linearimage;
        LinearLayout linearItem;
        View empty;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            name = itemView.findViewById(R.id.tvname);
            ivdoc = itemView.findViewById(R.id.ivdocument);
            edit = itemView.findViewById(R.id.ivedit);
            reltext = itemView.findViewById(R.id.reltext);
            if(CM_CAM_SCAN_Sp.getInt(con, CM_CAM_SCAN_Home.prefname,"menu")==0)
            {
                linearimage = itemView.findViewById(R.id.linearimage);
                empty = itemView.findViewById(R.id.emptyview);
            }
            else {
                linearItem = itemView.findViewById(R.id.linearitem);
            }
        }
    }
    /**
     * Puts the folder in CM_CAM_SCAN_Constant.selectedFile and sets from to 1 before starting
     * CM_CAM_SCAN_InsideFile, so both statics are set by the time that activity is launched.
     */
    public void click(int position)
    {
        CM_CAM_SCAN_Constant.selectedFile = CM_CAM_SCAN_Particular_tag.adfile.get(position);
        CM_CAM_SCAN_Constant.from=1;
        con.startActivity(new Intent(con,CM_CAM_SCAN_InsideFile.class));
    }
}
