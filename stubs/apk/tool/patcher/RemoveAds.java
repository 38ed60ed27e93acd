// Stand-in for apk.tool.patcher.RemoveAds (a patch helper left where an interstitial used to be
// shown): both calls show nothing.
package apk.tool.patcher;

public class RemoveAds {

    private RemoveAds() {
    }

    /** Stands where the AdMob interstitial was shown. */
    public static void Zero() {
    }

    /** Stands where the Audience Network interstitial was shown. */
    public static void Zero_2() {
    }
}
