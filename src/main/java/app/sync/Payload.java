package app.sync;

/**
 * Captured media: the bytes and their name, which is the file extension.
 */
public final class Payload {
    private byte[] data;
    private String name;

    /**
     * Data and name stay null until set; the capture test polls for the data to become non-null.
     */
    public Payload() {
    }

    public Payload(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
