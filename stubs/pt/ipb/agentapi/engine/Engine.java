/*
 * Stand-in for the SNMP agent library's protocol engine interface: an engine serves an agent's
 * objects until stopped.
 */
package pt.ipb.agentapi.engine;

import java.util.Properties;

import pt.ipb.agentapi.AbstractAgent;

public interface Engine {

    void start(AbstractAgent agent, Properties properties) throws EngineException;

    void stop();
}
