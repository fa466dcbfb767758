/*
 * Checks the registry behaviour the program relies on against the fixture's simulated device,
 * through the Registry of the session the program opened. setUp connects for every test and
 * tearDown closes the fixture. The shared listener writes each key report as "key=value" and each
 * listing as "parent:[nodes]" into heard. Reports can come after a call has returned, so the tests
 * poll heard with waitFor instead of checking it at once.
 */
package RalveTor;

import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static RalveTor.DeviceFixture.waitFor;
import static org.junit.Assert.*;

/** The registry rules the jobs rest on, through the session the program opened. */
public class RegistryTest {

    private final DeviceFixture f = new DeviceFixture();
    private Registry registry;
    /**
     * A Vector, because the listener adds to it while the test thread reads it.
     */
    private final List<String> heard = new Vector<>();
    private final RegistryListener listener = new RegistryListener() {
        public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
            heard.add(regKey.getKey() + "=" + regKey.getValue());
        }

        public void onRegistryListReceived(EventObject evt, String parent, String[] nodes) {
            heard.add(parent + ":" + Arrays.toString(nodes));
        }
    };

    @Before
    public void setUp() throws Exception {
        f.connectAnonymous(256);
        registry = f.main.m_session.getRegistryInstance();
    }

    @After
    public void tearDown() throws Exception {
        f.close();
    }

    @Test
    public void readGivesTheDefaultForAMissingKeyAndWritingEmptyDeletes() throws Exception {
        // A key the device does not hold yields the default passed in.
        assertEquals("JNIOR", registry.readRegistry("IpConfig/HostName", "JNIOR"));
        registry.writeRegistry("IpConfig/HostName", "lab");
        // The write used "IpConfig/HostName", so this read with other letter case shows that key
        // lookups ignore case.
        assertEquals("lab", registry.readRegistry("ipconfig/hostname", "JNIOR"));
        // Writing an empty value removes the key on the device, so the read falls back to the
        // default and device.get gives null.
        registry.writeRegistry("IpConfig/HostName", "");
        assertEquals("JNIOR", registry.readRegistry("IpConfig/HostName", "JNIOR"));
        assertNull(f.device.get("IpConfig/HostName"));
    }

    @Test
    public void aRequestFillsItsKeysWithDefaultsAndCountsWhatWasReceived() throws Exception {
        f.device.write("Test/A", "1");
        RegistryRequest request = new RegistryRequest();
        request.addKey(registry.getRegKey("Test/A"));
        // Test/B is never written, so its value can only come from the default "dflt" given here.
        request.addKey(registry.getRegKey("Test/B", "dflt", true));
        request.addRegistryListener(listener);
        registry.readRegistry(request, false, true);
        // The values are set by the time readRegistry returns, but the listener reports and the
        // percent received may come later, hence the waitFor below.
        assertEquals("1", request.getAllKeys()[0].getValue());
        assertEquals("dflt", request.getAllKeys()[1].getValue());
        waitFor("both keys", () -> request.getPercentReceived() >= 100);
        assertTrue(heard.containsAll(Arrays.asList("Test/A=1", "Test/B=dflt")));
    }

    @Test
    public void listShowsFoldersWithASlashAndTellsTheListeners() throws Exception {
        f.device.write("Top/Key", "v");
        f.device.write("Top/Folder/Inner", "w");
        registry.addRegistryListener(listener);
        // Folders carry a trailing slash and come before "Key" in this expected order, and the
        // same listing reaches the registry listener as "Top:[Folder/, Key]".
        String[] nodes = registry.listRegistry("Top", true);
        assertEquals(Arrays.asList("Folder/", "Key"), Arrays.asList(nodes));
        waitFor("the listing", () -> heard.contains("Top:[Folder/, Key]"));
        // The root listing also holds "$Model", which the test never writes.
        assertTrue(Arrays.asList(registry.listRegistry("", true)).contains("$Model"));
    }

    @Test
    public void aSubscriptionReportsTheValueNowAndLaterChanges() throws Exception {
        RegistryRequest request = new RegistryRequest();
        request.addKey(registry.getRegKey("Device/Desc"));
        request.addRegistryListener(listener);
        registry.subscribeRegistry(request);
        // The key is not set yet, so the first report has an empty value.
        waitFor("the value now", () -> heard.contains("Device/Desc="));
        f.device.write("Device/Desc", "Boiler room");
        waitFor("the change", () -> heard.contains("Device/Desc=Boiler room"));
        registry.unsubscribeRegistry(request);
        f.device.write("Device/Desc", "Attic");
        // The plain read comes after the unsubscribe, and the 300 ms pause gives any late report
        // time to arrive; no report of "Attic" may reach the request's listener.
        registry.readRegistry("Device/Desc");
        StandIn.JniorDevice.sleep(300);
        assertFalse(heard.contains("Device/Desc=Attic"));
    }
}
