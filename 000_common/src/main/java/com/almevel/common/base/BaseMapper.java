package com.almevel.common.base;

import java.util.List;

/**
 * Statements that every mapper may declare in its XML; only those a caller reaches need SQL.
 */
public interface BaseMapper<T> {

    int insert(T record);

    int update(T record);

    T queryOne(Object param);

    <E> List<E> queryList(Object param);

    /** paged by the paging interceptor, since the id ends in queryPage */
    <E> List<E> queryPage(Object param);
}
