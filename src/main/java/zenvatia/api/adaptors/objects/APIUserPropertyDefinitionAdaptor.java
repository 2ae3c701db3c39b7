package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * <p>Description: An API layer adaptor for User Property Definitions.<br>
 */

public class APIUserPropertyDefinitionAdaptor extends APIOwnableAdaptor
{

  /**
   *  Constructor takes a business logic object for initialization of this
   *  adaptor.
   *
   *@param  aUserPropDef  the property definition to adapt
   */
  public APIUserPropertyDefinitionAdaptor(PropertyDefinition aUserPropDef)
  {
    setAdaptedObject(aUserPropDef);
  }


  /**
   *  Empty constructor
   */
  public APIUserPropertyDefinitionAdaptor() {}


  /**
   * These fields are filled by readObject, and the getters return them. The adapted definition is
   * only read by writeObject.
   */
  protected byte[] propertyDefIDBytes;
  protected String name;
  protected String description;
  protected int definitionType;
  protected boolean readOnly;
  protected boolean multiValued;
  protected boolean external;
  protected String providerName;
  protected boolean helpDeskAccessible;
  protected boolean exportable;


  /**
   *  Current strategy key for UserPropertyDefinition obejcts.
   *
   *@return    Returns the String key name.
   */
  public String getStrategyKey()
  {
    return STRATEGY_KEY;
  }


  /**
   * Set only through setAdaptedObject. The empty constructor leaves it null, and writeObject then
   * fails with a NullPointerException.
   */
  private PropertyDefinition propertyDefinition;


  /**
   *  Gets the adaptedObject attribute of the APIUserPropertyDefinitionAdaptor
   *  object
   *
   *@return    The adaptedObject value
   */
  @Override
  public Object getAdaptedObject()
  {
    return propertyDefinition;
  }


  /**
   *  Sets the adaptedObject attribute of the APIUserPropertyDefinitionAdaptor
   *  object
   *
   *@param  o  The new adaptedObject value
   */
  @Override
  public void setAdaptedObject(Object o)
  {
    super.setAdaptedObject(o);
    // The base class stores the object first, so a non-PropertyDefinition argument still reaches
    // the base class before this cast throws ClassCastException.
    propertyDefinition = (PropertyDefinition) o;
  }


  /**
   *  Current strategy key for UserPropertyDefinition obejcts.
   */
  public final static String STRATEGY_KEY = "UserPropertyDefinition";

  /**
   *  Current strategy key for EXPORTABLE UserPropertyDefinition obejcts.
   */
  public final static String STRATEGY_KEY_EXPORTABLE_DEF = "ExportableUserPropertyDefinition";
  /**
   *  This is the method that get the current byte[] uniqueID for the Property
   *  Definition
   *
   *@return    The propertyDefinitionUniqueIdentifier value
   */
  public byte[] getPropertyDefinitionUniqueIdentifierBytes()
  {
    return propertyDefIDBytes;
  }


  /**
   *  This is the method that get the current String name for the Property
   *  Definition
   *
   *@return    The name value
   */
  public String getName()
  {
    return name;
  }


  /**
   *  This is the method that get the String description for the Property
   *  Definition
   *
   *@return    The description value
   */
  public String getDescription()
  {
    return description;
  }


  /**
   *  Gets the definitionType attribute of the APIUserPropertyDefinitionAdaptor
   *  object
   *
   *@return    The definitionType value
   */
  public int getDefinitionType()
  {
    return definitionType;
  }


  /**
   *  Gets the readOnly attribute of the APIUserPropertyDefinitionAdaptor object
   *
   *@return    The readOnly value
   */
  public boolean isReadOnly()
  {
    return readOnly;
  }


  /**
   *  Gets the multiValued attribute of the APIUserPropertyDefinitionAdaptor
   *  object
   *
   *@return    The multiValued value
   */
  public boolean isMultiValued()
  {
    return multiValued;
  }


  /**
   *  Gets the external attribute of the APIUserPropertyDefinitionAdaptor object
   *
   *@return    The external value
   */
  public boolean isExternal()
  {
    return external;
  }


  /**
   *  Gets the providerName attribute of the APIUserPropertyDefinitionAdaptor
   *  object
   *
   *@return    The providerName value
   */
  public String getProviderName()
  {
    return providerName;
  }


  /**
   *  Gets the helpDeskAccessible attribute of the
   *  APIUserPropertyDefinitionAdaptor object
   *
   *@return    The helpDeskAccessible value
   */
  public boolean isHelpDeskAccessible()
  {
    return helpDeskAccessible;
  }


  /**
   *  Gets whether or not this property definition is exportable
   *
   *@return    The exportable value
   */
  public boolean isExportable()
  {
    return exportable;
  }


