/*
 * Loads a batch of parameter maps for one rule into a database table, then runs the rule over that
 * table on a remote Flink cluster and returns one string per result row. batchRunRule checks its
 * inputs and finds the rule definition in the cached rule map. prepareData drops and recreates
 * table rule_source_<systemcode>, with one column per input parameter, and fills it with multi-row
 * inserts. calData then registers the same table name in Flink as a JDBC temporary table and
 * applies AnalRuleFunction to every row. The method lock lets only one call on this instance run
 * at a time, so one call's drop and insert cannot interleave with another call's Flink read of a
 * table with the same name.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rfEngine.rfAnalyse.flinkMapper.RuleSourceMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.service.RfAnalyticService;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.Expressions;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.api.internal.TableResultImpl;
import org.apache.flink.table.data.RowData;
import org.apache.flink.util.CloseableIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RfBatchAnalyze {

    private static Logger logger = LoggerFactory.getLogger(RfBatchAnalyze.class);

    @Autowired
    private RfAnalyticService rfAnalyticService;
    /**
     * Runs every DDL and insert string built in prepareData.
     */
    @Autowired(required = false)
    private RuleSourceMapper ruleSourceMapper;

    /**
     * Host and port of the remote Flink environment created in calData.
     */
    @Value(value = "${flink.server.ip}")
    private String serverIp;
    @Value(value = "${flink.server.port}")
    private Integer serverPort;
    /**
     * Directory whose files are all shipped to the cluster as jars.
     */
    @Value(value = "${flink.libPath}")
    private String libPath;
    /**
     * These four values are written into the WITH clause of the Flink temporary table, so Flink
     * reads the table through its own JDBC connection.
     */
    @Value("${flink.datasource.driverClassName}")
    private String driverClassName;
    @Value("${flink.datasource.jdbcUrl}")
    private String url;
    @Value("${flink.datasource.username}")
    private String username;
    @Value("${flink.datasource.password}")
    private String password;

    /**
     * Throws ServiceException when systemcode is empty, parammaps is null or empty, the rule cache
     * is empty, or the code is not in the cache. prepareData must finish before calData, because
     * the Flink query reads the rows that prepareData inserted.
     */
    public synchronized List<String> batchRunRule(List<Map<String, Object>> parammaps, String systemcode){
        logger.debug("start batch rule analyze");
        if(StringUtil.isEmpty(systemcode)){
            throw new ServiceException("传入规则代码systemcode为空");
        }
        if(parammaps == null || parammaps.isEmpty()){
            throw new ServiceException("传入参数数据parammaps为空");
        }
        Map<String, RfSystemDefine> rfmap = rfAnalyticService.getRfInfoMapCache();
        if(rfmap == null || rfmap.isEmpty()){
            throw new ServiceException("获取规则定义缓存失败");
        }
        RfSystemDefine rfSystemDefine = rfmap.get(systemcode);
        if(rfSystemDefine == null){
            throw new ServiceException(new StringBuilder("获取规则[").append(systemcode).append("]定义信息失败").toString());
        }
        prepareData(rfSystemDefine, parammaps);
        logger.debug("insert data complete");
        List<String> results = calData(rfSystemDefine, rfmap);
        logger.debug("analyze complete");
        return results;
    }

    /**
     * For example, systemcode R01 gives rule_source_R01, the name used both in the database and in
     * Flink.
     */
    private String genTableName(String systemcode){
        return new StringBuilder("rule_source_").append(systemcode).toString();
    }

    /**
     * Callers rely on the last character being the trailing comma after the final column or value,
     * and swap it for a closing parenthesis.
     */
    private StringBuffer replaceLastChar(StringBuffer buffer, String targetStr){
        return buffer.replace(buffer.length()-1, buffer.length(), targetStr);
    }

    /**
     * A null value becomes SQL null unless the datatype is 1, where it becomes the quoted text
     * 'null'. Types 2 and 3 are parsed as BigDecimal and written in plain form, so " 1.5E3 "
     * becomes 1500, and non-numeric text throws. Any other type is quoted with single quotes
     * doubled, so O'Brien becomes 'O''Brien'.
     */
    private String toSqlValue(RfParameter inputParam, Object value){
        String datatype = inputParam.getDatatype();
        if(!"1".equals(datatype) && value == null){
            return "null";
        }
        if("2".equals(datatype) || "3".equals(datatype)){
            try {
                return new BigDecimal(String.valueOf(value).trim()).toPlainString();
            }catch (NumberFormatException e){
                throw new ServiceException(new StringBuilder("参数[").append(inputParam.getParamcode()).append("]数值格式错误").toString());
            }
        }
        //转义字符串中的单引号
        return new StringBuilder("'").append(String.valueOf(value).replace("'", "''")).append("'").toString();
    }

    private void prepareData(RfSystemDefine rfSystemDefine, List<Map<String, Object>> parammaps){
        String systemcode = rfSystemDefine.getSystemcode();
        //大数据表物理结构属性定义
        String tableName = genTableName(systemcode);
        try {
            // Drop failures are swallowed, so the first run for a rule, when no table exists yet,
            // still goes on to create it.
            ruleSourceMapper.doModify(new StringBuilder("drop table ").append(tableName).toString());
        }catch (Exception e){}
        //创建大数据表物理结构SQL
        StringBuffer createBuffer = new StringBuffer();
        createBuffer.append("create table ").append(tableName).append("(");
        for(RfParameter inputParam : rfSystemDefine.getInputParamList()){
            createBuffer.append(inputParam.getParamcode());
            // Column types here follow the Flink schema in calData, except that text columns are
            // varchar(1000) here and string there.
            switch (inputParam.getDatatype()){
                case "2": createBuffer.append(" dec(20,6)"); break;// 小数型
                case "3": createBuffer.append(" int"); break;// 整型
                case "4":
                default:  createBuffer.append(" varchar(1000)"); break;// 字符型，文本型，日期型
            }
            createBuffer.append(",");
        }
        createBuffer = replaceLastChar(createBuffer, ")");
        ruleSourceMapper.doModify(createBuffer.toString());
        //插入数据SQL
        int num = 0;
        StringBuffer insertBuffer = new StringBuffer();
        // Rows are grouped into multi-row inserts, flushed after 100 rows or once the statement
        // passes 900000 characters. For example, 250 small maps give statements of 100, 100 and 50
        // rows.
        for(Map<String, Object> dataMap : parammaps) {
            if(num == 0){
                insertBuffer.append("insert into ").append(tableName).append(" values (");
            }else{
                insertBuffer.append(",(");
            }
            for (RfParameter inputParam : rfSystemDefine.getInputParamList()) {
                // The value is read from the map by paramvalue, not paramcode. The insert has no
                // column list, so the values follow getInputParamList order, the same order used
                // to create the columns.
                Object value = dataMap.get(inputParam.getParamvalue());
                insertBuffer.append(toSqlValue(inputParam, value));
                insertBuffer.append(",");
            }
            insertBuffer = replaceLastChar(insertBuffer, ")");
            num++;
            if(num == 100 || insertBuffer.length() > 900000){
                ruleSourceMapper.doModify(insertBuffer.toString());
                num = 0;
                insertBuffer = new StringBuffer();
            }
        }
        // Sends the last partial batch. The buffer is empty when the row count is an exact
        // multiple of 100, and then nothing is sent.
        if(insertBuffer.length() > 0) {
            ruleSourceMapper.doModify(insertBuffer.toString());
        }
    }

    private List<String> calData(RfSystemDefine rfSystemDefine, Map<String, RfSystemDefine> rfmap){
        File[] libFiles = new File(libPath).listFiles();
        int fileNum = libFiles.length;
        String[] jars = new String[fileNum];
        for(int j=0;j< fileNum;j++){
            jars[j] = libFiles[j].getAbsolutePath();
        }
        StreamExecutionEnvironment env = StreamExecutionEnvironment.createRemoteEnvironment(serverIp, serverPort, jars);
        StreamTableEnvironment tableEnv = StreamTableEnvironment.create(env);
        // The batch ID is a millisecond timestamp followed by a random number from 0 to 9999 with
        // no padding, so its length can vary.
        String batchID = new StringBuilder()
                .append(DateUtil.dateToStr(new Date(),"yyyyMMddHHmmssSSS"))
                .append(new Random().nextInt(10000))
                .toString();
        String systemcode = rfSystemDefine.getSystemcode();
        String tableName = genTableName(systemcode);
        //flink环境初始化传递规则定义数据
        tableEnv.getConfig().addJobParameter("rfSystemDefineMap", JsonUtil.toJSONString(rfmap));
        tableEnv.getConfig().addJobParameter("ruleCode", systemcode);
        tableEnv.getConfig().addJobParameter("batchID", batchID);
        logger.debug("init flink environment complete");
        //创建大数据表物理结构SQL
        StringBuffer createBuffer = new StringBuffer();
        // Declares the table that prepareData filled, with the same columns in the same order,
        // read through Flink's jdbc connector.
        createBuffer.append("create temporary table ").append(tableName).append("(");
        for(RfParameter inputParam : rfSystemDefine.getInputParamList()){
            createBuffer.append(inputParam.getParamcode());
            switch (inputParam.getDatatype()){
                case "2": createBuffer.append(" dec(20,6)"); break;// 小数型
                case "3": createBuffer.append(" int"); break;// 整型
                case "4":
                default:  createBuffer.append(" string"); break;// 字符型，文本型，日期型
            }
            createBuffer.append(",");
        }
        createBuffer = replaceLastChar(createBuffer, ")");
        createBuffer.append(" WITH ('connector' = 'jdbc','url' = '")
                .append(url).append("','driver' = '")
                .append(driverClassName).append("','username' = '")
                .append(username).append("','password' = '")
                .append(password).append("','table-name' = '")
                .append(tableName).append("')");
        //注册大数据表
        tableEnv.executeSql(createBuffer.toString());
        //执行SQL，自定义函数参数传递“*”
        TableResultImpl tableResult = (TableResultImpl) tableEnv.sqlQuery(new StringBuilder("select * from ").append(tableName).toString())
                .select(Expressions.call(AnalRuleFunction.class, Expressions.$("*")))
                .execute();
        logger.debug("flink compute complete");
        //处理计算结果
        List<String> resultMaps = new ArrayList<>();
        // The try-with-resources closes the result iterator. Rows with no fields are skipped,
        // field 0 of each other row is taken as a string, and any failure while reading is wrapped
        // in ServiceException.
        try (CloseableIterator<RowData> it = tableResult.collectInternal()) {
            while(it.hasNext()){
                RowData row = it.next();
                if(row.getArity()>0){
                    resultMaps.add(row.getString(0).toString());
                }
            }
        } catch (Exception e){
            throw new ServiceException("计算结果处理失败", e);
        }
        return resultMaps;
    }
}
