/*
 * Plain pair of a name string and a value string, with getters and setters and no other logic;
 * both fields start as null.
 */
package com.almevel.product.rfEngine.rfManage.model;

public class RfInfoShow {

    private String showname;

    private String showvalue;

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getShowvalue() {
        return showvalue;
    }

    public void setShowvalue(String showvalue) {
        this.showvalue = showvalue;
    }

}
