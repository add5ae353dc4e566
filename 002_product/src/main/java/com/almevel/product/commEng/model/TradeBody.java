/*
 * A serializable tree node for one message body item, holding an internal code, an external code
 * and a parameter type. When the item is a collection, content holds its child nodes. TradeBody
 * values fill Transaction's send list and receive map.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

@Schema(title = "交易体")
public class TradeBody implements Serializable {

    private static final long serialVersionUID = 2707400362400906906L;
    @Schema(title = "内部代码")
    private String paramCode;
    @Schema(title = "外部代码")
    private String outCode;
    @Schema(title = "参数类型")
    private String paramType;
    /**
     * Null unless set; the nesting depth is limited only by the data supplied.
     */
    @Schema(title = "参数类型为集合时，集合封装的信息")
    private List<TradeBody> content;

    public String getParamCode() {
        return paramCode;
    }

    public void setParamCode(String paramCode) {
        this.paramCode = paramCode;
    }

    public String getOutCode() {
        return outCode;
    }

    public void setOutCode(String outCode) {
        this.outCode = outCode;
    }

    public String getParamType() {
        return paramType;
    }


    public void setParamType(String paramType) {
        this.paramType = paramType;
    }


    public List<TradeBody> getContent() {
        return content;
    }

    public void setContent(List<TradeBody> content) {
        this.content = content;
    }


}
