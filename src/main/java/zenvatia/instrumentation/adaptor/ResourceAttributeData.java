/*
 * Holds one attribute value read from a resource, with the domain and port it came from; fields
 * are set once in the constructor and only read afterwards.
 */
package zenvatia.instrumentation.adaptor;

public class ResourceAttributeData {
    private String   domain;
    private int      port;
    private Object   data;

    public ResourceAttributeData(String domain, int port, Object data) {
        this.domain = domain;
        this.port   = port;
        this.data   = data;
    }

    public int getPort() {
        return this.port;
    }

    public String getDomain() {
        return this.domain;
    }

    public Object getData() {
        return this.data;
    }

}
