package garritra.gmd.soap.gmdqueryclient;

//<p>Title: GMD Client</p>
//<p>Description: This Exception for errors raised by querying services in GMD.</p>


public class GMDQueryException extends Exception{
	public GMDQueryException(){
		super();
	}
	/**
	 * The message is either the server's REASON text or a short description made by the client.
	 */
	public GMDQueryException(String s){
		super(s);
	}
}
