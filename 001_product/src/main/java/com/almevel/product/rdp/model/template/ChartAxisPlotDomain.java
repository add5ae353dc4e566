/*
 * Renders an axis marker line as JavaScript object-literal text: the value goes in bare, and
 * colour and label go inside single quotes.
 */
package com.almevel.product.rdp.model.template;

/**
 * A marked line on a chart axis: value, colour and label, rendered as a plotLines entry.
 */
public class ChartAxisPlotDomain extends XmlBaseDomain {

    private String label = null;

    private String value = null;

    private String color = null;

    @Override
    public String render() {
        // For value "80", color "#f00" and label "it's" this gives
        // {value:80,color:'#f00',width:1,label:{text:'it\'s'}}; a null label becomes the text
        // null.
        return "{value:" + value + ",color:'" + color + "',width:1,label:{text:'" + escapeQuoted(label) + "'}}";
    }

    private static String escapeQuoted(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslash added before each quote is not doubled
        // again.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
