package com.almevel.common.util;

import java.util.ArrayList;

import com.almevel.common.exception.ServiceException;

/**
 * A list that grows on get(i) or set(i) past its end, filling the gap with new instances of the
 * item class, so that request binding of "list[3].prop" works.
 */
public class AutoArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    private final Class<?> itemClass;

    public AutoArrayList(Class<?> itemClass) {
        this.itemClass = itemClass;
    }

    @SuppressWarnings("unchecked")
    private void grow(int index) {
        while (size() <= index) {
            try {
                super.add((E) itemClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new ServiceException("无法创建" + itemClass.getName(), e);
            }
        }
    }

    @Override
    public E get(int index) {
        grow(index);
        return super.get(index);
    }

    @Override
    public E set(int index, E element) {
        grow(index);
        return super.set(index, element);
    }
}
