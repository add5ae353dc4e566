/*
 * Gathers the inputs of an export call: the function and logic to run, the query conditions as a
 * JSON string, a state, the export method and output file name, a file template code, and two
 * further text fields. Each value is a String that starts as null and is stored and returned
 * unchanged. None of it is parsed, defaulted or validated here.
 */
package com.almevel.product.rdp.model.anal.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "导出方法调用参数")
public class AnalResquestExpParam {

    @Schema(title = "功能编号")
    private String prodCode;

    @Schema(title = "逻辑编号")
    private String logicCode;

    @Schema(title = "逻辑类型")
    private String logicType;

    /**
     * Kept as raw JSON text, so an empty or malformed string is accepted without error.
     */
    @Schema(title = "执行参数json字符串")
    private String queryCond;

    @Schema(title = "状态")
    private String state;

    @Schema(title = "导出类型")
    private String exportMethod;

    /**
     * The name is stored as given; nothing here adds an extension or checks its characters.
     */
    @Schema(title = "文件名称")
    private String exportFileName;

    /**
     * Its schema title is empty, so the generated API description gives this field no label.
     */
    @Schema(title = "")
    private String allTables;

    @Schema(title = "其它参数")
    private String otherParam;

    @Schema(title = "文件模板编号")
    private String fileCode;

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getLogicCode() {
        return logicCode;
    }

    public void setLogicCode(String logicCode) {
        this.logicCode = logicCode;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public String getQueryCond() {
        return queryCond;
    }

    public void setQueryCond(String queryCond) {
        this.queryCond = queryCond;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getExportMethod() {
        return exportMethod;
    }

    public void setExportMethod(String exportMethod) {
        this.exportMethod = exportMethod;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public String getAllTables() {
        return allTables;
    }

    public void setAllTables(String allTables) {
        this.allTables = allTables;
    }

    public String getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }
}
