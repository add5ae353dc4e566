package com.almevel.product.rdp.model.template;

import java.text.DecimalFormat;

public class ChartColDomain extends ResultDomain {
    private final static DecimalFormat numberFormat  = new DecimalFormat();


    /**
     * Null or "" gives "". The types "time" and "text" go through getFormatedValue. For "rate", a
     * Number is multiplied by getDefaultformat() parsed as an int (1 when it is null), so 0.125 with
     * "100" gives "12.5". A non-integer format throws NumberFormatException. Every other case uses toString().
     */
    public String formatValue(Object value) {
        String formatedValue = "";
        if (value == null || "".equals(value)) {
            formatedValue = "";
        } else {
            formatedValue = value.toString();
            if ("time".equals(getDatatype())
                    || "text".equals(getDatatype())) {
                formatedValue = getFormatedValue(value);
            } else if ("rate".equals(getDatatype())&&value instanceof Number) {
                formatedValue = (((Number) value).floatValue()*(getDefaultformat()==null?1:Integer.parseInt(getDefaultformat())))+ "";
            }
        }
        return formatedValue;
    }

    public static void main(String[] args) {
        ChartColDomain c = new ChartColDomain();
        c.setDatatype("money");

        System.out.println(numberFormat.format(121231233.135115));
    }
}
