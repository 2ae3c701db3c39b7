/*
 * One node of the cache's doubly linked recency list. It holds a cached Pair, its creation time
 * and its two neighbours. Only the neighbours change afterward, and LRUCacheLinkedList rewires
 * them.
 */
package zenvatia.util.data.cache;

final class LRUCacheLink {
  private Pair thePair;
  private long timeMillis;
  private LRUCacheLink theNextLink = null;
  private LRUCacheLink thePrevLink = null;
  
  LRUCacheLink(Pair aPair) {
    thePair = aPair;
    // The creation time has no setter, so moving the link to the front does not refresh its age.
    timeMillis = System.currentTimeMillis();
  }
  public String toString() {
    return new String("LRUCacheLink( "+getData()+" )");
  }
  Pair getData() {
    return thePair;
  }
  LRUCacheLink getNextLink() {
    return theNextLink;
  }
  void setNextLink(LRUCacheLink aLink) {
    theNextLink = aLink;
  }
  LRUCacheLink getPrevLink() {
    return thePrevLink;
  }
  void setPrevLink(LRUCacheLink aLink) {
    thePrevLink = aLink;
  }
  long getTimeMillis(){
  	return timeMillis;
  }
}
