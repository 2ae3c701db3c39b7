/*
 * Wraps one JMX MBeanServer for one domain and exposes it through a JMXMP connector. start loads
 * the MBeans configured for a resource type, registers each as a StandardMBean named
 * "<domain>:type=MBean,id=<beanID>", then opens the connector and reports the bound port. A static
 * broadcaster, created by the first constructor call and shared by every instance, lets any code
 * publish a Notification through handleNotification to listeners added with
 * addBroadcasterListener.
 */
package zenvatia.instrumentation.resource;

import java.io.IOException;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.util.MBeanConfigInfo;
import zenvatia.instrumentation.util.MBeanConfigLoader;
import zenvatia.util.debug.Debug;

public class JMXResourceServer {
  MBeanServer server = null;
  /**
   * Null until the first instance is constructed; before then, handleNotification and
   * addBroadcasterListener do nothing.
   */
  private static NotificationBroadcasterImpl broadcaster = null;
  /**
   * The requested port, replaced in start by the port the connector reports, so a configured 0
   * becomes the real port.
   */
  int port;
  String domain;

  public JMXResourceServer(String domain, int port) {
    this.port = port;
    this.domain = domain;

    // initialize
    server = MBeanServerFactory.createMBeanServer(domain);

    // One broadcaster serves every resource server in the process, so a second server (the
    // embedded key server's) does not replace the one the first registered its listener on.
    if (broadcaster == null)
      broadcaster = new NotificationBroadcasterImpl();
  }

  /**
   * A failing bean does not stop the others; its error is printed only in debug mode and otherwise
   * dropped. The inner catch exists because getBeanID can throw ClassNotFoundException.
   */
  public void loadBeans(int type) throws InstrumentationException {

    // first, obtain the list of mbeans to be loaded
    MBeanConfigInfo[] beans = MBeanConfigLoader.getMBeans(type);

    for (int i = 0; i < beans.length; i++) {
      try {
        registerMBean(beans[i]);
      } catch (InstrumentationException e) {
        if (Debug.isActive()) {
          try {
            Debug.println("Error loading mbean: " + beans[i].getBeanID() + "@" + domain + ". " + e.getMessage());
          } catch (ClassNotFoundException x) {
            // class is not found, the bean id cannot be resolved
          }
        }
      }
    }
  }

  /**
   * Static so code without a server reference can raise notifications; it is a no-op until some
   * JMXResourceServer exists.
   */
  public static void handleNotification(Notification notification) {
    if (broadcaster != null) {
      broadcaster.sendNotification(notification);
    }
  }

  public static void addBroadcasterListener(NotificationListener listener, NotificationFilter filter, java.lang.Object handback) {
    if (broadcaster != null) {
      broadcaster.addNotificationListener(listener, filter, handback);
    }
  }

  /**
   * Both convenience overloads build an MBeanConfigInfo and delegate to
   * registerMBean(MBeanConfigInfo); this one passes a null bean id.
   */
  public void registerMBean(String className, String interfaceName) throws InstrumentationException {
    registerMBean(new MBeanConfigInfo(className, interfaceName, null));
  }

  public void registerMBean(String className, String interfaceName, String beanID) throws InstrumentationException {
    registerMBean(new MBeanConfigInfo(className, interfaceName, beanID));
  }

  /**
   * StandardMBean pairs the implementation with the given interface, so the class need not follow
   * the Name/NameMBean naming rule. For domain "d" and id "cache" the name is
   * "d:type=MBean,id=cache". Every failure, including a duplicate name, becomes an
   * InstrumentationException with the original as cause.
   */
  public void registerMBean(MBeanConfigInfo beanConfigInfo) throws InstrumentationException {
    if (Debug.isActive()) {
      Debug.println("Register bean: class - " +
          beanConfigInfo.getImplClassName() + "; interface - " +
          beanConfigInfo.getInterfaceClassName());
    }
    try {
      StandardMBean mbean = new StandardMBean(beanConfigInfo.getImpl(),
          beanConfigInfo.getInterfaceClass());

      if (Debug.isActive()) {
        Debug.println(domain + ":type=MBean,id=" + beanConfigInfo.getBeanID());
      }

      ObjectName beanName = new ObjectName(this.domain + ":type=MBean,id=" + beanConfigInfo.getBeanID());
      server.registerMBean(mbean, beanName);
    } catch (ClassNotFoundException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (InstantiationException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (IllegalAccessException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (MalformedObjectNameException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (InstanceAlreadyExistsException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (MBeanRegistrationException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (MBeanException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    } catch (NotCompliantMBeanException e) {
      throw new InstrumentationException("Failed to load mbean.", e);
    }
  }

  public int start(int type) throws InstrumentationException {
    try {
      // Beans are registered before the connector starts so they are all present for the first
      // client.
      loadBeans(type);

      // The service URL uses localhost and the stored port.
      JMXServiceURL url = new JMXServiceURL("service:jmx:jmxmp://localhost:" + port);

      JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, server);

      connectorServer.start();

      // get the port assigned
      port = connectorServer.getAddress().getPort();

      // server has completed initialization
      System.out.println("\nJMXMP connector server successfully started");
      System.out.println("Waiting for incoming JMX connections on port: " + port + ".");
    } catch (IOException e) {
      if (Debug.isActive())
        e.printStackTrace(Debug.getPrintStream());

      // Only the message of the I/O error is kept; its cause and stack are printed only in debug
      // mode.
      throw new InstrumentationException(e.getMessage());
    }
    return port;
  }

  /**
   * Null name and query match every registered MBean, including the server's own delegate MBean.
   */
  public Set getMBeanNames() {
    return server.queryNames(null, null);
  }
}
