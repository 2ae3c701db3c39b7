package zenvatia.util.data;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
* A PersistentSet is a file-stored implementation of the Set interface containing
* Objects.  Every modifying operation writes the whole set to its file.
* <p>
* A PersistentSet must also be supplied with object-specific read and write methods, which take care of 
* the specific translation between the Object and its representation in the file.
* <p>
* Subclasses override the abstract methods getUnderlyingSet(),
* readObjectFromBufferedReader(), and writeObjectToWriter().
*/
public abstract class PersistentSet implements Set {

	private String theFilename;


	/**
	 * Contructor for PersistentSet loads a Set object from a file when possible, using the methods
	 * defined by the subclass.  If the file does not exist or is empty, the PersistentSet
	 * is created in an &quot;empty&quot; state and written to the file.  If the file already exists, the data is loaded
	 * as it was represented in the file; a corrupt file is deleted.
	 */


	public PersistentSet(String persistentFileName) {
		theFilename = persistentFileName;
		File persistentFile = new File(persistentFileName);

		// File.length() is 0 for both a missing and an empty file, so either case writes out the
		// initial set. writeToFile and restoreSet call getUnderlyingSet() while this superclass
		// constructor runs, before subclass field initializers, so the subclass must answer it at
		// that point.
		if (persistentFile.length() == 0) {
			// it's a new file
			writeToFile();
		}
		else {
				try {
					restoreSet();
				}
		
		
		
				catch (FileNotFoundException ex) {
					
					/*
					 * problem reading the file: it's just missing so we will simply write it
					 * to disk and continue
					 */
					
							writeToFile();
						
				}
				
				catch (ClassNotFoundException ex) {
			
			// the objects in the set could not be translated back into objects -- this is an 
			// exceptional situation
			
			ex.printStackTrace();
			throw new PersistenceException(
				"Problem creating a PersistentSet from file \"" + persistentFileName + "\"", ex);
		}
		
		 
		catch (IOException ex) {
			
			// Elements read before the failure stay in the underlying set; only the file is
			// removed.
			System.err.println("WARNING: PersistentSet file \"" + theFilename +  "\"" +  " is corrupt -- deleting file");
			new File(persistentFileName).delete();
			
		}
		
		catch (Exception ex) {
			
			// This also covers a first line that is not a number (Integer.valueOf throws
			// NumberFormatException) and runtime failures inside the subclass reader.
			System.err.println("WARNING: PersistentSet file \"" + theFilename +  "\"" +  " is corrupt -- deleting file");
			new File(persistentFileName).delete();
			
		}
		
		
		
	}  

}


/**
 * add() adds an Object to the PersistentSet, and then it writes the whole file to disk (the
 * timing of this operation would probably be of concern in a time-critical application).
 * @return true if the object was actually added (otherwise false)
 */


public synchronized boolean add(Object anObject) {

	// The file is rewritten only when the set actually changed.
	boolean needsFlush = getUnderlyingSet().add(anObject);
	if (needsFlush) {
		writeToFile();
	}
	return needsFlush;
}

/**
 * Returns the file name of the Set
 */

protected String getFileName() {
    return theFilename;
}

/**
 * addAll() is similar to add(), but it adds an entire collection and then explicitly causes the 
 * underlying set to be persisted to disk. The objects in the collection parameter must be
 * of a type (class) usable by the implementation of PersistentSet.
 */

public synchronized boolean addAll(Collection c) {
	
	boolean needsFlush = getUnderlyingSet().addAll(c);
	if (needsFlush) {
		this.writeToFile();
	}
	return needsFlush;
}

/**
 * deletes all the objects in the set and then writes the set to disk
 */

public synchronized void clear() {
    getUnderlyingSet().clear();
    writeToFile();
}

public synchronized boolean contains(Object o) {
	return getUnderlyingSet().contains(o);
}

public synchronized boolean containsAll(Collection c) {
	return getUnderlyingSet().containsAll(c);
}

/**
 * Two PersistentSets are equal if they use the same file and their underlying sets are equal.
 */

public boolean equals(Object object) {
	try {
		PersistentSet otherSet = (PersistentSet)object;
		return (this.theFilename.equals(otherSet.theFilename)
			&& this.getUnderlyingSet().equals (otherSet.getUnderlyingSet()));
	}
	catch (ClassCastException ex) {
		return false;
	}
}

public synchronized int hashCode() {
	return getUnderlyingSet().hashCode();
}

public synchronized boolean isEmpty() {
	return getUnderlyingSet().isEmpty();
}

/**
 * Removals made through this iterator change the underlying set without rewriting the file.
 */
public Iterator iterator() {
	return getUnderlyingSet().iterator();
}

public synchronized boolean remove(Object object) {
	// Unlike add, the file is rewritten even when nothing was removed.
	boolean removed = getUnderlyingSet().remove(object);
	writeToFile();
	return removed;
}

public synchronized boolean removeAll(Collection c) {
	boolean removed = getUnderlyingSet().removeAll(c);
	writeToFile();
	return removed;
}

public synchronized boolean retainAll(Collection c) {
	boolean retained = getUnderlyingSet().retainAll(c);
	writeToFile();
	return retained;
}

public int size() {
	return getUnderlyingSet().size();
}

public Object[] toArray() {
	return getUnderlyingSet().toArray();
}

public Object[] toArray(Object[] a) {
	return getUnderlyingSet().toArray(a);
}

public synchronized String toString() {
    return "PersistentSet@\"" + theFilename + "\":" + getUnderlyingSet().toString();
}




/**
 * Subclasses must define a method for writing an Object to a stream.  Note that this can be arbitrarily
 * complex, since the stream will be read by a corresponding method (see readObjectFromBufferedReader).
 */

protected abstract void writeObjectToWriter (PrintWriter printer, Object obj) throws IOException;

/**
 * subclasses must define a method for reading an Object from a stream.  Note that this can be arbitrarily
 * complex, since the stream will have been written by a corresponding method (see writeObjectToWriter).
 */

protected abstract Object readObjectFromBufferedReader(BufferedReader reader) throws IOException;

/**
 * This is a utility method to allow subclasses to get to the object data stored herein.  Changes made
 * directly to the returned set are not written to the file until writeToFile() is called.
 */

protected abstract Set getUnderlyingSet();



public synchronized void writeToFile() {
	
	/*
	 * This method uses the following technique for being reasonably robust in the face of
	 * failure.
	 * 
	 * 1. Rename the current file to "<file_name>.bak<current_time_millis>"
	 * 2. Write the new version of this <code>PersistentSet</code>
	 * 3. Delete the backup file
	 */
	
	// 1. rename file to a unique name so as to create a backup.
	
	File currentFile = new File(this.theFilename);
	File backupFile = null;
	// For a file named data.txt the backup is data.txt.bak followed by the current millisecond
	// count.
	if (currentFile.exists()) { // it might not exist if it has never been persisted

		// the backup name is made unique with the current time
	
	backupFile = new File(this.theFilename + ".bak"+new Date().getTime());
	currentFile.renameTo(backupFile);
	}

	
	// 2. write the new version of this PersistentSet.
	
	// if anything goes wrong, simply transform the io-exception into a more meaningful one
	try {
	// FileOutputStream creates or truncates the file, which is why the old contents were moved
	// aside first.
	PrintWriter writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new 
		FileOutputStream(this.theFilename))));
	// The count comes first because restoreSet reads exactly that many objects and has no other
	// delimiter. A set of 3 objects starts with the line "3".
	try {
	writer.println(String.valueOf(this.size()));
	Iterator it = this.iterator();
		/*
		 * The file format is:
		 * 
		 * Line 1: number of objects in this file
		 * followed by each object as written by writeObjectToWriter()
		 */
		while (it.hasNext()) {
			this.writeObjectToWriter(writer, it.next());
		}
	writer.flush();
	}
	finally {
	writer.close();
	}
	// PrintWriter keeps write, flush and close errors to itself until checkError is asked.
	if (writer.checkError()) {
		throw new IOException("error writing PersistentSet file \"" + theFilename + "\"");
	}
	}
	catch (IOException ex) {
		// Throwing here skips step 3, so the backup file is left on disk.
		throw new PersistenceException("problem saving PersistentSet to its file \"" + theFilename + "\"", ex);
	}
	
	
	
	
	// 3. delete the backup file
	if (backupFile != null) {
		backupFile.delete();
	}
}

protected synchronized void restoreSet() throws FileNotFoundException, IOException, ClassNotFoundException {
	BufferedReader inputReader = new BufferedReader(new InputStreamReader(
		new FileInputStream(theFilename)));
	try {
		// Each readObjectFromBufferedReader call must consume exactly the lines one
		// writeObjectToWriter call wrote, or every later object is misread.
		int elementCount = Integer.valueOf(inputReader.readLine()).intValue();
		for (int i = 0; i < elementCount; i++) {
			Object o = readObjectFromBufferedReader(inputReader);
			this.getUnderlyingSet().add(o);
		}
	}
	finally {
		// The reader is closed even on a parse failure, so the constructor's delete afterwards
		// acts on a closed file.
		inputReader.close();
	}
}


}
