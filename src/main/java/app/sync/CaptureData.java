package app.sync;

/**
 * Holds one captured field: an id (-1 until set), name, value, label and raw data.
 */
public final class CaptureData {

	private int id;
	private String name;
	private String value;
	private byte[] data;
	private String label;
	
	public CaptureData() {
		id = -1;
		name = null;
		value=null;
		data = null;
		label = null;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		// The stored array itself is returned, so callers share it with this object.
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		// The array is kept as given, so later changes by the caller show here.
		this.data = data;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
