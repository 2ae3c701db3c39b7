/*
 * Stand-in for the COM bridge runtime's registration of a JVM, which no registry serves. No DCOM
 * listener is opened (JINTEGRA_DCOM_PORT is not read): the registration is only recorded in the
 * log (see Log).
 */
package com.linar.jintegra;

public class Jvm {

    public static void register(String name, Instanciator instanciator) {
        Log.write("Registered JVM " + name + " with " + instanciator.getClass().getName());
    }
}
