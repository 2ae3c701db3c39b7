package zenvatia.api.client.impl;

import zenvatia.api.client.IGroupChange;

/**
 * A class to define the method overrides and fields for Group Changes
 *
 * 
 */
public class GroupChangeImpl extends EntityChangeImpl implements IGroupChange {

}
