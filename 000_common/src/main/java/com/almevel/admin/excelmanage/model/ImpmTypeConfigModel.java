/*
 * A serializable bean with two string properties, held in private fields and reached only through
 * its getters and setters, each null until set.
 */
package com.almevel.admin.excelmanage.model;

import java.io.Serializable;

/**
 * An import/export type: its code and the name of its file.
 */
public class ImpmTypeConfigModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mtype;
    private String mtypename;

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getMtypename() {
        return mtypename;
    }

    public void setMtypename(String mtypename) {
        this.mtypename = mtypename;
    }
}
