/*
 * Word-list lookup, size and iteration, as used to reject dictionary passwords.
 */
package zenvatia.da.admin.password;

import java.io.IOException;
import java.util.Iterator;

/**
 * Dictionary interface.
 */
public interface Dictionary {

	public boolean contains(String word);
	
	public int size();
	
	public Iterator iterator() throws IOException;
	
}
