/*
 * Wraps a byte array key with value-based equals and hashCode, so identifiers can serve as map or
 * set keys; a null array is treated as empty.
 */
package zenvatia.api.client.impl;

import zenvatia.api.client.IUniqueIdentifier;

public class UniqueIdentifierImpl implements IUniqueIdentifier
{

  protected byte[] byteArray;

  public byte[] getPrimaryKey()
  {
    return byteArray;
  }

  public UniqueIdentifierImpl( byte[] array )
  {
    if(null == array)
        array = new byte[0];
    byteArray = new byte[array.length+1];
    System.arraycopy(array,0,byteArray,0,array.length);
  }

  /**
   * Equal only to another UniqueIdentifierImpl whose stored array has the same length and the same
   * bytes at every position.
   */
  public boolean equals( Object otherObject )
  {
    if(!(otherObject instanceof UniqueIdentifierImpl))
        return false;

    UniqueIdentifierImpl impl = (UniqueIdentifierImpl)otherObject;
    byte otherByteArray[] = impl.byteArray;
    if(otherByteArray.length != byteArray.length)
        return false;
    for(int i = 0; i < otherByteArray.length; i++)
        if(otherByteArray[i] != byteArray[i])
            return false;

    return true;
  }

  /**
   * Sums the signed bytes; for example, {1, -1} gives 0. Arrays that are equal under equals always
   * give the same sum.
   */
  public int hashCode()
  {
    int internalHashCode = 0;
    for(int i = 0; i < byteArray.length; i++)
        internalHashCode += byteArray[i];

    return internalHashCode;
  }
}
