/*
 * Pairs a user id with a one-byte level, both fixed at construction and read through getters.
 */
package com.dallalix.sdk.bean;

public class AudioLevelParam {
    String userId;
    byte level;

    public AudioLevelParam(String userId, byte level) {
        this.userId = userId;
        this.level = level;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The byte widens to int with its sign kept, so a level stored as (byte) 200 comes back as
     * -56.
     */
    public int getlevel() {
        return level;
    }

    @Override
    public String toString() {
        return "AudioVolumeParam{" +
                "userId='" + userId + '\'' +
                ", level=" + level +
                '}';
    }
}
