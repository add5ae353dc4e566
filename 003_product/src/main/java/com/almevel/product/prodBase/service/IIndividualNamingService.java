package com.almevel.product.prodBase.service;

import java.util.Map;

/**
 * 命名规则业务接口
 */
public interface IIndividualNamingService {

    /**
     * 获取命名规则结果
     * @param paramMap 参数
     * @param config 命名配置
     * @return 处理结果
     */
    public Map<String, String> process(Map<String, String> paramMap, Map<String, String> config);

}
