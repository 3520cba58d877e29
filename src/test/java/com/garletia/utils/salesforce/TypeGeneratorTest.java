/*
 * Tests TypeGenerator without a connection, through an in-memory SalesforceCallback whose objects
 * each test fills in. The callback turns each row {name, soap type, targets...} into a Field, so a
 * test controls exactly which fields and references the generator sees.
 */
package com.garletia.utils.salesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.SoapType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TypeGeneratorTest {

    /** Objects of the test's own: name to fields, each {name, soap type, reference targets...}. */
    private final Map<String, String[][]> objects = new HashMap<String, String[][]>();

    /**
     * Always answers Contact and Account, so a reference to any other type, such as User, is
     * unknown even if objects holds that type.
     */
    private final SalesforceCallback callback = new SalesforceCallback() {
        public List<String> getTypeNames() {
            return Arrays.asList("Contact", "Account");
        }

        public DescribeSObjectResult describeSObject(String typeName) {
            DescribeSObjectResult result = new DescribeSObjectResult();
            // Only types a test has put in objects can be described. Any other name gives null
            // here.
            String[][] fields = objects.get(typeName);
            Field[] described = new Field[fields.length];
            for (int i = 0; i < fields.length; i++) {
                described[i] = new Field();
                described[i].setName(fields[i][0]);
                // valueOf takes SoapType's constant names, which is why the rows spell them ID,
                // string and _int.
                described[i].setSoapType(SoapType.valueOf(fields[i][1]));
                // Entries from index 2 onwards are the reference targets, so a two-entry row gives
                // an empty array.
                described[i].setReferenceTo(Arrays.copyOfRange(fields[i], 2, fields[i].length));
            }
            result.setFields(described);
            return result;
        }
    };

    @Test
    public void onlyTheFullVariantExpandsReferences() throws Exception {
        objects.put("Contact", new String[][] {{"Id", "ID"}, {"LastName", "string"}, {"AccountId", "ID", "Account"}});
        objects.put("Account", new String[][] {{"Id", "ID"}, {"Employees", "_int"}});
        TypeGenerator generator = new TypeGenerator(callback);
        generator.generateType("Contact");

        Map<String, com.garletia.utils.xml.Element> types = generator.getTypes();
        // Generating Contact also generates Account, the target of AccountId, and each type comes
        // in a plain and a _full variant.
        assertEquals("[Account, Account_full, Contact, Contact_full]", types.keySet().toString());
        String plain = types.get("Contact").toXml();
        String full = types.get("Contact_full").toXml();
        // The plain variant keeps AccountId as tns:ID and has neither Id nor an Account element.
        // The _full variant adds Account typed as ens:Account_full.
        assertTrue(plain.contains("name=\"AccountId\" type=\"tns:ID\""));
        assertFalse(plain.contains("name=\"Account\"") || plain.contains("name=\"Id\""));
        assertTrue(full.contains("name=\"Account\" type=\"ens:Account_full\""));
        // The soap type _int becomes xsd:int in the schema.
        assertTrue(types.get("Account").toXml().contains("name=\"Employees\" type=\"xsd:int\""));
    }

    @Test
    public void aReferenceToAnUnknownTypeStopsGeneration() throws Exception {
        // User is a reference target that getTypeNames does not list, so generation fails with a
        // message that names User.
        objects.put("Contact", new String[][] {{"OwnerId", "ID", "User"}});
        try {
            new TypeGenerator(callback).generateType("Contact");
            fail("generated a reference to a type the org does not know");
        } catch (IllegalArgumentException e) {
            assertEquals("The type User is not known to SalesForce", e.getMessage());
        }
    }
}
