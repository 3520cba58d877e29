/*
 * Callback that renews a session using the given connector configuration.
 */
package com.sforce.ws;

public interface SessionRenewer {
    public abstract void renewSession(ConnectorConfig config)
        throws ConnectionException;
}
