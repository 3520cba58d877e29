/*
 * Base for named WSDL parts: subclasses implement generate(), and generate(type) builds an element
 * of the given type carrying the node's name attribute.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.xml.Element;

public abstract class WsdlNode {

	protected String name;
	
	public abstract Element generate();

	protected WsdlNode(String name){
		this.name = name;
	}

	public String getName(){
		return this.name;
	}
	
	public Element generate(String type){
		Element elm = new Element(type);
		elm.addAttr("name",name);
		return elm;
	}
}
