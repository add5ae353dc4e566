/*
 * Holds one template record as a mutable bean: code and name, description, creator and creation
 * date as text, links to a guide file and a template file, and a preview image as raw bytes with
 * its pixel width and height, plus operation text and an edit flag. It extends BasePageModel, so
 * instances also carry whatever that base class declares. The template's own text fields start as
 * empty strings and the image sizes start at 0, while showpic, operstr and edit start as null. A
 * caller reading an unset value therefore gets "" for the first group and null for the last three.
 */
package com.almevel.product.rdp.model;

import com.almevel.common.base.BasePageModel;

/**
 * @ClassName: RdpTemplateInfoModel
 * @Description: 模板信息维护model
 */
public class RdpTemplateInfoModel extends BasePageModel {
    /**
     * 模板编号
     */
    private String tcode = "";
    /**
     * 模板名称
     */
    private String tname = "";
    /**
     * 模板说明
     */
    private String describe = "";
    /**
     * 模板创建者
     */
    private String creator = "";
    /**
     * 模板创建时间
     */
    private String creatdate = "";
    /**
     * 模板说明文件
     */
    private String guideurl = "";
    /**
     * 模板文件
     */
    private String turl = "";
    /**
     * 模板预览图
     */
    private byte[] showpic = null;
    /**
     * 预览图宽度
     */
    private int spicwidth = 0;
    /**
     * 预览图高度
     */
    private int spicheight = 0;
    /**
     * 操作信息
     */
    private String operstr;

    /** 是否可编辑 */
    private String edit;

    public String getTcode() {
        return tcode;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * The date is kept as plain text, so no date format is enforced or checked here.
     */
    public String getCreatdate() {
        return creatdate;
    }

    public void setCreatdate(String creatdate) {
        this.creatdate = creatdate;
    }

    public String getGuideurl() {
        return guideurl;
    }

    public void setGuideurl(String guideurl) {
        this.guideurl = guideurl;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    /**
     * Returns the same array held by the field, so a caller that changes its bytes changes this
     * model too; it is null until setShowpic is called.
     */
    public byte[] getShowpic() {
        return showpic;
    }

    /**
     * Stores the given reference without copying it; passing null clears the preview, and nothing
     * here checks that spicwidth and spicheight match the image.
     */
    public void setShowpic(byte[] showpic) {
        this.showpic = showpic;
    }

    public int getSpicwidth() {
        return spicwidth;
    }

    /**
     * Any int is accepted, including 0 or a negative value.
     */
    public void setSpicwidth(int spicwidth) {
        this.spicwidth = spicwidth;
    }

    public int getSpicheight() {
        return spicheight;
    }

    public void setSpicheight(int spicheight) {
        this.spicheight = spicheight;
    }

    public String getOperstr() {
        return operstr;
    }

    public void setOperstr(String operstr) {
        this.operstr = operstr;
    }

    /**
     * Returns null until set, because edit has no initial value, unlike the empty-string defaults
     * above.
     */
    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

}
