/*
 * Starts the stub as a child JVM using the same java binary that runs the tests, and waits for the
 * stub's first output line before returning. Callers must call stop, since the process otherwise
 * keeps running.
 */
package com.garletia.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts stubs/salesforce/SalesforceStub.java on a free port and points salesforce.endpoint at it.
 */
public class SalesforceStubProcess {

    private final Process process;

    public SalesforceStubProcess() throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/salesforce/SalesforceStub.java", "0", "stubs/salesforce/org.txt")
                .redirectErrorStream(true).start();
        // Blocks until the stub prints a line or exits. The stub prints only after its server has
        // started, so requests can follow at once.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("Salesforce stub listening on port ")) {
            process.destroy();
            throw new IOException("Salesforce stub did not start: " + line);
        }
        String port = line.substring(line.lastIndexOf(' ') + 1);
        System.setProperty("salesforce.endpoint", "http://localhost:" + port + "/services/Soap/u/22.0");
    }

    public void stop() {
        process.destroy();
    }
}
