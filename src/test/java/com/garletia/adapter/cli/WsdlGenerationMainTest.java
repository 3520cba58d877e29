/*
 * Runs WsdlGenerationMain.main against the stub process, which is started once for the whole
 * class. One test captures the printed WSDL, parses it with a namespace-aware DOM parser, and
 * checks which complex types, port type operations, messages and faults it has. The other test
 * checks that a wrong password and an unknown type each throw out of main.
 */
package com.garletia.adapter.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garletia.adapter.SalesforceStubProcess;
import com.garletia.utils.wsdl.Wsdl;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.LoginFault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class WsdlGenerationMainTest {

    private static SalesforceStubProcess stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new SalesforceStubProcess();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Test
    public void printsWsdlForTheNamedTypes() throws Exception {
        // System.out is replaced only while main runs and is restored in finally, so a failing
        // main does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            WsdlGenerationMain.main(new String[] {"demo@example.com", "s3cret", "TOKEN42", "Contact", "Task"});
        } finally {
            System.setOut(out);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS would not match the elements by
        // their WSDL namespace.
        factory.setNamespaceAware(true);
        Document wsdl = factory.newDocumentBuilder().parse(new ByteArrayInputStream(printed.toByteArray()));

        // Contact references Account, Account User, User Contact again; Task.WhoId has two
        // targets and falls back to Name.
        List<String> types = names(wsdl.getElementsByTagNameNS("*", "complexType"));
        // The list is checked with contains, so extra types do not fail the test. Only Lead, which
        // neither named type references, must be absent.
        for (String type : new String[] {"Contact", "Contact_full", "Task_full", "Account_full", "User_full",
                "Name_full", "Contact_fullQueryResult"}) {
            assertTrue(type, types.contains(type));
        }
        assertFalse(types.contains("Lead"));
        // names skips the whitespace text nodes between operations. The expected order is argument
        // order for the types and OperationType order within each type.
        List<String> operations = names(wsdl.getElementsByTagNameNS(Wsdl.WSDL_NS, "portType").item(0).getChildNodes());
        assertEquals("[queryContact, createContact, deleteContact, upsertContact, "
                + "queryTask, createTask, deleteTask, upsertTask]", operations.toString());
        List<String> messages = names(wsdl.getElementsByTagNameNS(Wsdl.WSDL_NS, "message"));
        assertTrue(messages.contains("upsertTaskRequest") && messages.contains("upsertTaskResponse"));
        // The fault message is named after the fault alone, as Message.getFault builds it.
        assertTrue(messages.contains("InvalidQueryLocatorFault"));
        // deleteTask, in the port type and the binding, has UnexpectedErrorFault as its only fault.
        NodeList faults = wsdl.getElementsByTagNameNS(Wsdl.WSDL_NS, "fault");
        List<String> deleteTaskFaults = new ArrayList<String>();
        for (int i = 0; i < faults.getLength(); i++) {
            // Only wsdl:fault elements are listed, since soap:fault is in another namespace. The
            // parent of each is its operation element, so the parent's name picks out deleteTask.
            if (((org.w3c.dom.Element) faults.item(i).getParentNode()).getAttribute("name").equals("deleteTask")) {
                deleteTaskFaults.add(((org.w3c.dom.Element) faults.item(i)).getAttribute("name"));
            }
        }
        assertEquals("[UnexpectedErrorFault, UnexpectedErrorFault]", deleteTaskFaults.toString());
    }

    @Test
    public void stopsOnAWrongPasswordOrAnUnknownType() throws Exception {
        try {
            // main does not catch the LoginFault thrown by connect, so the fault reaches the test
            // unchanged.
            WsdlGenerationMain.main(new String[] {"demo@example.com", "wrong", "TOKEN42", "Contact"});
            fail("logged in with a wrong password");
        } catch (LoginFault fault) {
            assertEquals(ExceptionCode.INVALID_LOGIN, fault.getExceptionCode());
        }
        try {
            // The credentials are correct here, so the failure has to come from generating the
            // type, and the message names it.
            WsdlGenerationMain.main(new String[] {"demo@example.com", "s3cret", "TOKEN42", "Opportunity"});
            fail("generated a type the org does not know");
        } catch (IllegalArgumentException e) {
            assertEquals("The type Opportunity is not known to SalesForce", e.getMessage());
        }
    }

    /**
     * Collects the name attribute of element nodes only, in document order.
     */
    private static List<String> names(NodeList nodes) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof org.w3c.dom.Element) {
                names.add(((org.w3c.dom.Element) nodes.item(i)).getAttribute("name"));
            }
        }
        return names;
    }
}
