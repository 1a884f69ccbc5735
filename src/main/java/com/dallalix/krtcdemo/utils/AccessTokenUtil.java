/*
 * Builds a token of the form version:appId:nonce:expiredTime:signature. The signature is an
 * HMAC-SHA256 over appId, userId, nonce and expiry concatenated, keyed with the app secret and
 * Base64-encoded without line breaks. The userId enters the signature but not the token text.
 */
package com.dallalix.krtcdemo.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccessTokenUtil {

    private final String version;
    private final String appId;
    private final String appSecret;

    public AccessTokenUtil(String appId, String appSecret) {
        // The version is fixed at 1 and is the first token field.
        this.version = "1";
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * @param userId 用户id
     * @param expire 超时时间（秒）
     */
    public StringBuilder build(String userId, int expire) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(appSecret.getBytes(), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKeySpec);

        SecureRandom secureRandom = new SecureRandom();
        // The nonce is a random value from 0 to 99999998, written in decimal.
        String nonce = String.valueOf(secureRandom.nextInt(99999999));
        // Expiry is absolute Unix seconds: with a clock of 1000000000000 ms and expire 3600 it is
        // 1000003600.
        String expiredTime = String.valueOf((System.currentTimeMillis()) / 1000 + expire);
        byte[] signature = mac.doFinal((appId + userId + nonce + expiredTime).getBytes());

        StringBuilder token = new StringBuilder();
        token.append( version)
                .append(":")
                .append(appId)
                .append(":")
                .append(nonce)
                .append(":")
                .append(expiredTime)
                .append(":")
                .append(Base64.encodeToString(signature, Base64.NO_WRAP));
        return token;
   }
}
