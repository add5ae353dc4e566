-- Product types, their list titles and page addresses.
INSERT IGNORE INTO SYS_NOUN (NOUNID, NOUNSUPER, NOUNVALUE, NOUNNAME, NOUNORDER) VALUES
    ('prod_type_ruleflow', 'prod_type', 'ruleflow', '规则流', 1),
    ('prod_type_trade', 'prod_type', 'trade', '交易', 2),
    ('prod_type_comm', 'prod_type', 'comm', '通讯', 3),
    ('prod_type_rdp', 'prod_type', 'rdp', '功能', 4),
    ('prod_type_log', 'prod_type', 'log', '逻辑', 5),
    ('prod_type_logs', 'prod_type', 'logs', '逻辑组', 6);

INSERT IGNORE INTO SYS_PROD_FIELDCONF (PROD_TYPE, PROD_CODE, PROD_NAME, PROD_DESC) VALUES
    ('ruleflow', '规则代码', '规则名称', '规则描述'),
    ('trade', '交易代码', '交易名称', '交易描述'),
    ('comm', '通讯代码', '通讯名称', '通讯描述'),
    ('rdp', '功能代码', '功能名称', '功能描述'),
    ('log', '逻辑代码', '逻辑名称', '逻辑描述'),
    ('logs', '逻辑组代码', '逻辑组名称', '逻辑组描述');

INSERT IGNORE INTO SYS_PARAM (PARAMCODE, PARAMNAME, PARAMVALUE) VALUES
    ('PRODUCTAUDIT', '配置发布前是否需审核', '0');

INSERT IGNORE INTO SYS_PARAM_PROP (PARAMCODE, PROPCODE, PROPVALUE) VALUES
    ('prod_type', 'prod_type_ruleflow', 'true'),
    ('prod_type', 'prod_type_rdp', 'true'),
    ('prod_url', 'ruleflow_edit', 'product/rfEngine/rfDefine/doGetDetail'),
    ('prod_url', 'ruleflow_test', 'product/rfEngine/rfJobRunTest/singleInit'),
    ('prod_url', 'trade_edit', 'product/commEng/tradeInfo/detailTradeConf'),
    ('prod_url', 'trade_test', 'product/commEng/tradeInfo/tradeTest'),
    ('prod_url', 'comm_edit', 'product/commEng/commInfo/detailCommConf'),
    ('prod_url', 'rdp_edit', 'product/rdp/functionInfoManage/getDetail'),
    ('prod_url', 'rdp_test', 'rdp/rdpAnalysis/analTemplate/queryList'),
    ('prod_url', 'log_edit', 'product/rdp/logicInfoManage/getDetail'),
    ('prod_url', 'logs_edit', 'product/rdp/logicInfoManage/getDetail');

INSERT IGNORE INTO SYS_NOUN (NOUNID, NOUNSUPER, NOUNVALUE, NOUNNAME, NOUNORDER) VALUES
    ('prod_state_modifying', 'prod_state', 'modifying', '修改中', 1),
    ('prod_state_verifying', 'prod_state', 'verifying', '审核中', 2),
    ('prod_state_latest', 'prod_state', 'latest', '发布版', 3),
    ('prod_state_history', 'prod_state', 'history', '历史版', 4);
