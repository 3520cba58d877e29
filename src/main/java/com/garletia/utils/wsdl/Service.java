/*
 * Renders a service with one child per port added, in order, generating each port afresh on every
 * call.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;

public class Service extends WsdlNode {

	private List<Port> ports = new ArrayList<Port>();

	public Service(String name) {
		super(name);
	}

	public void addPort(Port port) {
		ports.add(port);
	}

	@Override
	public Element generate() {
		Element elm = generate("service");
		for (Port port : ports) {
			elm.addChild(port.generate());
		}
		return elm;
	}
}
