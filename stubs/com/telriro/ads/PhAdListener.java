// Stand-in for the premium helper's ad listener (the premium helper library is not served here).
package com.telriro.ads;

public abstract class PhAdListener {

    /**
     * Called when the requested ad has loaded.
     */
    public void onAdLoaded() {
    }
}
