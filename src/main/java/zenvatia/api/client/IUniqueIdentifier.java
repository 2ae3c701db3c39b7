package zenvatia.api.client;

import java.io.Serializable;

/******************************************************************************
** <B>Purpose:</B><BR>
** This interface is used to uniquely identify something on a Zenvatia server,
** for example as arguments to the bulk API.
**
** @see IBulkAPI
**
******************************************************************************/

public interface IUniqueIdentifier extends Serializable { }
