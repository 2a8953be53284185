/*
 * Shows an exit confirmation screen with a native ad and a one-row strip of promoted apps.
 * onCreate sizes the buttons and ad area against a 1080x1920 reference and starts the ad load.
 * When online, it also runs GetImagebennerIcon, which downloads entries into the shared
 * Java_Grid_Utils.packArr2 list and then builds the grid over that list. onResume later drops
 * entries whose package has since been installed. The yes button finishes the app's stack of
 * screens with finishAffinity; the no button just backs out.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.appicon.Java_Grid_Utils;
import cm.roxanne.camscanner.appicon.SimpleAdapter2;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exit extends Activity {
    ImageView yes, no;
    TextView text;
    RelativeLayout rrad;
    private GridView gridViewapps;
    private SimpleAdapter2 adapter;
    private LinearLayout add_scroll;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private FrameLayout flNativeAds;
    private UnifiedNativeAdView nativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);
        initNativeAdvanceAds();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getAppIcons();
        yes = findViewById(R.id.ivok);
        no = findViewById(R.id.ivcancel);
        text = findViewById(R.id.tvtext);
        // Sizes scale linearly from a 1080x1920 design with integer division. For example, on a
        // 720x1280 screen each button is 720*300/1080 = 200 px wide and 1280*120/1920 = 80 px
        // tall.
        LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 300 / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        // On that screen the side margin is 720*170/1080 = 113 px (truncated from 113.3) and the
        // top margin is 720*70/1080 = 46 px. Both use the width, so the top gap does not follow
        // screen height.
        yesParams.setMargins(getResources().getDisplayMetrics().widthPixels * 170 / 1080, getResources().getDisplayMetrics().widthPixels * 70 / 1080, 0, 0);
        yes.setLayoutParams(yesParams);
        LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 300 / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        // Mirrors the yes button: same sizes, with the side margin on the right instead of the
        // left.
        noParams.setMargins(0, getResources().getDisplayMetrics().widthPixels * 70 / 1080, getResources().getDisplayMetrics().widthPixels * 170 / 1080, 0);
        no.setLayoutParams(noParams);
        LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) findViewById(R.id.rrad).getLayoutParams();
        // The ad area height follows screen width, e.g. 720*350/1080 = 233 px; the existing params
        // object is edited in place rather than replaced.
        adParams.height = getResources().getDisplayMetrics().widthPixels * 350 / 1080;

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this activity and every activity below it in the task with the same
                // affinity, instead of returning to the previous screen.
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matches are collected first and removed afterwards, because removing from packArr2 while
        // indexing through it would skip the entry after each removal.
        ArrayList<String> temp = new ArrayList<>();
        try {
            for (int i = 0; i < Java_Grid_Utils.packArr2.size(); i++) {
                try {
                    // Only the text before the first underscore is checked as a package name; an
                    // entry that throws is just skipped by the inner catch.
                    if (checkPackageExist(Java_Grid_Utils.packArr2.get(i).split("_")[0])) {
                        temp.add(Java_Grid_Utils.packArr2.get(i));
                    }
                } catch (Exception e) {
                }
            }


            Java_Grid_Utils.packArr2.removeAll(temp);
            // adapter stays null until GetImagebennerIcon.onPostExecute runs, so on an early
            // resume this call throws and the outer catch absorbs it.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }


    /**
     * Makes the grid exactly as wide as all its columns by multiplying the first item's measured
     * width by the item count, e.g. 5 items of 200 px give 1000 px. Every column is taken to be as
     * wide as the first.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            // pre-condition
            return;
        }

        int totalWidth = 0;
        int n = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the item reports its natural
        // width.
        listItem.measure(0, 0);
        totalWidth += listItem.getMeasuredWidth();

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth * n;
        gridView.setLayoutParams(params);
    }

    /**
     * Any exception from the lookup, including the not-found exception for an uninstalled package,
     * counts as not installed.
     */
    private boolean checkPackageExist(String package_name) {
        boolean exists;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(package_name, PackageManager.GET_META_DATA);
            exists = true;
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    /**
     * Expects a body of the form {"data":{"posts":[strings]}} and keeps, in server order, only
     * entries whose part before the first underscore is not an installed package. Invalid JSON or
     * a missing data or posts key yields an empty list; an entry that throws is skipped.
     */
    private ArrayList<String> getAppList(String res) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(res);
            JSONObject jData = jsonObject.getJSONObject("data");
            if (jData != null) {
                JSONArray jsonArray;
                list.clear();
                jsonArray = jData.getJSONArray("posts");
                for (int j = 0; j < jsonArray.length(); j++) {
                    try {
                        if (!checkPackageExist(jsonArray.getString(j).split("_")[0])) {
                            list.add(jsonArray.getString(j));
                        }
                    } catch (Exception e) {
                    }

                }
            }
        } catch (JSONException e) {
        }
        return list;
    }

    private void getAppIcons() {
        add_scroll = findViewById(R.id.add_scroll1);
        add_scroll.setVisibility(View.GONE);
        gridViewapps = findViewById(R.id.gridView);
        rrad = findViewById(R.id.rrad);
        // Offline, no fetch is started and both the promoted-app strip and the ad area are hidden,
        // so packArr2 keeps whatever it held before.
        if (isNetworkAvailable()) {
            add_scroll.setVisibility(View.VISIBLE);
            try {
                // The string resource supplies the package value sent to the server; execute runs
                // doInBackground on a worker thread and onPostExecute back on the main thread.
                new GetImagebennerIcon().execute(getResources().getString(R.string.app_icon_packagename_exitscreen));

            } catch (Exception e) {
            }

        } else {

            add_scroll.setVisibility(View.GONE);
            rrad.setVisibility(View.GONE);
            Toast.makeText(this, "Please connect to Internet", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Downloads the promoted-app list, stores it in the shared packArr2 and then builds the grid;
     * the boolean result says whether any entry came back.
     */
    public class GetImagebennerIcon extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(String... strings) {
            try {
                // A null or empty package value skips the request and leaves an empty list.
                if (strings[0] == null || strings[0].equalsIgnoreCase("")) {
                    Java_Grid_Utils.packArr2 = new ArrayList<>();
                } else {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url("http://ads-server.example/getappads.php?package=" + strings[0])
                            .get()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    // The list is reset before the call, so a failed request leaves it empty
                    // rather than holding the previous contents.
                    Java_Grid_Utils.packArr2 = new ArrayList<>();
                    // try-with-resources closes the response, and with it the body stream, on
                    // every path.
                    try (Response response = client.newCall(request).execute()) {
                        // A non-2xx status is turned into an IOException, so it takes the same
                        // logged, empty-list path as a network error.
                        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                        Java_Grid_Utils.packArr2 = getAppList(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (Java_Grid_Utils.packArr2.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The outcome goes into the shared flag whether or not anything loaded.
            Java_Grid_Utils.packageisLoad2 = loaded;
            try {
                // One column per entry puts every entry in a single row, e.g. 4 entries give 4
                // columns.
                gridViewapps.setNumColumns(Java_Grid_Utils.packArr2.size());
                adapter = new SimpleAdapter2(Exit.this);
                gridViewapps.setAdapter(adapter);
                // Width is set after the adapter, since setDynamicWidth returns early without one.
                setDynamicWidth(gridViewapps);

            } catch (Exception e) {
            }
        }
    }

    /**
     * The ad container stays hidden until an ad arrives. Each asset view is registered with the ad
     * view before loading, so populateNativeAdView can fetch it back and cast it.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = (FrameLayout) findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        loadNativeAds();
    }

    /**
     * Fills the registered asset views from the ad. The headline and body views must be TextViews
     * and the call-to-action a Button, or the casts throw.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when an
        // ad has no icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Attaches the ad to its view last, after every asset view has been filled.
        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAds() {
        // Video in the ad starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build();

        adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_id))
                .forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // The container is shown and filled only once the loader reports
                                // no load still in progress.
                                if (!adLoader.isLoading()) {
                                    flNativeAds.setVisibility(View.VISIBLE);
                                    populateNativeAdView(unifiedNativeAd, nativeAdView);
                                }
                            }
                        })
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.e(
                                        "MainActivity",
                                        "The previous native ad failed to load. Attempting to"
                                                + " load another.");
                                adLoader.isLoading();
                            }
                        })
                .withNativeAdOptions(adOptions)
                .build();
        // Ads are requested only when Splash.isfromplay is set; otherwise no request is made and
        // the container stays hidden.
        if (Splash.isfromplay) {
            adLoader.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
}
