/*
 * Mutable holder for one service entry from a GAM query; GMDQuery.getServiceListByGAM fills it
 * from each response child's NAME, PROVIDER, PRICE/HARDWARE, PRICE/SOFTWARE, HOST, AP and MT
 * texts, in that constructor order.
 */
package garritra.gmd.soap.gmdqueryclient;

public class GAMService {
	private String name=null;
	private String provider=null;
	private float hPrice;
	private float sPrice;
	private String host=null;
	private String ap=null;
	private String mt=null;
	
	/**
	 * Arguments map one to one onto the fields in declaration order; h and s land in hPrice and
	 * sPrice.
	 */
	public GAMService(String name,String provider,float h,float s, String host, String ap, String mt)
	{
		this.name=name;
		this.provider=provider;
		this.hPrice=h;
		this.sPrice=s;
		this.host=host;
		this.ap=ap;
		this.mt=mt;
	}

	public String getAP() {
		return ap;
	}

	public String getHost() {
		return host;
	}

	public float getHPrice() {
		return hPrice;
	}

	public String getMt() {
		return mt;
	}

	public String getName() {
		return name;
	}

	public String getProvider() {
		return provider;
	}

	public float getSPrice() {
		return sPrice;
	}
	
	public void setAP(String value) {
		ap = value;
	}
	public void setHost(String value) {
		host = value;
	}
	public void setHPrice(float value) {
		hPrice = value;
	}
	public void setMt(String value) {
		mt = value;
	}
	public void setName(String value) {
		name = value;
	}
	public void setProvider(String value) {
		provider = value;
	}
	public void setSPrice(float value) {
		sPrice = value;
	}
}
