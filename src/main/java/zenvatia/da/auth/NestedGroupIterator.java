package zenvatia.da.auth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used internally to obtain groups in which a starting entity
 * is nested at n levels.  It can be
 * used to traverse groups through arbitrary depth to the root of the
 * hierarchy.
 * 
 */
public class NestedGroupIterator {
    /**
     * Seeds the list with the direct groups of startingEntity. The entity itself is not added, so
     * it is returned only if it turns up as its own ancestor.
     */
    public NestedGroupIterator(Entity startingEntity) throws DataStoreException {
        List parents = getParents(startingEntity);
        ancestors.addAll(parents);
        nextGroupIndex = 0;
    }

    public boolean hasNext() {
        return nextGroupIndex < ancestors.size();
    }

    /**
     * Walks breadth-first: returning a group appends its parents that have not been seen yet. The
     * contains check uses UniqueObject equality, so cyclic memberships still end. This is not a
     * java.util.Iterator because next can throw DataStoreException.
     */
    public Object next() throws DataStoreException {
        if (!hasNext())
            throw new NoSuchElementException();

        Entity nextGroup = (Entity) ancestors.get(nextGroupIndex++);

        // add this nextGroup's parents to our list
        for (Iterator parents = getParents(nextGroup).iterator(); parents.hasNext(); ) {
            Entity nextParent = (Entity) parents.next();
            if (!ancestors.contains(nextParent)) {
                ancestors.add(nextParent);
            }
        }

        return nextGroup;
    }

    /**
     * An entity with no groups yields an empty list rather than ending the walk.
     */
    private List getParents(Entity entity) throws DataStoreException {
        List parents = null;
        try {
            parents = Entity.getGroupsForEntity(entity);
        } catch (NoSuchEntryException nsee) {
            parents = new ArrayList();
        }

        return parents;
    }

    private final List ancestors = new ArrayList();
    private int nextGroupIndex = -1;
}
