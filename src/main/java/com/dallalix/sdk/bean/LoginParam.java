/*
 * Holds the four login values (server address, user id, token and nick name), set at construction
 * or through setters, with no getters.
 */
package com.dallalix.sdk.bean;

public class LoginParam {

    String serverAddr;
    String userId;
    String token;
    String nickName;

    public LoginParam(String serverAddr, String userId, String token, String nickName) {
        this.serverAddr = serverAddr;
        this.userId = userId;
        this.token = token;
        this.nickName = nickName;
    }


    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    @Override
    public String toString() {
        return "LoginParam{" +
                "serverAddr='" + serverAddr + '\'' +
                ", userId='" + userId + '\'' +
                ", token='***'" +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
