/*
 * Keeps cache links in recency order, newest at the front and oldest at the back. New and reused
 * links go in at the front and removals come from the back. The setters keep the front's previous
 * pointer and the back's next pointer null, so unlinking only patches neighbours or ends. Nothing
 * here locks.
 */
package zenvatia.util.data.cache;

final class LRUCacheLinkedList {
  private LRUCacheLink theFrontLink;
  private LRUCacheLink theBackLink;
  public String toString() {
    StringBuffer theBuffer = new StringBuffer("LRUCacheLinkedList( ");
    // The walk starts at the back, so the output lists links from oldest to newest.
    LRUCacheLink theCurrentLink = getBackLink();
    while (theCurrentLink != null) {
      theBuffer.append(theCurrentLink);
      theCurrentLink = theCurrentLink.getPrevLink();
      if (theCurrentLink != null) {
        theBuffer.append(", ");
      }
    }
    theBuffer.append(" )");
    return theBuffer.toString();
  }
  LRUCacheLink addNewLink(Pair aPair) {
    LRUCacheLink aNewLink = new LRUCacheLink(aPair);
    addToFront(aNewLink);
    return aNewLink;
  }
  /**
   * Requires a non-empty list, because the back link is passed straight to removeLink.
   */
  LRUCacheLink removeOldestLink() {
    LRUCacheLink theOldestLink = getBackLink();
    removeLink(theOldestLink);
    return theOldestLink;
  }
  protected LRUCacheLink getOldestLink(){
  	return getBackLink();
  }
  void moveToFront(LRUCacheLink aLink) {
    // Unlinking first clears both pointers and closes the gap before the link is placed at the
    // front.
    removeLink(aLink);
    addToFront(aLink);
  }
  void clear() {
    setFrontLink(null);
    setBackLink(null);
  }
  /**
   * The link must belong to this list. A sole link sets both front and back to null, since it has
   * neither neighbour.
   */
  void removeLink(LRUCacheLink aLink) {
    // Fix the link to the previous link
    if (aLink.getPrevLink() != null) {
      aLink.getPrevLink().setNextLink(aLink.getNextLink());
    } else {
      setFrontLink(aLink.getNextLink());
    }
    //
    // Fix the link to the next link
    if (aLink.getNextLink() != null) {
      aLink.getNextLink().setPrevLink(aLink.getPrevLink());
    } else {
      setBackLink(aLink.getPrevLink());
    }
    //
    // Remove links from theLink
    aLink.setPrevLink(null);
    aLink.setNextLink(null);
  }
  private void addToFront(LRUCacheLink aLink) {
    if (getFrontLink() != null) {
      getFrontLink().setPrevLink(aLink);
    }
    aLink.setNextLink(getFrontLink());
    setFrontLink(aLink);
    // A link added to an empty list is both the front and the back.
    if (getBackLink() == null) {
      setBackLink(aLink);
    }
  }
  private LRUCacheLink getFrontLink() {
    return theFrontLink;
  }
  private void setFrontLink(LRUCacheLink aLink) {
    theFrontLink = aLink;
    if (theFrontLink != null) {
      theFrontLink.setPrevLink(null);
    }
  }
  private LRUCacheLink getBackLink() {
    return theBackLink;
  }  
  private void setBackLink(LRUCacheLink aLink) {
    theBackLink = aLink;
    // Clearing next here keeps the back link from pointing past the end after a removal.
    if (theBackLink != null) {
      theBackLink.setNextLink(null);
    }
  }
}
