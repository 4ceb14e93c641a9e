/*
 * Declares one CSI signal named additional_video_csi and exposes it both alone and as the only
 * element of a signal array.
 */
package app.ads;

import common.CsiSignal;

public abstract class VideoCsiFlags {
	 
    public static final CsiSignal[] CSI_SIGNALS;
    public static final CsiSignal ADDITIONAL_VIDEO_CSI_SIGNAL;

    static {
        ADDITIONAL_VIDEO_CSI_SIGNAL = new CsiSignal("additional_video_csi", 1L);
        CSI_SIGNALS = new CsiSignal[]{ADDITIONAL_VIDEO_CSI_SIGNAL};
    }
}
