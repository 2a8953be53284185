/*
 * Shows the stored tags in a vertical list and opens CM_CAM_SCAN_Particular_tag for a tapped tag,
 * first recording it in CM_CAM_SCAN_Constant.selectedTag. Taps are ignored while
 * CM_CAM_SCAN_Home.edit is nonzero. Two static helpers let other screens rebuild the list:
 * setAdapter reloads the tags and can switch the new adapter into edit mode, and setAlterAdapter
 * reattaches the current adapter after calling its setfromAdapter. Both rely on onCreateView
 * having set the static context, adapter and list.
 */
package cm.roxanne.camscanner.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Particular_tag;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_RecyclerTouchListener;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_TagAdapter;

import java.util.ArrayList;

public class CM_CAM_SCAN_Tags extends Fragment {

    ImageView ivedit;
    static Context context;
    static CM_CAM_SCAN_TagAdapter adapter;
    static RecyclerView rcv;
    /**
     * Read by the click handler, so a tapped position indexes whatever list the last load assigned
     * here.
     */
    static ArrayList<String> altag = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.cm_cam_scan_tags, container, false);
        rcv = (RecyclerView) view.findViewById(R.id.recyclerviewtag);
        ivedit = (ImageView) view.findViewById(R.id.ivoption);
        altag = CM_CAM_SCAN_Helper.getTags(context);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcv.setLayoutManager(mLinearLayoutManager);
        rcv.setItemAnimator(new DefaultItemAnimator());
        adapter = new CM_CAM_SCAN_TagAdapter(context, altag);
        rcv.setAdapter(adapter);
        rcv.addOnItemTouchListener(new CM_CAM_SCAN_RecyclerTouchListener(context, rcv, new CM_CAM_SCAN_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The branch is empty, so in edit mode a tap does nothing.
                if (!(CM_CAM_SCAN_Home.edit == 0))
                    ;
                else {
                    CM_CAM_SCAN_Constant.selectedTag = altag.get(position);
                    startActivity(new Intent(context, CM_CAM_SCAN_Particular_tag.class));
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    public static void setAlterAdapter() {
        adapter.setfromAdapter();
        rcv.setAdapter(adapter);
    }

    public static void setAdapter(int clicked){
        altag = CM_CAM_SCAN_Helper.getTags(context);
        adapter = new CM_CAM_SCAN_TagAdapter(context, altag);
        // Any nonzero value puts the fresh adapter in edit mode; 0 leaves editMode untouched.
        if (!(clicked==0))adapter.editMode=1;
        rcv.setAdapter(adapter);
    }


}
