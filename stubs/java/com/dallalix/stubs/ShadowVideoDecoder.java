package com.dallalix.stubs;

import com.dallalix.kdvrmc.VideoDecoder;
import com.dallalix.kdvrmc.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.VideoDecoder (native-lib): the engine's
 * receiver of decoded frames, which accepts each frame, and the rotation of the stream.
 */
@Implements(value = VideoDecoder.class, isInAndroidSdk = false)
public class ShadowVideoDecoder {

    @Implementation
    protected void _onDecFrame(VideoFrame frame, long frame_id, boolean req_idr) {
    }

    /** put() carries no rotation with the stream, so decoded frames are upright. */
    @Implementation
    protected int getRotation() {
        return 0;
    }
}
