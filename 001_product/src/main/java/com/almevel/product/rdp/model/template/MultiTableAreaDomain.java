/*
 * Describes an editable multi-row table area and turns it into table props in two passes. render()
 * builds the columns, collects the expand buttons and table flags, and hands the props to the base
 * class for position and grid values. render(paramMap) reuses those stored props, so it must
 * follow render(); it attaches the result rows and lets each data item update its matching column
 * with the current query conditions.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;
import com.almevel.product.rdp.model.anal.props.SDTableReareaProps;
import com.almevel.product.rdp.util.IdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiTableAreaDomain extends ReareaDomain {

    /**
     * 是否可选择（radio，checkbox）
     **/
    private String chooseCol = "not";
    /** 是否可添加数据 */
    private String canAdd = "";
    /** 是否可修改序号*/
    private String canEditNo = "";
    private String canDelNo = "";
    /**取消有勾选框*/
    private String noCancel = "";
    /**不换行*/
    private String nowrap = "";
    /**
     * 控制条件域配置
     **/
    private List<CtrlConditionDomain> ctrlConditions = new AutoArrayList(CtrlConditionDomain.class);
    /**
     * 数据项域配置
     **/
    private List<DataItemDomain> dataItems = new AutoArrayList(DataItemDomain.class);
    /**
     * 按钮域配置
     **/
    private List<ButtonDomain> expandButtons = new AutoArrayList(ButtonDomain.class);

    @Override
    public SDTableReareaProps render() {
    	// The id is stored because the base getId() makes a fresh key on each call while unset;
    	// pinning it keeps the table id and the props' primary key equal. A missing id becomes
    	// EditTable_ plus a generated key.
    	setId(StringUtil.isNotEmpty(getId()) ? getId() : ("EditTable_" + IdUtils.getPrimaryKey()));
        List<SDTableColumnProps> columns = new ArrayList<>();
        // A non-empty noCol option prepends a read-only SYSTEM_INDEX column for row numbers.
        if(StringUtil.isNotEmpty(String.valueOf(getOTHER("noCol")))) {
        	SDTableColumnProps col = new SDTableColumnProps("SYSTEM_INDEX", "序号");
        	col.setReadonly(true);
        	columns.add(col);
        }
        // Items without an id produce no column; the rest render in query mode, and their props
        // must be table columns for the cast to hold.
        for (DataItemDomain dataItemDomain : dataItems) {
            if (StringUtil.isEmpty(dataItemDomain.getId())) {
                continue;
            }
            SDTableColumnProps column = (SDTableColumnProps) dataItemDomain.render("query");
            columns.add(column);
        }

        List<SDButtonProps> extButtons = new ArrayList<>();
        for (ButtonDomain buttonDomain : expandButtons) {
            // Add and delete icon buttons are left out; every other button type becomes an
            // extension button.
            if("addicon".equals(buttonDomain.getType()) || "delicon".equals(buttonDomain.getType())) {
                continue;
            }
            SDButtonProps button = buttonDomain.render();
            extButtons.add(button);
        }
        
        SDTableReareaProps props = new SDTableReareaProps();
        props.setColumns(columns);
        props.setReaType(ReareaDomain.REA_TYPE_MULIT);
        props.setPaging(false);
        props.setTitle(StringUtil.isNotEmpty(getTitle()) ? getTitle() : "");
        props.setChooseType(chooseCol);
        props.setExpButtons(extButtons);
        props.setCanAdd(canAdd);
        props.setCanEditNo(canEditNo);
        props.setCanDelNo(canDelNo);
        // The props must be set before the base render, which writes result key, id, position and
        // grid values into them.
        setAreaProps(props);
        return (SDTableReareaProps) super.render();
    }

    @Override
    public SDTableReareaProps render(Map<String, List<Map<String, Object>>> paramMap) {
        // Only the first queryCond map is used; with no queryCond entry an empty map stands in,
        // while an empty list throws on get(0).
        Map<String, Object> queryCond = paramMap.get("queryCond") == null? new HashMap<>(): paramMap.get("queryCond").get(0);
        SDTableReareaProps props = (SDTableReareaProps)getAreaProps();
        props.setData(paramMap.get(getResultkey()));
        List<SDTableColumnProps> columns = props.getColumns();
        for (DataItemDomain dataItemDomain : dataItems) {
            if (StringUtil.isEmpty(dataItemDomain.getId())) {
                continue;
            }
            // Each item updates only the first column whose dataIndex equals its id; items with no
            // matching column are skipped.
            for (SDTableColumnProps column : columns) {
                if(column.getDataIndex().equals(dataItemDomain.getId())) {
                    dataItemDomain.render("query", queryCond, column);
                    break;
                }
            }
        }
        return props;
    }

    StringBuffer selectColData = new StringBuffer();
    String selectcol = "";

    public String getChooseCol() {
        return chooseCol;
    }

    public void setChooseCol(String chooseCol) {
        this.chooseCol = chooseCol;
    }

    public List<DataItemDomain> getDataItems() {
        return dataItems;
    }

    public void setDataItems(List<DataItemDomain> dataItems) {
        this.dataItems = dataItems;
    }

    public List<ButtonDomain> getExpandButtons() {
        return expandButtons;
    }

    public void setExpandButtons(List<ButtonDomain> expandButtons) {
        this.expandButtons = expandButtons;
    }

    public String getNoCancel() {
        return noCancel;
    }

    public void setNoCancel(String noCancel) {
        this.noCancel = noCancel;
    }

    public String getNowrap() {
        return nowrap;
    }

    public void setNowrap(String nowrap) {
        this.nowrap = nowrap;
    }

	public List<CtrlConditionDomain> getCtrlConditions() {
		return ctrlConditions;
	}

	public void setCtrlConditions(List<CtrlConditionDomain> ctrlConditions) {
		this.ctrlConditions = ctrlConditions;
	}

	public String getCanAdd() {
		return canAdd;
	}

	public void setCanAdd(String canAdd) {
		this.canAdd = canAdd;
	}

	public String getCanEditNo() {
		return canEditNo;
	}

	public void setCanEditNo(String canEditNo) {
		this.canEditNo = canEditNo;
	}

	public String getCanDelNo() {
		return canDelNo;
	}

	public void setCanDelNo(String canDelNo) {
		this.canDelNo = canDelNo;
	}
	
}
