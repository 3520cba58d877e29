/*
 * Builds a WSDL definitions document as an Element tree. Callers first register operations with
 * addOperation and extra schema types with addType; these calls fill this instance's maps and
 * lists with schema elements, messages, port-type operations and binding operations. generate()
 * then reads those collections as they are at call time and emits types, messages, port type,
 * binding and service in that order. The TreeMaps keep entries sorted by key, and a repeated key
 * replaces the earlier entry, so a shared fault or subscribe message appears only once.
 */
package com.garletia.utils.wsdl;

import com.garletia.utils.salesforce.TypeGenerator;
import com.garletia.utils.schema.ComplexTypes;
import com.garletia.utils.schema.SimpleTypes;
import com.garletia.utils.xml.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Wsdl extends WsdlNode {

	public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	public static final String ENS = "urn:sobject.enterprise.soap.sforce.com";
	public static final String TNS = "urn:enterprise.soap.sforce.com";
	public static final String FNS = "urn:fault.enterprise.soap.sforce.com";
	public static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
	public static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
	
	public static final String PORT_TYPE_NAME = "Soap";
	public static final String BINDING_NAME = "SoapBinding";
	public static final String SERVICE_NAME = "SforceService";
	public static final String PORT_NAME = "Soap";
	public static final String SOAP_ADDRESS = "https://login.salesforce.com/services/Soap/c/23.0";

	/**
	 * Types emitted into the ens schema, keyed by name; a later addType with the same name
	 * replaces the earlier one.
	 */
	private Map<String,Element> addedTypes = new TreeMap<String, Element>();
	
	/**
	 * Request, response and subscribe-response elements emitted into the tns schema, sorted by
	 * their map key.
	 */
	private Map<String,Element> elements = new TreeMap<String, Element>();
	
	/**
	 * Kept in insertion order, and duplicates are not removed, unlike the maps below.
	 */
	private List<Operation> operations = new ArrayList<Operation>();

	private List<BindingOperation> bindingOps = new ArrayList<BindingOperation>();
	
	private Map<String,Message> messages = new TreeMap<String, Message>();
	
	/**
	 * Fault names per operation kind; each one becomes a fault on the operation and on its binding
	 * operation, plus a fault message keyed by that name.
	 */
	private String[] createFaults = {"InvalidSObjectFault","UnexpectedErrorFault","InvalidIdFault","InvalidFieldFault"};
	private String[] deleteFaults = {"UnexpectedErrorFault"};
	private String[] queryFaults = {"InvalidSObjectFault","InvalidFieldFault","MalformedQueryFault","InvalidIdFault","UnexpectedErrorFault","InvalidQueryLocatorFault"};
	private String[] upsertFaults = {"InvalidSObjectFault","UnexpectedErrorFault","InvalidIdFault","InvalidFieldFault"};
	
	public Wsdl() {
		super("definitions");
	}

	@Override
	public Element generate(){
		// The prefixes declared here are the ones the schema references use, such as "ens:" and
		// "tns:".
		Element top = new Element(getName())
						.addNsDef(WSDL_NS)
						.addNsDef("ens", ENS)
						.addNsDef("tns", TNS)
						.addNsDef("fns", FNS)
						.addNsDef("xsd", SCHEMA_NS)
						.addNsDef("soap", SOAP_NS)
						.addAttr("targetNamespace", TNS);
		Element types = new Element("types");
		top.addChild(types);
		// Schemas are emitted in the order tns, ens, fns.
		types.addChild(generateSchema(TNS));
		types.addChild(generateSchema(ENS));
		types.addChild(generateSchema(FNS));
		// TreeMap iteration emits messages sorted by key, e.g. "createAccountRequest" before
		// "createAccountResponse".
		for (Message message: messages.values()) {
			top.addChild(message.generate());
		}
		// The port type, binding and service are rebuilt from the lists on every call; the binding
		// is given the port type it binds.
		PortType portType = new PortType(PORT_TYPE_NAME);
		for (Operation op : operations) {
			portType.addOperation(op);
		}
		top.addChild(portType.generate());
		Binding binding = new Binding(BINDING_NAME, portType);
		for (BindingOperation op: bindingOps) {
			binding.addOperation(op);
		}
		top.addChild(binding.generate());
		Port port = new Port(PORT_NAME, binding, SOAP_ADDRESS);
		Service service = new Service(SERVICE_NAME);
		service.addPort(port);
		top.addChild(service.generate());
		return top;
	}
	
	public void addType(String name, Element elm) {
		addedTypes.put(name, elm);
	}
	
	public void addOperation(OperationType type, String typeName) {
		// For example, CREATE with "Account" gives "createAccount", and the response element
		// becomes "createAccountResponse".
		String name = type.toString().toLowerCase()+typeName;
		Operation operation = new Operation(name);
		operations.add(operation);
		BindingOperation bindingOp = new BindingOperation(name);
		bindingOps.add(bindingOp);
		
		String[] faults = {};
		
		Element requestElement = new Element("element").addAttr("name", name);
		Element responseElement = new Element("element").addAttr("name", name+"Response");
		
		// Each sequence sits inside an anonymous complexType of its element, so children added
		// below become that element's content.
		Element requestSequence = createSequence(requestElement);
		Element responseSequence = createSequence(responseElement);
		
		switch (type) {
			case CREATE:
				faults = createFaults;
				requestSequence.addChild(
						new Element("element")
						.addAttr("name", "sObjects")
						.addAttr("type", "ens:"+typeName)
						.addAttr("minOccurs", "0")
						.addAttr("maxOccurs", "unbounded"));
				responseSequence.addChild(
						new Element("element")
						.addAttr("name", "result")
						.addAttr("type","tns:SaveResult")
						.addAttr("minOccurs", "0")
						.addAttr("maxOccurs", "unbounded"));
				break;
			case DELETE:
				faults = deleteFaults;
				requestSequence.addChild(
						new Element("element")
						.addAttr("name", "ids")
						.addAttr("type", "tns:ID")
						.addAttr("minOccurs", "0")
						.addAttr("maxOccurs", "unbounded"));
				responseSequence.addChild(
						new Element("element")
						.addAttr("name", "result")
						.addAttr("type","tns:DeleteResult")
						.addAttr("minOccurs", "0")
						.addAttr("maxOccurs", "unbounded"));
				break;
			case QUERY:
				// QUERY alone registers an extra ens type, the query result for the qualified type
				// name, and its response refers to that type.
				String fullTypeName = TypeGenerator.fullTypeName(typeName);
				faults = queryFaults;
				String queryTypeName = ComplexTypes.getQueryTypeName(fullTypeName);
				addType(queryTypeName, ComplexTypes.getQueryResult("ens",fullTypeName));
				requestSequence.addChild(
						new Element("element")
						.addAttr("name", "queryString")
						.addAttr("type", "xsd:string"));
				responseSequence.addChild(
						new Element("element")
						.addAttr("name", "result")
						.addAttr("type","ens:"+queryTypeName));
				break;
			case UPSERT:
				faults = upsertFaults;
				requestSequence.addChild(
						new Element("element")
						.addAttr("name", "externalIDFieldName")
						.addAttr("type","xsd:string"));
				requestSequence.addChild(
						new Element("element")
						.addAttr("name", "sObjects")
						.addAttr("type", "ens:"+typeName)
						.addAttr("minOccurs", "0")
						.addAttr("maxOccurs", "unbounded"));
				responseSequence.addChild(
						new Element("element")
						.addAttr("name", "result")
						.addAttr("type","tns:UpsertResult")
						.addAttr("minOccurs", "0")
						.addAttr("maxOccurs", "unbounded"));
				break;
			default:
				break;
		}
		// Map keys add "Request"/"Response" suffixes, while the request element's name attribute
		// is just the operation name; the keys only decide ordering and replacement.
		messages.put(name+"Request", new Message(name).getRequest());
		messages.put(name+"Response", new Message(name).getResponse());
		elements.put(name+"Request", requestElement);
		elements.put(name+"Response", responseElement);
		// Every call also records a subscribe response element and message keyed by "subscribe"
		// plus the qualified type name plus "Response", so several operations on one type share a
		// single entry.
		String subscribeName = "subscribe"+TypeGenerator.fullTypeName(typeName);
		String subscribeResponseName = subscribeName+"Response";
		elements.put(subscribeResponseName, ComplexTypes.getSubscribeResponse("ens", TypeGenerator.fullTypeName(typeName)));
		Message subscribeResponseMessage = new Message(subscribeName).getResponse();
		messages.put(subscribeResponseName, subscribeResponseMessage);
		// Fault names shared between operations overwrite the same message entry rather than
		// adding a second one.
		addFaults(operation, bindingOp, faults);
	}

	private Element createSequence(Element elm) {
		Element sequence = new Element("sequence");
		Element complexType = new Element("complexType");
		elm.addChild(complexType);
		complexType.addChild(sequence);
		return sequence;
	}

	/**
	 * An empty array adds nothing; otherwise each name goes to both operation objects and to the
	 * message map.
	 */
	private void addFaults(Operation operation, BindingOperation bindingOp,
			String[] faults) {
		for (String fault: faults) {
			operation.addFault(fault);
			bindingOp.addFaultName(fault);
			messages.put(fault, new Message(fault).getFault());
		}
	}
	
	/**
	 * Picks a prefix per namespace (passing the other namespace too for ens and tns), then appends
	 * the shared simple and complex types; only ens and tns receive the types and elements
	 * collected by this instance.
	 */
	private Element generateSchema(String ns){
		
		Schema schema = null;
		if (ns.equals(ENS)){
			schema = new Schema("ens",ns,TNS);
		} else if (ns.equals(TNS)){
			schema = new Schema("tns",ns,ENS);
		} else if (ns.equals(FNS)){
			schema = new Schema("fns",ns);
		} else {
			schema = new Schema("ns",ns);
		}
		Element elm = schema.generate();

		//Simple Types
		elm.addChildren(SimpleTypes.getSimpleTypes(ns));
		//Complex Types
		elm.addChildren(ComplexTypes.getComplexTypes(ns));
		
		if (ns.equals(ENS)){
			// Copies the map values into a list, because addChildren here takes a list.
			elm.addChildren(new ArrayList<Element>(addedTypes.values()));
		} else if (ns.equals(TNS)){
			elm.addChildren(new ArrayList<Element>(elements.values()));
		}
		
		return elm;
	}
}
