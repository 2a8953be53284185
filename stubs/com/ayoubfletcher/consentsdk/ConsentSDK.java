// Stand-in for ConsentSDK (com.ayoubfletcher.consentsdk, not served), which builds ad requests
// with the user's stored consent choice; here it hands out a plain request for the ad stand-ins.
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
