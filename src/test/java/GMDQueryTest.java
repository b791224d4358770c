/*
 * Each test starts a new GMDServer on a free localhost port, loaded from stubs/directory.xml, then
 * calls one GMDQuery method against it and checks the parsed objects against that directory. The
 * port goes to GMDQuery through the garritra.gmd.GMDPort system property, which startServer sets
 * before building the query object. The server's directory is parsed again for every test, so
 * services stored by transfer do not carry over into later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import garritra.gmd.soap.gmdqueryclient.GAMService;
import garritra.gmd.soap.gmdqueryclient.GMDQuery;
import garritra.gmd.soap.gmdqueryclient.GMDQueryException;
import garritra.gmd.soap.gmdqueryclient.GMDService;
import garritra.gmd.soap.gmdqueryclient.Price;
import garritra.gmd.soap.gmdqueryclient.ServiceAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of GMDQuery, run against the GMD server stand-in from stubs/ on a free localhost port.
 */
public class GMDQueryTest
{
	private HttpServer server;
	private int port;
	private GMDQuery gmd;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 asks the system for a free port; the real port is read back from the bound
		// address on the next line.
		server = GMDServer.start(0, "stubs/directory.xml");
		port = server.getAddress().getPort();
		// GMDQuery.prop names port 8080; a system property of the same name wins over the file.
		System.setProperty("garritra.gmd.GMDPort", String.valueOf(port));
		gmd = new GMDQuery();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/**
	 * Drains what is left of the iterator into a list so tests can check its size and pick entries
	 * by index; the iterator is spent afterwards.
	 */
	private static List<Object> all(ListIterator iterator)
	{
		List<Object> list = new ArrayList<>();
		iterator.forEachRemaining(list::add);
		return list;
	}

	@Test
	public void getPriceFromSettingsFile() throws Exception
	{
		Price price = gmd.getPrice("beta");
		// A delta of 0 demands exact float equality with the prices in the directory file.
		assertEquals(1.0f, price.getHardwarePrice(), 0f);
		assertEquals(3.0f, price.getSoftwarePrice(), 0f);
	}

	@Test
	public void getServiceByHostWithExplicitSettings() throws Exception
	{
		// The four-argument constructor gives host, port, path and service name directly;
		// "urn:gmdquery" matches GMDServer.SERVICE, and the server answers on every path, so
		// "/soap" is accepted.
		GMDService service = new GMDQuery("localhost", port, "/soap", "urn:gmdquery").getServiceByHost("gamma.grid.example");
		assertEquals("gamma", service.getName());
		assertEquals("condor", service.getType());
		assertEquals("melbourne", service.getProvider());
		assertEquals("gamma.grid.example", service.getAddress());
		assertEquals(4.0f, service.getHPrice(), 0f);
		assertEquals(1.5f, service.getSPrice(), 0f);
		assertEquals("/home/condor/gamma", service.getDescription());
	}

	@Test
	public void getAccessPointByHost() throws Exception
	{
		assertEquals("beta.grid.example:2119/jobmanager-pbs", gmd.getAccessPointByHost("beta.grid.example", "pbs"));
	}

	@Test
	public void getServiceContactList() throws Exception
	{
		List<Object> contacts = all(gmd.getServiceContactList("globus-2.4"));
		assertEquals(2, contacts.size());
		// Index 1 relies on the server listing matching services in the order they appear in the
		// directory file.
		ServiceAddress beta = (ServiceAddress) contacts.get(1);
		assertEquals("beta", beta.getName());
		assertEquals("beta.grid.example", beta.getAddress());
		// A type that matches nothing is not an error for the server, which replies OK with no
		// SERVICE entries, so the iterator is just empty.
		assertFalse(gmd.getServiceContactList("no-such-type").hasNext());
	}

	@Test
	public void getServiceListByType() throws Exception
	{
		List<Object> services = all(gmd.getServiceListByType("condor"));
		assertEquals(1, services.size());
		GMDService gamma = (GMDService) services.get(0);
		assertEquals("gamma", gamma.getName());
		assertEquals("condor", gamma.getType());
		assertEquals("melbourne", gamma.getProvider());
		assertEquals(1.5f, gamma.getSPrice(), 0f);
	}

