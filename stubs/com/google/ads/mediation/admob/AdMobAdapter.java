// Stand-in for Google's AdMob mediation adapter: only its class names the AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
