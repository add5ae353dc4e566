package com.almevel.product.rdp.model.template;

/**
 * An event entry of an input item; it only travels with the template XML.
 */
public class EventDomain extends XmlBaseDomain {

    @Override
    public Object render() {
        return null;
    }
}
