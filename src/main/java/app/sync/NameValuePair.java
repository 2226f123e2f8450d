/*
 * Holds an id, name and value; the value starts as an empty string, the others as null.
 */
package app.sync;

public final class NameValuePair
{
	private String id;
	private String name;
	private String value;
	
	public NameValuePair()
	{
		this.id=null;
		this.name=null;
		this.value="";
	}

	public String toString()
	{
		return "id :" + id + ", name :" + name + ", value " + value; 
	}
}
