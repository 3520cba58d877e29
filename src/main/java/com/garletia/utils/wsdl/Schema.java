package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

/**
 * An XML Schema for one target namespace. Its default namespace is XML Schema, so the schema's own
 * elements are unprefixed; importNs, when given, is imported.
 */
public class Schema extends WsdlNode {

	private String ns;
	private String importNs;

	public Schema(String prefix, String ns) {
		this(prefix, ns, null);
	}

	public Schema(String prefix, String ns, String importNs) {
		super(prefix);
		this.ns = ns;
		this.importNs = importNs;
	}

	@Override
	public Element generate() {
		Element elm = new Element("schema")
						.addNsDef(Wsdl.SCHEMA_NS)
						.addAttr("elementFormDefault", "qualified")
						.addAttr("targetNamespace", ns);
		if (importNs != null) {
			new Element("import", elm).addAttr("namespace", importNs);
		}
		return elm;
	}
}
