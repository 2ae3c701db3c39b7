package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** An interface for representing groups.  Groups contain children users and
** groups, and can have parent groups.
**
** @see IEntity
** @see IDescription
** @see IChild
** @see IParent
**
******************************************************************************/

public interface IGroup extends IEntity, IDescription, IChild, IParent { }
