/*
 * Renders a WSDL binding for one port type, marked as SOAP document style over HTTP, with one
 * child per BindingOperation in the order added.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP document/literal binding of a port type.
 */
public class Binding extends WsdlNode {

	public static final String SOAP_HTTP = "http://schemas.xmlsoap.org/soap/http";

	private PortType portType;
	private List<BindingOperation> operations = new ArrayList<BindingOperation>();

	public Binding(String name, PortType portType) {
		super(name);
		this.portType = portType;
	}

	public void addOperation(BindingOperation operation) {
		operations.add(operation);
	}

	@Override
	public Element generate() {
		// The port type is referenced with the tns prefix, so the enclosing document must bind tns
		// to the namespace where that port type is declared.
		Element elm = generate("binding").addAttr("type", "tns:" + portType.getName());
		new Element("soap:binding", elm).addAttr("style", "document").addAttr("transport", SOAP_HTTP);
		for (BindingOperation operation : operations) {
			elm.addChild(operation.generate());
		}
		return elm;
	}
}
