package com.almevel.common.base;

import java.util.List;

/**
 * Base of the services: paged list, single row, code check and the page result of a mapper.
 */
public abstract class BaseService<T> {

    public abstract BaseMapper<T> getMapper();

    public TableData<Object> queryPage(BasePageModel model) {
        return buildPageResult(model, getMapper().queryPage(model));
    }

    public T queryOne(Object model) {
        return getMapper().queryOne(model);
    }

    /** "true" when no row has the model's code, else the message */
    public String isNotExist(BasePageModel model) {
        return getMapper().queryOne(model) == null ? "true" : "代码已存在";
    }

    protected boolean isInsert(BasePageModel model) {
        return "create".equals(model.fetchSundataEditType());
    }

    protected <E> TableData<E> buildPageResult(BasePageModel model, List<E> list) {
        long total = model != null && model.getTotal() != null ? model.getTotal() : list.size();
        return new TableData<>(total, list);
    }
}
