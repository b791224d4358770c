package garritra.gmd.soap.gmdqueryclient;

/**
 * <p>Title: Grid Market Directory Client (Site Side)
 * <p>Description: This class is used to store and presents the information
 * of a service.
 */
public class GMDService {

	/**
	 * All fields are set only in the constructor and there are no setters, so a service does not
	 * change after it is built.
	 */
	private String name;
	private String type;
	private String provider;
	private String address;
	private float hPrice;
	private float sPrice;
	private String description;

	/**
	 * Constructor GMDService
	 * @param sn String The name of the service.
	 * @param st String The type of the service.
	 */
	public GMDService(String sn, String st, String pn, String addr, float hp, float sp, String des)
	{
		name = sn;
		type = st;
		provider = pn;
		address = addr;
		hPrice = hp;
		sPrice = sp;
		description = des;
	}

	/**
	 * getDescription() get the path of the service
	 * @return String the path of the service
	 */
	public String getDescription(){ return description;}

	/**
	 * getHPrice() get the hardware price
	 * @return float the hardware price
	 */
	public float getHPrice(){ return hPrice;}

	/**
	 * getProvider() get the provider's name
	 * @return String the name of the provider
	 */
	public String getProvider(){ return provider;}

	/**
	 * getName() get the service's name
	 * @return String the name of the service
	 */
	public String getName(){ return name;}
	/**
	 * getType() get the service's type
	 * @return String the type of the service
	 */
	public String getType(){ return type;}
	/**
	 * getSPrice() get the software price
	 * @return float the software price
	 */
	public float getSPrice(){ return sPrice;}
	/**
	 * getAddress() get the host that is running the service
	 * @return String the name of the host
	 */
	public String getAddress(){ return address;}
	/**
	 * toString get a string represent of ths service.
	 */
	public String toString()
	{
		// The name, type, provider and address must be non-null here, or building the buffers
		// fails.
		StringBuffer nName = new StringBuffer(name);
		StringBuffer nType = new StringBuffer(type);
		StringBuffer nProvider = new StringBuffer(provider);
		StringBuffer nAddress = new StringBuffer(address);
		StringBuffer nHP = new StringBuffer(Float.toString(hPrice));
		StringBuffer nSP = new StringBuffer(Float.toString(sPrice));

		// Each field is padded with spaces to a fixed width: name 10, type 25, provider 20,
		// address 25, each price 5. Longer values are kept whole. For example, a price of 1.5
		// prints as "1.5" plus two spaces.
		if(name.length()<10)
		{
			for(int i=0;i<10-name.length();i++)
				nName.append(" ");
		}
		if(type.length()<25)
		{
			for(int i=0;i<25-type.length();i++)
				nType.append(" ");
		}
		if(provider.length()<20)
		{
			for(int i=0;i<20-provider.length();i++)
				nProvider.append(" ");
		}
		if(address.length()<25)
		{
			for(int i=0;i<25-address.length();i++)
				nAddress.append(" ");
		}
		if(Float.toString(hPrice).length()<5)
		{
			for(int i=0;i<5-Float.toString(hPrice).length();i++)
				nHP.append(" ");
		}
		if(Float.toString(sPrice).length()<5)
		{
			for(int i=0;i<5-Float.toString(sPrice).length();i++)
				nSP.append(" ");
		}

		// The description is printed as is, without padding.
		return "Name:"+nName+"\n"+"Type:"+nType+"\n"+"Provider:"+nProvider+"\n"
				+"Host:"+nAddress+"\n"+"Path:"+description+"\nPrice:"+"(Hardware "
				+ "G$/CPU-Sec)"+nHP+"\t"+"(Software G$/Operation)"+nSP+"\n";
	}
}
