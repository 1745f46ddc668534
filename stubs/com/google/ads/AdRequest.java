// Stand-in for the old ad library's AdRequest, which can't be had: ads are not rebuilt.
package com.google.ads;

/**
 * An empty class here, unlike the ad library's AdRequest, which carries targeting options.
 */
public class AdRequest {
}
