/*
 * Abstract callback that receives a local audio level byte tagged with a type string.
 */
package com.dallalix.sdk.callback;

public abstract class LocalAudioLevelCallback {

    public abstract void onLocalAudioLevel(String type, byte level );
}
