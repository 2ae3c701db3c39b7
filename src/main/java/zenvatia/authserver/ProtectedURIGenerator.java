package zenvatia.authserver;

import java.util.LinkedList;
import java.util.List;

import zenvatia.util.debug.Debug;

/**
 *  ProtectedURIGenerator class is responsible for generating possible
 *  protections for a given URL String.
 *
 *  For each URL there can be 4 possible protections,
 *  1. protection for the exact URL
 *  2. protection for the URL upto the last dot (include dangling functionality)
 *  3. protection for all children using wildcards (include dangling functionality)
 *  4. protection for the entire directory containing the URL (include dangling functionality)
 *
 */
public class ProtectedURIGenerator {

	/**
	 *     Return a <code>List</code> containing possible protections for
	 *     the <code>uriString</code> limited to <code>maxSlashes</code>
	 *     number of slashes.
	 *
	 * @param  uriString   URI for which possible protections are required
	 * @param  maxSlashes  maximum number of slashes for possible protection
	 * @return             <code>List</code> contains possible protections
	 */
	public static List getPossibleProtections(String uriString, int maxSlashes) {
		// make sure the source uri does not contain more slashes than maxSlashes
		String uriSubstring = uriString;
		List possibleProtections;

		int uriSlashCount = getSlashCount(uriString);

		// Example with maxSlashes 2: "/a/b/c/d.html" has 4 slashes and is cut to "/a/b/", keeping
		// the first maxSlashes + 1 slashes. The loop always stops because the count guarantees
		// that many slashes exist. A negative maxSlashes yields "" and so only "/".
		if (uriSlashCount > maxSlashes) {
			// re-shape the source uri
			StringBuffer bufUri = new StringBuffer(uriString.length());
			int slashesSoFar = 0;
			int positionInUri = 0;
			char currentChar;

			// copy characters up to and including the slash after the maxSlashes-th one
			while (slashesSoFar <= maxSlashes) {
				currentChar = uriString.charAt(positionInUri++);
				bufUri.append(currentChar);

				if (currentChar == '/') {
					slashesSoFar++;
				}
			}
			uriSubstring = bufUri.toString();
		}

		// get the possible protections
		possibleProtections = getPossibleProtections(uriSubstring);

		if (Debug.isActive()) {
			Debug.println("\nProtectedURIGenerator.getPossibleProtections()");
			Debug.println("\toriginal URI: \"" + uriString + "\"");
			Debug.println("\tmax number of slashes in Web server: " + maxSlashes);
			Debug.println("\tURI substring: \"" + uriSubstring + "\"");
			Debug.println("\tnumber of possible protections: " + possibleProtections.size());
		}

		return possibleProtections;
	}

