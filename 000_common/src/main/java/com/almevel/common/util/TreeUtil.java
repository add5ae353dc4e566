package com.almevel.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;

/**
 * Builds a tree from flat dictionary items linked by parentid; items whose parent is not in the
 * list are roots.
 */
public class TreeUtil {

    public static List<DictTree> parseTree(List<DictContent> items) {
        Map<String, DictTree> nodes = new LinkedHashMap<>();
        for (DictContent item : items) {
            nodes.put(item.getId(), new DictTree(item));
        }
        List<DictTree> roots = new ArrayList<>();
        for (DictContent item : items) {
            DictTree node = nodes.get(item.getId());
            DictTree parent = item.getParentid() == null ? null : nodes.get(item.getParentid());
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        return roots;
    }
}
