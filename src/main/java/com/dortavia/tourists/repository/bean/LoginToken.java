package com.dortavia.tourists.repository.bean;

/**
 * Tokens from login, bindPhone, addOpenUser or refreshToken. token is sent as the Authorization header.
 */
public class LoginToken {

    private String token;
    private String refreshToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
