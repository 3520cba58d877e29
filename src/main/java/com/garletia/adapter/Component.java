package com.garletia.adapter;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

/**
 * Base class of the Mule components: Mule calls onCall, which hands the event's message to
 * doOnCall and returns what that gives.
 */
public abstract class Component implements Callable {

    public Object onCall(MuleEventContext eventContext) throws Exception {
        return doOnCall(eventContext.getMessage());
    }

    public abstract MuleMessage doOnCall(MuleMessage message) throws Exception;
}
