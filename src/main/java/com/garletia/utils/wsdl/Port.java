/*
 * Renders a service port that ties a binding, referenced by name with the tns prefix, to the SOAP
 * address given at construction.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

public class Port extends WsdlNode {

	private Binding binding;
	private String address;

	public Port(String name, Binding binding, String address) {
		super(name);
		this.binding = binding;
		this.address = address;
	}

	@Override
	public Element generate() {
		Element elm = generate("port").addAttr("binding", "tns:" + binding.getName());
		new Element("soap:address", elm).addAttr("location", address);
		return elm;
	}
}
