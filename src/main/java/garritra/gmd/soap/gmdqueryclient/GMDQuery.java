/*
 * Client for a SOAP directory of services: each query method builds a small JDOM request document,
 * serializes it to a string, sets the remote method name on the shared Call, and hands the string
 * to executeSOAPQuery, which posts it to servicePoint and returns the reply as a string. Most
 * methods then parse that reply with newBuilder, throw GMDQueryException with the REASON text when
 * the root's STATUS attribute is ERROR, and map the root's children into GMDService, GAMService,
 * ServiceAddress or Price objects. The Call and servicePoint are set once by a constructor and
 * shared by every query, so setting the method name must precede each executeSOAPQuery.
 */
package garritra.gmd.soap.gmdqueryclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <p>Title: Grid Market Directory Client</p>
 *
 * <p>Description: This Client is used to query the information stored
 * in Grid Market Directory (GMD).GMD is a SOAP service which listen to 
 * the specified port.So, to use this client, GMD must be started.</p>
 */

public class GMDQuery {

	/**
	 * Reused for every query; each query overwrites its method name, and executeSOAPQuery
	 * overwrites its encoding style and, for non-empty requests, its parameters.
	 */
	Call myrpc;
	/**
	 * Full endpoint URL text; it is only turned into a URL inside executeSOAPQuery, so a malformed
	 * value surfaces there as GMDQueryException rather than in the constructor.
	 */
	String servicePoint;

	/**
	 * Constructor GMDQuery requires a client side property file GMDQuery.prop.
	 * This file contains the host, port and SOAP directory where the GMD
	 * SOAP server is running, and the name of the SOAP query service.
	 * Properties already set as system properties are not overridden.
	 */
	public GMDQuery() throws GMDQueryException
	{
		Properties props = new Properties();
		String pFile = "GMDQuery.prop";
		// The file name is relative, so it is looked up in the process working directory; any read
		// failure becomes GMDQueryException naming the file.
		try (FileInputStream in = new FileInputStream(pFile)) {
			props.load(in);
		}
		catch(IOException ioe)
		{
			throw new GMDQueryException("Failed to load in the property file: "+pFile);
		}

		// Copy each file property into system properties unless one of that name already exists,
		// so a -D setting on the command line wins over the file.
		Enumeration enumeration = props.propertyNames();
		while(enumeration.hasMoreElements())
		{
			String key = (String) enumeration.nextElement();
			if(System.getProperty(key)==null)
				System.setProperty(key,props.getProperty(key));
		}

		servicePoint = "http://"+System.getProperty("garritra.gmd.GMDHostAddress")+":"
				+System.getProperty("garritra.gmd.GMDPort")+System.getProperty("garritra.gmd.SOAPDirectory");
		System.out.println("Current GMD is on "+servicePoint+"\n");

		myrpc = new Call();
		// The target object URI names the remote SOAP service; the method name is left for each
		// query to set.
		myrpc.setTargetObjectURI(System.getProperty("garritra.gmd.SOAPQueryService"));
	}

	/**
	 * This is used for other Client or Server which want to programmatically
	 * set the host, port, SOAP directory and SOAP service name of the GMD.
	 */

	public GMDQuery(String host,int port,String soapDir, String soapServiceName) throws GMDQueryException
	{
		// Same URL shape as the property-based constructor, but no file is read and no system
		// property is touched.
		servicePoint = "http://"+host+":"+port+soapDir;
		System.out.println("Current GMD is on "+servicePoint+"\n");

		myrpc = new Call();
		myrpc.setTargetObjectURI(soapServiceName);
	}


