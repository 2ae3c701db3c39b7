/*
 * Stand-in for the COM bridge runtime's object factory interface, which no registry serves. A
 * registered Instanciator creates the Java object a COM client asks for by name.
 */
package com.linar.jintegra;

public interface Instanciator {

    Object instanciate(String createString) throws AutomationException;
}
