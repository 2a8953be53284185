/*
 * Feeds a RecyclerView with scanned documents, showing each one's bitmap and its name without
 * extension, and offering per-row dialogs to delete, rename and share. MyViewHolder holds the row
 * widgets, and whether rows use the grid or the list layout depends on the stored "ifmenu" integer
 * at the time a holder is created. The dialogs act on the file at the same index in the static
 * CM_CAM_SCAN_InsideFile.imageFiles array and in its mainFile directory, then call
 * CM_CAM_SCAN_InsideFile.swipeRefresh, so that array and the documents list must be in the same
 * order. Tapping a row hands its bitmap and name to the edit screen through a static field and a
 * preference.
 */
package cm.roxanne.camscanner.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_EditImage;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_InsideFile;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds each row to one CM_CAM_SCAN_Doc and wires every click inside it; all dialogs are built on
 * the adapter's context, which must therefore be able to show windows and start activities.
 */
public class CM_CAM_SCAN_IfAdapterList extends RecyclerView.Adapter<CM_CAM_SCAN_IfAdapterList.MyViewHolder> {
    Context context;
    /**
     * The list the rows are drawn from, held by reference, so getItemCount reflects whatever the
     * caller puts in it.
     */
    ArrayList<CM_CAM_SCAN_Doc> documents;
    /**
     * This holds the share format, 0 for JPEG and 1 for PDF. It is one field for the whole
     * adapter, not one per row, so opening the share dialog sets it back to 0 to match the JPEG
     * icon shown as selected, however the last dialog was closed.
     */
    int selected=0;

    /**
     * No copy is made of the list, and nothing here calls notify methods; the list is refreshed
     * through CM_CAM_SCAN_InsideFile.swipeRefresh.
     */
    public CM_CAM_SCAN_IfAdapterList(Context context, ArrayList<CM_CAM_SCAN_Doc> documents) {
        this.context=context;
        this.documents=documents;
    }

