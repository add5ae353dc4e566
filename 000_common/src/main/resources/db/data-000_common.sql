-- Sequences that the code asks for by name.
INSERT IGNORE INTO SYS_INNERCODE (SYSINCODE, SYSINNAME, PREFIX, DATEFORMAT, VALUELENGTH, CURVALUE) VALUES
    ('rdpFunction', '功能编号', 'F', NULL, 6, 0),
    ('innerCodeSerial', '通讯内码', NULL, 'yyyyMMdd', 8, 0),
    ('service_sn', '服务流水号', NULL, 'yyyyMMddHHmm', 6, 0);
