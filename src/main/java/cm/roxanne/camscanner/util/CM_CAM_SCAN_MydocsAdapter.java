/*
 * Binds a list of scanned-document folders to a RecyclerView as a grid or a list, chosen by the
 * integer preference "menu" (0 means grid). That preference is read again when each row is
 * created, when its holder looks up views and when it is bound. Each row shows the folder name and
 * its bitmap, or a default folder icon. Tapping the row opens the folder's inside view through
 * static fields. The edit icon opens a menu dialog with rename, delete and share, and delete and
 * rename then call the fragment's swipeRefresh. Row text comes from docs, while file actions index
 * the fragment's static adfile list by the same position, so both lists are expected in the same
 * order.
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

public class CM_CAM_SCAN_MydocsAdapter extends RecyclerView.Adapter<CM_CAM_SCAN_MydocsAdapter.MyViewHolder>{
  Context c;
  ArrayList<CM_CAM_SCAN_Doc> docs;
  int height=0,width=0;
  int selected=0;

  public CM_CAM_SCAN_MydocsAdapter(Context c, ArrayList<CM_CAM_SCAN_Doc> docs) {

    this.c = c;
    this.docs = docs;
    // Image size for every row is a quarter of the display height by half its width; a 1080x1920
    // display gives 540 wide by 480 high, and the holder constructor reads these fields.
    this.height = CM_CAM_SCAN_Helper.getDisplayHieght(c)/4;
    this.width = CM_CAM_SCAN_Helper.getDisplayWidth(c)/2;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    LayoutInflater inflater = (LayoutInflater) this.c.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    View view;
    System.out.println("LOL : CM_CAM_SCAN_MyDoc OnCreate "+ CM_CAM_SCAN_Sp.getInt(c, CM_CAM_SCAN_Home.prefname,"menu"));
    // A menu value of 0 inflates the grid layout and any other value the list layout. The holder
    // constructor and onBindViewHolder make the same test, so they look up and touch only views
    // that the inflated layout has.
    if(CM_CAM_SCAN_Sp.getInt(c,CM_CAM_SCAN_Home.prefname,"menu")==0){
    view = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_grid_new,viewGroup,false);
    }else{
      view = inflater.inflate(R.layout.cm_cam_scan_mydocs_item_list,viewGroup,false);
    }
    MyViewHolder holder = new MyViewHolder(view);
    return holder;
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    int w= CM_CAM_SCAN_Helper.getWidth(c);
    int h= CM_CAM_SCAN_Helper.getHeight(c);
    holder.name.setText(docs.get(position).getName());
    // A doc without a bitmap gets a folder drawable, the big one in grid mode and the other one in
    // list mode, decoded again on every bind.
    if(docs.get(position).getBitmap()==null){
      if(CM_CAM_SCAN_Sp.getInt(c,CM_CAM_SCAN_Home.prefname,"menu")==0){
        holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(c.getResources(),R.drawable.folder_big));
      }else {

        holder.ivdoc.setImageBitmap(BitmapFactory.decodeResource(c.getResources(), R.drawable.folder_new));
      }
    }else{
      holder.ivdoc.setImageBitmap(docs.get(position).getBitmap());
    }
    if(CM_CAM_SCAN_Sp.getInt(c,CM_CAM_SCAN_Home.prefname,"menu")==0) {
      // Grid cells are scaled from a 1080x1920 reference, multiplying before dividing so integer
      // division truncates only once. With w=720 and h=1280 the cell is 335 by 338, and the
      // padding 20/1080 of 720 comes to 13.
      holder.linearItem.getLayoutParams().width = w * 503 / 1080;
      holder.linearItem.getLayoutParams().height = h * 508 / 1920;
      holder.linearItem.setPadding(w * 20 / 1080, h * 20 / 1920, w * 20 / 1080, h * 20 / 1920);
    }
    // Every listener set here captures the position of this bind, and a later bind of the same
    // holder replaces them.
    holder.edit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = li.inflate(R.layout.cm_cam_scan_dialog_edit, null);
        // The edit dialog acts as a menu. Each action dismisses it before showing its own dialog,
        // and a tap on its outer layout only closes it.
        final Dialog maindialog = new Dialog(c, R.style.Theme_Transparent);
        maindialog.setContentView(vi);
        maindialog.setCancelable(true);
        LinearLayout linear = (LinearLayout) vi.findViewById(R.id.mainLinearedit);
        ImageView iv_rename = (ImageView) vi.findViewById(R.id.ivrename);
        ImageView iv_delete = (ImageView) vi.findViewById(R.id.ivdelete);
        ImageView iv_share = (ImageView) vi.findViewById(R.id.ivshare);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              maindialog.dismiss();
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
          @Override
            public void onClick(View view) {
            LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = li.inflate(R.layout.cm_cam_scan_dialog_delete,null);
            final Dialog dialog = new Dialog(c, R.style.Theme_Transparent);
            dialog.setContentView(vi);
            ImageView ok  = (ImageView) vi.findViewById(R.id.btnok);
            ImageView cancel = (ImageView) vi.findViewById(R.id.btncancel);
            TextView tv = (TextView) vi.findViewById(R.id.tvdelete);
            TextView tvDialog = (TextView) vi.findViewById(R.id.tvdialog);
            tvDialog.setText("Delete Folder");
            tv.setText("Are you sure you want to delete this folder pemanantly ?");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Only the folder's direct children are deleted, one File.delete each, before
                  // the folder itself, since File.delete removes a directory only when it is
                  // empty.
                  if(CM_CAM_SCAN_MyDoc.adfile.get(position).isDirectory())
                  {
                    String[] children = CM_CAM_SCAN_MyDoc.adfile.get(position).list();
                    for (int i = 0; i < children.length; i++)
                    {
                      new File(CM_CAM_SCAN_MyDoc.adfile.get(position), children[i]).delete();
                    }
                  }
                      // The folder is deleted by its name from docs under rootFile, while its
                      // children were taken from adfile, so both lists must hold the same folder
                      // at this position. The dialog closes and the list refreshes whatever the
                      // outcome.
                      new File(CM_CAM_SCAN_Constant.rootFile,docs.get(position).getName()).delete();
                      dialog.dismiss();
                    CM_CAM_SCAN_MyDoc.swipeRefresh();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                dialog.dismiss();
              }
            });
            maindialog.dismiss();
            dialog.show();
          }
        });
        iv_rename.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = li.inflate(R.layout.cm_cam_scan_dialog_rename,null);
            final Dialog dialog = new Dialog(c, R.style.Theme_Transparent);
            dialog.setContentView(vi);
            ImageView ok  = (ImageView) vi.findViewById(R.id.btnok);
            ImageView cancel = (ImageView) vi.findViewById(R.id.btncancel);
            final EditText et = (EditText) vi.findViewById(R.id.etdialog);
            TextView textView = (TextView) vi.findViewById(R.id.tvdialog);
            textView.setText("Rename Folder");
            // The current name is shown only as a hint, so the field starts empty and pressing OK
            // without typing gives the empty-name message.
            et.setHint(CM_CAM_SCAN_MyDoc.adfile.get(position).getName());
            et.setHintTextColor(c.getResources().getColor(R.color.colorAccenttrans));
            ok.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                String  s = et.getText().toString();
                // A name that is empty or only whitespace is rejected. The untrimmed text is used
                // as the new name, so " a" keeps its leading space. An existing name is kept and a
                // failed rename is reported.
                if(s!=null&&!(s.trim().equals(""))){
                  File to = new File(CM_CAM_SCAN_Constant.rootFile,s);
                  if(to.exists() || !new File(CM_CAM_SCAN_Constant.rootFile,CM_CAM_SCAN_MyDoc.adfile.get(position).getName()).renameTo(to))
                    CM_CAM_SCAN_Helper.show(c,"Folder Not Renamed");
                    // Despite the indentation, dismiss and swipeRefresh run after every non-blank
                    // name, whether the folder was renamed or not.
                    dialog.dismiss();
                  CM_CAM_SCAN_MyDoc.swipeRefresh();
                }
                else{
                  CM_CAM_SCAN_Helper.show(c,"Folder Name Should not be empty");
                  dialog.dismiss();
                }
              }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                dialog.dismiss();
              }
            });
            maindialog.dismiss();
            dialog.show();
          }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            LayoutInflater li = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View vi = li.inflate(R.layout.cm_cam_scan_dialog_share,null);
            final Dialog dialog = new Dialog(c, R.style.Theme_Transparent);
            dialog.setContentView(vi);
            TextView tv= (TextView) vi.findViewById(R.id.tvdialog);
            ImageView ok = (ImageView) vi.findViewById(R.id.btnok);
            final ImageView iv_jpeg = (ImageView) vi.findViewById(R.id.ivjpeg);
            final ImageView iv_pdf = (ImageView) vi.findViewById(R.id.ivpdf);
            ImageView cancel = (ImageView) vi.findViewById(R.id.btncancel);
            // JPEG starts highlighted to match selected being set to 0 on the next line.
            iv_jpeg.setImageResource(R.drawable.jpeg_hower);
            selected = 0;
            tv.setText("Share");
            iv_jpeg.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                iv_pdf.setImageResource(R.drawable.pdf);
                iv_jpeg.setImageResource(R.drawable.jpeg_hower);
                // selected is a field of the adapter and is shared by every row's share dialog. 0
                // means JPEG and 1 means PDF. It is set to 0 when the dialog opens, on OK and on
                // cancel, so it matches the JPEG highlight set when the dialog opens.
                selected =0;
              }
            });
            iv_pdf.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                iv_pdf.setImageResource(R.drawable.pdf_hower);
                iv_jpeg.setImageResource(R.drawable.jpeg);
                selected =1;
              }
            });
            ok.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                switch(selected){
                  case 0:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_MyDoc.adfile.get(position).getName());
                    shareIntent.setType("image/jpeg");
                    ArrayList<Uri> img = new ArrayList<Uri>();
                    // Every entry listed in the folder becomes a file Uri in one
                    // ACTION_SEND_MULTIPLE intent of type image/jpeg. That intent is started
                    // directly, without a chooser, unlike the PDF branch.
                    File[] files = CM_CAM_SCAN_MyDoc.adfile.get(position).listFiles();
                    for(File d: files) {
                      Uri imageUri = Uri.fromFile(d);
                      img.add(imageUri);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, img);
                    selected=0;
                    dialog.dismiss();
                    c.startActivity(shareIntent);
                    break;
                  case 1:
                    selected=0;
                    dialog.dismiss();
                    // pdfReady is cleared before the PDF is built. The poller below waits until it
                    // turns to 1, and stops at -1 when no PDF is coming.
                    CM_CAM_SCAN_InsideFile.pdfReady=0;
                    // read_image and createpdf both get this folder, and the poller then takes the
                    // result from InsideFile's static path and pdfname fields.
                    CM_CAM_SCAN_InsideFile.read_image(CM_CAM_SCAN_MyDoc.adfile.get(position));
                    CM_CAM_SCAN_InsideFile.createpdf(c,CM_CAM_SCAN_MyDoc.adfile.get(position));
                    // A Handler made with no arguments is bound to the thread running this click,
                    // the UI thread, so each poll and the final startActivity run there too.
                    final Handler handler = new Handler();
                    // Poll until the PDF has been written, then share it
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        if(CM_CAM_SCAN_InsideFile.pdfReady==1) {
                          Uri uri = Uri.fromFile(new File(CM_CAM_SCAN_InsideFile.path));
                          Intent shareIntent = new Intent();
                          shareIntent.setAction(Intent.ACTION_SEND);
                          shareIntent.putExtra(Intent.EXTRA_SUBJECT, CM_CAM_SCAN_InsideFile.pdfname);
                          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                          shareIntent.setType("application/pdf");
                          c.startActivity(Intent.createChooser(shareIntent, "Sharing"));
                        }else if(CM_CAM_SCAN_InsideFile.pdfReady==0){
                          // The first check comes 500 ms after OK, then one every 100 ms while
                          // pdfReady stays 0; a PDF marked ready at 730 ms is shared at the 800 ms
                          // check. Any value other than 0 or 1 ends polling without sharing.
                          handler.postDelayed(this,100);
                        }
                      }
                    },500);
                    break;
                  default:break;
                }
              }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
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
    // Grid rows respond on the item, the name and the empty view. List rows respond on the item
    // only, because empty is looked up only in grid mode and stays null in list mode.
    if(CM_CAM_SCAN_Sp.getInt(c,CM_CAM_SCAN_Home.prefname,"menu")==0) {
      holder.linearItem.setOnClickListener(new View.OnClickListener() {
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
    }else {
      holder.linearItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          click(position);
        }
      });
    }
  }
  /**
   * The opened folder comes from adfile, not docs. It is stored with from = 0 in static fields set
   * before the InsideFile activity is started, so they hold this folder when it launches.
   */
  public  void click(int position){
    CM_CAM_SCAN_Constant.selectedFile = CM_CAM_SCAN_MyDoc.adfile.get(position);
    CM_CAM_SCAN_Constant.from=0;
    c.startActivity(new Intent(c, CM_CAM_SCAN_InsideFile.class));
  }
  @Override
  public int getItemCount() {
    // Row count follows docs, yet click and the edit actions index adfile with the same positions,
    // so adfile needs at least as many entries.
    return docs.size();
  }

  /**
   * Looks up a row's views once, when the row is created. Which views are looked up, and how they
   * are sized, depend on the menu preference at that moment; in list mode linearimage and empty
   * stay null.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    View empty;
    ImageView ivdoc,edit;
    RelativeLayout reltext;
    LinearLayout linearimage,linearItem;
    public MyViewHolder(View itemView) {
      super(itemView);
      name = (TextView) itemView.findViewById(R.id.tvname);
      ivdoc = (ImageView) itemView.findViewById(R.id.ivdocument);
      edit = (ImageView) itemView.findViewById(R.id.ivedit);
      reltext = (RelativeLayout) itemView.findViewById(R.id.reltext);
      System.out.println("LOL : CM_CAM_SCAN_MyDoc ViewHolder "+ CM_CAM_SCAN_Sp.getInt(c,CM_CAM_SCAN_Home.prefname,"menu"));

      if(CM_CAM_SCAN_Sp.getInt(c,CM_CAM_SCAN_Home.prefname,"menu")==0) {
        linearimage = (LinearLayout) itemView.findViewById(R.id.linearimage);
        empty =  itemView.findViewById(R.id.emptyview);
        linearItem = (LinearLayout)  itemView.findViewById(R.id.linearitem);
        // The grid image takes the adapter's width by height, and the name bar spans the cell's
        // full width, pinned to its bottom.
        RelativeLayout.LayoutParams image = new RelativeLayout.LayoutParams(width,height);
        ivdoc.setLayoutParams(image);
        RelativeLayout.LayoutParams one = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
        one.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        reltext.setLayoutParams(one);
      }else{
        linearItem = (LinearLayout)  itemView.findViewById(R.id.linearitem);
        LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(width,height);
        ivdoc.setLayoutParams(image);
        // In list mode the name bar is limited to the image width instead of matching the parent,
        // and it is still pinned to the bottom.
        RelativeLayout.LayoutParams one = new RelativeLayout.LayoutParams(width,RecyclerView.LayoutParams.WRAP_CONTENT);
        one.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        reltext.setLayoutParams(one);
      }
    }
  }
}
