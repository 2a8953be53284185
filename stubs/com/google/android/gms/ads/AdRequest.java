// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served): an ad request that
// carries nothing, since no ad service is reached.
package com.google.android.gms.ads;

public class AdRequest {
}
