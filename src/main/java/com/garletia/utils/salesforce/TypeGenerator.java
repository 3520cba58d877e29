/*
 * Builds XML Schema complexType elements for Salesforce object types from their describe results,
 * which it fetches through a SalesforceCallback. generateType describes one type and stores two
 * types for it: a plain one with the field elements, and a full one that also has an element for
 * each reference field. It then recurses into every referenced type. Generated types collect in a
 * name-sorted map that getTypes returns as a copy, and a type already in that map is not described
 * again, which also ends recursion on cyclic references.
 */
package com.garletia.utils.salesforce;

import com.garletia.utils.xml.Element;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.SoapType;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class TypeGenerator {

    private SalesforceCallback callback;

    private List<String> typeNames = new ArrayList<String>();

    private SortedMap<String, Element> types = new TreeMap<String, Element>();

    public TypeGenerator(SalesforceCallback callback) throws Exception {
        this.callback = callback;
        // Type names are fetched once here, and generateType checks requested names against this
        // list, not against the live connection.
        typeNames = callback.getTypeNames();
    }

    /**
     * Referenced types pass through this check too, so a reference to a name absent from the list
     * throws IllegalArgumentException. That includes the Name fallback.
     */
    public void generateType(String name) throws ConnectionException {
        if (types.containsKey(name)) {
            return;
        }
        if (!typeNames.contains(name)) {
            throw new IllegalArgumentException("The type " + name + " is not known to SalesForce");
        }
        generate(name);
    }

    public Map<String, Element> getTypes() {
        return new TreeMap<String, Element>(types);
    }

    private void generate(String typeName) throws ConnectionException {
        Set<String> referencedTypes = new HashSet<String>();
        DescribeSObjectResult desc = callback.describeSObject(typeName);
        Field[] fields = desc.getFields();

        // TreeMaps order the elements by field name, and that becomes their order in the schema
        // sequence.
        SortedMap<String, Element> schemaElms = new TreeMap<String, Element>();
        SortedMap<String, Element> fullSchemaElms = new TreeMap<String, Element>();
        for (Field field : fields) {
            String fName = field.getName();
            if (fName.equals("Id")) {
                continue;
            }
            SoapType fType = field.getSoapType();
            boolean isId = fType == SoapType.ID;
            String fTypeName = getSoapTypeName(fType);

            // Two separate Element instances are created, so the plain and full types never share
            // a node.
            schemaElms.put(fName, createElement(fName, fTypeName));
            fullSchemaElms.put(fName, createElement(fName, fTypeName));
            if (isId) {
                if (fName.endsWith("Id")) {
                    String refTypeName = "Name";
                    String[] refTypes = field.getReferenceTo();
                    // With zero or several targets the reference falls back to type Name.
                    if (refTypes != null && refTypes.length == 1) {
                        refTypeName = refTypes[0];
                    }
                    referencedTypes.add(refTypeName);

                    // For example, AccountId referring only to Account adds element Account of
                    // type ens:Account_full to the full type and queues Account for generation.
                    String fullName = fName.substring(0, fName.lastIndexOf("Id"));
                    fullSchemaElms.put(fullName, createElement(fullName, "ens:"+fullTypeName(refTypeName)));
                }
            }
        }
        // Both types are stored before recursing, so a referenced type that points back at this
        // one finds it already in types and returns at once.
        createSchemaTypes(typeName, schemaElms.values(), fullSchemaElms.values());

        for (String refType : referencedTypes) {
            generateType(refType);
        }
    }

    public static String fullTypeName(String typeName) {
        return typeName + "_full";
    }

    private void createSchemaTypes(String typeName, Collection<Element> schemaElms,
            Collection<Element> fullSchemaElms) {
        createSchemaType(typeName, schemaElms);
        createSchemaType(fullTypeName(typeName), fullSchemaElms);
    }

    /**
     * Nests complexType, complexContent, extension on ens:sObject, then sequence. The sequence
     * starts with a non-nillable string element named type, followed by the given elements in
     * their iteration order.
     */
    private void createSchemaType(String typeName, Collection<Element> schemaElms) {
        Element top = new Element("complexType").addAttr("name", typeName);
        {
            Element elm = new Element("complexContent", top);
            elm = new Element("extension", elm).addAttr("base", "ens:sObject");
            {
                elm = new Element("sequence", elm);
                {
                    elm.addChild(new Element("element").addAttr("name", "type").addAttr("type",
                            "xsd:string").addAttr("nillable", "false"));
                    for (Element schemaElm : schemaElms) {
                        elm.addChild(schemaElm);
                    }
                }
            }
        }
        types.put(typeName, top);
    }

    /**
     * Every field element is optional and nillable.
     */
    private Element createElement(String fName, String fTypeName) {
        return new Element("element").addAttr("name", fName).addAttr("type", fTypeName).addAttr(
                "nillable", "true").addAttr("minOccurs", "0");
    }

    /**
     * ID maps to tns:ID. Any other type becomes xsd: plus its enum text without a leading
     * underscore, so text _int gives xsd:int.
     */
    private String getSoapTypeName(SoapType fType) {
        if (fType == SoapType.ID) {
            return "tns:ID";
        }
        String fTypeStr = fType.toString();
        if (fTypeStr.startsWith("_")) {
            fTypeStr = fTypeStr.substring(1);
        }
        return "xsd:" + fTypeStr;
    }

    private void dumpFields(Field[] fields) {
        SortedMap<String, Field> sortedFields = new TreeMap<String, Field>();
        for (Field field : fields) {
            sortedFields.put(field.getName(), field);
        }
        for (Field field : sortedFields.values()) {
            System.out
                    .println(field.getName() + " " + field.getSoapType() + " "
                            + field.getRelationshipName());
            if (field.getReferenceTo() != null && field.getReferenceTo().length > 0) {
                for (String ref : field.getReferenceTo()) {
                    System.out.println("\t" + ref);
                }
            }
        }
        System.out.println("------------------");
    }

}
