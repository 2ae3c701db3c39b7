package zenvatia.instrumentation.message;

import java.io.Serializable;

public abstract class InstrumentationMessage implements Serializable
{
  private String domain;
  private String message;
  private int resourceType;

  public InstrumentationMessage(
		String domain, 
		int resourceType, 
		String message)
  {
  	this.message = message;
  	this.domain = domain;
  	this.resourceType = resourceType;
  }

  /**
   * Gets the message to be logged.
   *
   * @return the message.
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * Returns the domain where the message originated.
   *
   * @return the domain name.
   */
  public String getDomain()
  {
    return domain;
  }
  
  /**
   * Gets the resource type. 
   */
  public int getResourceType() {
  	return resourceType;
  }
}
