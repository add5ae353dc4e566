/*
 * Base node of a template tree: holds common settings and a list of child units, and passes each
 * render call down to the children by reflection. A child only needs a public render method with
 * matching parameters, which is why childs holds Objects. The plain and query/user passes replace
 * childs with whatever the children return, while the data pass only lets children write into a
 * shared result map. The query/user pass also fills ${...} placeholders in rule control values.
 * Any child failure aborts the pass with a ServiceException naming this unit's pk.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.StringUtil;
import com.almevel.product.newrdp.model.common.RuleControlModel;
import com.almevel.product.newrdp.model.common.RuleControlsModel;
import com.almevel.product.rdp.model.template.FuncsScriptDomain;
import com.almevel.product.rdp.util.RdpUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * @Description: 模板类
 */
@Schema(title="模板类")
public class UnitModel extends XmlBaseModel implements UnitInterface {
    @Schema(title="主键")
    protected String pk;
    @Schema(title="中文标志")
    protected String label;
    @Schema(title="类型")
    protected String type = "Page";
    /**
     * May hold any objects that have public render methods; render calls replace this list with
     * the children's return values.
     */
    @Schema(title="子集")
    protected List<Object> childs = new AutoArrayList<>(Object.class);
    @Schema(title="父级")
    protected UnitModel parent;
    @Schema(title="层级")
    protected int level;
    @Schema(title="默认逻辑")
    private String defaultLogic;
    @Schema(title="默认逻辑类型    2 规则  ，其他 逻辑")
    private String defaultLogicType;
    @Schema(title="是否需要初始化时调用逻辑")
    private String isNeedInit;
    @Schema(title="JS方法脚本")
    private FuncsScriptDomain funcs = new FuncsScriptDomain();
    @Schema(title="")
    private String isForVertical;
    @Schema(title="规则控制")
    private List<RuleControlsModel> ruleControls = new AutoArrayList<>(RuleControlsModel.class);

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Object> getChilds() {
        return childs;
    }

    public void setChilds(List<Object> childs) {
        this.childs = childs;
    }

    public UnitModel getParent() {
        return parent;
    }

    public void setParent(UnitModel parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDefaultLogic() {
        return defaultLogic;
    }

    public void setDefaultLogic(String defaultLogic) {
        this.defaultLogic = defaultLogic;
    }

    public String getDefaultLogicType() {
        return defaultLogicType;
    }

    public void setDefaultLogicType(String defaultLogicType) {
        this.defaultLogicType = defaultLogicType;
    }

    public String getIsNeedInit() {
        return isNeedInit;
    }

    public void setIsNeedInit(String isNeedInit) {
        this.isNeedInit = isNeedInit;
    }

    public FuncsScriptDomain getFuncs() {
        return funcs;
    }

    public void setFuncs(FuncsScriptDomain funcs) {
        this.funcs = funcs;
    }

    public String getIsForVertical() {
        return isForVertical;
    }

    public void setIsForVertical(String isForVertical) {
        this.isForVertical = isForVertical;
    }

    public List<RuleControlsModel> getRuleControls() {
        return ruleControls;
    }

    public void setRuleControls(List<RuleControlsModel> ruleControls) {
        this.ruleControls = ruleControls;
    }

    @Override
    public UnitModel render() {
        // Results are collected in a fresh list that replaces childs only after every child
        // succeeds, so a failure leaves the old children in place.
        List<Object> newChilds = new AutoArrayList<>(UnitModel.class);
        try{
            for (Object unit : getChilds()) {
                // getMethod finds public methods, including inherited ones, so a child that relies
                // on UnitModel's own render still qualifies.
                Method render = unit.getClass().getMethod("render");
                Object invoke = render.invoke(unit);
                newChilds.add(invoke);
            }
        }catch (Exception e){
            throw new ServiceException(getPk() + "的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        setChilds(newChilds);
        return this;
    }

    @Override
    public UnitModel render(Map<String, Object> query, ActiveUser user) {
        List<Object> newChilds = new AutoArrayList<>(UnitModel.class);
        try{
            for (Object unit : getChilds()) {
                Method render;
                render = unit.getClass().getMethod("render", Map.class, ActiveUser.class);
                Object invoke = render.invoke(unit, query, user);
                newChilds.add(invoke);
            }
        }catch (Exception e){
            throw new ServiceException(getPk() + "的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        // User parameters come from the current servlet request; workDate is put afterwards, so it
        // overrides any user parameter with that key.
        Map<String, String> params = RdpUtil.getAllUserParam(RequestFilter.getServletRequest());
        params.put("workDate", AdminUtil.queryWorkDateStr());
        for (RuleControlsModel rcs : ruleControls) {
            for (RuleControlModel rc : rcs.getRules()) {
                // 形如 ${...} 的值用用户参数替换
                if (StringUtil.isNotEmpty(rc.getValue()) && rc.getValue().startsWith("${") && rc.getValue().endsWith("}")) {
                    rc.setValue(StringUtil.replaceParam(rc.getValue(), params));
                }
            }
        }
        // The children are swapped in only after the placeholders are filled. If any child failed,
        // the exception above has already skipped both steps.
        setChilds(newChilds);
        return this;
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result, String pk, Map<String, Object> params) {
        // A null or empty data list skips the children entirely, leaving result untouched.
        if(data != null && data.size() > 0) {
            try {
                for (Object unit : getChilds()) {
                    Method render;
                    // Every child gets the same data, result, pk and params in list order, so
                    // later children see what earlier ones wrote into result; childs itself is not
                    // replaced.
                    render = unit.getClass().getMethod("render", List.class, Map.class, String.class, Map.class);
                    render.invoke(unit, data, result, pk, params);
                }
            } catch (Exception e) {
                throw new ServiceException(getPk() + "的子单元解析方法调用失败【" + e.getMessage() + "】", e);
            }
        }
    }

    @Override
    public String xmlTagName() {
        return "template";
    }
}
