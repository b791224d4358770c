package garritra.gmd.soap.gmdqueryclient;

/**
 * Price<p>
 * Description: The information about the price of a service.<p>
 */
public class Price {
	/**
	 * Stores the hardware price per CPU-second and the software price per operation, in G$ as
	 * toString shows. Values are kept as given, with no range check.
	 */
	private float hardwarePrice;
	private float softwarePrice;

	/**
	 * Constructor Price
	 * @param hPrice float Hardware price
	 * @param sPrice float Software price
	 */
	public Price(float hPrice,float sPrice)
	{
		hardwarePrice = hPrice;
		softwarePrice = sPrice;
	}
	/**
	 * getHardwarePrice()
	 * @return float the hardware price of the service.
	 * @see GMDService
	 */
	public float getHardwarePrice() {return hardwarePrice;}
	/**
	 * getSoftwarePrice()
	 * @return float the software price of the service.
	 * @see GMDService
	 */
	public float getSoftwarePrice() {return softwarePrice;}
	/**
	 * toString get a string represent of the object.
	 * @return String string representation
	 */
	public String toString()
	{
		// Always produces exactly two lines, with no trailing newline.
		return "Hardware Price is G$"+hardwarePrice+"/CPU-Sec"+"\n"
		+"Software Price is G$"+softwarePrice+"/Operation";
	}
}
