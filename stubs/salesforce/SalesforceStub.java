/*
 * Salesforce stand-in: a small replacement for the Salesforce partner SOAP API (version 22.0),
 * which can't be reached from here. It answers login, describeGlobal and describeSObject from a
 * plain data file (see org.txt) as force-wsc 22.0.0 reads them.
 *
 * Run: java stubs/salesforce/SalesforceStub.java PORT DATAFILE   (PORT 0 takes a free port)
 * It prints "Salesforce stub listening on port N" once it answers, at
 * http://localhost:N/services/Soap/u/22.0
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SalesforceStub {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String PARTNER = "urn:partner.soap.sforce.com";
    static final String FAULT = "urn:fault.partner.soap.sforce.com";

    /** username, password, security token */
    private String[] user;
    /** object name to its fields, each {name, soapType[, targets]} */
    private final Map<String, List<String[]>> objects = new LinkedHashMap<>();
    /**
     * Session ids stay valid until the process ends, whereas real Salesforce sessions expire after
     * a period of inactivity.
     */
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());

    public static void main(String[] args) throws Exception {
        SalesforceStub stub = new SalesforceStub(Files.readAllLines(Paths.get(args[1])));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/services/Soap/u/", stub::handle);
        server.start();
        System.out.println("Salesforce stub listening on port " + server.getAddress().getPort());
    }

    SalesforceStub(List<String> lines) {
        List<String[]> fields = null;
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (line.isBlank() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("user")) {
                user = new String[] {words[1], words[2], words[3]};
            } else if (words[0].equals("object")) {
                fields = new ArrayList<>();
                objects.put(words[1], fields);
            } else {
                fields.add(words);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(in);
            Node call = request.getElementsByTagNameNS(SOAP_ENV, "Body").item(0).getFirstChild();
            while (call.getNodeType() != Node.ELEMENT_NODE) {
                call = call.getNextSibling();
            }
            String name = call.getLocalName();
            body = "<" + name + "Response xmlns=\"" + PARTNER + "\"><result>"
                    + answer(name, request, exchange) + "</result></" + name + "Response>";
        } catch (Fault fault) {
            status = 500;
            body = fault.toXml();
        } catch (Exception e) {
            status = 500;
            body = new Fault("UNKNOWN_EXCEPTION", "UnexpectedErrorFault", e.toString()).toXml();
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\""
                + SOAP_ENV + "\" xmlns:sf=\"" + FAULT + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String call, Document request, HttpExchange exchange) throws Fault {
        if (call.equals("login")) {
            return login(text(request, "username"), text(request, "password"), exchange);
        }
        if (!sessions.contains(text(request, "sessionId"))) {
            throw new Fault("INVALID_SESSION_ID", "UnexpectedErrorFault", "Invalid Session ID found in SessionHeader");
        }
        if (call.equals("describeGlobal")) {
            StringBuilder result = new StringBuilder(elements("encoding", "UTF-8", "maxBatchSize", "200"));
            for (String name : objects.keySet()) {
                result.append("<sobjects>").append(objectHead(name)).append(objectTail(name)).append("</sobjects>");
            }
            return result.toString();
        }
        if (call.equals("describeSObject")) {
            String name = text(request, "sObjectType");
            if (!objects.containsKey(name)) {
                throw new Fault("INVALID_TYPE", "InvalidSObjectFault", "sObject type '" + name + "' is not supported.");
            }
            StringBuilder result = new StringBuilder(objectHead(name));
            for (String[] field : objects.get(name)) {
                result.append("<fields>").append(field(field)).append("</fields>");
            }
            String url = "/" + name + "/";
            return result + objectTail(name) + elements("urlDetail", url + "{ID}", "urlEdit", url + "{ID}/e", "urlNew", url + "e");
        }
        throw new Fault("UNKNOWN_EXCEPTION", "UnexpectedErrorFault", "No such call: " + call);
    }

    private String login(String username, String password, HttpExchange exchange) throws Fault {
        if (!user[0].equals(username) || !(user[1] + user[2]).equals(password)) {
            throw new Fault("INVALID_LOGIN", "LoginFault", "Invalid username, password, security token; or user locked out.");
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.add(sessionId);
        // serverUrl and metadataServerUrl repeat the URL the login came to, and sandbox is always
        // true. Real Salesforce answers with the org's own instance URL and also returns userInfo,
        // which this stub leaves out.
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        return elements("metadataServerUrl", url, "passwordExpired", "false", "sandbox", "true", "serverUrl", url,
                "sessionId", sessionId, "userId", String.format("005%015d", user[0].hashCode() & 0x7fffffff));
    }

    /** The elements that describeGlobal and describeSObject share, up to the object's fields. */
    private String objectHead(String name) {
        return elements("activateable", "false", "createable", "true", "custom", "" + name.endsWith("__c"),
                "customSetting", "false", "deletable", "true", "deprecatedAndHidden", "false", "feedEnabled", "false");
    }

    private String objectTail(String name) {
        // keyPrefix is "a" followed by the object's position in the data file, so it differs from
        // the fixed prefix Salesforce gives each object.
        String keyPrefix = String.format("a%02d", new ArrayList<>(objects.keySet()).indexOf(name));
        return elements("keyPrefix", keyPrefix, "label", name, "labelPlural", name + "s", "layoutable", "true",
                "mergeable", "false", "name", name, "queryable", "true", "replicateable", "true",
                "retrieveable", "true", "searchable", "true", "triggerable", "true", "undeletable", "true",
                "updateable", "true");
    }

    private String field(String[] field) {
        String name = field[0];
        String soapType = field[1];
        boolean isId = name.equals("Id");
        StringBuilder references = new StringBuilder();
        if (field.length > 2) {
            for (String target : field[2].split(",")) {
                references.append(elements("referenceTo", target));
            }
        }
        String type = soapType.substring(soapType.indexOf(':') + 1).toLowerCase();
        if (soapType.equals("tns:ID")) {
            type = field.length > 2 ? "reference" : "id";
        }
        // Every field reports the length, byteLength, digits, precision and scale 0, and its name
        // as its label. Salesforce reports each field's actual sizes and label.
        return elements("autoNumber", "false", "byteLength", "0", "calculated", "false", "caseSensitive", "false",
                "createable", "" + !isId, "custom", "" + name.endsWith("__c"), "defaultedOnCreate", "" + isId,
                "deprecatedAndHidden", "false", "digits", "0", "filterable", "true", "groupable", "true",
                "idLookup", "" + isId, "label", name, "length", "0", "name", name,
                "nameField", "" + name.equals("Name"), "nillable", "" + !isId, "precision", "0")
                + references + elements("restrictedPicklist", "false", "scale", "0", "soapType", soapType,
                "type", type, "unique", "false", "updateable", "" + !isId);
    }

    private static String text(Document request, String name) {
        Node node = request.getElementsByTagNameNS("*", name).item(0);
        return node == null ? null : node.getTextContent();
    }

    /** name/value pairs as elements, e.g. ("a", "1") gives <a>1</a>. */
    private static String elements(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1]))
                    .append("</").append(pairs[i]).append('>');
        }
        return sb.toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** A SOAP fault whose detail force-wsc turns into the fault class of that type. */
    static class Fault extends Exception {
        private final String code;
        private final String type;

        Fault(String code, String type, String message) {
            super(message);
            this.code = code;
            this.type = type;
        }

        String toXml() {
            String detail = elements("sf:exceptionCode", code, "sf:exceptionMessage", getMessage());
            if (type.equals("InvalidSObjectFault")) {
                detail += elements("sf:row", "-1", "sf:column", "-1");
            }
            return "<soapenv:Fault>" + elements("faultcode", "sf:" + code, "faultstring", code + ": " + getMessage())
                    + "<detail><sf:" + type + " xsi:type=\"sf:" + type + "\">" + detail + "</sf:" + type
                    + "></detail></soapenv:Fault>";
        }
    }
}
