package com.dallalix.stubs;

import com.dallalix.kdvrmc.Helper;
import com.dallalix.kdvrmc.VideoCapture;
import com.dallalix.kdvrmc.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.VideoCapture (native-lib): the engine's
 * receiver of captured camera frames, which accepts each frame.
 */
@Implements(value = VideoCapture.class, isInAndroidSdk = false)
public class ShadowVideoCapture {

    @Implementation
    protected int _onFrame(String cameraId, VideoFrame frame) {
        return frame == null ? Helper.KDVRMC_ERROR_INVALID_PARAM : 0;
    }
}
