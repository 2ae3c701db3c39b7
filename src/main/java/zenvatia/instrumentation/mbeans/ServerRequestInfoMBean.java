/*
 * Interface whose only attribute is a long array, filled slot by slot in ServerRequestInfo.
 */
package zenvatia.instrumentation.mbeans;

public interface ServerRequestInfoMBean {

  public long[] getRequestInfo();

}
