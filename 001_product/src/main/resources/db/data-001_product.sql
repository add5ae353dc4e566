-- System parameters the page runtime reads: the chart library of chart areas (echarts, or highchart
-- whose images are drawn with Batik) and the message refusing a raw export while another one runs.
INSERT IGNORE INTO SYS_PARAM (PARAMCODE, PARAMNAME, PARAMVALUE) VALUES
    ('CHARTTOOL', '图表组件', 'echarts');

INSERT IGNORE INTO SYS_PARAM_PROP (PARAMCODE, PROPCODE, PROPVALUE) VALUES
    ('rdpExportRawDataInfo', 'rdpExportRawDataInfo', '已有数据导出正在进行，请稍后再试');
