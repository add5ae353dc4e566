package com.almevel.product.rdp.model.template;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders x-axis values: by the collator when one is set (letter or pinyin order), else numbers by
 * value and other text as plain strings.
 */
public class ComparatorImplementation implements Comparator<String> {

    private Collator instance;

    public void setInstance(Collator instance) {
        this.instance = instance;
    }

    @Override
    public int compare(String o1, String o2) {
        if (instance != null) {
            return instance.compare(o1, o2);
        }
        try {
            return Double.compare(Double.parseDouble(o1), Double.parseDouble(o2));
        } catch (NumberFormatException e) {
            return o1.compareTo(o2);
        }
    }
}