	/**
	 * getPrice() queries the price of the service with the given name
	 * @param sName String the name of the service.
	 */
	public Price getPrice(String sName) throws GMDQueryException
	{
		// Request is a QUERY-PRICE root holding one SERVICE_NAME element with the service name as
		// text.
		Element QueryPriceRoot =new Element("QUERY-PRICE");
		QueryPriceRoot.addContent(new Element("SERVICE_NAME").setText(sName));
		Document QueryPrice = new Document(QueryPriceRoot);

		// JDOM outputter with a one-space indent and newlines on; every query serializes its
		// request this way.
		XMLOutputter outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(QueryPrice);

		// Must be set before executeSOAPQuery because the shared Call carries the method name into
		// invoke.
		myrpc.setMethodName("queryPrice");

		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();

		Document PriceDetail = null;

		try
		{
			PriceDetail = builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			throw new GMDQueryException("Parsing result error");
		}

		// The response root is expected to carry a STATUS attribute; an ERROR value turns the
		// REASON child's text into the exception message.
		Element priceRoot = PriceDetail.getRootElement();

		if(priceRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(priceRoot.getChild("REASON").getText());

		// Both prices are read as HARDWARE and SOFTWARE children directly under the root; text
		// such as 1.5 gives 1.5f, while non-numeric text throws NumberFormatException, which is
		// not converted to GMDQueryException.
		float hPrice = Float.parseFloat(priceRoot.getChild("HARDWARE").getText());
		float sPrice = Float.parseFloat(priceRoot.getChild("SOFTWARE").getText());

		return new Price(hPrice,sPrice);
	}

	/**
	 * getServiceByHost() queries the information about a service running on certain host
	 * @param hName String the name of the host.
	 * @throws GMDQueryException
	 */
	public GMDService getServiceByHost(String hName) throws GMDQueryException
	{
		// Request is a QUERY-HOST root with one HOST_NAME element.
		Element QueryServiceRoot =new Element("QUERY-HOST");
		QueryServiceRoot.addContent(new Element("HOST_NAME").setText(hName));
		Document QueryService = new Document(QueryServiceRoot);

		XMLOutputter outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(QueryService);

		// Set after the request is built and before sending; the Call keeps this name until the
		// next query overwrites it.
		myrpc.setMethodName("queryServiceByHost");

		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();
		Document ServiceDetail=null;
		try
		{
			ServiceDetail=builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			throw new GMDQueryException("Parsing result error");
		}
		Element serviceRoot = ServiceDetail.getRootElement();
		if(serviceRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(serviceRoot.getChild("REASON").getText());

		String sn,st,pn;
		float hPrice,sPrice;
		String des;

		// Unlike the list queries, this reply is flat: NAME, TYPE, PROVIDER, HPRICE, SPRICE and
		// DESCRIPTION sit directly under the root, with no nested PRICE element.
		sn = serviceRoot.getChild("NAME").getText();
		st = serviceRoot.getChild("TYPE").getText();
		pn = serviceRoot.getChild("PROVIDER").getText();
		hPrice = Float.parseFloat(serviceRoot.getChild("HPRICE").getText());
		sPrice = Float.parseFloat(serviceRoot.getChild("SPRICE").getText());
		des = serviceRoot.getChild("DESCRIPTION").getText();
		return new GMDService(sn,st,pn,hName,hPrice,sPrice,des);//address is set to the host name
	}

	/*
     * getAccessPointByHost() queries the access point of the GRAM service
     * on certain host for the given API model
     */
    public String getAccessPointByHost(String hostName, String apiModel) 
        throws GMDQueryException
    {
        // Request names the host, a fixed MWNAME of GRAM Service, and the API model under GAMNAME,
        // in that order.
        Element QueryServiceRoot =new Element("QUERY-ACCESSPOINT");
        QueryServiceRoot.addContent(new Element("HOSTNAME").setText(hostName));
        QueryServiceRoot.addContent(new Element("MWNAME")
            .setText("GRAM Service"));
        QueryServiceRoot.addContent(new Element("GAMNAME").setText(apiModel));

        Document QueryService = new Document(QueryServiceRoot);

        XMLOutputter outputter = new XMLOutputter(" ",true );
        String outReq = outputter.outputString(QueryService);

        myrpc.setMethodName("queryAccessPoint");

        String rxml=null;
        try
        {
            rxml = executeSOAPQuery(outReq);
        }
        catch(GMDQueryException e){throw e;}
        
        SAXBuilder builder = newBuilder();
        Document ServiceDetail=null;
        try
        {
            ServiceDetail=builder.build(new StringReader(rxml));
        }
        catch(JDOMException je)
        {
            throw new GMDQueryException("Parsing result error");
        }
        Element serviceRoot = ServiceDetail.getRootElement();
        if(serviceRoot.getAttribute("STATUS").getValue().equals("ERROR"))
            throw new GMDQueryException(serviceRoot.getChild("REASON").getText());

        
        // Returns only the ACCESSPOINT text of the response root; a missing ACCESSPOINT child
        // throws NullPointerException.
        return serviceRoot.getChild("ACCESSPOINT").getText();
    }

	/**
	 * Queries contact entries for a service type and returns a ListIterator of ServiceAddress, one
	 * per child of the response root, in document order.
	 */
	public ListIterator getServiceContactList(String sType) throws GMDQueryException
	{
		Element QueryServiceContactRoot =new Element("QUERY-SERVICE-CONTACT");
		QueryServiceContactRoot.addContent(new Element("SERVICE_TYPE").setText(sType));
		Document QueryServiceContact = new Document(QueryServiceContactRoot);

		XMLOutputter outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(QueryServiceContact);

		myrpc.setMethodName("queryServiceContact");
		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();
		Document Services=null;
		try
		{
			Services=builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			// As in every query, a parse failure is reported as GMDQueryException.
			throw new GMDQueryException("Parsing result error");
		}
		LinkedList sal = new LinkedList();

		Element servicesRoot = Services.getRootElement();
		if(servicesRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(servicesRoot.getChild("REASON").getText());
		// Every child of the root is treated as a service entry regardless of its element name; a
		// root with no children gives an empty iterator.
		List children = servicesRoot.getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext())
		{
			Element service = (Element) iterator.next();
			// Each entry needs NAME and ADDRESS children; a missing one throws
			// NullPointerException when its text is read.
			sal.add(new ServiceAddress(service.getChild("NAME").getText(),service.getChild("ADDRESS").getText()));
		}
		// The iterator is over a fresh local LinkedList, so callers may move both ways or modify
		// it without touching any shared state.
		return sal.listIterator();
	}

	/**
	 * transfer() sends a fixed sample account with two services to the GMD
	 * through the transferAccount method and returns the raw response.
	 * @param pName not used.
	 */
	public String transfer(String pName) throws GMDQueryException
	{
		Element TransferServiceRoot =new Element("TRANSFER-ACCOUNT");

		Document TransferService = null;
		XMLOutputter outputter = null;
		// i runs 0 and 1, so exactly two SERVICE elements are appended, named abcde0 and abcde1
		// and otherwise identical.
		for(int i=0;i<=1;i++)
		{

			Element service = new Element("SERVICE");
			Element name = new Element("NAME");

			name.setText("abcde"+i);
			service.addContent(name);

			Element type = new Element("TYPE");
			type.setText("globus");
			service.addContent(type);

			Element provider = new Element("PROVIDER");
			provider.setText("demo");
			service.addContent(provider);

			Element price = new Element("PRICE");

			Element hp =new Element("HARDWARE");
			hp.setText("1.0");
			price.addContent(hp);

			Element sp =new Element("SOFTWARE");
			sp.setText("2.0");
			price.addContent(sp);
			service.addContent(price);

			Element host = new Element("ADDRESS");
			host.setText("demo.example");
			service.addContent(host);

			Element des = new Element("DESCRIPTION");
			des.setText("m");
			service.addContent(des);

			TransferServiceRoot.addContent(service);
		}
		TransferService = new Document(TransferServiceRoot);
		outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(TransferService);
		// The serialized request is echoed to standard output before it is sent.
		System.out.println(outReq);



		myrpc.setMethodName("transferAccount");
		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		// The raw response string is returned unparsed, so no STATUS check is made here.
		return rxml;
	}
	/**
	 * getServiceListByType() returns a list of services of given type
	 * @param sType String the type of the service.
	 * @return ListIterator over the services
	 * @see GMDService
	 * @throws GMDQueryException
	 */
	public ListIterator getServiceListByType(String sType) throws GMDQueryException
	{
		// Request is a QUERY-SERVICE root with one SERVICE_TYPE element.
		Element QueryServiceRoot =new Element("QUERY-SERVICE");
		QueryServiceRoot.addContent(new Element("SERVICE_TYPE").setText(sType));
		Document QueryService = new Document(QueryServiceRoot);

		XMLOutputter outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(QueryService);

		myrpc.setMethodName("queryServiceByType");
		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();
		Document Services=null;
		try
		{
			Services=builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			throw new GMDQueryException("Parsing result error");
		}
		LinkedList sl =new LinkedList();

		Element servicesRoot = Services.getRootElement();
		if(servicesRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(servicesRoot.getChild("REASON").getText());
		// Every child element is read as one service; a root with no children yields an empty
		// iterator.
		List children = servicesRoot.getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext())
		{
			Element service = (Element) iterator.next();
			// The type of every GMDService is the sType argument, not a value read from the reply;
			// prices come from the nested PRICE element's HARDWARE and SOFTWARE children.
			sl.add(new GMDService(service.getChild("NAME").getText(),sType,
					service.getChild("PROVIDER").getText(),service.getChild("ADDRESS").getText(),
					Float.parseFloat(service.getChild("PRICE").getChild("HARDWARE").getText()),
					Float.parseFloat(service.getChild("PRICE").getChild("SOFTWARE").getText()),
					service.getChild("DESCRIPTION").getText()));
		}
		return sl.listIterator();
	}
	/**
	 * getServiceListByGAM() returns a list of services of given GAM
	 * @param gam String the name of the GAM.
	 * @return ListIterator over the services
	 * @see GAMService
	 * @throws GMDQueryException
	 */
	public ListIterator getServiceListByGAM(String gam) throws GMDQueryException
	{
		// Request is a QUERY-GAM root with one GAM_NAME element.
		Element QueryServiceRoot =new Element("QUERY-GAM");
		QueryServiceRoot.addContent(new Element("GAM_NAME").setText(gam));
		Document QueryService = new Document(QueryServiceRoot);

		XMLOutputter outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(QueryService);

		// Remote method is queryServicesByGAM, with Services in the plural; the name must match
		// the server exactly.
		myrpc.setMethodName("queryServicesByGAM");
		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();
		Document Services=null;
		try
		{
			Services=builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			throw new GMDQueryException("Parsing result error");
		}
		LinkedList sl =new LinkedList();

		Element servicesRoot = Services.getRootElement();
		if(servicesRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(servicesRoot.getChild("REASON").getText());
		List children = servicesRoot.getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext())
		{
			Element service = (Element) iterator.next();
			// Each entry must carry NAME, PROVIDER, PRICE with HARDWARE and SOFTWARE, HOST, AP and
			// MT children, passed to GAMService in that order.
			sl.add(new GAMService(service.getChild("NAME").getText(),service.getChild("PROVIDER").getText(),
					Float.parseFloat(service.getChild("PRICE").getChild("HARDWARE").getText()),
					Float.parseFloat(service.getChild("PRICE").getChild("SOFTWARE").getText()),
					service.getChild("HOST").getText(),service.getChild("AP").getText(),service.getChild("MT").getText()));
		}
		return sl.listIterator();
	}
	/**
	 * getServiceListByProvider() returns a list of services provided by certain
	 * provider
	 * @param pName String the name of the provider.
	 * @return ListIterator over the services
	 * @see GMDService
	 * @throws GMDQueryException
	 */
	public ListIterator getServiceListByProvider(String pName) throws GMDQueryException
	{
		// Same QUERY-SERVICE root as getServiceListByType, but the filter element is
		// PROVIDER_NAME, and the remote method name tells the server which query it is.
		Element QueryServiceRoot =new Element("QUERY-SERVICE");
		QueryServiceRoot.addContent(new Element("PROVIDER_NAME").setText(pName));
		Document QueryService = new Document(QueryServiceRoot);

		XMLOutputter outputter = new XMLOutputter(" ",true );
		String outReq = outputter.outputString(QueryService);

		myrpc.setMethodName("queryServiceByProvider");

		String rxml=null;
		try
		{
			rxml = executeSOAPQuery(outReq);
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();
		Document Services=null;
		try
		{
			Services=builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			throw new GMDQueryException("Parsing result error");
		}

		LinkedList sl =new LinkedList();

		Element servicesRoot = Services.getRootElement();
		if(servicesRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(servicesRoot.getChild("REASON").getText());
		List children = servicesRoot.getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext())
		{
			Element service = (Element) iterator.next();
			// Provider of every GMDService is the pName argument; type, address, prices and
			// description come from each entry.
			sl.add(new GMDService(service.getChild("NAME").getText(),service.getChild("TYPE").getText(),
					pName,service.getChild("ADDRESS").getText(),
					Float.parseFloat(service.getChild("PRICE").getChild("HARDWARE").getText()),
					Float.parseFloat(service.getChild("PRICE").getChild("SOFTWARE").getText()),
					service.getChild("DESCRIPTION").getText()));
		}
		return sl.listIterator();
	}
	/**
	 * getServiceList() returns a list of all services in the GMD
	 * @return ListIterator over the services
	 * @see GMDService
	 * @throws GMDQueryException
	 */
	public ListIterator getServiceList() throws GMDQueryException
	{

		// No request document is built; the method name alone selects the full listing.
		myrpc.setMethodName("queryService");

		String rxml=null;
		try
		{
			// An empty request string makes executeSOAPQuery skip setting parameters, since this
			// query has no filter.
			rxml = executeSOAPQuery("");
		}
		catch(GMDQueryException e){throw e;}

		SAXBuilder builder = newBuilder();
		Document Services=null;
		try
		{
			Services=builder.build(new StringReader(rxml));
		}
		catch(JDOMException je)
		{
			throw new GMDQueryException("Parsing result error");
		}

		LinkedList sl =new LinkedList();

		Element servicesRoot = Services.getRootElement();
		if(servicesRoot.getAttribute("STATUS").getValue().equals("ERROR"))
			throw new GMDQueryException(servicesRoot.getChild("REASON").getText());
		List children = servicesRoot.getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext())
		{
			Element service = (Element) iterator.next();
			sl.add(new GMDService(service.getChild("NAME").getText(),
					service.getChild("TYPE").getText(),service.getChild("PROVIDER").getText(),
					service.getChild("ADDRESS").getText(),
					Float.parseFloat(service.getChild("PRICE").getChild("HARDWARE").getText()),
					Float.parseFloat(service.getChild("PRICE").getChild("SOFTWARE").getText()),
					service.getChild("DESCRIPTION").getText()));
		}
		return sl.listIterator();
	}

	//builder for response documents; external entities resolve to empty content.
	private static SAXBuilder newBuilder()
	{
		// A new builder is made for each parse, so no parser state is shared between queries.
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	//send out the parameter to SOAP server and return the result.
	private String executeSOAPQuery(String outReq) throws GMDQueryException
	{
		// Set on every call because the Call object is shared.
		myrpc.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
		URL url=null;
		try
		{
			// servicePoint is parsed on each call; a MalformedURLException passes its message on
			// unchanged.
			url = new URL(servicePoint);
		}
		catch(MalformedURLException me)
		{
			throw new GMDQueryException(me.getMessage());
		}

		// Parameters are set only for a non-empty request; the request travels as one String
		// parameter named inputReq.
		if(!outReq.equals(""))
		{
			Vector myparams = new Vector(1);
			myparams.addElement(new Parameter("inputReq",String.class,outReq,null));
			myrpc.setParams(myparams);
		}
		//SOAP Errors
		Response resp=null;
		try
		{
			// The second argument is the SOAPAction value, here a single space; any SOAPException
			// is reported only as connection error, dropping its message.
			resp = myrpc.invoke(url, " ");
		}
		catch(SOAPException e)
		{
			throw new GMDQueryException("connection error");
		}
		Parameter result=null;

		// A SOAP fault becomes GMDQueryException prefixed GMD Error:, so callers see remote faults
		// and connection errors as the same exception type.
		if(resp.generatedFault())
		{
			Fault fault = resp.getFault();
			throw new GMDQueryException("GMD Error:"+fault.getFaultString());
		}
		else
		{
			result = resp.getReturnValue();
		}
		// The return value's toString is the XML text that each query method then parses.
		return result.getValue().toString();
	}
}