	/**
	 *     Used to generate possible protections for a given string.For each URLString
	 *     there can be 4 possible protections
	 *     <p>1. Protection for the exact URLString</p>
	 *     <p>2. Protection for the URLString upto the last dot<br> (include dangling functionality)</p>
	 *     <p>3. Protection for all children using wildcards<br> (include dangling functionality)</p>
	 *     <p>4. Protection for the entire directory containing the URLString<br> (include dangling functionality)</p>
	 *
	 * @param  uriString   URI for which possible protections are required
	 * @return             <code>List</code> contains possible protections
	 */
	public static List getPossibleProtections(String uriString) {
		LinkedList protectionList = new LinkedList();
		// retrieve the current length of the path
		int currentLength;

		// retrieve the position of the relevant characters
		final int theQuestionMarkPosition = uriString.indexOf('?');
		int theSlashPosition;

		int theDotPosition;

		char[] extractCharArray;
		char[] uriCharArray;

		// make sure the URI string is not empty
		if( "".equals( uriString )) {
			// An empty URI or one starting with '?' has no path, so only the root "/" is returned.
			protectionList.add( "/" );
			return( protectionList );
		}

		// if the first position is a question mark, we add a "/"
		// and return
		if (theQuestionMarkPosition == 0) {
			protectionList.add("/");
			return (protectionList);
		}

		// find the last occurrence of:
                // 1) the slash before the first question mark and
                //    use this position as the end of the current path
                // 2) the dot before the question mark
		//
		// if no question mark was found, use the entire string's length as
		// the current path
		currentLength = theQuestionMarkPosition >= 0 ? theQuestionMarkPosition : uriString.length();

		// The search starts at currentLength, so slashes and dots inside the query are ignored. A
		// dot that lies before the last slash, in a directory name, is skipped by the dot > slash
		// checks below.
		theSlashPosition = uriString.lastIndexOf('/', currentLength);
                theDotPosition   = uriString.lastIndexOf('.', currentLength);

		// make the extract character array two larger to accommodate the wildcards
		extractCharArray = new char[currentLength + 2];

		// The buffer size holds because the "*.*" candidate is the longest write, ending at slash
		// + 3. The guard slash + 1 < currentLength keeps that inside currentLength + 2.
		uriCharArray = uriString.toCharArray();

                // preload the extractCharArray with values up to the current slash
                System.arraycopy( uriCharArray, 0, extractCharArray, 0, theSlashPosition + 1 );

		// then exact protection
		protectionList.add(uriString);

		if (theQuestionMarkPosition >= 0) {
			protectionList.add(uriString.substring(0, theQuestionMarkPosition));
		}

		// 2nd, get everything up to the dot
		if (theSlashPosition + 1 < currentLength &&
			(theQuestionMarkPosition == -1 || (theSlashPosition + 1 < theQuestionMarkPosition))) {

                    // consider the case of where there is a dot after the current slash
                    if( theDotPosition > theSlashPosition ) {

                        // don't do it if there are no characters after the dot
                        if( theDotPosition < currentLength - 1 ) {

                            // copy from this slash to the position of the dot
                            System.arraycopy( uriCharArray, theSlashPosition + 1,
                                              extractCharArray, theSlashPosition + 1,
                                              theDotPosition - theSlashPosition );

                            // add the wildcard character
                            extractCharArray[theDotPosition + 1] = '*';

                            // add the substring as a possible protection
                            protectionList.addLast( new String( extractCharArray, 0, theDotPosition + 2 ));
			}

                        // consider the case where the dot does not occur directly after the slash
                        if( theDotPosition > theSlashPosition + 1 ) {

                            // place the wildcard at the position after the current slash
                            extractCharArray[theSlashPosition + 1] = '*';

                            // copy from the dot to the end of the current path
                            System.arraycopy( uriCharArray, theDotPosition,
                                              extractCharArray, theSlashPosition + 2,
                                              currentLength - theDotPosition );

                            // add a protection using the new extract char array
                            protectionList.addLast( new String( extractCharArray, 0, theSlashPosition + currentLength - theDotPosition + 2 ));
                        }
                    }

			// add the wildcard character
			extractCharArray[theSlashPosition + 1] = '*';
			// These writes overwrite what step 2 left. Every candidate reads only up to its own
			// end, so leftovers beyond it do not matter. Without a slash (e.g. "abc") this gives
			// "*.*" and the loop below adds nothing.
			extractCharArray[theSlashPosition + 2] = '.';
			extractCharArray[theSlashPosition + 3] = '*';

			// add the substring as a possible protection
			protectionList.addLast(new String(extractCharArray, 0, theSlashPosition + 4));
		}

		while (theSlashPosition != -1) {
			// extract wildcard substring
			extractCharArray[theSlashPosition + 1] = '*';
			protectionList.addLast(new String(extractCharArray, 0, theSlashPosition + 2));

			// change the character array used by the extract protectionList to prepare
			// for the next iteration
			currentLength = theSlashPosition - 1;
			theSlashPosition = uriString.lastIndexOf('/', currentLength);


		}

		if (Debug.isActive()) {
			Debug.println("For URL String " + uriString + " the following protections were generated");
			Debug.println(protectionList);
		}

		return (protectionList);
	}

	// counts the slashes in the given string
	public static int getSlashCount(String s) {
		// Counts every '/', e.g. "/a/b/" gives 3.
		int counter = 0;
		int lastFound = 0;

		while (true) {
			lastFound = s.indexOf('/', lastFound);
			if (lastFound < 0) return counter;
			counter++;
			lastFound++;
		}
	}
}
