/*
 * Renders a port type from the operations added so far. Each operation is generated only when
 * generate runs, so operations added afterwards appear on the next call.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;

public class PortType extends WsdlNode {

	private List<Operation> operations = new ArrayList<Operation>();

	public PortType(String name) {
		super(name);
	}

	public void addOperation(Operation operation) {
		operations.add(operation);
	}

	@Override
	public Element generate() {
		Element elm = generate("portType");
		for (Operation operation : operations) {
			elm.addChild(operation.generate());
		}
		return elm;
	}
}
