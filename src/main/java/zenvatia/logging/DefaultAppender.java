package zenvatia.logging;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;

/**
 * This class is really just a wrapper to provide a default log4j Appender
 * with only limited configuration.  It is used to provide a simple
 * way for applications to have a rotating file.
 *
 **/
public class DefaultAppender extends RollingFileAppender
{
  /**
   * Instance field; every constructor prints it to stdout.
   */
  public final String START_MESSAGE = "        Local file appender ... done.";

  /**
   * Default constructor.  Also writes a message to stdout.
   */
  public DefaultAppender()
  {
    // This form opens no file. The caller must set the file and options and call activateOptions
    // before logging, as Log4JWriter.getWriter does.
    super();
    System.out.println(START_MESSAGE);
  }

  /**
   * Full constructor.  Also writes a message to stdout.
   */
  public DefaultAppender(Layout layout, String fileName)
    throws IOException
  {
    super(layout, fileName);
    System.out.println(START_MESSAGE);
  }

  /**
   * Full constructor.  Also writes a message to stdout.
   */
  public DefaultAppender(Layout layout, String fileName, boolean append)
    throws IOException
  {
    super(layout, fileName, append);
    System.out.println(START_MESSAGE);
  }
}
