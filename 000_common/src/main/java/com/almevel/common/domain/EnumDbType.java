package com.almevel.common.domain;

/**
 * Database types, spelled as SystemUtil.getDbType() returns them.
 */
public enum EnumDbType {
    oracle, mysql, db2
}
