/*
 * Stand-in for the COM bridge runtime's log, which no registry serves. Once logImmediately has
 * set a level of 0 or more, the runtime's messages are appended to the named file; until then
 * they go to standard output.
 */
package com.linar.jintegra;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Log {

    private static String fileName = null;

    public static synchronized void logImmediately(int level, String file) {
        fileName = level >= 0 ? file : null;
    }

    static synchronized void write(String message) {
        if (fileName == null) {
            System.out.println(message);
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
            out.println(message);
        } catch (IOException e) {
            System.out.println(message + " (log file " + fileName + ": " + e + ")");
        }
    }
}
