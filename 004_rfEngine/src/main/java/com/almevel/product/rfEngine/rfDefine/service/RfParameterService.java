/*
 * Saves and reads the start parameters of a rule flow, keyed by system code and version.
 * updateRfParameters drops blank rows, stamps the rest with the flow type, rejects duplicate code
 * and type pairs, then replaces the stored set through ProductUtil.
 */
package com.almevel.product.rfEngine.rfDefine.service;

import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rfEngine.rfDefine.mapper.RfParameterMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 规则起点参数
 */
@Service
public class RfParameterService extends BaseService<RfParameter> {

    @Autowired
    private RfParameterMapper<RfParameter> rfParameterMapper;


    @Override
    public RfParameterMapper<RfParameter> getMapper() {
        return rfParameterMapper;
    }

    /**
     * 更新规则起点参数
     *
     * @param rfParameters
     * @param systemcode
     * @param version
     */
    public void updateRfParameters(List<RfParameter> rfParameters, String systemcode, int version) {
        //删除空行
        for (int i = rfParameters.size() - 1; i >= 0; i--) {
            // Walking from the end lets rows be removed without skipping the following one; the
            // caller's list is changed in place.
            if (!rfParameters.get(i).getParamcode().equals("")) {
                rfParameters.get(i).setProd_type("ruleflow");
                rfParameters.get(i).setSystemcode(systemcode);
                rfParameters.get(i).setVersion(version);
            } else {
                rfParameters.remove(rfParameters.get(i));
            }
        }

        //校验是否有重复的参数代码+参数类型
        String paramcode;
        String paramtype;
        String paramcode2;
        String paramtype2;
        // Each pair is checked once, and the exception is thrown before anything is deleted, so a
        // rejected save leaves the stored parameters as they were.
        for (int i = 0; i < rfParameters.size(); i++) {
            paramcode = rfParameters.get(i).getParamcode();
            paramtype = rfParameters.get(i).getParamtype();
            for (int j = i + 1; j < rfParameters.size(); j++) {
                paramcode2 = rfParameters.get(j).getParamcode();
                paramtype2 = rfParameters.get(j).getParamtype();
                if (paramcode.equals(paramcode2) && paramtype.equals(paramtype2)) {
                    throw new ServiceException("有重复的参数代码【" + paramcode + "】，无法保存！");
                }
            }
        }
        // Existing parameters for this flow and version are deleted in both branches, so an empty
        // list clears them instead of being ignored.
        if (!rfParameters.isEmpty()) {
            ProductUtil.deleteProdparam("ruleflow", systemcode, version);
            ProductUtil.insertProdParamBatch(rfParameters);
        } else {
            ProductUtil.deleteProdparam("ruleflow", systemcode, version);
        }
    }

    /**
     * 查询规则起点参数
     *
     * @param systemcode
     * @param version
     * @return
     */
    public List<RfParameter> selectRfParameter(String systemcode, int version) {
        // The query criteria are passed through RfSystemDefine's product code and product version
        // fields.
        RfSystemDefine rfSystemDefine = new RfSystemDefine();
        rfSystemDefine.setProd_code(systemcode);
        rfSystemDefine.setProd_version(version);
        List<RfParameter> dataList = this.getMapper().selectRfParameter(rfSystemDefine);
        return dataList;
    }


}
