/*
 * Read-only ListIterator that fetches each element with list.get by index and detects the ends by
 * catching IndexOutOfBoundsException; add, remove and set always throw.
 */
package zenvatia.util.data;

import java.util.List;
import java.util.ListIterator;

public class CursorListIterator implements ListIterator 
{
   int index = -1;  // starts ahead of the first element.
   protected List list;
   /**
    * True when the cursor sits after element index and false when it sits before it; e.g. for [a,
    * b], next gives a, next gives b, previous gives b again, and previous gives a.
    */
   private boolean calledNext;

   
   public CursorListIterator (List listToIterate)
   {
      list = listToIterate;
      calledNext = true;
   }
   
   public CursorListIterator (List listToIterate, int startAt)
   {
      list = listToIterate;
      index = startAt -1;
      calledNext =true;
      // Throws IndexOutOfBoundsException when startAt is outside the list, so an iterator cannot
      // be positioned at the very end of a list.
      list.get(startAt); //test call to see if exception thrown
   }          
   
   /**
    * Each probe is a get call, so on a list with slow indexed access every hasNext costs a lookup.
    */
   public boolean hasNext() 
   {
      try
      {
         list.get(nextIndex());
         return true;
      }
      catch (IndexOutOfBoundsException iiob)
      {
         return false;
      }
   }

   public int nextIndex() 
   {
      if (calledNext)
      {
         return index + 1;
      }
      else
      {
         return index;
      }
   }

   public Object next() 
   {
      if (calledNext)
         index++;
         
      calledNext = true;
      return list.get(index);
   }

   public int previousIndex() 
   {
      if (calledNext)
      {
         return index;
      }
      else
      {
         return index - 1;
      }
   }

   public Object previous() 
   {
      if (! calledNext)
         index--;
      calledNext = false;
      return list.get(index);   
   }

   public boolean hasPrevious() 
   { 
      try
      {
         list.get(previousIndex());
         return true;
      }
      catch (IndexOutOfBoundsException iiob)
      {
         return false;
      }
   }

   public void add(Object obj) 
   {
      throw new UnsupportedOperationException();
   }

   public void remove() 
   {
      throw new UnsupportedOperationException();
   }

   public void set(Object obj) 
   {
      throw new UnsupportedOperationException();
   }
}