  /**
   *  Copies the adaptor's data (owner, administrative group, description,
   *  readOnly, public, exportable, helpDeskAccessible, type, multiValued and
   *  providerName when sent by the client or on creation, and, on creation,
   *  external) into the given definition.
   */
  public void fillInPropertyDefinitionData(PropertyDefinition definition,
      ClientUser clientUser, boolean create)
      throws DataStoreException,
      PermissionDeniedException,
      NoSuchEntryException,
      InvalidTypeException
  {
    //
    //  ----  Owner -----
    //
    fillInOwnable(definition, clientUser);
    // The administrative group is replaced only when group ID bytes were supplied. If they are
    // null, the definition keeps its current group.
    if (adminGroupIDBytes != null)
    {
      try
      {
        UniqueIdentifier id =
            UniqueIdentifier.fromByteArray(adminGroupIDBytes);
        AdministrativeGroup adminGroup =
            AdministrativeGroup.getByUniqueIdentifier(id, clientUser);
        definition.setAdministrativeGroup(adminGroup);
      }
      catch (NoSuchEntryException nse)
      {
        // A group that does not exist is reported as a permission failure, so callers cannot tell
        // a missing group from an inaccessible one.
        throw new PermissionDeniedException("No permissions for administrative group");
      }
    }

    definition.setDescription(getDescription());
    definition.setReadOnly(isReadOnly());
    definition.setPublic(isPublic());
    definition.setExportable(isExportable());
    definition.setHelpDeskAccessible(isHelpDeskAccessible());

    // The wire form of the type is an int and the stored form is a string. writeObject maps it
    // back with mapTypeToInt.
    definition.setDefinitionType(
                                  PropertyValueTranslator.mapTypeToString(definitionType));

    // multiValued and providerName are read only from clients at version 5 or later. Updates from
    // older clients keep the definition's existing values.
    if (create || getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
    {
      definition.setMultiValued(multiValued);
      definition.setProviderName(providerName);
    }
    // external is applied only on creation. Updates keep the definition's existing value.
    if (create)
      definition.setExternal(external);
  }


  /**
   *  readObject( ISerializedInputStream inStream ) takes a marshalled
   *  user property definition and unmarshalls it into this adaptor.
   *
   *@param  inStream  the marshalled user property definition.
   */
  @Override
  public void readObject(ISerializedInputStream inStream)
  {
    // Whether the ID bytes come before or after the base-class fields depends on
    // isVersionSafeToFlush. This order must match writeObject exactly, or every later field is
    // misread.
    if (isVersionSafeToFlush())
    {
      super.readObject(inStream);

      propertyDefIDBytes = inStream.readBytes();
    }
    else
    {
      propertyDefIDBytes = inStream.readBytes();
      super.readObject(inStream);
    }

    name = inStream.readString();

    // An empty or null name aborts with RC_BAD_ARGS, and the remaining fields of this record stay
    // unread on the stream.
    if ((name == null) || (name.length() == 0))
    {
      throw new APICommandException(APICommandException.RC_BAD_ARGS, "User Property Definition's name cannot be null or of zero length.");
    }

    definitionType = inStream.readInt();

    description = inStream.readString();

    // This is the provider-name slot, which writeObject always fills with "LOCAL". It is read and
    // discarded to keep the stream aligned. The real provider name comes in the version 5 block.
    inStream.readString();

    readOnly = inStream.readBoolean();

    exportable = inStream.readBoolean();

    helpDeskAccessible = inStream.readBoolean();

    // These fields are present only for clients at version 5 or later. Otherwise they keep their
    // prior values, which are false, false and null on a new adaptor.
    if (getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
    {
      multiValued = inStream.readBoolean();

      external = inStream.readBoolean();

      providerName = inStream.readString();
    }
  }


  /**
   *  writeObject( ISerializedOutputStream outStream ) takes UserPropertyDefinition
   *  data and marshalls it onto the stream for transmission to the client.
   *
   *@param  outStream  the stream to write the marshalled commnad data to.
   */
  @Override
  public void writeObject(ISerializedOutputStream outStream)
  {
    try
    {
      // The ID/base-class order must mirror readObject.
      if (isVersionSafeToFlush())
      {
        super.writeObject(outStream);
        outStream.writeBytes(
                              propertyDefinition.getUniqueIdentifier().toByteArray());
      }
      else
      {
        outStream.writeBytes(
                              propertyDefinition.getUniqueIdentifier().toByteArray());
        super.writeObject(outStream);
      }

      outStream.writeString(propertyDefinition.getName());

      // The stored type string is converted to the int form that readObject expects.
      outStream.writeInt(
                          PropertyValueTranslator.mapTypeToInt(propertyDefinition.getDefinitionType()));

      // A missing description is sent as an empty string, so the client always receives a string.
      // It is followed by the fixed "LOCAL" provider slot that readObject discards.
      try
      {
        outStream.writeString(propertyDefinition.getDescription());
      }
      catch (NoSuchEntryException nse)
      {
        outStream.writeString("");
      }

      //-----now provider name
      outStream.writeString("LOCAL");

      outStream.writeBoolean(propertyDefinition.isReadOnly());
      outStream.writeBoolean(propertyDefinition.isExportable());
      outStream.writeBoolean(propertyDefinition.isHelpDeskAccessible());

      // This version gate must match the one in readObject, or the two sides disagree on record
      // length.
      if (getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
      {
        outStream.writeBoolean(propertyDefinition.isMultiValued());
        outStream.writeBoolean(propertyDefinition.isExternal());
        outStream.writeString(propertyDefinition.getProviderName());
      }
    }
    catch (DataStoreException dse)
    {
      // Data store failures are reported to the client as RC_TRANSPORT_ERROR, carrying the exception text.
      throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
    }
  }
}
