package com.almevel.product.rdp.model.template;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders x-axis values: by the collator when one is set (letter or pinyin order), else numbers by
 * value ahead of other text, which is ordered as plain strings.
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
        Double d1 = parseNumber(o1);
        Double d2 = parseNumber(o2);
        if (d1 != null && d2 != null) {
            return Double.compare(d1, d2);
        }
        if (d1 != null) {
            return -1;
        }
        if (d2 != null) {
            return 1;
        }
        return o1.compareTo(o2);
    }

    private static Double parseNumber(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
