/*
 * The data part of a sign-in answer. It carries one head image url, unlike UserInfo's list.
 */
package com.cydelor.login.server;

public class LoginResultModel {
    public String uid;
    public String userName;
    public String token;
    public String headImg;
    public int gender;
    public long birthTime;
}
