import garritra.gmd.soap.gmdqueryclient.GMDQuery;
import garritra.gmd.soap.gmdqueryclient.GMDService;
import java.util.ListIterator;

/**
 * Lists every service in the GMD named by GMDQuery.prop, and the price of the first one.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		GMDQuery gmd = new GMDQuery();
		GMDService first = null;
		for(ListIterator services = gmd.getServiceList(); services.hasNext();)
		{
			GMDService service = (GMDService) services.next();
			System.out.println(service);
			if(first == null)
				first = service;
		}
		if(first != null)
			System.out.println("Price of " + first.getName() + ":\n" + gmd.getPrice(first.getName()));
	}
}
