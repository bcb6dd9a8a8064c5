// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus
// (passed to the listener, never read).
package com.google.android.gms.ads.initialization;

/**
 * Empty, unlike the real interface's getAdapterStatusMap.
 */
public class InitializationStatus {
}
