/*
 * Builds xmlns attributes, either default or bound to a prefix.
 */
package com.garletia.utils.xml;

public class NamespaceDefinition extends Attr {

	public NamespaceDefinition(String ns) {
		super("xmlns", ns);
	}
	
	public NamespaceDefinition(String prefix, String ns){
		super("xmlns", prefix, ns);
	}

}
