-- Check rules and deal rules that the receive path reads, the channel types, and the columns of the
-- trade body export.
INSERT IGNORE INTO RT_CHECK_RULE_CONF (CHECK_RULE_CODE, CHECK_RULE_NAME, PROMPT_INFO, RULE_CONTENT) VALUES
    ('rtCheckRuleIsEmpty', '非空校验', '不能为空', '.+'),
    ('rtCheckRuleIsLength', '长度校验', '长度超长', NULL),
    ('rtCheckRuleIsDict', '字典校验', '不在取值范围内', NULL),
    ('rtCheckRuleIsNumber', '数字校验', '必须为数字', '^[0-9]+$');

INSERT IGNORE INTO RT_DEAL_RULE_CONF (DEAL_METH_CODE, DEAL_METH_NAME) VALUES
    ('rtDealMethodSubGbkString', '按长度截取'),
    ('rtDealMethodToEmpty', '置为空');

INSERT IGNORE INTO SYS_NOUN (NOUNID, NOUNSUPER, NOUNVALUE, NOUNNAME, NOUNORDER) VALUES
    ('commEng_commtype_0', 'commEng_commtype', '0', 'SOAP', 0),
    ('commEng_commtype_1', 'commEng_commtype', '1', 'SOCKET', 1),
    ('commEng_commtype_2', 'commEng_commtype', '2', 'HTTP XML', 2),
    ('commEng_commtype_3', 'commEng_commtype', '3', 'HTTP GET', 3),
    ('commEng_commtype_4', 'commEng_commtype', '4', 'HTTP XML(HttpClient)', 4),
    ('commEng_commtype_5', 'commEng_commtype', '5', 'HTTP JSON', 5),
    ('commEng_commtype_6', 'commEng_commtype', '6', 'IBM MQ', 6);

INSERT IGNORE INTO SYS_IMPM_TYPE (MTYPE, MTYPENAME) VALUES ('tradeData', '交易报文体');

INSERT IGNORE INTO SYS_IMPM_COLUMN (MTYPE, FIELDNAME, FIELDCNNAME, FILEDDICT, CELLNAME, COLORDER) VALUES
    ('tradeData', 'messageType', '发送/接收', NULL, 'A', 1),
    ('tradeData', 'paramCode', '内部代码', NULL, 'B', 2),
    ('tradeData', 'paramName', '名称', NULL, 'C', 3),
    ('tradeData', 'paramType', '类型', NULL, 'D', 4),
    ('tradeData', 'outCode', '外部代码', NULL, 'E', 5),
    ('tradeData', 'dataSize', '长度', NULL, 'F', 6),
    ('tradeData', 'dict', '字典', NULL, 'G', 7),
    ('tradeData', 'isEmpty', '非空', NULL, 'H', 8),
    ('tradeData', 'dataChkcode', '校验规则', NULL, 'I', 9),
    ('tradeData', 'isLength', '长度校验', NULL, 'J', 10),
    ('tradeData', 'dealMethCode', '处理方法', NULL, 'K', 11),
    ('tradeData', 'exeCondition', '执行条件', NULL, 'L', 12);

-- The rule-flow component that sends a trade to a peer (node tag PC_SendMessageEp): rtCommCode and
-- tradeCode pick the channel and the trade, the other inputs fill the message, and the outputs are
-- taken from the fields parsed from the reply.
INSERT IGNORE INTO SYS_NOUN (NOUNID, NOUNSUPER, NOUNVALUE, NOUNNAME, NOUNPARENT, NOUNORDER, NOUNVALIDITY) VALUES
    ('rf_methodtype_commEng', 'rf_methodtype', 'commEng', '通讯构件', '0', 8, '1');

INSERT IGNORE INTO rf_method (METHODID, METHODNAME, METHODTYPE, METHODMODULE, METHODCLASS, PATCH, DESCRIPTION, ISFIXEDOUT, METHODSTATE, PARAMDESC, EXAMPLE, METHODORDER) VALUES
    ('PC_SendMessageEp', '发送交易', 'commEng', 'commEng', 'com.almevel.product.rfEngine.PublicComponent.commEng.TradeComponent.SendMessageEp', '', '按通讯代码rtCommCode的通道把交易tradeCode发给对方系统：全部入参作为发送数据，出参取对方返回报文解析出的字段(出参名按交易的接收报文配置，另有sendXml、backXml)', '1', '1', '<param><input class="array"><item><code>rtCommCode</code><name>通讯代码</name><type>String</type></item><item><code>tradeCode</code><name>交易代码</name><type>String</type></item></input><output class="array"></output></param>', '', 1);
