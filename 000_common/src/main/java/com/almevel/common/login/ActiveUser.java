package com.almevel.common.login;

import java.io.Serializable;

/**
 * The signed-in user kept in the HTTP session. Each field with a getter is also offered to page
 * SQL and templates as "curUser" + field name (see RdpUtil.getCurUserParam).
 */
public class ActiveUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /** session attribute holding the user */
    public static final String SESSION_KEY = "activeUser";

    private String userId;
    private String account;
    private String userName;
    private String orgCode;
    private String curOrgCode;
    private String devaccount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getCurOrgCode() {
        return curOrgCode;
    }

    public void setCurOrgCode(String curOrgCode) {
        this.curOrgCode = curOrgCode;
    }

    public String getDevaccount() {
        return devaccount;
    }

    public void setDevaccount(String devaccount) {
        this.devaccount = devaccount;
    }
}
