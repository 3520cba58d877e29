/*
 * Holds one attribute and writes it as name="value", with the prefix and a colon in front only
 * when a prefix is set.
 */
package com.garletia.utils.xml;

/**
 * An XML attribute, optionally prefixed, e.g. xmlns:ens="...".
 */
public class Attr {

    private String prefix;
    private String name;
    private String value;

    public Attr(String name, String value) {
        this(null, name, value);
    }

    public Attr(String prefix, String name, String value) {
        this.prefix = prefix;
        this.name = name;
        this.value = value;
    }

    /**
     * value must not be null, since Element.escape calls replace on it.
     */
    public String toXml() {
        return (prefix == null ? "" : prefix + ":") + name + "=\"" + Element.escape(value) + "\"";
    }
}
