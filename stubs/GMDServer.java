/*
 * Stand-in for the Grid Market Directory (GMD) SOAP server, which cannot be had here. It is not
 * the real server: it answers the SOAP 1.1 RPC calls that GMDQuery sends, computing each reply
 * from a directory of services and access points loaded from an XML file (stubs/directory.xml).
 * JDK only; start it with: java stubs/GMDServer.java PORT DIRECTORY-FILE
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GMDServer
{
	/** The SOAP service name under which the methods are served, as in GMDQuery.prop. */
	static final String SERVICE = "urn:gmdquery";

	private final Document directory;

	private GMDServer(Document directory)
	{
		this.directory = directory;
	}

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("GMD stand-in listening on port " + server.getAddress().getPort());
	}

	/**
	 * Loads the directory file and serves it on the given localhost port (0 picks a free one).
	 */
	public static HttpServer start(int port, String directoryFile) throws Exception
	{
		GMDServer gmd = new GMDServer(builder().parse(new File(directoryFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", gmd::handle);
		server.start();
		return server;
	}

	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setIgnoringComments(true);
		return factory.newDocumentBuilder();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String body;
		int status = 200;
		try
		{
			Element call = firstChild(child(builder().parse(exchange.getRequestBody()).getDocumentElement(), "Body"));
			String method = call.getLocalName();
			String uri = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			Element input = child(call, "inputReq");
			Element request = input == null || text(input).isEmpty() ? null
					: builder().parse(new InputSource(new StringReader(text(input)))).getDocumentElement();
			// A method of another service is unknown here and gets a Fault.
			String reply = answer(uri.equals(SERVICE) ? method : uri + ":" + method, request);
			body = "<ns1:" + method + "Response xmlns:ns1=\"" + escape(uri)
					+ "\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
					+ "<return xsi:type=\"xsd:string\">" + escape(reply) + "</return></ns1:" + method + "Response>";
		}
		catch(Exception e)
		{
			status = 500;
			body = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/**
	 * Computes the reply XML of one GMD method from the directory.
	 */
	private String answer(String method, Element request) throws Exception
	{
		Document reply = builder().newDocument();
		Element root = reply.createElement("GMD-REPLY");
		reply.appendChild(root);
		root.setAttribute("STATUS", "OK");
		String reason = null;
		switch(method)
		{
			case "queryPrice":
			{
				Element service = find("SERVICE", "NAME", field(request, "SERVICE_NAME"));
				if(service == null)
					reason = "No service named " + field(request, "SERVICE_NAME");
				else
					copy(root, child(service, "PRICE"), "HARDWARE", "SOFTWARE");
				break;
			}
			case "queryServiceByHost":
			{
				Element service = find("SERVICE", "ADDRESS", field(request, "HOST_NAME"));
				if(service == null)
					reason = "No service on host " + field(request, "HOST_NAME");
				else
				{
					copy(root, service, "NAME", "TYPE", "PROVIDER");
					add(root, "HPRICE", field(child(service, "PRICE"), "HARDWARE"));
					add(root, "SPRICE", field(child(service, "PRICE"), "SOFTWARE"));
					copy(root, service, "DESCRIPTION");
				}
				break;
			}
			case "queryAccessPoint":
			{
				Element found = null;
				for(Element ap : all("ACCESSPOINT"))
				{
					if(field(ap, "HOST").equals(field(request, "HOSTNAME")) && field(ap, "MWNAME").equals(field(request, "MWNAME"))
							&& field(ap, "GAMNAME").equals(field(request, "GAMNAME")))
						found = ap;
				}
				if(found == null)
					reason = "No " + field(request, "MWNAME") + " access point for " + field(request, "GAMNAME") + " on "
							+ field(request, "HOSTNAME");
				else
					add(root, "ACCESSPOINT", field(found, "AP"));
				break;
			}
			case "queryServiceContact":
				reason = list(root, "TYPE", field(request, "SERVICE_TYPE"), "NAME", "ADDRESS");
				break;
			case "queryServiceByType":
				reason = list(root, "TYPE", field(request, "SERVICE_TYPE"), "NAME", "PROVIDER", "ADDRESS", "PRICE", "DESCRIPTION");
				break;
			case "queryServiceByProvider":
				reason = list(root, "PROVIDER", field(request, "PROVIDER_NAME"), "NAME", "TYPE", "ADDRESS", "PRICE", "DESCRIPTION");
				break;
			case "queryService":
				for(Element service : all("SERVICE"))
					copy(add(root, "SERVICE", null), service, "NAME", "TYPE", "PROVIDER", "ADDRESS", "PRICE", "DESCRIPTION");
				break;
			case "queryServicesByGAM":
			{
				String gam = field(request, "GAM_NAME");
				if(gam.isEmpty())
					reason = "No GAM name given";
				for(Element ap : all("ACCESSPOINT"))
				{
					if(field(ap, "GAMNAME").equals(gam))
					{
						for(Element service : all("SERVICE"))
						{
							if(field(service, "ADDRESS").equals(field(ap, "HOST")))
							{
								Element entry = add(root, "SERVICE", null);
								copy(entry, service, "NAME", "PROVIDER", "PRICE");
								add(entry, "HOST", field(ap, "HOST"));
								add(entry, "AP", field(ap, "AP"));
								add(entry, "MT", field(ap, "MWNAME"));
							}
						}
					}
				}
				break;
			}
			case "transferAccount":
			{
				int stored = 0;
				for(Element service : children(request, "SERVICE"))
				{
					Element old = find("SERVICE", "NAME", field(service, "NAME"));
					if(old != null)
						old.getParentNode().removeChild(old);
					directory.getDocumentElement().appendChild(directory.importNode(service, true));
					stored++;
				}
				if(stored == 0)
					reason = "No SERVICE to store";
				else
					add(root, "STORED", String.valueOf(stored));
				break;
			}
			default:
				throw new Exception("Unknown method " + method);
		}
		if(reason != null)
		{
			while(root.getFirstChild() != null)
				root.removeChild(root.getFirstChild());
			root.setAttribute("STATUS", "ERROR");
			add(root, "REASON", reason);
		}
		Transformer out = TransformerFactory.newInstance().newTransformer();
		out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter xml = new StringWriter();
		out.transform(new DOMSource(reply), new StreamResult(xml));
		return xml.toString();
	}

	/**
	 * Adds one SERVICE entry with the given fields for each service whose key field equals value;
	 * returns the error reason when no value is given.
	 */
	private String list(Element root, String key, String value, String... fields)
	{
		if(value.isEmpty())
			return "No " + key + " given";
		for(Element service : all("SERVICE"))
		{
			if(field(service, key).equals(value))
				copy(add(root, "SERVICE", null), service, fields);
		}
		return null;
	}

	private List<Element> all(String tag)
	{
		return children(directory.getDocumentElement(), tag);
	}

	/** The child elements of parent (none when it is null) with the given tag. */
	private static List<Element> children(Element parent, String tag)
	{
		List<Element> found = new ArrayList<>();
		for(Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if(n instanceof Element && ((Element) n).getTagName().equals(tag))
				found.add((Element) n);
		}
		return found;
	}

	private Element find(String tag, String key, String value)
	{
		for(Element e : all(tag))
		{
			if(!value.isEmpty() && field(e, key).equals(value))
				return e;
		}
		return null;
	}

	private static Element add(Element parent, String tag, String text)
	{
		Element e = parent.getOwnerDocument().createElement(tag);
		if(text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	private static void copy(Element to, Element from, String... tags)
	{
		for(String tag : tags)
		{
			Element source = child(from, tag);
			if(source != null)
				to.appendChild(to.getOwnerDocument().importNode(source, true));
		}
	}

	private static Element child(Element parent, String name)
	{
		for(Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if(n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
				return (Element) n;
		}
		return null;
	}

	private static Element firstChild(Element parent)
	{
		for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if(n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	/** The trimmed text of the named child, or "" when there is none. */
	private static String field(Element parent, String name)
	{
		Element e = child(parent, name);
		return e == null ? "" : text(e);
	}

	private static String text(Element e)
	{
		return e.getTextContent().trim();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
