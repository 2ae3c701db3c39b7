package zenvatia.api.client;

/**
 * Common base of client API objects; each exposes a unique identifier.
 */
public interface IAPIObject {

  /**
   * Every API object will have a UniqueIdentifier.
   * 
   * @return IUniqueIdentifier The unique identifier of this
   *         <code>APIObject</code>.
   */
  public IUniqueIdentifier getUniqueIdentifier();

}
