package garritra.gmd.soap.gmdqueryclient;

/**
 * ServiceAddress
 * <p>
 * Description: The information about a services in GMD which
 * could be queried from GMD.
 * This class is used by GMDQuery.getServiceContactList(). <p>
 */
public class ServiceAddress{
	/**
	 * Pairs a service name with the address to submit to. Both are set only in the constructor and
	 * may be null.
	 */
	private String serviceName = null;
	private String address = null;

	/**
	 * Constructor ServiceAddress
	 * @param sName String name of the service which could be queried from GMD.
	 * @param addr String address of the service which could be submitted to.
	 */
	public ServiceAddress(String sName, String addr)
	{
		serviceName = sName;
		address = addr;
	}
	/**
	 * getName()
	 * @return String the name which could be used to query the service of GMD.
	 * @see GMDQuery
	 */
	public String getName() {return serviceName;}
	/**
	 * getAddress()
	 * @return String the address.
	 */
	public String getAddress() {return address;}
}
