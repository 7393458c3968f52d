/*
 * Holds the Twitter key and secret that LoginUtil.init passes to ParseTwitterUtils.
 */
package com.app.login;

public class TwitterConfig{

    private String key;
    private String secret;

    public TwitterConfig(String key,String secret){
         this.key = key;
         this.secret = secret;
    }

    String getKey() {
        return key;
    }

    String getSecret() {
        return secret;
    }
}
