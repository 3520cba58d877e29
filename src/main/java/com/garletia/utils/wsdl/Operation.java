/*
 * Renders a port type operation whose input and output messages come from its name, plus one fault
 * per name added.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A port type operation: input "nameRequest", output "nameResponse" and one message per fault.
 */
public class Operation extends WsdlNode {

	private List<String> faults = new ArrayList<String>();

	public Operation(String name) {
		super(name);
	}

	public void addFault(String fault) {
		faults.add(fault);
	}

	@Override
	public Element generate() {
		Element elm = generate("operation");
		new Element("input", elm).addAttr("message", "tns:" + name + "Request");
		new Element("output", elm).addAttr("message", "tns:" + name + "Response");
		for (String fault : faults) {
			// The message is tns: plus the fault name itself, which is the name Message.getFault
			// gives. For example, fault InvalidQueryLocatorFault points to message
			// tns:InvalidQueryLocatorFault.
			new Element("fault", elm).addAttr("name", fault).addAttr("message", "tns:" + fault);
		}
		return elm;
	}
}
