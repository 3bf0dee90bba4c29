package com.dorbetor.intecom.vtc.common;

/**
 * The signed-in account, filled by Login from the server's sign-in answer.
 */
public class UserModel {

    private String accessToken = "";
    private String billingAccessToken = "";
    private String expiration = "";
    private String accountId = "";
    private String accountName = "";
    private String email = "";
    private String mobile = "";
    private int userStatus;
    private String avatarUrl = "";
    private String gameVersion = "";
    private int vcoinBalance;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBillingAccessToken(String billingAccessToken) {
        this.billingAccessToken = billingAccessToken;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public int getVcoinBalance() {
        return vcoinBalance;
    }
}
