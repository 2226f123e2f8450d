/*
 * Holds one record's text fields and converts them to and from bytes with DataOutputStream and
 * DataInputStream. serialize writes ten strings with writeUTF in a fixed order, and deserialize
 * reads them back in that same order into an existing record, so both sequences must change
 * together. picExt is kept in memory only and is not part of the byte form.
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordData
{
	public String kind;
	public String label;
	public String value;
	/**
	 * tag has no default and is not set by the constructor.
	 */
	public String tag;
	public String order = "-1";
	private String note = "";
	private String extra = "";
	private String status = "1";
	private String owner = "";
	String picture = "";
	String picExt = "";

	public RecordData(String kind, String label, String value)
	{
		this.label = label;
		this.value = value;
		this.kind = kind;
	}

	public final String getValue()
	{
		return this.value;
	}

	public final String getNote()
	{
		return this.note;
	}

	public final void setNote(String note)
	{
		this.note = note;
	}

	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	public final String getStatus()
	{
		return this.status;
	}

	public final void setStatus(String status)
	{
		this.status = status;
	}

	public final String getOwner()
	{
		return this.owner;
	}

	public final void setOwner(String owner)
	{
		this.owner = owner;
	}

	public final void setPicture(String picture)
	{
		this.picture = picture;
	}

	/**
	 * Returns null on failure: writeUTF throws on a null field, such as tag left unset, or on a
	 * string whose modified UTF-8 form exceeds 65535 bytes.
	 */
	public final byte[] serialize()
	{
		DataOutputStream output = null;
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
			output.writeUTF(this.kind);
			output.writeUTF(this.label);
			output.writeUTF(this.value);
			output.writeUTF(this.tag);
			output.writeUTF(this.order);
			// extra is written before note, and deserialize relies on that order.
			output.writeUTF(this.extra);
			output.writeUTF(this.note);
			output.writeUTF(this.status);
			output.writeUTF(this.owner);
			output.writeUTF(this.picture);
			output.flush();
			byte[] bytes = buffer.toByteArray();
			return bytes;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if (output != null)
				try
				{
					output.close();
				}
			catch (IOException closeException)
			{
				closeException.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fills the given record in place; if reading fails partway, fields read so far hold new
	 * values and the rest keep their old ones.
	 */
	public static void deserialize(byte[] bytes, RecordData record)
	{
		System.out.println("deserialize: starting desearlizing data");
		DataInputStream input = null;
		new KeyHolder("CHANGEME");
		try
		{
			ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
			input = new DataInputStream(buffer);
			record.kind = input.readUTF();
			record.label = input.readUTF();
			record.value = input.readUTF();
			record.tag = input.readUTF();
			record.order = input.readUTF();
			record.extra = input.readUTF();
			record.note = input.readUTF();
			record.status = input.readUTF();
			record.owner = input.readUTF();
			record.picture = input.readUTF();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if (input != null)
				try
				{
					input.close();
				}
			catch (IOException closeException)
			{
				closeException.printStackTrace();
			}
		}
	}

	public final void setPicExt(String picExt)
	{
		this.picExt = picExt;
	}

	public final String getPicExt()
	{
		return this.picExt;
	}
}
