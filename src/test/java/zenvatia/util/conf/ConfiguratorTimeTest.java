package zenvatia.util.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

import zenvatia.util.date.TimeInterval;

public class ConfiguratorTimeTest {

    private Configurator configurator(String key, String value) {
        Configurator c = new Configurator();
        Properties p = new Properties();
        p.setProperty(key, value);
        c.setProperties(p);
        return c;
    }

    @Test
    public void timeValuesAreReadInSeconds() throws Exception {
        assertEquals(5, configurator("t", "5 Sec").getTimeProperty("t").getTime());
        assertEquals(180, configurator("t", "3 Min").getTimeProperty("t").getTime());
        assertEquals(7200, configurator("t", "2 hour").getTimeProperty("t").getTime());
        assertEquals("3 Min", new TimeInterval(180).toString());
        assertEquals("0 Sec", new TimeInterval("0 Sec").toString());
    }

    @Test
    public void badTimeValueFallsBackToDefault() throws Exception {
        Configurator c = configurator("t", "soon");
        try {
            c.getTimeProperty("t");
            fail("parsed");
        } catch (ConfigurationException e) {
            assertEquals("t", e.getKey());
        }
        assertEquals(60, c.getTimeProperty("t", new TimeInterval("1 Min")).getTime());
        assertEquals("1 Min", c.getStringProperty("t"));
        assertFalse(TimeInterval.isValid(null));
        assertFalse(TimeInterval.isValid("5 Fortnights"));
    }
}
