/*
 * Holds the signed-in user's profile and account state. The id and passWord can only be read here,
 * while phone, nickname, balance and the pay-password flag can also be set.
 */
package com.rentavan.meishikuaidian.model;

/**
 * @FileName UserInfo.java
 * @Description 用户信息
 */
public class UserInfo {

    private String id;
    private String phone;
    private String passWord;
    private String nickname;
    /**
     * Kept as a primitive, so it reads 0.0 until set.
     */
    private double accountBalance;
    /*** 是否未设置支付密码  ***/
    private boolean payPasswordNull;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getAccountBalance() {
        return accountBalance;
    }

    /**
     * Takes a boxed Double and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public boolean isPayPasswordNull() {
        return payPasswordNull;
    }

    public void setPayPasswordNull(boolean payPasswordNull) {
        this.payPasswordNull = payPasswordNull;
    }
}
