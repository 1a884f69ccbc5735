/*
 * Selects a stream to subscribe to by direction, media index and layer index. The constructor
 * takes the STREAM_TYPE enum directly, setters change each value, and getType turns the enum into
 * its ordinal.
 */
package com.dallalix.sdk.bean;

import com.dallalix.sdk.constant.STREAM_TYPE;

public class SubscribeStreamParam {
    STREAM_TYPE type;    //pub or sub
    int mediaIndex;  //0:main;1~4:dual
    int layerIndex;  //0:orig stream;n:svc stream n index layer value:1,2,3...,The maximum value is the same as the number of publish streams

    public SubscribeStreamParam(STREAM_TYPE type, int mediaIndex, int layerIndex) {
        this.type = type;
        this.mediaIndex = mediaIndex;
        this.layerIndex = layerIndex;
    }

    public int getType() {
        // Needs a non-null type; the int returned follows the enum's declaration order.
        return type.ordinal();
    }

    public void setType(STREAM_TYPE type) {
        this.type = type;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    @Override
    public String toString() {
        return "SubscribeStreamParam{" +
                "type=" + type +
                ", mediaIndex=" + mediaIndex +
                ", layerIndex=" + layerIndex +
                '}';
    }
}
