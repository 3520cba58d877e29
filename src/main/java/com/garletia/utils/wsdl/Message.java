package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

/**
 * A WSDL message with one part. Built from an operation or fault name through getRequest,
 * getResponse or getFault.
 */
public class Message extends WsdlNode {

	private String element;

	public Message(String name) {
		this(name, null);
	}

	private Message(String name, String element) {
		super(name);
		this.element = element;
	}

	/**
	 * The message "nameRequest", whose part is the element tns:name.
	 */
	public Message getRequest() {
		return new Message(name + "Request", "tns:" + name);
	}

	public Message getResponse() {
		return new Message(name + "Response", "tns:" + name + "Response");
	}

	/**
	 * The message "name", whose part is the fault element fns:name.
	 */
	public Message getFault() {
		return new Message(name, "fns:" + name);
	}

	@Override
	public Element generate() {
		Element elm = generate("message");
		new Element("part", elm).addAttr("name", "parameters").addAttr("element", element);
		return elm;
	}
}
