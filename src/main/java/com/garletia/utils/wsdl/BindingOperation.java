/*
 * Renders one binding operation with an empty soapAction, literal input and output bodies, and a
 * fault child for each name added.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP document/literal binding of one operation.
 */
public class BindingOperation extends WsdlNode {

	private List<String> faultNames = new ArrayList<String>();

	public BindingOperation(String name) {
		super(name);
	}

	public void addFaultName(String faultName) {
		faultNames.add(faultName);
	}

	@Override
	public Element generate() {
		Element elm = generate("operation");
		new Element("soap:operation", elm).addAttr("soapAction", "");
		new Element("soap:body", new Element("input", elm)).addAttr("use", "literal");
		new Element("soap:body", new Element("output", elm)).addAttr("use", "literal");
		// Each name is used both as the wsdl:fault name and as the soap:fault name, so it has to
		// match a fault of the port type operation with the same name. A name added twice is
		// written twice.
		for (String faultName : faultNames) {
			Element fault = new Element("fault", elm).addAttr("name", faultName);
			new Element("soap:fault", fault).addAttr("name", faultName).addAttr("use", "literal");
		}
		return elm;
	}
}
