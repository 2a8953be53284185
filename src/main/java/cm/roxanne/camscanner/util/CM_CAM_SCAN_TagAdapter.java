/*
 * Backs the RecyclerView of tags: each row shows the tag text, its first character as a large
 * letter, and a count from CM_CAM_SCAN_Helper.getCount. editMode, flipped by setfromAdapter,
 * switches rows between showing the count and showing a divider plus a delete button; it is read
 * at bind time, so rows change only when they are bound again. Row 0 stays fixed, never showing
 * delete or opening rename. Delete and rename go through CM_CAM_SCAN_Helper and then call
 * CM_CAM_SCAN_Tags.setAdapter(1) to rebuild the list.
 */
package cm.roxanne.camscanner.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.fragment.CM_CAM_SCAN_Tags;

import java.util.ArrayList;

public class CM_CAM_SCAN_TagAdapter extends RecyclerView.Adapter<CM_CAM_SCAN_TagAdapter.MyTagHolder>
{
    Context con;
    /**
     * The initial empty list is replaced by the constructor's list, which is held by reference.
     */
    ArrayList<String> al=new ArrayList<>();
    /**
     * 0 for normal display and 1 for edit display; setfromAdapter flips it.
     */
    public  int editMode =0;
    public CM_CAM_SCAN_TagAdapter(Context con, ArrayList<String> al)
    {
        this.con= con;
        this.al = al;
    }
    @Override
    public int getItemCount()
    {
        return al.size();
    }

    @Override
    public void onBindViewHolder(MyTagHolder holder, final int position)
    {
        String tags =  al.get(position);
        // Takes the first character for the big letter, so every tag must be non-empty, because
        // substring(0,1) on an empty string throws StringIndexOutOfBoundsException.
        String alp = tags.substring(0,1);
        // The count is looked up on every bind through the context rather than stored with the
        // tag.
        int  count = CM_CAM_SCAN_Helper.getCount(con,tags);
        holder.tagname.setText(tags);
        holder.bigc.setText(alp);
        holder.tagcount.setText(count +"");
        if(editMode == 1)
        {
            // Row 0 never gets the divider or the delete button, and its click handlers below are
            // cleared. It acts as a fixed entry that cannot be edited; a recycled row may still
            // show them from an earlier position.
            if(position != 0)
            {
                holder.line.setVisibility(View.VISIBLE);
                holder.ivdelete.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.line.setVisibility(View.GONE);
                holder.ivdelete.setVisibility(View.GONE);
            }
            holder.tagcount.setVisibility(View.GONE);
        }
        else
        {
            holder.line.setVisibility(View.GONE);
            holder.ivdelete.setVisibility(View.GONE);
            holder.tagcount.setVisibility(View.VISIBLE);
        }
        // Set on every row, but it can only be tapped where the button is visible, which excludes
        // row 0 and every row outside edit mode.
        holder.ivdelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the toast, deletes the tag by its text, then rebuilds the list; the
                // captured position is read before the rebuild changes the list.
                CM_CAM_SCAN_Helper.show(con,"Delete : " + al.get(position));
                CM_CAM_SCAN_Helper.deleteTag(con,al.get(position));
                CM_CAM_SCAN_Tags.setAdapter(1);
            }
        });
        if(position != 0)
        {
            holder.ltag.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onItemClick(position);
                }
            });
            holder.bigc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onItemClick(position);
                }
            });
        }
        else
        {
            holder.ltag.setOnClickListener(null);
            holder.bigc.setOnClickListener(null);
        }
    }

    @Override
    public MyTagHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cm_cam_scan_tag_item,parent,false);
        return new MyTagHolder(view);
    }

    public class MyTagHolder extends RecyclerView.ViewHolder
    {
        TextView bigc,tagname,tagcount;
        View line;
        ImageView ivdelete;
        LinearLayout ltag;
        public MyTagHolder(View itemView)
        {
            super(itemView);
            bigc = itemView.findViewById(R.id.tvbigc);
            tagname = itemView.findViewById(R.id.tvtagname);
            tagcount = itemView.findViewById(R.id.tvcount);
            line = itemView.findViewById(R.id.viewline);
            ivdelete = itemView.findViewById(R.id.ivdelete);
            ltag = itemView.findViewById(R.id.lineartag);
        }
    }

    /**
     * Toggles editMode so 0 becomes 1 and 1, or any other value, becomes 0; it does not rebind the
     * rows itself.
     */
    public void setfromAdapter()
    {
        if(editMode == 0)
        {
            editMode =1;
        }
        else
        {
            editMode =0;
        }
    }
    /**
     * Opens the rename dialog only when CM_CAM_SCAN_Home.edit is non-zero, and otherwise a tap
     * does nothing. The current name is shown only as a hint, so the field starts empty.
     */
    public void onItemClick(final int pos)
    {
        if (CM_CAM_SCAN_Home.edit != 0)
        {
            final View alertView = ((LayoutInflater)
                    con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.cm_cam_scan_dialog_rename, null);

            final Dialog dialog = new Dialog(con,R.style.Theme_Transparent);
            dialog.setContentView(alertView);

            final ImageView ok = alertView.findViewById(R.id.btnok);
            final ImageView cancel = alertView.findViewById(R.id.btncancel);
            final EditText et = alertView.findViewById(R.id.etdialog);
            TextView tv = alertView.findViewById(R.id.tvdialog);
            tv.setText("Rename Tag");
            et.setHint(al.get(pos));
            et.setHintTextColor(con.getResources().getColor(R.color.colorAccenttrans));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String name = et.getText().toString();
                    // Blank or whitespace-only input is refused with a toast; otherwise the typed
                    // text goes untrimmed to updateTag along with the old name, and the list is
                    // rebuilt.
                    if(name != null && !name.trim().equals(""))
                    {
                        CM_CAM_SCAN_Helper.updateTag(con,al.get(pos),name);
                        CM_CAM_SCAN_Tags.setAdapter(1);
                    }
                    else
                    {
                        CM_CAM_SCAN_Helper.show(con,"Tag Name is not Valid");
                    }
                    // Both branches close the dialog, so after an invalid name the user must open
                    // it again to retry.
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
