/*
 * Creates an object through the parent creation strategy, casts it to APIObjectImpl and calls
 * hasBeenCreated on it before returning it.
 */
package zenvatia.api.client.impl;

import zenvatia.util.strategy.ObjectCreationStrategy;

public class APIObjCreationStrategy extends ObjectCreationStrategy {

    public APIObjCreationStrategy(Object aStrategyKey, Class aClass) {
        super(aStrategyKey, aClass);
    }

    public Object executeOn(Object anObject) {
        APIObjectImpl anObj = (APIObjectImpl)super.executeOn(anObject);
        anObj.hasBeenCreated();
        return anObj;
    }
}
