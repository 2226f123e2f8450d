/*
 * Turns the held CaptureData items into a JsonArray of Hashtables, one per item, with id, name,
 * value, pic and picExt keys.
 */
package app.sync;

import java.util.Hashtable;

public final class ItemListBuilder
{
	private CaptureData[] items;

	/**
	 * Before setItems, this returns an empty array, not null.
	 */
	public final CaptureData[] getItems()
	{
		if (this.items == null)
			this.items = new CaptureData[0];
		return this.items;
	}

	public final void setItems(CaptureData[] items)
	{
		this.items = items;
	}

	/**
	 * Reads the field directly rather than through getItems, so setItems must have been called
	 * first.
	 */
	public final JsonArray buildItemList()
	{
		JsonArray list = new JsonArray();
		for (int i = 0; i < this.items.length; i++)
		{
			String id = String.valueOf(this.items[i].getId());
			Settings.getDynaFields().get(id);
			Hashtable entry = new Hashtable();
			entry.put("id", id);
			entry.put("name", this.items[i].getName());
			// A non-empty label marks a picture item: data goes Base64-encoded into pic, the label
			// goes into picExt, and value stays empty.
			if ((this.items[i].getLabel() != null) && (!this.items[i].getLabel().equals("")))
			{
				entry.put("value", "");
				entry.put("pic", Base64Encoder.encodeBase64(this.items[i].getData()));
				entry.put("picExt", this.items[i].getLabel());
			}
			else
			{
				entry.put("value", this.items[i].getValue());
				entry.put("pic", "");
				entry.put("picExt", "");
			}
			list.put(entry);
		}
		return list;
	}
}
