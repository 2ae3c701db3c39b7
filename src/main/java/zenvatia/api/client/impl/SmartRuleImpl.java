/*
 * Client-side smart rule that links a user property definition to one protected resource (an
 * application function, an application URL or an application) and carries an ALLOW, DENY or
 * REQUIRE category plus a typed criterion. Each resource constructor records both primary keys,
 * the property's value type and the rule type, and the create command sends the two keys to the
 * server. The value type code decides which criterion class setSmartRuleCriterion accepts; after
 * deserialization, readCriterion restores that code from the criterion's type name. The resource
 * and property definition getters return cached objects or fetch them once over the socket.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.specific.GetResourceForPolicyClientCmd;
import zenvatia.api.client.command.read.specific.GetUserPropDefForSmartRuleClientCmd;
import zenvatia.api.client.command.write.CreateSmartRuleClientCmd;
import zenvatia.api.client.command.write.DeletePolicyClientCmd;
import zenvatia.api.client.command.write.SaveSmartRuleClientCmd;
import zenvatia.api.client.criteria.AbstractCriterion;
import zenvatia.api.client.criteria.BooleanCriterion;
import zenvatia.api.client.criteria.DateCriterion;
import zenvatia.api.client.criteria.FloatCriterion;
import zenvatia.api.client.criteria.IntegerCriterion;
import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SmartRuleImpl extends APIObjectImpl implements ISmartRule
{
  /**
   * Rule type codes stored in smartRuleType and serialized as an int; each resource getter accepts
   * only its own code.
   */
  public static final int URL_RULE = 0;
  public static final int FUNCTION_RULE = 1;
  public static final int APPLICATION_RULE = 2;

  // Specific data members
  private byte[] resourcePrimaryKey;
  /**
   * Key of the linked property definition, sent with the create command and written by
   * writeObject.
   */
  private byte[] theUserPropertyDefinitionPrimaryKey;
  /**
   * Compared with the IUserPropertyDefinition *_VAL constants to choose the one accepted criterion
   * class; set by the resource constructors or by readCriterion, and left at the int default by
   * the other two constructors.
   */
  private int theUserPropertyDefinitionTypeCode;
  /**
   * Stays FUNCTION_RULE unless a resource constructor or readObject sets it.
   */
  private int smartRuleType = FUNCTION_RULE;
  private AbstractCriterion  criterion;
  private String category;
  /**
   * Cached objects, null after the plain constructors or deserialization; the getters then fetch
   * them from the server and keep the result.
   */
  private IUserPropertyDefinition propDef;
  private IAPIObject resource;

  public SmartRuleImpl( ){}

  /**
   * Reads the definition's key and value type up front, so later criterion checks need no server
   * call; both arguments must be APIObjectImpl instances or the casts throw ClassCastException.
   */
  public SmartRuleImpl( Socket aSocket,
                        IUserPropertyDefinition userPropDef,
                        IApplicationFunction appFunc )
  {
    this( aSocket );
    theUserPropertyDefinitionPrimaryKey = ((APIObjectImpl)userPropDef).getPrimaryKeyBytes();
    theUserPropertyDefinitionTypeCode = userPropDef.getValueType();
    resourcePrimaryKey = ((APIObjectImpl)appFunc).getPrimaryKeyBytes();
    smartRuleType = FUNCTION_RULE;
    propDef = userPropDef;
    resource = appFunc;
  }

  public SmartRuleImpl( Socket aSocket,
                        IUserPropertyDefinition userPropDef,
                        IApplicationURL url )
  {
    this( aSocket );
    theUserPropertyDefinitionPrimaryKey = ((APIObjectImpl)userPropDef).getPrimaryKeyBytes();
    theUserPropertyDefinitionTypeCode = userPropDef.getValueType();
    resourcePrimaryKey = ((APIObjectImpl)url).getPrimaryKeyBytes();
    // Only getApplicationURL will return the resource of a rule built this way.
    smartRuleType = URL_RULE;
    propDef = userPropDef;
    resource = url;
  }

  public SmartRuleImpl( Socket aSocket,
                        IUserPropertyDefinition userPropDef,
                        IApplication application )
  {
    this( aSocket );
    theUserPropertyDefinitionPrimaryKey = ((APIObjectImpl)userPropDef).getPrimaryKeyBytes();
    theUserPropertyDefinitionTypeCode = userPropDef.getValueType();
    resourcePrimaryKey = ((APIObjectImpl)application).getPrimaryKeyBytes();
    // Only getApplication will return the resource of a rule built this way.
    smartRuleType = APPLICATION_RULE;
    propDef = userPropDef;
    resource = application;
  }


  public SmartRuleImpl( Socket aSocket )
  {
    super(aSocket);
  }


  public String getObjectType()
  {
    return "SmartRule";
  }

  public String getVectorType()
  {
    return "SmartRuleVector";
  }

  protected IAPIClientCommand getCreateCmd()
  {
    return new CreateSmartRuleClientCmd( resourcePrimaryKey,
                                         theUserPropertyDefinitionPrimaryKey );
  }

  protected IAPIClientCommand getSaveCmd()
  {
    return new SaveSmartRuleClientCmd( getPrimaryKeyBytes() );
  }

  protected IAPIClientCommand getDeleteCmd()
  {
    // Deletion reuses the policy delete command, keyed by this rule's own primary key.
    return new DeletePolicyClientCmd( getPrimaryKeyBytes() );
  }

  /**
   * Set the category for this smart rule.
   * @exception BadArgumentException Thrown if categoryValue is an invalid value
   */
  public void setCategory( String categoryValue )
    throws BadArgumentException
  {
    // The match is exact and case-sensitive: "allow", "" or null is rejected and the previous
    // category stays in place.
    if( (!"ALLOW".equals( categoryValue )) &&
        (!"DENY".equals( categoryValue )) &&
        (!"REQUIRE".equals( categoryValue )) )
    {
      throw new BadArgumentException( categoryValue + " is an invalid value for the category." );
    }

    category = categoryValue;
  }

  /**
   * Get the category of this smart rule.
   */
  public String getCategory()
  {
    return category;
  }

  /**
   * Set the criterion for this Smart Rule
   * @exception BadArgumentException Thrown if criterionValue is not the appropriate class type
   */
  public void setSmartRuleCriterion( AbstractCriterion criterionValue )
    throws BadArgumentException
  {
    // Validation runs before the assignment, so a rejected criterion leaves the old one set; a
    // null argument fails at getObjectType.
    validateCriterionType( criterionValue.getObjectType() );
    this.criterion = criterionValue;
  }

  /**
   * Accepts objectType only when it names the criterion class for the property's value type; for
   * example, type code INTEGER_VAL accepts only "IntegerCriterion". A type code outside the five
   * known values fails in the default branch, whatever objectType is.
   */
  private void validateCriterionType( String objectType )
    throws BadArgumentException
  {
    boolean validType = false;
    switch( theUserPropertyDefinitionTypeCode )
    {
      case IUserPropertyDefinition.BOOLEAN_VAL:
        if( objectType.equals( "BooleanCriterion" ) )
          validType = true;
        break;
      case IUserPropertyDefinition.INTEGER_VAL:
        if( objectType.equals( "IntegerCriterion" ) )
          validType = true;
        break;
      case IUserPropertyDefinition.FLOAT_VAL:
        if( objectType.equals( "FloatCriterion" ) )
          validType = true;
        break;
      case IUserPropertyDefinition.STRING_VAL:
        if( objectType.equals( "StringCriterion" ) )
          validType = true;
        break;
      case IUserPropertyDefinition.DATE_VAL:
        if( objectType.equals( "DateCriterion" ) )
          validType = true;
        break;
      default:
        throw new BadArgumentException( objectType + " is an unknown criterion type." );
    }

    if( !validType )
      throw new BadArgumentException( objectType + " is not the appropriate criterion type for this user property." );
  }

  /**
   * Get the criterion for this Smart Rule
   */
  public AbstractCriterion getSmartRuleCriterion()
  {
    return criterion;
  }

  /**
   * Reads fields in the same order writeObject emits them: superclass data, own key, property
   * definition key, resource key, criterion type name, criterion body, category, rule type. The
   * cached propDef and resource objects are not restored.
   */
  public void readObject( ISerializedInputStream inStream )
  {
    super.readObject( inStream );
    setPrimaryKey( inStream.readBytes() );
    theUserPropertyDefinitionPrimaryKey = inStream.readBytes();
    resourcePrimaryKey = inStream.readBytes();
    // The type name has to come before the body, because readCriterion uses it to pick the class
    // that parses the data that follows.
    String criterionType = inStream.readString();
    criterion = readCriterion( inStream, criterionType );
    category = inStream.readString();
    smartRuleType = inStream.readInt();
   }

  public void writeObject( ISerializedOutputStream outStream )
  {
    super.writeObject( outStream );
    outStream.writeBytes( getPrimaryKeyBytes() );
    outStream.writeBytes( theUserPropertyDefinitionPrimaryKey );
    outStream.writeBytes( resourcePrimaryKey );
    // A criterion must be set before writing, since convertTypeToString and criterion.writeObject
    // both dereference it.
    outStream.writeString( convertTypeToString() );
    criterion.writeObject( outStream );
    outStream.writeString( category );
    outStream.writeInt( smartRuleType );
  }

  /**
   * Creates the class named by criterionType, fills it from the stream and resets the value type
   * code to match; for example, "DateCriterion" sets DATE_VAL, so a later setSmartRuleCriterion
   * accepts only a DateCriterion. An unknown name throws Error rather than an API exception.
   */
  private AbstractCriterion readCriterion( ISerializedInputStream inStream, String criterionType )
  {
    AbstractCriterion criterion;
    if( criterionType.equals( "BooleanCriterion" ) )
    {
      theUserPropertyDefinitionTypeCode = IUserPropertyDefinition.BOOLEAN_VAL;
      criterion = new BooleanCriterion();
    }
    else if( criterionType.equals( "IntegerCriterion" ) )
    {
      theUserPropertyDefinitionTypeCode = IUserPropertyDefinition.INTEGER_VAL;
      criterion = new IntegerCriterion();
    }
    else if( criterionType.equals( "FloatCriterion" ) )
    {
      theUserPropertyDefinitionTypeCode = IUserPropertyDefinition.FLOAT_VAL;
      criterion = new FloatCriterion();
    }
    else if( criterionType.equals( "StringCriterion" ) )
    {
      theUserPropertyDefinitionTypeCode = IUserPropertyDefinition.STRING_VAL;
      criterion = new StringCriterion();
    }
    else if( criterionType.equals( "DateCriterion" ) )
    {
      theUserPropertyDefinitionTypeCode = IUserPropertyDefinition.DATE_VAL;
      criterion = new DateCriterion();
    }
    else
      throw new Error( "Invalid Criterion Type" );

    criterion.readObject( inStream );
    return criterion;
  }

  /**
   * Returns the criterion's type name unchanged when it is one of the five known names and throws
   * Error for any other, so writeObject only emits names that readCriterion can parse.
   */
  private String convertTypeToString()
  {
    String objectType = criterion.getObjectType();
    if( objectType.equals( "BooleanCriterion" ) )
    {
      return "BooleanCriterion";
    }
    else if( objectType.equals( "IntegerCriterion" ) )
    {
      return "IntegerCriterion";
    }
    else if( objectType.equals( "FloatCriterion" ) )
    {
      return "FloatCriterion";
    }
    else if( objectType.equals( "StringCriterion" ) )
    {
      return "StringCriterion";
    }
    else if( objectType.equals( "DateCriterion" ) )
    {
      return "DateCriterion";
    }
    else
      throw new Error( "Invalid Criterion Type" );
  }


  /**
   * The rule type is checked before any server call, so a mismatched rule fails with
   * InvalidTypeException without using the socket. With no cached resource, the server is asked
   * for this rule's resource and the reply is kept, so later calls return it directly.
   */
  public IApplicationFunction getApplicationFunction()
    throws IOException, TransportException,UserNotAuthorizedException,
           InvalidTypeException
  {
    try
    {
      if( smartRuleType != FUNCTION_RULE )
        throw new InvalidTypeException( "Attempt to fetch application function for url smart rule" );

      if( resource == null )
      {
        IAPIClientCommand aCmd = new GetResourceForPolicyClientCmd( getPrimaryKeyBytes() );
        execute( aCmd,"ApplicationFunction");
        resource = getRetObj( "ApplicationFunction" );
      }

      return (IApplicationFunction)resource;
    }
    catch( TransportException e )
    {
      throw e;
    }
    catch( UserNotAuthorizedException e )
    {
      throw e;
    }
    catch( InvalidTypeException e )
    {
      throw e;
    }
    catch( APIException e )
    {
      // The three listed exceptions pass through unchanged, and any other APIException becomes a
      // TransportException that wraps it; IOException is not caught.
      throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
    }
  }

  /**
   * Same lazy fetch as getApplicationFunction, limited to APPLICATION_RULE and reading the reply
   * under the WebApplication key.
   */
  public IApplication getApplication()
    throws IOException, TransportException,UserNotAuthorizedException,
           InvalidTypeException
  {
    try
    {
      if( smartRuleType != APPLICATION_RULE )
        throw new InvalidTypeException( "Attempt to fetch application for smart rule" );

      if( resource == null )
      {
        IAPIClientCommand aCmd = new GetResourceForPolicyClientCmd( getPrimaryKeyBytes() );
        execute( aCmd,"WebApplication");
        resource = getRetObj( "WebApplication" );
      }

      return (IApplication)resource;
    }
    catch( TransportException e )
    {
      throw e;
    }
    catch( UserNotAuthorizedException e )
    {
      throw e;
    }
    catch( InvalidTypeException e )
    {
      throw e;
    }
    catch( APIException e )
    {
      throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
    }
  }

  /**
   * Same lazy fetch, limited to URL_RULE and reading the reply under the WebApplicationURL key.
   */
  public IApplicationURL getApplicationURL()
    throws IOException, TransportException,UserNotAuthorizedException,
           InvalidTypeException
  {
    try
    {
      if( smartRuleType != URL_RULE )
        throw new InvalidTypeException( "Attempt to fetch application url for function smart rule" );

      if( resource == null )
      {
        IAPIClientCommand aCmd = new GetResourceForPolicyClientCmd( getPrimaryKeyBytes() );
        execute( aCmd,"WebApplicationURL");
        resource = getRetObj( "WebApplicationURL" );
      }

      return (IApplicationURL)resource;
    }
    catch( TransportException e )
    {
      throw e;
    }
    catch( UserNotAuthorizedException e )
    {
      throw e;
    }
    catch( InvalidTypeException e )
    {
      throw e;
    }
    catch( APIException e )
    {
      throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
    }
  }


  /**
   * A cached definition is returned without any server contact, as on rules built by a resource
   * constructor; otherwise it is fetched by this rule's key and cached. Unlike the resource
   * getters, there is no rule type check.
   */
  public IUserPropertyDefinition getUserPropertyDefinition()
    throws IOException, TransportException,UserNotAuthorizedException
  {
    if( propDef != null )
      return propDef;

    try
    {
      IAPIClientCommand aCmd = new GetUserPropDefForSmartRuleClientCmd( getPrimaryKeyBytes() );
      execute( aCmd,"UserPropertyDefinition");
      propDef = (IUserPropertyDefinition)getRetObj( "UserPropertyDefinition" );

      return propDef;
    }
    catch( TransportException e )
    {
      throw e;
    }
    catch( UserNotAuthorizedException e )
    {
      throw e;
    }
    catch( APIException e )
    {
      throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
    }
  }
}
