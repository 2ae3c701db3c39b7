/*
 * Carries only a caching mode into execute when EntityImpl creates an explicit entitlement while
 * ConnectionState.isVersionSafeToFlush() is true.
 */
package zenvatia.api.client.impl;

import zenvatia.api.client.command.APIClientCommandException;
import zenvatia.api.client.command.IAPIClientCommand;

public class FakeExplicitEntitlementImpl extends APIObjectImpl {

	public FakeExplicitEntitlementImpl(int cachingMode) {
		// The mode is stored in the inherited cacheMode field, the only state this object sets.
		this.cacheMode = cachingMode;
	}
	
	 /**
	  * Each type and command method throws APIClientCommandException with the transport error
	  * code, so any path that treats this holder as a real object fails at once.
	  */
	 public String getObjectType() {
		 throw new APIClientCommandException(APIClientCommandException.RC_TRANSPORT_ERROR, "Method should never be called.");
	 }
	 /**
	  * Return the type of vector for object
	  */
	 public String getVectorType() {
		 throw new APIClientCommandException(APIClientCommandException.RC_TRANSPORT_ERROR, "Method should never be called.");
	 }
	
	protected IAPIClientCommand getCreateCmd() {
		throw new APIClientCommandException(APIClientCommandException.RC_TRANSPORT_ERROR, "Method should never be called.");
	}
	
	protected IAPIClientCommand getSaveCmd() {
		throw new APIClientCommandException(APIClientCommandException.RC_TRANSPORT_ERROR, "Method should never be called.");
	}
	
	protected IAPIClientCommand getDeleteCmd() {
		throw new APIClientCommandException(APIClientCommandException.RC_TRANSPORT_ERROR, "Method should never be called.");
	}
}
