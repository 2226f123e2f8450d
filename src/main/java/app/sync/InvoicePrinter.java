/*
 * Drives a receipt printer through the inherited port connection to print either invoice text or a
 * list of captured items. Both print paths open the port, send byte frames built by encodeText
 * through sendBlocks, wait one second, and close the port in finally. encodeText splits text into
 * 24-byte rows padded with spaces, prefixes each row with a row byte, and packs the rows into
 * frames. sendBlocks ends the job with a RuntimeException at the first frame whose reply does not
 * start with Byte.MIN_VALUE.
 */
package app.sync;

import java.util.Vector;

public final class InvoicePrinter extends ReceiptPrinter2 {
  private static final byte[] INIT_COMMAND;
  private static final byte[] FEED_COMMAND;
  private static final byte[] CUT_COMMAND;
  private static final byte[] 										ALIGN_COMMAND;
  private static final byte[] 										STYLE_COMMAND;
  
  public InvoicePrinter(PortConnection port) {
    super(port);
  }
  public final void print(String data) throws PrinterException {
    if ((data == null) || (data.equals(""))) {
      throw new PrinterException("Data not provided to be printed.");
    }

      // Called outside the try, so if opening fails the finally block is not reached and closePort
      // is not called.
      openPort();
    try {
      String lang = "SBI";
      System.gc();
      Vector tables = EncodedTables.getTablesFor(lang);
      byte[][] blocks = new byte[tables.size()][];
      for (int i = 0; i < tables.size(); i++) {
        blocks[i] = ((byte[])tables.elementAt(i));
        tables.setElementAt(null, i);
      }
      tables.removeAllElements();
      sendBlocks(blocks);
      
      String header = "\n ---------INVOICE------------\n\n";
      
    blocks = encodeText(header+data+""+"\n\n\n"+"Signature:........... "+"\n\n"+"-------THANK YOU-------", (byte)-112, (byte)4);
    sendBlocks(blocks);
    
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } finally {
      // A rejected frame ends the job too, and the port is closed all the same.
      closePort();
    }
  }
  
  /**
   * Sends each frame in order as a Printer Mode command and drops the array reference once it is
   * sent. The first reply byte must equal Byte.MIN_VALUE (-128). Any other value throws with that
   * byte in hex, sign-extended to int, so status 5 gives 5 and -1 gives ffffffff.
   */
  private byte sendBlocks(byte[][] blocks) {
    byte status = 0;
    for (int i = 0; i < blocks.length; i++) {
      byte[] data = conn.sendCommand("Printer Mode", blocks[i], (byte)1, false, false);
      if ((status = data[0]) != Byte.MIN_VALUE) {
        throw new RuntimeException(Integer.toHexString(status));
      }
      blocks[i] = null;
    }
    return status;
  }
  
   public final void printFingerprints(String header, String logo, ItemListBuilder model) throws PrinterException {
    // A null model, or one with no items, prints nothing and never opens the port.
    if ((model == null) || (model.getItems() == null) || (model.getItems().length == 0))
    {
      return;
    }
    StorageUtils.saveError("*********opening connection");
    
	// A failed open is logged and ends the job with the printer's error.
	try {
		openPort();
    	StorageUtils.saveError("*********opening connection1");
	} catch (Exception ex) {
		String s = ex.getMessage();
		StorageUtils.saveError("@@@@@@@@ e: "+ex.getMessage());
		throw new PrinterException(s);
	}
    try {
      sendBlocks(encodeText(header+"\n\n"+logo+"\n\n", (byte)-112, (byte)4));
      
      CaptureData[] capaturedData = model.getItems();
      for (int img = 0; img < capaturedData.length; img++)
      {
    	 // Items with a non-empty label print their name followed by Captured or Not Captured,
    	 // depending on whether they hold any data bytes. The other items print their name
    	 // followed by their value, or NA when the value is null.
    	 if((capaturedData[img].getLabel() != null) && (!"".equals(capaturedData[img].getLabel()))){
    		 String imageStatus = "Not Captured";
    		 if((capaturedData[img].getData() != null) && (capaturedData[img].getData().length > 0)){
    			 imageStatus = "Captured";
    		 }
    		 sendBlocks(encodeText(capaturedData[img].getName()+": "+imageStatus+"\n", (byte)-112, (byte)4));
    	 }else{
    		 String value = (capaturedData[img].getValue() == null) ? "NA" : capaturedData[img].getValue();
    		 sendBlocks(encodeText(capaturedData[img].getName()+": "+value+"\n", (byte)-112, (byte)4));
    	 }
      }
      
    
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } finally {
      closePort();
    }
  }
 
