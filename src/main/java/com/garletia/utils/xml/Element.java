/*
 * Builds an XML tree in memory and serializes it as indented text. Elements are created alone or
 * attached to a parent at construction, attributes are chained through addAttr and addNsDef, and
 * toXml walks the tree depth first. Each level is indented two more spaces and each tag ends its
 * own line.
 */
package com.garletia.utils.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A simple XML element tree. Namespace definitions are written before the other attributes.
 */
public class Element {

    private String name;
    private List<Attr> nsDefs = new ArrayList<Attr>();
    private List<Attr> attrs = new ArrayList<Attr>();
    private List<Element> children = new ArrayList<Element>();

    public Element(String name) {
        this.name = name;
    }

    /**
     * Creates the element and appends it to parent.
     */
    public Element(String name, Element parent) {
        this(name);
        // Attaching here lets callers write new Element(name, parent) and drop the result, as the
        // WSDL classes do, while the child still appears in the output.
        parent.addChild(this);
    }

    public Element addAttr(String name, String value) {
        attrs.add(new Attr(name, value));
        return this;
    }

    public Element addNsDef(String ns) {
        nsDefs.add(new NamespaceDefinition(ns));
        return this;
    }

    public Element addNsDef(String prefix, String ns) {
        nsDefs.add(new NamespaceDefinition(prefix, ns));
        return this;
    }

    public void addChild(Element child) {
        children.add(child);
    }

    public void addChildren(Collection<? extends Element> elms) {
        children.addAll(elms);
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb, "");
        return sb.toString();
    }

    private void write(StringBuilder sb, String indent) {
        sb.append(indent).append('<').append(name);
        for (Attr attr : nsDefs) {
            sb.append(' ').append(attr.toXml());
        }
        for (Attr attr : attrs) {
            sb.append(' ').append(attr.toXml());
        }
        // The tree has no text nodes, so an element without children is always written
        // self-closing.
        if (children.isEmpty()) {
            sb.append("/>\n");
            return;
        }
        sb.append(">\n");
        for (Element child : children) {
            // Each level adds two spaces, so a grandchild of the element toXml was called on
            // starts with four.
            child.write(sb, indent + "  ");
        }
        sb.append(indent).append("</").append(name).append(">\n");
    }

    /**
     * Escapes only &, < and the double quote, which is enough inside double-quoted attribute
     * values. & is replaced first so that the ampersands added by the later replacements are not
     * escaped again.
     */
    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
