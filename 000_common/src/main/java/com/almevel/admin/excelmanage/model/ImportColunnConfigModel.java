/*
 * A serializable bean that holds one column's settings as five plain string properties, with no
 * checks or defaults, so each stays null until set. Like ImpmTypeConfigModel, it carries the
 * type's code as mtype.
 */
package com.almevel.admin.excelmanage.model;

import java.io.Serializable;

/**
 * One column of an import/export type: field name, header text, dictionary of its drop-down and
 * column letter.
 */
public class ImportColunnConfigModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mtype;
    private String fieldname;
    private String fieldcnname;
    private String fileddict;
    /**
     * The column letter as it is stored; nothing here checks its form.
     */
    private String cellname;

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFieldcnname() {
        return fieldcnname;
    }

    public void setFieldcnname(String fieldcnname) {
        this.fieldcnname = fieldcnname;
    }

    public String getFileddict() {
        return fileddict;
    }

    public void setFileddict(String fileddict) {
        this.fileddict = fileddict;
    }

    public String getCellname() {
        return cellname;
    }

    public void setCellname(String cellname) {
        this.cellname = cellname;
    }
}
