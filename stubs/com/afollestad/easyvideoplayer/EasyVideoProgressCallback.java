// Stand-in for the EasyVideoPlayer library's progress callback (library not served here).
package com.afollestad.easyvideoplayer;

public interface EasyVideoProgressCallback {

    /** Called on the main thread while playing; both values in milliseconds. */
    void onVideoProgressUpdate(int position, int duration);
}
