/*
 * Abstracts the connection used for schema building: listing all type names, or describing one
 * type.
 */
package com.garletia.utils.salesforce;

import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.ws.ConnectionException;

import java.util.List;

public interface SalesforceCallback {

    List<String> getTypeNames() throws ConnectionException;

    DescribeSObjectResult describeSObject(String typeName) throws ConnectionException;

}