	@Test
	public void getServiceListByProvider() throws Exception
	{
		List<Object> services = all(gmd.getServiceListByProvider("melbourne"));
		assertEquals(2, services.size());
		GMDService alpha = (GMDService) services.get(0);
		assertEquals("alpha", alpha.getName());
		assertEquals("globus-2.4", alpha.getType());
		assertEquals("melbourne", alpha.getProvider());
		assertEquals(2.5f, alpha.getHPrice(), 0f);
		assertEquals("gamma", ((GMDService) services.get(1)).getName());
	}

	@Test
	public void getServiceListByGAM() throws Exception
	{
		List<Object> services = all(gmd.getServiceListByGAM("fork"));
		assertEquals(2, services.size());
		// The server walks access points first and services second, so entries come in
		// access-point order; the MT value is the access point's MWNAME.
		GAMService beta = (GAMService) services.get(1);
		assertEquals("beta", beta.getName());
		assertEquals("monash", beta.getProvider());
		assertEquals(1.0f, beta.getHPrice(), 0f);
		assertEquals(3.0f, beta.getSPrice(), 0f);
		assertEquals("beta.grid.example", beta.getHost());
		assertEquals("beta.grid.example:2119/jobmanager-fork", beta.getAP());
		assertEquals("GRAM Service", beta.getMt());
	}

	@Test
	public void getServiceListAndToString() throws Exception
	{
		List<Object> services = all(gmd.getServiceList());
		assertEquals(3, services.size());
		// The expected text includes toString's trailing-space padding and tab, so any change to
		// that layout fails this test.
		assertEquals("Name:alpha     \nType:globus-2.4               \nProvider:melbourne           \n"
				+ "Host:alpha.grid.example       \nPath:/opt/apps/alpha\n"
				+ "Price:(Hardware G$/CPU-Sec)2.5  \t(Software G$/Operation)0.5  \n", services.get(0).toString());
		assertEquals("gamma", ((GMDService) services.get(2)).getName());
	}

	@Test
	public void transferStoresTheSampleServices() throws Exception
	{
		// The server deletes any service with the same NAME and then appends each SERVICE sent,
		// which is why the stored one shows up second for type "globus".
		assertTrue(gmd.transfer("demo").contains("STATUS=\"OK\""));
		List<Object> services = all(gmd.getServiceListByType("globus"));
		assertEquals(2, services.size());
		GMDService second = (GMDService) services.get(1);
		assertEquals("abcde1", second.getName());
		assertEquals("demo", second.getProvider());
		assertEquals("demo.example", second.getAddress());
		assertEquals(2.0f, second.getSPrice(), 0f);
	}

	@Test
	public void errorReplyGivesReason()
	{
		// An ERROR reply carries its REASON text, and the exception message must equal it exactly;
		// an empty type triggers the "No TYPE given" check in the server's list method.
		assertEquals("No service named no-such-service",
				assertThrows(GMDQueryException.class, () -> gmd.getPrice("no-such-service")).getMessage());
		assertEquals("No TYPE given", assertThrows(GMDQueryException.class, () -> gmd.getServiceListByType("")).getMessage());
	}

	@Test
	public void soapFaultGivesGMDError() throws Exception
	{
		// For any service name other than urn:gmdquery the server prefixes the method with that
		// name, hits its unknown-method branch and returns a SOAP Fault with HTTP 500.
		GMDQuery otherService = new GMDQuery("localhost", port, "/soap", "urn:other");
		String message = assertThrows(GMDQueryException.class, () -> otherService.getPrice("alpha")).getMessage();
		assertTrue(message, message.startsWith("GMD Error:"));
	}

	@Test
	public void noServerGivesConnectionError()
	{
		// The server is stopped before the call, so the request finds nothing listening on the
		// port.
		server.stop(0);
		assertEquals("connection error", assertThrows(GMDQueryException.class, () -> gmd.getServiceList()).getMessage());
	}
}
