/*
 * Lists the four operation kinds a generated WSDL can expose.
 */
package com.garletia.utils.wsdl;

public enum OperationType {
	QUERY,CREATE,DELETE,UPSERT
}