  /**
   * Splits text at each newline, so a\nb\n gives the rows a, b and an empty row; the part after
   * the last newline is always added as a final row.
   */
  private byte[][] encodeText(String text, byte nlChar, byte maxCommand) {
    int lastPos = 0;
    Vector tmpRows = new Vector();
    int nlPos; while ((nlPos = text.indexOf('\n', lastPos)) != -1)
    {
      tmpRows.addElement(text.substring(lastPos, nlPos));
      if (nlPos == text.length()) break;
      lastPos = nlPos + 1;
    }
    tmpRows.addElement(text.substring(lastPos, text.length()));
    
    byte[][] encRows = toPaddedRows(tmpRows, (byte)24);
    // Every row gets the same command byte, -112. Index 1 needs at least two rows, so text must
    // contain a newline; each caller here passes text that does.
    byte[] rowCommand = createFilled(encRows.length, (byte)-112);
    
    rowCommand[1] = -112;
    
    // each padded row is prefixed with its row command byte
    for (int i = 0; i < encRows.length; i++) {
      byte[] tmpRow = encRows[i];
      encRows[i] = new byte[tmpRow.length + 1];
      encRows[i][0] = rowCommand[i];
      System.arraycopy(tmpRow, 0, encRows[i], 1, tmpRow.length);
    }
    
    int current = 0;
    
    // rows are grouped into frames of maxCommand rows (the last frame takes the rest)
    byte[][] result = new byte[encRows.length % maxCommand == 0 ? encRows.length / maxCommand : encRows.length / maxCommand + 1][];
    
    for (int i = 0; i < result.length; i++) {
      
      // The frame count rounds up. For example, 10 rows with maxCommand 4 give 3 frames, and this
      // last frame takes the 2 rows left over; 8 rows give 2 frames, and the last one takes 4.
      if (i == result.length - 1) {
        maxCommand = (byte)(encRows.length - current);
      }
      ByteAccumulator data = new ByteAccumulator();
      for (int j = 0; j < maxCommand; j++) {
        data.append(encRows[current]);
        current++;
      }
      byte[] dataArray = data.getData();

      // Each frame is two header bytes, then its rows of 25 bytes each, then a closing 4; a frame
      // of 4 rows is 2 + 100 + 1 = 103 bytes.
      byte[] tmp = new byte[dataArray.length + 3];
      tmp[0] = -118;
      tmp[1] = -61;
      
      System.arraycopy(dataArray, 0, tmp, 2 , dataArray.length);
      tmp[(tmp.length - 1)] = 4;
      result[i] = tmp;
    }
    
    return result;
  }
  
  /**
   * Copies each row's default-encoding bytes into a 24-byte row, cutting longer text at 24 bytes
   * and filling the rest with spaces (32).
   */
  private static byte[][] toPaddedRows(Vector rows, byte lineLength) {
    int lenn = 24;
    byte[][] result = new byte[rows.size()][lenn];
    for (int i = 0; i < result.length; i++) {
      byte[] tmp = ((String)rows.elementAt(i)).getBytes();
      int len = Math.min(tmp.length, lenn);
      System.arraycopy(tmp, 0, result[i], 0, len);
      for (int j = lenn - 1; j >= len; j--) {
        result[i][j] = 32;
      }
    }
    return result;
  }
  
  private static byte[] createFilled(int len, byte fill) {
    byte[] data = new byte[len];
    for (int i = 0; i < data.length; i++) {
      data[i] = fill;
    }
    return data;
  }

  static {
    INIT_COMMAND = new byte[] { -58, -108 };
    FEED_COMMAND = new byte[] { -118, -64, 4 };
   
    CUT_COMMAND = new byte[] { -118, -59, 4 };

    ALIGN_COMMAND = new byte[] { -118, -62, 4 };
    STYLE_COMMAND = new byte[] { -118, -63, 4 };
  }

    
}