    /**
     * Sets the name and thumbnail, then attaches listeners that capture this position, so they act
     * on whatever sits at that index when they fire.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // The name is cut at its last dot, so "scan_1.jpg" shows as "scan_1" and "a.b.jpg" as
        // "a.b".
        String str=documents.get(position).getName();
        // lastIndexOf returns -1 when there is no dot, and such a name is then shown whole.
        int k=str.lastIndexOf(".");
        if (k < 0) k = str.length();
        String fname=str.substring(0, k);
        fname=fname.substring(0, k);
        holder.name.setText(fname);

        // The document's bitmap is shown as it is, with no scaling here.
        holder.ivdoc.setImageBitmap(documents.get(position).getBitmap());


        // The edit icon opens a small menu dialog, and each of its three actions closes that menu
        // before opening its own dialog.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.cm_cam_scan_dialog_edit, null);
                // Theme_Transparent and a cancelable dialog let the back key close the menu as
                // well.
                final Dialog mydialog = new Dialog(context,R.style.Theme_Transparent);
                mydialog.setContentView(popupView);
                mydialog.setCancelable(true);

                // The outer layout fills the dialog, so a tap anywhere outside the three icons
                // dismisses the menu.
                LinearLayout linearmain=popupView.findViewById(R.id.mainLinearedit);

                ImageView ivrename=popupView.findViewById(R.id.ivrename);
                ImageView ivdelete=popupView.findViewById(R.id.ivdelete);
                ImageView ivshare=popupView.findViewById(R.id.ivshare);
                linearmain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mydialog.dismiss();
                    }
                });

                // Delete asks for confirmation first; nothing is removed until OK is tapped.
                ivdelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater1.inflate(R.layout.cm_cam_scan_dialog_delete, null);
                        final Dialog mydialog1 = new Dialog(context, R.style.Theme_Transparent);
                        mydialog1.setContentView(popupView);

                        ImageView btnok = popupView.findViewById(R.id.btnok);
                        ImageView btncancel = popupView.findViewById(R.id.btncancel);
                        TextView tvdelete = popupView.findViewById(R.id.tvdelete);
                        TextView tvdialog = popupView.findViewById(R.id.tvdialog);

                        tvdialog.setText("Delete File");
                        tvdelete.setText("Are you sure you want to delete this file pemanantly ?");

                        // On OK, the directory's entries are removed first, because File.delete
                        // only removes a directory once it is empty.
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Only the direct children are deleted; deeper levels are not
                                // walked.
                                if (CM_CAM_SCAN_InsideFile.imageFiles[position].isDirectory())
                                {
                                    String[] children = CM_CAM_SCAN_InsideFile.imageFiles[position].list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(CM_CAM_SCAN_InsideFile.imageFiles[position], children[i]).delete();
                                    }
                                }

                                // The deleted file is looked up by the document's name inside
                                // mainFile, not through the imageFiles entry.
                                new File(CM_CAM_SCAN_InsideFile.mainFile, documents.get(position).getName()).delete();

                                mydialog1.dismiss();
                                // The dialog is dismissed before the static refresh reloads the
                                // list, so the row it was opened from is rebuilt.
                                CM_CAM_SCAN_InsideFile.swipeRefresh();
                            }
                        });

                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mydialog1.dismiss();
                            }
                        });

                        // The menu is dismissed before the confirmation is shown, so only one
                        // dialog is on screen at a time.
                        mydialog.dismiss();
                        mydialog1.show();

                    }

                });
                // Rename shows the current name, without extension, as the hint, and takes the new
                // name from the text field.
                ivrename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The extension is dropped the same way as in onBindViewHolder, so the
                        // hint matches the name shown on the row.
                        String str=CM_CAM_SCAN_InsideFile.imageFiles[position].getName();
                        int k=str.lastIndexOf(".");
                        if (k < 0) k = str.length();
                        String fname=str.substring(0, k);

                        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater1.inflate(R.layout.cm_cam_scan_dialog_rename, null);
                        final Dialog mydialog1 = new Dialog(context, R.style.Theme_Transparent);
                        mydialog1.setContentView(popupView);

                        ImageView btnok = popupView.findViewById(R.id.btnok);
                        ImageView btncancel = popupView.findViewById(R.id.btncancel);
                        final EditText etdialog = popupView.findViewById(R.id.etdialog);
                        TextView tvdialog = popupView.findViewById(R.id.tvdialog);

                        tvdialog.setText("Rename File");
                        etdialog.setHint(fname);
                        Resources res = context.getResources();
                        // The hint is drawn in a translucent accent color, so it reads as a
                        // suggestion rather than as entered text.
                        etdialog.setHintTextColor(res.getColor(R.color.colorAccenttrans));

                        // On OK the typed text becomes the new file name in mainFile, with ".jpg"
                        // always appended whatever the old extension was.
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                    String str = etdialog.getText().toString();

                                    // Whitespace-only input counts as empty, so "   " is refused
                                    // while " a " is used as typed, spaces included.
                                    if (str != null && !(str.trim().equals(""))) {
                                        File from = new File(CM_CAM_SCAN_InsideFile.mainFile, CM_CAM_SCAN_InsideFile.imageFiles[position].getName());
                                        // Typing "page2" gives "page2.jpg"; typing "page2.jpg"
                                        // gives "page2.jpg.jpg", because the suffix is added
                                        // without checking.
                                        File to = new File(CM_CAM_SCAN_InsideFile.mainFile, str +".jpg");

                                        // An existing file of that name is kept, and a rename that
                                        // fails is reported; the list is refreshed either way.
                                        if (to.exists() || !from.renameTo(to))
                                            CM_CAM_SCAN_Helper.show(context, "File Not Renamed");
                                        mydialog1.dismiss();
                                        CM_CAM_SCAN_InsideFile.swipeRefresh();
                                    }
                                    else
                                    {
                                        // Empty input closes the dialog without a refresh, since
                                        // no file changed.
                                        CM_CAM_SCAN_Helper.show(context, "File Name Should not be empty");
                                        mydialog1.dismiss();
                                    }
                            }

                        });
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                mydialog1.dismiss();
                            }
                        });

                        mydialog.dismiss();
                        mydialog1.show();

                    }

                });

                // Share lets the user pick JPEG or PDF, and OK acts on whichever icon was tapped
                // last.
                ivshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater1.inflate(R.layout.cm_cam_scan_dialog_share, null);
                        final Dialog mydialog1 = new Dialog(context, R.style.Theme_Transparent);
                        mydialog1.setContentView(popupView);

                        TextView tvdialog = popupView.findViewById(R.id.tvdialog);
                        final ImageView btnok = popupView.findViewById(R.id.btnok);
                        final ImageView ivjpeg = popupView.findViewById(R.id.ivjpeg);
                        final ImageView ivpdf = popupView.findViewById(R.id.ivpdf);
                        ImageView btncancel = popupView.findViewById(R.id.btncancel);

                        // JPEG is shown as selected on open, and selected is set to match.
                        ivjpeg.setImageResource(R.drawable.jpeg_hower);
                        selected = 0;

                        tvdialog.setText("Share");
                        // Each icon swaps both drawables, so exactly one of the two shows the
                        // highlighted image.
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

                        // The switch reads the adapter-wide selected field, which the icon taps
                        // and the opening of this dialog have just set.
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                switch (selected)
                                {
                                    case 0:
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.imageFiles[position].getName());
                                            shareIntent.setType("image/jpeg");
                                            ArrayList<Uri> uris = new ArrayList<>();
                                            uris.add(Uri.fromFile(CM_CAM_SCAN_InsideFile.imageFiles[position]));
                                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                            // selected is set back to 0 on every exit path, so the
                                            // next dialog starts on JPEG.
                                            selected = 0;
                                            mydialog1.dismiss();
                                            context.startActivity(shareIntent);
                                        break;

                                    case 1:
                                            // The dialog is closed first, and pdfReady is cleared
                                            // before the PDF is built, so a 1 left over from an
                                            // earlier share cannot trigger sharing before this PDF
                                            // exists.
                                            selected = 0;
                                            mydialog1.dismiss();
                                            // Singlecreatepdf is expected to set pdfReady to 1
                                            // when done and to leave the output in the static path
                                            // and pdfname fields read below.
                                            CM_CAM_SCAN_InsideFile.pdfReady=0;
                                            CM_CAM_SCAN_InsideFile.Singlecreatepdf(context, CM_CAM_SCAN_InsideFile.imageFiles[position]);

                                            // poll until the PDF has been written, then share it
                                            final Handler handler = new Handler();
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (CM_CAM_SCAN_InsideFile.pdfReady == 1) {

                                                        File file = new File(CM_CAM_SCAN_InsideFile.path);
                                                        Uri path = Uri.fromFile(file);

                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_SEND);
                                                        intent.putExtra(Intent.EXTRA_SUBJECT,CM_CAM_SCAN_InsideFile.pdfname);
                                                        intent.putExtra(Intent.EXTRA_STREAM,path);
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        intent.setType("application/pdf");
                                                        context.startActivity(Intent.createChooser(intent,"Sharing"));

                                                    } else if (CM_CAM_SCAN_InsideFile.pdfReady == 0) {
                                                        // The runnable re-posts itself every 100 ms until
                                                        // pdfReady becomes 1, or -1 when no PDF is coming.
                                                        handler.postDelayed(this, 100);
                                                    }
                                                }
                                            };

                                            // The first check runs after 500 ms and later ones
                                            // every 100 ms, so a PDF ready at 750 ms is picked up
                                            // at about 800 ms.
                                            handler.postDelayed(runnable, 500);

                                        break;


                                }
                            }
                        });


                        // Cancel also resets selected, keeping the field at 0 between dialogs.
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selected = 0;
                                mydialog1.dismiss();
                            }
                        });

                        mydialog.dismiss();
                        mydialog1.show();

                    }

                });


                // Shown only after all three icon listeners are attached.
                mydialog.show();

            }
        });
        // The thumbnail, the name, the empty view and the row container all open the same document
        // through click.
        holder.linearimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(position);
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(position);
            }
        });
        holder.empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(position);
            }
        });
        holder.linearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(position);
            }
        });

    }

    /**
     * The layout is chosen once per holder, so changing "ifmenu" only affects rows drawn after the
     * RecyclerView creates new holders.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;

        System.out.println("LOL : OnCreate "+CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname,"ifmenu"));
        // A stored 0 selects the grid item layout, and any other value the list layout.
        if(CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname,"ifmenu") == 0)
        {
            v=layoutInflater.inflate(R.layout.cm_cam_scan_mydocs_item_grid,parent,false);
        }
        else
        {
            v=layoutInflater.inflate(R.layout.cm_cam_scan_mydocs_item_list,parent,false);
        }

        MyViewHolder holder=new MyViewHolder(v);
        return holder;
    }

    /**
     * One row per entry in documents, and zero rows for an empty list.
     */
    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Both item layouts have to define every id looked up here, because the holder serves the grid
     * and the list alike.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView ivdoc;
        TextView name;
        ImageView edit;
        RelativeLayout reltext;
        LinearLayout linearimage;
        View empty;
        LinearLayout linearItem;


