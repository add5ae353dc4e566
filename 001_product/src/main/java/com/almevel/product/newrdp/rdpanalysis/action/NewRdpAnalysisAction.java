/*
 * Exposes the function-analysis endpoints under newrdp/rdpanalysis as POST-only REST calls that
 * hand their request-body fields to NewRdpAnalysisService. One endpoint renders a function's
 * configured UnitModel template for a code, state and query JSON. The other runs the function's
 * logic and returns a map shaped by the call type.
 */
package com.almevel.product.newrdp.rdpanalysis.action;

import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.newrdp.model.unit.UnitModel;
import com.almevel.product.newrdp.rdpanalysis.service.NewRdpAnalysisService;
import com.almevel.product.rdp.model.anal.dto.AnalResquestLogParam;
import com.almevel.product.rdp.model.anal.dto.AnalResquestParam;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level mapping also limits every handler here to POST.
 */
@Tag(name = "NewRdpAnalysisAction", description = "功能解析管理")
@RestController
@RequestMapping(value = "newrdp/rdpanalysis", method = RequestMethod.POST)
public class NewRdpAnalysisAction extends BaseAction {
        /*
         * 功能解析Service层
         */
        @Autowired
        private NewRdpAnalysisService newRdpAnalysisService;


        /**
         * 功能解析
         */
        @RequestMapping(value = "/do/analysis/{prodCode}", method = RequestMethod.POST)
        @Operation(summary = "开发平台功能解析")
        @ApiResponse(description = "功能解析信息")
        public UnitModel doAnalysis(@RequestBody AnalResquestParam params) {
                // The product code, state and queryCond JSON string all come from the body; the
                // service parses queryCond into the map used for template rendering.
                return newRdpAnalysisService.analysis(params.getProdCode(), params.getState(), params.getQueryCond());
        }


        /**
         * 逻辑执行
         */
        @RequestMapping(value = "/do/execute/{prodCode}", method = RequestMethod.POST)
        @Operation(summary = "开发平台逻辑执行")
        @ApiResponse(description = "结果集key：结果集数据List，chartDatas：若干图表数据List，其他为后端解析过程中使用的临时数据")
        public Map<String, Object> doExecute(@RequestBody AnalResquestLogParam params, HttpServletResponse response) throws IOException, ServiceException {
                // callType decides how the service shapes the result: table, chart, form, export,
                // or the raw map of named result sets. sort and order become a validated ORDER BY
                // entry, otherParam can redirect a logic to a nested parameter map, and pk is
                // passed through to template rendering.
                return newRdpAnalysisService.execute(params.getCallType(), params.getProdCode(), params.getState(), params.getQueryCond(),
                        params.getLogicCode(), params.getSort(), params.getOrder(), params.getOtherParam(), params.getPk());
        }
}
