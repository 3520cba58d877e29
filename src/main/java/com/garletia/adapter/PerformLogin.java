/*
 * Handles a login message by reading username, password and token from a map payload, connecting a
 * WsdlGenerationMain with them, and keeping that connection in a static map under a fresh UUID
 * session id so later calls can reuse it through getCallback. The reply payload is a JSON-style
 * string listing the connection's type names, every OperationType name and the session id. All
 * access to the shared session map goes through the static lock, and a daemon timer regularly
 * drops sessions older than the timeout.
 */
package com.garletia.adapter;

import com.garletia.adapter.cli.WsdlGenerationMain;
import com.garletia.utils.salesforce.SalesforceCallback;
import com.garletia.utils.wsdl.OperationType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.mule.api.MuleMessage;
import org.mule.util.UUID;

public class PerformLogin extends Component {

    /**
     * Shared by every instance and by the cleanup timer, so read or write it only while holding
     * lock.
     */
    private static Map<String, Session> sessions = new HashMap<String, Session>();
    private static Object lock = new Object();
    
    /**
     * Thirty minutes in milliseconds, counted from creation, because nothing updates a session's
     * created time when it is used.
     */
    private static long sessionTimeout = 1000 * 60 * 30L;
    private static long cleanupInterval = 1000 * 60 * 5L;
    private static Timer cleanupThread = new Timer("sessionCleanup", true);
    
    static {
        // The first sweep runs at once and then every five minutes, so a session is removed
        // between 30 and 35 minutes after it was made; the daemon flag lets the JVM exit while the
        // timer is still scheduled.
        cleanupThread.schedule(new SessionCleaner(), 0, cleanupInterval);
    }
    
    private String TITLE_SIZE = "h4";
    private int numColumns = 5;

    public MuleMessage doOnCall(MuleMessage message) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String,String> payload = (Map<String, String>) message.getPayload();
        
        WsdlGenerationMain gen = new WsdlGenerationMain(payload.get("username"), payload.get("password"), payload.get("token"));
        // Connecting before storing means a failed login throws out of this method and no session
        // id is issued.
        gen.connect();
        
        String sessionId = UUID.getUUID();
        
        // store the session, so we don't have to connect each time
        synchronized (lock) {
            // The connection is stored as its SalesforceCallback view, which getCallback later
            // hands out.
            sessions.put(sessionId, new Session(gen));
        }
        
        List<String> types = new LinkedList<String>();
        for (String type : gen.getTypeNames()) {
            types.add("\""+type+"\"");
        }
        
        List<String> operations = new LinkedList<String>();
        for (OperationType operationType : OperationType.values()) {
            operations.add("\""+operationType.name()+"\"");
        }
        
        // List.toString adds the brackets and the comma separators, so two operations A and B
        // appear as ["A", "B"].
        message.setPayload("{\"operations\":" + operations + 
                ", \"types\": " + types + 
                ", \"sessionId\": \"" + sessionId + "\"}");
        
        return message;
    }

    /**
     * Returns null when the id was never issued or has already been swept.
     */
    static SalesforceCallback getCallback(String sessionId) {
        SalesforceCallback callback;
        synchronized (lock) {
            Session session = sessions.get(sessionId);
            callback = session == null ? null : session.getCallback();
        }
        return callback;
    }
    
    private static class SessionCleaner extends TimerTask {
        public void run() {
            synchronized (lock) {
                try {
                    // Iterates over a copy of the keys so that removing entries inside the loop
                    // does not disturb the iteration.
                    for (String id : new HashSet<String>(sessions.keySet())) {
                        Session session = sessions.get(id);
                        if (session != null) {
                            if (System.currentTimeMillis() - session.getCreated() > sessionTimeout) {
                                sessions.remove(id);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // be safe
                }
            }
        }
    }
    
    private class Session {
        private long created;
        private SalesforceCallback callback;
        
        private Session(SalesforceCallback callback) {
            this.callback = callback;
            created = System.currentTimeMillis();
        }
        
        public long getCreated() {
            return created;
        }
        
        public SalesforceCallback getCallback() {
            return callback;
        }
    }
}
