/*
 * Reads a dictionary's valid items with one query and can nest them into a tree. queryDictListTree
 * walks the flat list recursively from a root id, scanning all items at each level, and stops when
 * it meets an item that is its own parent.
 */
package com.almevel.admin.nounmanage.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;

/**
 * Data dictionaries: the valid items of SYS_NOUN whose NOUNSUPER is the dictionary code.
 */
@Service("nounManageService")
public class NounManageService {

    /**
     * The column aliases match DictContent's property names, which lets BeanPropertyRowMapper fill
     * each item through its setters.
     */
    private static final String DICT_SQL = "SELECT NOUNVALUE AS id, NOUNNAME AS text, NOUNPARENT AS parentid,"
            + " NOUNATTR AS attributes FROM SYS_NOUN WHERE NOUNSUPER = ? AND NOUNVALIDITY = '1' ORDER BY NOUNORDER, NOUNVALUE";

    private final JdbcTemplate jdbcTemplate;

    public NounManageService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Collection<DictContent> queryDictList(String dictCode, String orgCode) {
        return jdbcTemplate.query(DICT_SQL, new BeanPropertyRowMapper<>(DictContent.class), dictCode);
    }

    /** the items under root and, below each, its children */
    public List<DictTree> queryDictListTree(String dictCode, String orgCode, String root) {
        return children(queryDictList(dictCode, orgCode), root);
    }

    /**
     * parent must not be null, since equals is called on it.
     */
    private List<DictTree> children(Collection<DictContent> items, String parent) {
        List<DictTree> nodes = new ArrayList<>();
        for (DictContent item : items) {
            // A null parentid counts as "0", so the root "0" collects the top-level items.
            // Example: A with no parent and B with parent A, from root "0", give A with B as its
            // child.
            if (parent.equals(item.getParentid() == null ? "0" : item.getParentid())) {
                DictTree node = new DictTree(item);
                // An item that is its own parent is added without looking for children, which
                // would otherwise call this method again with the same parent.
                if (!parent.equals(item.getId())) {
                    node.setChildren(children(items, item.getId()));
                }
                nodes.add(node);
            }
        }
        return nodes;
    }
}
