/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): names the network that request extras are for.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
