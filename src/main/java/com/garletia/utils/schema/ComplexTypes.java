/*
 * Builds fixed XML Schema fragments as Element trees for three Salesforce SOAP namespaces: fault
 * types, the sObject and AggregateResult types, and the error and save, delete and upsert result
 * types. Each type comes from one of two getSequence builders. A builder wraps a complexType,
 * optionally extending a base type, around a sequence, and it may add a top-level element of that
 * type. getComplexTypes picks the set by namespace URI, while the public query and subscribe
 * helpers build result wrappers for a given type on demand. Every call builds a fresh list of
 * fresh Elements.
 */
package com.garletia.utils.schema;

import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComplexTypes {

    /**
     * Matching is exact on the namespace string; any other namespace yields an empty, modifiable
     * list. A null ns throws NullPointerException.
     */
    public static List<Element> getComplexTypes(String ns) {
        if (ns.equals("urn:fault.enterprise.soap.sforce.com")) {
            return getFaultTypes();
        }
        if (ns.equals("urn:sobject.enterprise.soap.sforce.com")) {
            return getSObjectTypes();
        }
        if (ns.equals("urn:enterprise.soap.sforce.com")) {
            return getMainTypes();
        }
        return new ArrayList<Element>();
    }

    private static List<Element> getSObjectTypes() {
        List<Element> elms = new ArrayList<Element>();
        // sObject comes first because AggregateResult extends ens:sObject.
        elms.addAll(getSObject());
        elms.addAll(getAggregateResult());
        return elms;

    }

    private static List<? extends Element> getAggregateResult() {
        return getSequence("ens", "AggregateResult", "ens:sObject", null, new SequenceCallback() {
            void call(Element sequence) {
                sequence.addChild(createElement("fieldsToNull", "xsd:string", "nillable", "true",
                        "minOccurs", "0", "maxOccurs", "unbounded"));
                sequence.addChild(createElement("Id", "tns:ID", "nillable", "true"));
            }
        });
    }

    private static List<? extends Element> getSObject() {
        // The base type has a fieldsToNull list plus an xsd:any wildcard. Under XML Schema's lax
        // processing, any element from the target namespace is accepted and is validated only when
        // a declaration for it is found.
        return getSequence("ens", "sObject", null, null, new SequenceCallback() {
            void call(Element sequence) {
                sequence.addChild(createElement("fieldsToNull", "xsd:string", "nillable", "true",
                        "minOccurs", "0", "maxOccurs", "unbounded"));
                sequence.addChild(new Element("any").addAttr("namespace", "##targetNamespace")
                        .addAttr("minOccurs", "0").addAttr("maxOccurs", "unbounded").addAttr(
                                "processContents", "lax"));
            }
        });
    }

    private static List<Element> getMainTypes() {
        List<Element> elms = new ArrayList<Element>();
        // Error is listed first because the result types below refer to tns:Error.
        elms.addAll(getError());
        elms.addAll(getSaveResult());
        elms.addAll(getDeleteResult());
        elms.addAll(getUpsertResult());
        return elms;
    }

    private static Collection<? extends Element> getDeleteResult() {
        return getSequence("tns", "DeleteResult", null, null, new SequenceCallback() {
            void call(Element sequence) {
                // Child order fixes element order in instance documents, since xsd:sequence
                // requires that order. Unlike SaveResult and UpsertResult, the errors element here
                // is also nillable.
                sequence.addChild(createElement("errors", "tns:Error", "minOccurs", "0",
                        "maxOccurs", "unbounded", "nillable", "true"));
                sequence.addChild(createElement("id", "tns:ID", "nillable", "true"));
                sequence.addChild(createElement("success", "xsd:boolean"));
            }
        });
    }

    private static Collection<? extends Element> getSaveResult() {
        return getSequence("tns", "SaveResult", null, null, new SequenceCallback() {
            void call(Element sequence) {
                sequence.addChild(createElement("errors", "tns:Error", "minOccurs", "0",
                        "maxOccurs", "unbounded"));
                sequence.addChild(createElement("id", "tns:ID", "nillable", "true"));
                sequence.addChild(createElement("success", "xsd:boolean"));
            }
        });
    }

    private static Collection<? extends Element> getUpsertResult() {
        return getSequence("tns", "UpsertResult", null, null, new SequenceCallback() {
            void call(Element sequence) {
                // created comes before errors here, giving the order created, errors, id, success.
                sequence.addChild(createElement("created", "xsd:boolean"));
                sequence.addChild(createElement("errors", "tns:Error", "minOccurs", "0",
                        "maxOccurs", "unbounded"));
                sequence.addChild(createElement("id", "tns:ID", "nillable", "true"));
                sequence.addChild(createElement("success", "xsd:boolean"));
            }
        });
    }

    /**
     * For example, Account gives AccountQueryResult.
     */
    public static String getQueryTypeName(String resultType) {
        return resultType + "QueryResult";
    }

    public static Element getQueryResult(final String resultTypePrefix, String resultType) {
        String queryTypeName, rowType;
        // A null resultType selects the generic QueryResult whose records are ens:sObject, and
        // resultTypePrefix is then ignored. Otherwise prefix ens with type Account gives
        // AccountQueryResult with records of type ens:Account.
        if (resultType == null) {
            queryTypeName = "QueryResult";
            rowType = "ens:sObject";
        } else {
            queryTypeName = getQueryTypeName(resultType);
            rowType = resultTypePrefix + ":" + resultType;
        }
        return getSequence("tns", queryTypeName, null, null, new SequenceCallback() {
            void call(Element sequence) {
                sequence.addChild(createElement("done", "xsd:boolean"));
                sequence.addChild(createElement("queryLocator", "tns:QueryLocator", "nillable",
                        "true"));
                sequence.addChild(createElement("records", rowType, "minOccurs", "0", "maxOccurs",
                        "unbounded", "nillable", "true"));
                sequence.addChild(createElement("size", "xsd:int"));
            }
        }).get(0);
    }
    
    public static Element getSubscribeResponse(final String resultTypePrefix, String resultType) {
        // For example, resultType Account yields an element named subscribeAccountResponse.
        Element top = new Element("element").addAttr("name", "subscribe"+resultType+"Response");
        {
            // Each node is created with the previous one as its second argument, nesting element,
            // anonymous complexType and sequence. Only top is returned.
            Element elm = new Element("complexType", top);
            {
                elm = new Element("sequence", elm);
                {
                    elm.addChild(new Element("element").addAttr("name", "createdDate").addAttr("type", "xsd:date"));
                    elm.addChild(new Element("element").addAttr("name", "channel").addAttr("type", "xsd:string"));
                    elm.addChild(new Element("element").addAttr("name", "type").addAttr("type", "xsd:string"));
                    elm.addChild(new Element("element").addAttr("name", "sObjects")
                            .addAttr("type", resultTypePrefix+":"+resultType)
                            .addAttr("minOccurs", "0").addAttr("maxOccurs", "unbounded"));
                }
            }
        }
        return top;
    }
    
    public static Element getQueryResult() {
        // Same as getQueryResult(null, null): the generic QueryResult with sObject rows.
        return getQueryResult(null, null);
    }

    private static List<? extends Element> getError() {
        return getSequence("tns", "Error", null, null, new SequenceCallback() {
            void call(Element sequence) {
                sequence.addChild(createElement("fields", "xsd:string", "nillable", "true",
                        "minOccurs", "0", "maxOccurs", "unbounded"));
                sequence.addChild(createElement("message", "xsd:string"));
                sequence.addChild(createElement("statusCode", "tns:StatusCode"));
            }
        });
    }

    private static List<Element> getFaultTypes() {
        List<Element> elms = new ArrayList<Element>();
        // ApiFault comes first since every other fault here except ApiQueryFault's own fields
        // extends fns:ApiFault.
        elms.addAll(getApiFault());
        elms.addAll(getApiQueryFault());
        elms.addAll(getLoginFault());
        elms.addAll(getInvalidQueryLocatorFault());
        elms.addAll(getInvalidNewPasswordFault());
        elms.addAll(getInvalidIdFault());
        elms.addAll(getUnexpectedErrorFault());
        elms.addAll(getInvalidFieldFault());
        elms.addAll(getInvalidSObjectFault());
        elms.addAll(getMalformedQueryFault());
        elms.addAll(getMalformedSearchFault());
        return elms;
    }

    private static List<Element> getApiFault() {
        // Unlike the other faults, the top-level element for ApiFault is named fault rather than
        // after the type.
        return getSequence("fns", "ApiFault", null, "fault", "exceptionCode",
                "fns:ExceptionCode", "exceptionMessage", "xsd:string");
    }

    private static List<Element> getApiQueryFault() {
        // A null element argument means only the complexType is produced, with no top-level
        // element.
        return getSequence("fns", "ApiQueryFault", "fns:ApiFault", null, "row", "xsd:int",
                "column", "xsd:int");
    }

    private static List<Element> getLoginFault() {
        // With no field pairs, the result is a complexType extending fns:ApiFault with no
        // sequence, plus an element LoginFault of type fns:LoginFault.
        return getSequence("fns", "LoginFault", "fns:ApiFault", "LoginFault");
    }

    private static List<Element> getInvalidQueryLocatorFault() {
        return getSequence("fns", "InvalidQueryLocatorFault", "fns:ApiFault",
                "InvalidQueryLocatorFault");
    }

    private static List<Element> getInvalidNewPasswordFault() {
        return getSequence("fns", "InvalidNewPasswordFault", "fns:ApiFault",
                "InvalidNewPasswordFault");
    }

    private static List<Element> getInvalidIdFault() {
        return getSequence("fns", "InvalidIdFault", "fns:ApiFault", "InvalidIdFault");
    }

    private static List<Element> getUnexpectedErrorFault() {
        return getSequence("fns", "UnexpectedErrorFault", "fns:ApiFault", "UnexpectedErrorFault");
    }

    private static List<Element> getInvalidFieldFault() {
        return getSequence("fns", "InvalidFieldFault", "fns:ApiFault", "InvalidFieldFault");
    }

    private static List<Element> getInvalidSObjectFault() {
        return getSequence("fns", "InvalidSObjectFault", "fns:ApiFault", "InvalidSObjectFault");
    }

    private static List<Element> getMalformedQueryFault() {
        return getSequence("fns", "MalformedQueryFault", "fns:ApiFault", "MalformedQueryFault");
    }

    private static List<Element> getMalformedSearchFault() {
        return getSequence("fns", "MalformedSearchFault", "fns:ApiFault", "MalformedSearchFault");
    }

    /**
     * Builds a complexType from name and type string pairs. A sequence is added only when pairs
     * are given, and an extension on baseType is added when baseType is non-null. When element is
     * non-null, a second list entry declares a top-level element typed prefix:typeName.
     */
    private static List<Element> getSequence(String typePrefix, String typeName, String baseType,
            String element, String... values) {
        List<Element> elms = new ArrayList<Element>();
        Element root, child;
        Element elm = new Element("complexType").addAttr("name", typeName);
        root = elm;
        if (baseType != null) {
            child = new Element("complexContent");
            root.addChild(child);
            root = child;
            child = new Element("extension").addAttr("base", baseType);
            root.addChild(child);
            root = child;
        }
        // The pairs must be complete; an odd count makes the last read run past the array end.
        if (values.length > 0) {
            Element sequence = new Element("sequence");
            root.addChild(sequence);
            for (int i = 0; i < values.length; i++) {
                // The index is advanced once inside the call and once by the loop, so each pass
                // consumes one pair. For example, row, xsd:int, column, xsd:int yields two
                // elements.
                sequence.addChild(new Element("element").addAttr("name", values[i++]).addAttr(
                        "type", values[i]));
            }
        }
        elms.add(elm);
        if (element != null) {
            elms.add(new Element("element").addAttr("name", element).addAttr("type",
                    typePrefix + ":" + typeName));
        }
        return elms;
    }

    /**
     * Works like the pair-based builder, except the callback fills the sequence and the sequence
     * is always added, even if the callback adds nothing.
     */
    private static List<Element> getSequence(String typePrefix, String typeName, String baseType,
            String element, SequenceCallback callback) {
        List<Element> elms = new ArrayList<Element>();
        Element root, child;
        Element elm = new Element("complexType").addAttr("name", typeName);
        root = elm;
        if (baseType != null) {
            child = new Element("complexContent");
            root.addChild(child);
            root = child;
            child = new Element("extension").addAttr("base", baseType);
            root.addChild(child);
            root = child;
        }
        Element sequence = new Element("sequence");
        root.addChild(sequence);
        callback.call(sequence);
        elms.add(elm);
        if (element != null) {
            elms.add(new Element("element").addAttr("name", element).addAttr("type",
                    typePrefix + ":" + typeName));
        }
        return elms;
    }

    /**
     * others holds attribute name and value pairs, consumed two at a time in the same way as the
     * pair-based getSequence.
     */
    private static Element createElement(String name, String type, String... others) {
        Element elm = new Element("element").addAttr("name", name).addAttr("type", type);
        for (int i = 0; i < others.length; i++) {
            elm.addAttr(others[i++], others[i]);
        }
        return elm;
    }

    /**
     * Each type's anonymous subclass fills the sequence element it receives with that type's child
     * elements, in order.
     */
    abstract static class SequenceCallback {
        abstract void call(Element element);
    }

}
