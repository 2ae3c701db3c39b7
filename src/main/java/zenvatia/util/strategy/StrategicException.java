package zenvatia.util.strategy;

import java.util.Enumeration;
import java.util.Vector;

import zenvatia.util.exception.ExceptionEncapsulator;

/**
 * StrategicException is a runtime exception, thrown for error conditions that
 * may arise while using the strategy manager package.  It understands the
 * strategic connotation of "strategy key".
 */
public class StrategicException extends RuntimeException implements ExceptionEncapsulator, Strategic
{
	private Object key;
	private Vector exceptions = new Vector();
	private Enumeration enumeration;
	
	
	/**
	 * Simple thing - the strategy key is a String in this case.
	 */
	public StrategicException(String string) {
		super(string);
		// The message doubles as the key, so getMessage shows it twice: "x" becomes "x : x".
		this.key = string;
	}
	
	/**
	 * Nice thing - you send me a Strategy, I use its strategy 
	 * key as my own.
	 */
	public StrategicException(String string, Strategy theStrategy) {
		super(string);
		// The key is read once, here. A null strategy argument throws NullPointerException.
		this.key = theStrategy.strategyFor();
	}
	
	/**
	 * Nice thing #2 - you send me a target of a strategy,
	 * I use its key as my own.
	 */
	public StrategicException(String string, Strategic theStrategic) {
		super(string);
		this.key = theStrategic.strategyKey();
	}
	
	/**
	 * Install another exception and restart the enumeration
	 * over the held exceptions.
	 */
	public synchronized void addException(Exception newExc) {
		exceptions.addElement(newExc);
		// Every add restarts the walk from the first held exception, even if a walk is already in
		// progress.
		enumeration = exceptions.elements();
	}

	/**
	 * Tells whether more held exceptions remain to be enumerated.
	 */
	public synchronized boolean hasMoreElements() {
		// Created lazily so the walk also works before any add. With nothing held, this returns
		// false.
		if (enumeration == null) {
			enumeration = exceptions.elements();
		}
		return enumeration.hasMoreElements();
	}
	
	/**
	 * Returns the next held exception.
	 */
	public synchronized Object nextElement() {
		if (enumeration == null) {
			enumeration = exceptions.elements();
		}	
		// Past the last held exception this throws NoSuchElementException.
		return enumeration.nextElement();
	}
	
	////////////////
	//Strategic
	
	/**
	 * Retreive the strategy key that we used at construction
	 */	
	public Object strategyKey(){
		return key;
	}
	
	//-Strategic
	////////////////

	/**
	 * Appends the strategy key, if any, to the message.
	 */
	public String getMessage() {
		// A null key, e.g. from a Strategic returning null, leaves the message unchanged.
		if (key == null) return super.getMessage();
		return super.getMessage() + " : " + key;
	 }

	
} /* end class StrategicException */
