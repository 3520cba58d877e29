/*
 * Runs the login flow end to end: a stub Salesforce process, a Mule context built from
 * mule-config.xml, and an HTTP GET to the login endpoint. The stub is created before the context
 * because its constructor sets salesforce.endpoint.
 */
package com.garletia.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.mule.api.MuleContext;
import org.mule.api.MuleMessage;
import org.mule.config.spring.SpringXmlConfigurationBuilder;
import org.mule.context.DefaultMuleContextFactory;

public class PerformLoginTest {

    @Test
    public void loginFlowAnswersJsonAndKeepsTheSession() throws Exception {
        SalesforceStubProcess stub = new SalesforceStubProcess();
        MuleContext mule = new DefaultMuleContextFactory().createMuleContext(
                new SpringXmlConfigurationBuilder("mule-config.xml"));
        try {
            mule.start();
            // The credentials go in the query string of a GET, chosen through the http.method
            // property. They are the same ones WsdlGenerationMainTest logs in with successfully.
            MuleMessage reply = mule.getClient().send(
                    "http://localhost:8081/login?username=demo@example.com&password=s3cret&token=TOKEN42", "",
                    Collections.<String, Object>singletonMap("http.method", "GET"));
            String json = reply.getPayloadAsString();
            assertTrue(json, json.startsWith("{\"operations\":[\"QUERY\", \"CREATE\", \"DELETE\", \"UPSERT\"], "
                    + "\"types\": [\"Account\", \"Contact\", \"User\", \"Lead\", \"Task\", \"Name\"], "));
            // The session id is the last JSON member, so the pattern anchors on the closing brace
            // and captures everything up to the next quote.
            Matcher sessionId = Pattern.compile("\"sessionId\": \"([^\"]+)\"}").matcher(json);
            assertTrue(json, sessionId.find());
            // The captured id must map to a callback kept by PerformLogin, which shows the session
            // outlives the request that created it.
            assertNotNull(PerformLogin.getCallback(sessionId.group(1)));
        } finally {
            // Both steps run even when an assertion fails, so neither the Mule context nor the
            // child process outlives the test.
            mule.dispose();
            stub.stop();
        }
    }
}
