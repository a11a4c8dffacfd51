package com.bradanix;

/** The signed-in user, as DorbeBexSDK.getUserInfo gives it. */
public class GCUserInfo {
    public int uid;
    public String uname;
    public String sid;
    public boolean isGuest;
}
