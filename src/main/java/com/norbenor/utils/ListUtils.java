/*
 * Null-tolerant list checks and an append for paged loading.
 */
package com.norbenor.utils;

import java.util.List;

public class ListUtils {

    /** 非空且有元素 */
    public static boolean isValid(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValidIndex(List<?> list, int index) {
        // Valid indexes run from 0 to size-1; a null or empty list has none.
        return isValid(list) && index >= 0 && index < list.size();
    }

    /** 把 src 追加到 dst 末尾（分页加载） */
    public static <T> void mergeList(List<T> dst, List<T> src) {
        if (isValid(src)) {
            dst.addAll(src);
        }
    }
}
