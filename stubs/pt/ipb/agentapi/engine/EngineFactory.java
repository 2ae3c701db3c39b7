/*
 * Stand-in for the SNMP agent library's engine factory, which no registry serves: engines are named
 * by class, separated by commas or blanks.
 */
package pt.ipb.agentapi.engine;

import java.util.Properties;
import java.util.StringTokenizer;

import pt.ipb.agentapi.AbstractAgent;

public class EngineFactory {

    public static Engine[] createEngines(String classNames) throws EngineException {
        StringTokenizer tokenizer = new StringTokenizer(classNames, ", \t");
        Engine[] engines = new Engine[tokenizer.countTokens()];
        for (int i = 0; i < engines.length; i++) {
            String className = tokenizer.nextToken();
            try {
                engines[i] = (Engine) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new EngineException("Cannot create engine " + className + ": " + e, e);
            }
        }
        return engines;
    }

    /**
     * Starts every engine for the agent. When one fails, those already started are stopped.
     */
    public static Engine[] start(AbstractAgent agent, Engine[] engines, Properties properties)
            throws EngineException {
        for (int i = 0; i < engines.length; i++) {
            try {
                engines[i].start(agent, properties);
            } catch (EngineException e) {
                for (int j = 0; j < i; j++) {
                    engines[j].stop();
                }
                throw e;
            }
        }
        return engines;
    }

    public static void stop(Engine[] engines) {
        for (int i = 0; i < engines.length; i++) {
            engines[i].stop();
        }
    }
}
