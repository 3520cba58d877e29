/*
 * Builds a WSDL for Salesforce object types from the command line. main logs in through connect
 * and then passes this object to a TypeGenerator as its SalesforceCallback, so the generator's
 * calls come back to getTypeNames and describeSObject over the live PartnerConnection. Each named
 * type gets one operation per OperationType. After the loop, every schema type the generator
 * collected is added, including the types it reached through references.
 */
package com.garletia.adapter.cli;

import com.garletia.utils.salesforce.SalesforceCallback;
import com.garletia.utils.salesforce.TypeGenerator;
import com.garletia.utils.wsdl.OperationType;
import com.garletia.utils.wsdl.Wsdl;
import com.garletia.utils.xml.Element;
import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Logs in to Salesforce and prints a WSDL for the named types. The system property
 * salesforce.endpoint, when set, replaces the default login endpoint.
 */
public class WsdlGenerationMain implements SalesforceCallback {

    private String username;
    private String password;
    private String token;
    /**
     * Set only by connect, so getTypeNames and describeSObject must not be called before connect
     * has run.
     */
    private PartnerConnection connection;

    public WsdlGenerationMain(String username, String password, String token) {
        this.username = username;
        this.password = password;
        this.token = token;
    }

    public static void main(String[] args) throws Exception {
        // Three credentials plus at least one type name are required. With fewer, the usage line
        // goes to stderr and main returns without connecting.
        if (args.length < 4) {
            System.err.println("Usage: WsdlGenerationMain <username> <password> <token> <type>...");
            return;
        }
        WsdlGenerationMain main = new WsdlGenerationMain(args[0], args[1], args[2]);
        main.connect();
        TypeGenerator generator = new TypeGenerator(main);
        Wsdl wsdl = new Wsdl();
        // Type names start at args[3]. For example, "u p t Contact Task" generates Contact and
        // then Task and adds their operations in that order, which is the port type order the test
        // expects.
        for (int i = 3; i < args.length; i++) {
            generator.generateType(args[i]);
            for (OperationType operationType : OperationType.values()) {
                wsdl.addOperation(operationType, args[i]);
            }
        }
        // Types are added only after all names are generated, so types that a later name pulls in
        // through a reference are included too.
        for (Map.Entry<String, Element> type : generator.getTypes().entrySet()) {
            wsdl.addType(type.getKey(), type.getValue());
        }
        System.out.print(wsdl.generate().toXml());
    }

    public void connect() throws ConnectionException {
        ConnectorConfig config = new ConnectorConfig();
        config.setUsername(username);
        // Salesforce takes the security token appended to the password.
        config.setPassword(password + token);
        // When the property is unset, ConnectorConfig keeps its own default login endpoint. The
        // tests point it at the local stub.
        String endpoint = System.getProperty("salesforce.endpoint");
        if (endpoint != null) {
            config.setAuthEndpoint(endpoint);
        }
        // newConnection logs in at once, so a wrong password fails here with a LoginFault and
        // propagates out of main.
        connection = Connector.newConnection(config);
    }

    /**
     * Lists every object name that describeGlobal reports. TypeGenerator uses this list to reject
     * types, such as a reference to User, that the org does not have.
     */
    public List<String> getTypeNames() throws ConnectionException {
        List<String> names = new ArrayList<String>();
        for (DescribeGlobalSObjectResult sobject : connection.describeGlobal().getSobjects()) {
            names.add(sobject.getName());
        }
        return names;
    }

    public DescribeSObjectResult describeSObject(String typeName) throws ConnectionException {
        return connection.describeSObject(typeName);
    }
}
