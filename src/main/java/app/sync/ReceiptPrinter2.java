package app.sync;

/**
 * Prints messages in receipt format.
 */
public class ReceiptPrinter2 {

    protected PortConnection conn;


    public ReceiptPrinter2(PortConnection conn) {
        this.conn = conn;
    }

    public final void openPort() throws PrinterException {
        try {
            conn.open();
        } catch (Exception e) {
            System.out.println("unable to open the port..");
            throw new PrinterException("Unable to open the port..");
        }
    }

    public final void closePort() throws PrinterException {
        // trying to close the port since the end of job is reached.
        try {
            conn.writeText("\u0004");
        } finally {
            conn.close();
        }
    }

    /**
     * Prints the text message.
     *
     * @param data
     *            data to be printed.
     */
    public void print(String data) throws PrinterException {
        if (data == null || data.equals("")) {
            throw new PrinterException("Data not provided to be printed.");
        }
        openPort();
        try {
            conn.writeText(data);
            conn.writeText(" \n");
            conn.writeText("\n");
            conn.flush();
        } finally {
            closePort();
        }
    }



    public void printFingerprints(String heading1,String heading2, ItemListBuilder itemList) throws PrinterException {
    	if (itemList == null || itemList.getItems() == null || (itemList.getItems().length == 0)) {
            return ;
        }
        openPort();
        try {
        	conn.writeText("\n");

            conn.writeText(" "+heading1);
            conn.writeText("\n");
            conn.writeText(""+heading2);

            conn.writeText("\n");
            CaptureData[] items = itemList.getItems();
            for(int itemIndex = 0; itemIndex < items.length; itemIndex++) {
            	if (items[itemIndex].getLabel() != null && !"".equals(items[itemIndex].getLabel())) {
                    String label = (items[itemIndex].getData() != null && items[itemIndex].getData().length > 0) ? "Captured" : "Not Captured";
                    conn.writeText(items[itemIndex].getName()+ ": " + label);
                    conn.writeText("\n");
                }else {
                	String label =  (items[itemIndex].getValue() == null) ? "NA" : items[itemIndex].getValue();
                    conn.writeText(items[itemIndex].getName()+ ": " + label);
                    conn.writeText("\n");
                }
            }

            conn.writeText("\n");
            conn.writeText("\n");
            conn.flush();
        } finally {
            closePort();
        }
    }

}
