/*
 * Provides the user-search criteria shared by AdministrativeUserSearchImpl and UserSearchImpl:
 * nine optional criteria on user ID, names, email address, DN, account start and end dates,
 * lockout and owner. Each criterion is set and read independently, and a null value means that
 * criterion is absent. writeObject serializes all nine in a fixed order, and subclasses call it
 * first and then append their own fields. The stream reader must follow the same order. Sorting is
 * limited to the four keys in VALID_SORT_KEYS, which the base class checks when search options are
 * set.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import zenvatia.api.client.criteria.BooleanCriterion;
import zenvatia.api.client.criteria.DateCriterion;
import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.util.serialization.ISerializedOutputStream;

abstract public class AbstractUserSearchImpl extends APIObjectSearchImpl
{
  /**
   * Returned by getValidSortKeys, so a SORT_KEY outside these four makes setSearchOptions throw
   * IllegalArgumentException for both user search subclasses.
   */
  private final static Set VALID_SORT_KEYS = new HashSet(Arrays.asList(
    new String[] {
      "SORT_BY_ID",
      "SORT_BY_FIRST_NAME",
      "SORT_BY_LAST_NAME",
      "SORT_BY_ADMIN_GROUP"
    }));

  /**
   * Each criterion starts as null, which writeObject encodes as a lone true flag with no payload.
   */
  private StringCriterion  myUserIDCriterion       = null;
  private StringCriterion  myFirstNameCriterion    = null;
  private StringCriterion  myLastNameCriterion     = null;
  private StringCriterion  myEmailAddressCriterion = null;
  private StringCriterion  myDNCriterion           = null;
  private DateCriterion    myAccountStartCriterion = null;
  private DateCriterion    myAccountEndCriterion   = null;
  private BooleanCriterion myUserLockoutCriterion  = null;
  private StringCriterion  myOwnerCriterion        = null;

// ----------------------------------------------------------------------------
//                    PROTECTED Constructor
// ----------------------------------------------------------------------------
  protected AbstractUserSearchImpl(Socket socket)
  {
    super(socket);
  }

// ----------------------------------------------------------------------------
// ------------------------------------------------------------------ userID --
// ----------------------------------------------------------------------------
  public void setUserIDCriterion(StringCriterion criterion)  { myUserIDCriterion = criterion; }
  public StringCriterion getUserIDCriterion()               { return myUserIDCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------------------------- firstName --
// ----------------------------------------------------------------------------
  public void setFirstNameCriterion(StringCriterion criterion) { myFirstNameCriterion = criterion; }
  public StringCriterion getFirstNameCriterion()              { return myFirstNameCriterion; }

// ----------------------------------------------------------------------------
// ---------------------------------------------------------------- lastName --
// ----------------------------------------------------------------------------
  public void setLastNameCriterion(StringCriterion criterion) { myLastNameCriterion = criterion; }
  public StringCriterion getLastNameCriterion()              { return myLastNameCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------------------------- emailAddr --
// ----------------------------------------------------------------------------
  public void setEmailAddressCriterion(StringCriterion criterion) { myEmailAddressCriterion = criterion; }
  public StringCriterion getEmailAddressCriterion()              { return myEmailAddressCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------------------------------- dn --
// ----------------------------------------------------------------------------
  public void setDNCriterion(StringCriterion criterion) { myDNCriterion = criterion; }
  public StringCriterion getDNCriterion()              { return myDNCriterion; }

// ----------------------------------------------------------------------------
// ------------------------------------------------------- accountStartDate --
// ----------------------------------------------------------------------------
  public void setAccountStartCriterion(DateCriterion criterion) { myAccountStartCriterion = criterion; }
  public DateCriterion getAccountStartCriterion()              { return myAccountStartCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------------------- accountEndDate --
// ----------------------------------------------------------------------------
  public void setAccountEndCriterion(DateCriterion criterion) { myAccountEndCriterion = criterion; }
  public DateCriterion getAccountEndCriterion()              { return myAccountEndCriterion; }

// ----------------------------------------------------------------------------
// ---------------------------------------------------------------- lockOut --
// ----------------------------------------------------------------------------
  public void setUserLockoutCriterion(BooleanCriterion criterion) { myUserLockoutCriterion = criterion; }
  public BooleanCriterion getUserLockoutCriterion()              { return myUserLockoutCriterion; }

// ----------------------------------------------------------------------------
// ----------------------------------------------------------------- owner --
// ----------------------------------------------------------------------------
  public void setOwnerCriterion(StringCriterion criterion) { myOwnerCriterion = criterion; }
  public StringCriterion getOwnerCriterion()              { return myOwnerCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------- Serializable implementation --
// ----------------------------------------------------------------------------
  public void writeObject(ISerializedOutputStream outStream)
  {
    // Each criterion is written as a boolean that is true when the criterion is null, followed by
    // the criterion's own payload only when it is present. With only a last-name criterion set,
    // the stream holds true, true, then false and the last-name payload, then six more true flags:
    // nine flags and one payload.
    writeStringCriterion(outStream, getUserIDCriterion());
    writeStringCriterion(outStream, getFirstNameCriterion());
    writeStringCriterion(outStream, getLastNameCriterion());
    writeStringCriterion(outStream, getEmailAddressCriterion());
    writeStringCriterion(outStream, getDNCriterion());
    writeDateCriterion(outStream,   getAccountStartCriterion());
    writeDateCriterion(outStream,   getAccountEndCriterion());
    writeBooleanCriterion(outStream, getUserLockoutCriterion());
    // The owner criterion comes last, after the lockout flag, so subclass fields written after
    // super.writeObject start right after it.
    writeStringCriterion(outStream, getOwnerCriterion());
  }

  /**
   * Used by validateSearchOptions in the base class to check the SORT_KEY value.
   */
  protected Set getValidSortKeys() { return VALID_SORT_KEYS; }

  /**
   * The flag means "absent", so false is followed by the criterion payload and true is followed by
   * nothing. The reader must check the flag before trying to read a payload.
   */
  protected void writeStringCriterion(ISerializedOutputStream outStream, StringCriterion stringCriterion)
  {
    boolean nullObject = (stringCriterion == null);
    outStream.writeBoolean(nullObject);
    if (!nullObject)
      stringCriterion.writeObject(outStream);
  }

  /**
   * Same flag-then-payload format as for string criteria, applied to the two account-date
   * criteria.
   */
  protected void writeDateCriterion(ISerializedOutputStream outStream, DateCriterion dateCriterion)
  {
    boolean nullObject = (dateCriterion == null);
    outStream.writeBoolean(nullObject);
    if (!nullObject)
      dateCriterion.writeObject(outStream);
  }

  /**
   * Same flag-then-payload format, used for the lockout criterion and for the boolean criteria
   * that AdministrativeUserSearchImpl adds.
   */
  protected void writeBooleanCriterion(ISerializedOutputStream outStream, BooleanCriterion booleanCriterion)
  {
    boolean nullObject = (booleanCriterion == null);
    outStream.writeBoolean(nullObject);
    if (!nullObject)
      booleanCriterion.writeObject(outStream);
  }
}
