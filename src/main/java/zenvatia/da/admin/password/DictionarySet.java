/*
 * Loads a word list with one entry per line, trimmed, into a HashSet for exact lookups. Sources of
 * at least 512 KB also get a serialized copy of the set in the same path plus "idx". That copy is
 * read instead of the text when it is non-empty and not older than the source.
 */
package zenvatia.da.admin.password;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Implementation of the dictionary interface using
 * a set. Lookups are fast.
 */
public class DictionarySet implements Dictionary {
	
	/**
	 * 512 * 1024 = 524288 bytes. A 600 KB list (614400 bytes) is cached, while a 100 KB list is
	 * always reread as text.
	 */
	private final long MINIMUM_TO_CACHE = 512 * 1024;
	
	private HashSet words;
		
	/**
	 * Loads data.
	 *
	 * @param filename absolute path of file to load
	 */
	public DictionarySet(String filename) throws IOException {
		
		// Starts empty, so a failed index read leaves no partial data before the text load.
		words = new HashSet();
		
		// quick check for a cached version
		File sourceFile = new File(filename);
		long sourceFileSize = sourceFile.length();		
		if (sourceFileSize >= MINIMUM_TO_CACHE) {
			File indexFile = new File(filename + "idx");
			// A missing index reports length 0 and modification time 0, so the length test rejects
			// it.
			if ((sourceFile.lastModified() <= indexFile.lastModified()) &&
				(indexFile.length() != 0)) {
				try {
					FileInputStream fi = new FileInputStream(indexFile);
					try {
						ObjectInputStream oi = new ObjectInputStream(fi);
						words = (HashSet) oi.readObject();
						return;
					} finally {
						fi.close();
					}
				} catch (IOException io) {
				} catch (ClassNotFoundException e) {
				}
			}			
		}
		
		BufferedReader br = new BufferedReader(
			new InputStreamReader(new FileInputStream(filename)));
			
		String line = br.readLine();
		while (line != null) {
			words.add(line.trim());
			line = br.readLine();
		}
		br.close();
		
		if (sourceFileSize >= MINIMUM_TO_CACHE) {
			try {
				FileOutputStream fo = new FileOutputStream(filename + "idx");
				try {
					ObjectOutputStream oo = new ObjectOutputStream(fo);
					oo.writeObject(words);
					oo.flush();
				} finally {
					fo.close();
				}
			} catch (IOException ex) {
			}
		}		
	}
	
	public boolean contains(String word) {
		return(words.contains(word));
	}
	
	public int size() {
		return(words.size());	
	}
	
	public Iterator iterator() throws IOException {
		return(words.iterator());
	}

}
