package com.dallalix.stubs;

import com.dallalix.kdvrmc.Helper;
import com.dallalix.kdvrmc.ScreenCapture;
import com.dallalix.kdvrmc.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.ScreenCapture (native-lib): the engine's
 * receiver of captured screen frames and of the user's answer to the capture approval, which
 * accepts both.
 */
@Implements(value = ScreenCapture.class, isInAndroidSdk = false)
public class ShadowScreenCapture {

    @Implementation
    protected int _onFrame(VideoFrame frame) {
        return frame == null ? Helper.KDVRMC_ERROR_INVALID_PARAM : 0;
    }

    @Implementation
    protected void _reportApproveResult(boolean result) {
    }
}
