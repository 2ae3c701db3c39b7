/*
 * A last-in, first-out stack of request contexts, with the top held at the head of a linked list.
 * push rejects null, peek on an empty stack throws NoSuchElementException, and pop refuses to
 * remove the final context, so a stack that has been filled never empties.
 */
package zenvatia.authserver.property.impl;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import zenvatia.authserver.RequestContext;

/**
 * Stack of RequestContexts
 */
class
RequestContextStack {

    private LinkedList items = new LinkedList();


    public void
    push(RequestContext context) {
        if (context != null) {
            items.addFirst(context);
        } else {
            throw new IllegalArgumentException("Can not add an empty context");
        }

    } // push


    public RequestContext
    peek() {
        return (RequestContext)items.getFirst();
    } // peek


    public RequestContext
    pop() {
        if (items.size() == 1) {
            throw new NoSuchElementException("Can not remove the last context");
        }
        return (RequestContext)items.removeFirst();
    } // pop


    public int getDepth()
    {
        return items.size();
    } // getDepth


} // class RequestContextStack
