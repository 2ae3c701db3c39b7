/*
 * Client command that maps a user to an identity held in a Map. After the user string, only the
 * MAPPED_NAME and MAPPED_DOMAIN entries cross the stream. readObject builds a fresh map from those
 * two strings and adds a FED_NAME entry computed from the user, so any other entries in the
 * sender's map do not arrive on the reading side.
 */
package zenvatia.api.client.command.write.mapping;

import java.util.HashMap;
import java.util.Map;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CreateUserMappingClientCmd implements IAPIClientCommand {
  public static String STRATEGY_KEY = "createUserMapping";
  protected String ctUser;
  protected Map mappedIdentity;
  
  public CreateUserMappingClientCmd() {
  }

  public CreateUserMappingClientCmd(String user, Map identity) {
    ctUser = user;
    mappedIdentity = identity;
  }
  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  @Override
  public void readObject(ISerializedInputStream inStream) {
    ctUser = inStream.readString();

    // The capacity of three matches the three entries put below. The map given to the constructor
    // is replaced here rather than reused.
    mappedIdentity = new HashMap(3);
    mappedIdentity.put("MAPPED_NAME", inStream.readString());
    mappedIdentity.put("MAPPED_DOMAIN", inStream.readString());

    //
    //  Fill in a dummy federated name derived from the user
    //
    mappedIdentity.put("FED_NAME",
          ctUser + "_PLACEHOLDER_" + "FED_NAME");
  }

  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(ctUser);

    // The casts assume String values, so a non-String entry under either key throws
    // ClassCastException. FED_NAME is never written because readObject computes it again, for
    // example user u1 yields u1_PLACEHOLDER_FED_NAME.
    String name = (String)mappedIdentity.get("MAPPED_NAME");
    String domain = (String)mappedIdentity.get("MAPPED_DOMAIN");
    outStream.writeString(name);
    outStream.writeString(domain);
  }

}
