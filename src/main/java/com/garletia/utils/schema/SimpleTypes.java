/*
 * Builds the xsd simpleType elements a generated schema needs, chosen by target namespace;
 * getSimpleType makes each one a restriction of xsd:string.
 */
package com.garletia.utils.schema;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The simple types that the generated schemas refer to, each a restriction of xsd:string.
 */
public class SimpleTypes {

    public static List<Element> getSimpleTypes(String ns) {
        List<Element> elms = new ArrayList<Element>();
        // Any other namespace yields an empty list, and a null ns throws NullPointerException.
        if (ns.equals("urn:enterprise.soap.sforce.com")) {
            elms.add(getSimpleType("ID", "[a-zA-Z0-9]{18}"));
            elms.add(getSimpleType("QueryLocator", null));
            elms.add(getSimpleType("StatusCode", null));
        } else if (ns.equals("urn:fault.enterprise.soap.sforce.com")) {
            elms.add(getSimpleType("ExceptionCode", null));
        }
        return elms;
    }

    private static Element getSimpleType(String name, String pattern) {
        Element top = new Element("simpleType").addAttr("name", name);
        Element restriction = new Element("restriction", top).addAttr("base", "xsd:string");
        // Without a pattern the restriction is empty, so the type accepts any string.
        if (pattern != null) {
            new Element("pattern", restriction).addAttr("value", pattern);
        }
        return top;
    }
}
