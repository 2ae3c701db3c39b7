/*
 * Tests applications with their functions and URLs, web servers with their server trees, and a
 * list of user property definitions read from a hand-written serialized stream. The resource tests
 * create and save, read back by unique identifier, change a field and save again, then delete and
 * expect ObjectNotFoundException. The stream test writes values in the order the list's readObject
 * reads them, gives the list a socket after reading, and saves a definition it produced.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import zenvatia.api.client.impl.UserPropDefsSDImpl;
import zenvatia.util.serialization.SerializedInputStream;
import zenvatia.util.serialization.SerializedOutputStream;


/** Applications, their functions and URLs, web servers and server trees. */
public class ResourcesTest extends AdminSession {


    @Test
    public void applicationWithFunctionsAndURLs() throws Exception {
        IWebServer web = api.createWebServer("web1", "front server", "maker", "127.0.0.1", 8080, true);
        web.save();
        IApplication app = api.createApplication("payroll", "pays people", "1.0");
        app.save();
        app.createApplicationFunction("approve", "approves a run").save();
        // The URL links the application to a web server under a URI.
        IApplicationURL url = api.createAppURL(app, web, "/payroll/", "payroll pages");
        url.save();

        IApplication read = api.getApplicationByUniqueIdentifier(app.getUniqueIdentifier());
        assertEquals("1.0", read.getVersion());
        IApplicationFunction function = (IApplicationFunction) read.getApplicationFunctions().getByName("approve");
        assertEquals("payroll", function.getApplication().getName());
        // The application has a single URL, so index 0 is it.
        IApplicationURL readURL = (IApplicationURL) read.getApplicationURLs().getByIndex(0);
        assertEquals("/payroll/", readURL.getURI());
        assertEquals("web1", readURL.getWebServer().getName());

        read.setVersion("2.0");
        read.save();
        assertEquals("2.0", api.getApplicationByUniqueIdentifier(app.getUniqueIdentifier()).getVersion());

        function.delete();
        try {
            // A name lookup after delete throws rather than returning null.
            read.getApplicationFunctions().getByName("approve");
            fail("deleted function found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
        read.delete();
        try {
            api.getApplicationByUniqueIdentifier(app.getUniqueIdentifier());
            fail("deleted application found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
    }

    @Test
    public void webServerWithServerTrees() throws Exception {
        IWebServer web = api.createWebServer("web2", "back server", "maker", "127.0.0.1", 8081, true);
        web.save();
        IServerTree tree = web.createServerTree("/shop/");
        tree.save();

        IWebServer read = api.getWebServerByUniqueIdentifier(web.getUniqueIdentifier());
        assertEquals(8081, read.getPort());
        IServerTree readTree = (IServerTree) read.getServerTrees().getByIndex(0);
        assertEquals("/shop/", readTree.getURI());
        assertEquals("/shop/", api.getServerTreeByUniqueIdentifier(tree.getUniqueIdentifier()).getURI());
        // Names with no match are left out, so the array holds only the tree that exists.
        IAPIObject[] trees = read.getServerTrees().getByNames(new String[] { "/none/", "/shop/" });
        assertEquals(1, trees.length);
        assertEquals("/shop/", ((IServerTree) trees[0]).getURI());

        read.setPort(8082);
        read.save();
        assertEquals(8082, api.getWebServerByUniqueIdentifier(web.getUniqueIdentifier()).getPort());

        readTree.delete();
        // After its only tree is deleted, the server's tree list is empty.
        assertEquals(0, read.getServerTrees().getByRange(0, 10).length);
        read.delete();
        try {
            api.getWebServerByUniqueIdentifier(web.getUniqueIdentifier());
            fail("deleted web server found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
    }

    @Test
    public void propertyDefinitionsGetTheSocketSetAfterReading() throws Exception {
        // The values below must match, in number, type and order, what
        // UserPropDefsSDImpl.readObject reads; the leading 1 is written before one definition's
        // fields, and any change to the reader's layout must be repeated here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SerializedOutputStream out = new SerializedOutputStream(bytes);
        out.writeInt(1);
        out.writeBytes(new byte[0]);
        out.writeBoolean(true);
        out.writeBytes(new byte[0]);
        out.writeString("roomNumber");
        out.writeInt(IUserPropertyTypes.STRING_VAL);
        out.writeString("room");
        out.writeString("LOCAL");
        for (int i = 0; i < 5; i++) {
            out.writeBoolean(false);
        }
        out.writeString("");
        out.flush();
        UserPropDefsSDImpl defs = new UserPropDefsSDImpl();
        defs.readObject(new SerializedInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The socket is set after reading; the definition then saves through api's socket.
        defs.setSocket(api.getSocket());
        IUserPropertyDefinition room = (IUserPropertyDefinition) defs.getByIndex(0);
        // Reading by index and by name give equal objects.
        assertEquals(room, defs.getByName("roomNumber"));
        room.save();
        // The description written into the stream reaches the server when the definition is saved.
        assertEquals("room", api.getUserPropertyDefinitionByUniqueIdentifier(room.getUniqueIdentifier()).getDescription());
    }
}
