/*
 * Carries the notification addresses and user name for an email; fire hands the event to the
 * queueObject method of EmailNotificationHandler, and does nothing when that handler's getInstance
 * returns null.
 */
package zenvatia.util.data;

import java.util.List;

import zenvatia.da.admin.util.EmailNotificationHandler;

public class EmailNotificationEvent 
{
    protected List emails;
    protected String userName;
    
    public EmailNotificationEvent (List emails, String userName )
    {
        this.emails = emails;
        this.userName = userName;
    }
    
    public List getNotificationEmails ()
    {
        return emails;
    }
    
    public String getUserName ()
    {
        return userName;
    }
   
   
    public void fire ()
    {
      if (!(EmailNotificationHandler.getInstance() == null) )
         EmailNotificationHandler.getInstance().queueObject(this);
    }
}