        /**
         * Views are looked up once when the holder is created and reused each time it is bound.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            System.out.println("LOL : ViewHolder "+CM_CAM_SCAN_Sp.getInt(context, CM_CAM_SCAN_Home.prefname,"ifmenu"));
            name=(TextView)itemView.findViewById(R.id.tvname);
            edit=(ImageView)itemView.findViewById(R.id.ivedit);
            ivdoc=(ImageView)itemView.findViewById(R.id.ivdocument);
            reltext=itemView.findViewById(R.id.reltext);
            linearimage=itemView.findViewById(R.id.linearimage);
            empty=itemView.findViewById(R.id.emptyview);
            linearItem=itemView.findViewById(R.id.linearitem);

        }
    }

    /**
     * Opens the edit screen for one document, passing its bitmap through the static
     * CM_CAM_SCAN_Constant.Cropped and its base name through the "fname" preference.
     */
    public void click(int position)
    {
        // An indeterminate progress dialog that the user cannot cancel covers the screen while the
        // edit activity starts.
        final MaterialDialog progress = new MaterialDialog.Builder(context)
                .title("Please Wait")
                .content("Loading Image..").cancelable(false)
                .titleColorRes(R.color.colorAccent).contentColorRes(R.color.colorAccent).backgroundColor(Color.parseColor("#f6f6f6"))
                .progress(true, 0).build();
        progress.show();

        // The bitmap is handed over by reference through a static field rather than inside the
        // Intent.
        CM_CAM_SCAN_Constant.Cropped = documents.get(position).getBitmap();
        String str=documents.get(position).getName();
        int k=str.lastIndexOf(".");
        // As in onBindViewHolder, a name without a dot is kept whole.
        if (k < 0) k = str.length();
        String fname=str.substring(0, k);

        // The name is saved without extension, so "scan_1.jpg" is stored as "scan_1".
        CM_CAM_SCAN_Sp.saveString(context,CM_CAM_SCAN_Home.prefname,"fname",fname);


        // inFile set to 1 marks that editing started from inside a folder.
        CM_CAM_SCAN_Constant.inFile = 1;

        // The progress dialog is closed on a fixed two-second timer, not when the edit screen is
        // ready.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progress.dismiss();
            }
        }, 2000);
        // The Intent carries no extras; everything the edit screen needs was stored above before
        // it starts.
        Intent i=new Intent(context, CM_CAM_SCAN_EditImage.class);
        context.startActivity(i);
    }

}
