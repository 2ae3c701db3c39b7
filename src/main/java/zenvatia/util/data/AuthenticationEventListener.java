/*
 * Callback that the AuthenticationEventDispatcher worker thread invokes for each queued
 * authentication event.
 */
package zenvatia.util.data;

public interface AuthenticationEventListener 
{
   public void handleAuthenticationEvent (AuthenticationEvent event);
}
