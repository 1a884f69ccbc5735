package com.dallalix.stubs;

import com.dallalix.kdvrmc.Helper;
import com.dallalix.kdvrmc.VideoEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.VideoEncoder (native-lib): the engine's
 * receiver of encoded H.264 frames, which accepts each frame.
 */
@Implements(value = VideoEncoder.class, isInAndroidSdk = false)
public class ShadowVideoEncoder {

    @Implementation
    protected int _onEncFrame(byte[] data, long frame_id, long time_ms, boolean is_key) {
        return data == null ? Helper.KDVRMC_ERROR_INVALID_PARAM : 0;
    }
}
