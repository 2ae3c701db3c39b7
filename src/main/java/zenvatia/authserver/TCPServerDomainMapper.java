/*
 * Registers each RPC function name the TCP server accepts against a method of a
 * TCPServerAPIAdaptor, together with the parameter types the caller supplies, using
 * addFunctionMapping from RuntimeAPIDomainMapper. All registration happens in the constructor.
 * Every mapping passed true targets a method whose final parameter is a Map context not listed in
 * the signature, so the signature is one shorter than the method's parameter list; mappings
 * without the flag list every parameter. Several wire names share one adaptor method and are told
 * apart by signature length.
 */
package zenvatia.authserver;

import java.util.Map;

import zenvatia.util.io.rpc.INodeFactory;

class TCPServerDomainMapper extends RuntimeAPIDomainMapper 
                            implements AuthFunctionIds
{
    TCPServerDomainMapper( TCPServerAPIAdaptor anApiAdaptor, INodeFactory aNodeFactory )
    {
	super( aNodeFactory );

	Class stringClass = String.class;
	Class []emptySig     = {};
	// stringSig holds two Strings, attrSig four and userAttrSig five, matching the string
	// parameters of the string-based adaptor methods.
	Class []stringSig    = { stringClass, stringClass };
	Class []attrSig      = { stringClass, stringClass, stringClass, stringClass };
	Class []userAttrSig  = { stringClass, stringClass, stringClass, stringClass, stringClass };

	addFunctionMapping( "isURLProtected", anApiAdaptor, "isUrlProtected", stringSig   );
	// checkAccessUPW and checkAccessUID both target validateAndCheckAccess; the five-String
	// signature selects the overload with a password and the four-String signature the overload
	// without one.
	addFunctionMapping( "checkAccessUPW", anApiAdaptor, "validateAndCheckAccess", userAttrSig,true );
	addFunctionMapping( "checkAccessUID", anApiAdaptor, "validateAndCheckAccess", attrSig,true );
	addFunctionMapping( "checkAccessUDN", anApiAdaptor, "validateDNAndCheckAccess", attrSig,true );
	addFunctionMapping( "mapDNToUserId", anApiAdaptor, "mapDNToUserId", attrSig     );
	addFunctionMapping( "validateDNUser",  anApiAdaptor, "validateDNUser", attrSig  ,true );
	addFunctionMapping( "validateLdapUser", anApiAdaptor, "validateLdapUser", userAttrSig ,true );
	addFunctionMapping( "checkAccessLDAP", anApiAdaptor, "validateLdapAndCheckAccess", userAttrSig ,true );
	addFunctionMapping( "validateUser", anApiAdaptor, "validateUser", userAttrSig,true );
	// validateUserWoPassword reaches the four-String validateUser overload, while validateUser
	// above reaches the five-String one that takes a password.
	addFunctionMapping( "validateUserWoPassword", anApiAdaptor, "validateUser", attrSig,true );
	addFunctionMapping( "validateNTUser", anApiAdaptor, "validateNTUser", userAttrSig,true );
	// ping takes no arguments and no context, and maps to testDataSource, which returns a
	// ReturnCodes int.
	addFunctionMapping( "ping",  anApiAdaptor, "testDataSource", emptySig      );

	// NEW AUTHSERVER API CALLS
	Class mapClass = Map.class;
	Class []mapSig = { mapClass };
	Class []mapTwoSig = { mapClass, mapClass };
	Class []mapThreeSig = { mapClass, mapClass, mapClass };

	addFunctionMapping( "authenticate",  anApiAdaptor, "authenticate", mapTwoSig, true );
	addFunctionMapping( "authorize",  anApiAdaptor, "authorize", mapThreeSig, true );

	addFunctionMapping( "checkResourceStatus",  anApiAdaptor, "checkResourceStatus", mapSig, true );
	addFunctionMapping( "clearServerCaches",  anApiAdaptor, "clearServerCaches", mapSig, true );
	// The wire name testServerMap differs from the adaptor method name testServer.
	addFunctionMapping( "testServerMap",  anApiAdaptor, "testServer", mapSig, true );

	Class booleanClass = Boolean.class;
	Class []twoBooleans = { booleanClass, booleanClass };
	Class []twoStrings = { stringClass, stringClass };
	Class []oneString = { stringClass };
	Class []threeStrings = { stringClass, stringClass, stringClass };
	// Order matters: stringMap fits setTokenValues(String, Map), while mapString fits
	// getUserProperty and isUserInGroup (Map, String).
	Class []stringMap = { stringClass, mapClass };
	Class []mapString = { mapClass, stringClass };
	
	addFunctionMapping( "createToken", anApiAdaptor, "createToken", mapSig, true );
	addFunctionMapping( "setTokenValue", anApiAdaptor, "setTokenValue", threeStrings, true );
	addFunctionMapping( "getTokenValue", anApiAdaptor, "getTokenValue", twoStrings, true );
	addFunctionMapping( "setTokenValues", anApiAdaptor, "setTokenValues", stringMap, true );
	addFunctionMapping( "getTokenValues", anApiAdaptor, "getTokenValues", oneString, true );
	addFunctionMapping( "validateToken", anApiAdaptor, "validateToken", oneString, true );
	addFunctionMapping( "invalidateToken", anApiAdaptor, "invalidateToken", oneString, true );
	addFunctionMapping( "getUserProperties", anApiAdaptor, "getUserProperties", mapSig, true );
	addFunctionMapping( "getUserProperty", anApiAdaptor, "getUserProperty", mapString, true );
	addFunctionMapping( "isUserInGroup", anApiAdaptor, "isUserInGroup", mapString, true );
	addFunctionMapping( "getGroupsForUser", anApiAdaptor, "getGroupsForUser", mapSig, true );
	// stop is registered like any other function; the adaptor leaves the decision to
	// ShutdownHelper along with the caller's IP.
	addFunctionMapping( "stop", anApiAdaptor, "stop", mapSig, true );
	addFunctionMapping( "getUserMapping", anApiAdaptor, "getUserMapping", mapSig, true );
	addFunctionMapping( "getFedIdentityMapping", anApiAdaptor, "getFedIdentityMapping", mapSig, true );


    }

}
