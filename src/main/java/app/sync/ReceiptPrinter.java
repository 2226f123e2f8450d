/*
 * Formats text into 24-character lines and sends it to a port-connected printer as framed bytes.
 * print and printWorkflow each build one string whose every line padLine pads to a multiple of 24,
 * and both throw PrinterException when given nothing to print. sendChunks cuts that string into
 * 120-character chunks and frames each with encodeBytes. It writes each chunk in its own open,
 * sleep, write, sleep, close port session, then sends a closing command in one more session.
 */
package app.sync;

public final class ReceiptPrinter extends ReceiptPrinter2 {
	public ReceiptPrinter(PortConnection port) {
		super(port);
	}


	public final void print(String data) throws PrinterException {
		
		
		if(data == null || data.equals(""))
			throw new PrinterException("Data not provided to be printed.");
		
		String printData = "";
		
		
		
		
		
		printData = printData + padLine("    EXAMPLE TRADERS");
		printData = printData + padLine(" ");	
		printData = printData + padLine("   Payment  Receipt");
		printData = printData + padLine(" ");	
		printData = printData + padLine("        Airtel LL");
		printData = printData + padLine(" ");
		printData = printData + padLine(data);
		printData = printData + padLine(" ");
		printData = printData + padLine("          Signature");

		// The padded text is split by UIUtils.breakIntoLines and each piece is padded again, so
		// the total length stays a multiple of 24.
		String[] printArr = UIUtils.breakIntoLines(printData);
		printData ="";
		for(int i=0;i<printArr.length;i++)
		{
			printData += padLine(printArr[i]);
		}
		
		printData = printData + padLine(" ");
		
		
		
		
		
		sendChunks(printData);
	}
	
	public final void printWorkflow(String wfName, String eventName, ItemListBuilder ilb) throws PrinterException {

		if(ilb == null || ilb.getItems() == null || ilb.getItems().length == 0)
			throw new PrinterException("Data not provided to be printed.");
		
		String printData = "";
				
		printData = printData + padLine("Workflow Name: " + wfName);
		printData = printData + padLine("Event Name: " + eventName);
		printData = printData + padLine("Fields: ");		
		CaptureData[] cds = ilb.getItems(); 
		for(int j = 0; j < cds.length; j++)
		{
			// Items with a non-empty label report only whether any data bytes were captured; the
			// rest print their value, or NA when it is null.
			if(cds[j].getLabel() != null && !"".equals(cds[j].getLabel()))
			{
				String status = (cds[j].getData() != null && cds[j].getData().length > 0) ? "Captured" : "Not Captured";
				printData = printData + padLine(cds[j].getName() + ": " + status);
			}
			else
			{
				String value = cds[j].getValue() == null ? "NA" : cds[j].getValue();
				printData = printData + padLine(cds[j].getName() + ": " + value);
			}
		}
		printData = printData + padLine("........................");

		
		
		sendChunks(printData);
	}
	
	/**
	 * Sends the text in chunks, each in its own port session, then the closing command frame.
	 */
	private void sendChunks(String printData) throws PrinterException {
		String[] strData = splitChunks(printData);
		
		int[] frame = null;
		for(int i=0;i<strData.length;i++)
		{
			// The port is closed in finally, so a failed write still releases it before the
			// exception leaves; an interrupted sleep is only logged and sending goes on.
			openPort();
			try {
				System.out.println("port opened....Sleeping for 1.2 seconds");
			
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
			
				frame = encodeBytes(strData[i]);
				for(int j=0;j<frame.length;j++)
					conn.writeByteNoFlush(frame[j]);
		
				try {
					Thread.sleep(1800);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			} finally {
				closePort();
			}
		}
		
		
		
		int[] endCommand = {0x7E,0xB3,0x04,0xB7};
		openPort();
		try {
			for(int i=0;i<endCommand.length;i++)
				conn.writeByte(endCommand[i]);
		
			try {
				Thread.sleep(1500);
			} 
			catch (InterruptedException e) {
			
				e.printStackTrace();
			}
		} finally {
			closePort();
		}
	}
	
	private static String padLine(String s)
	{
		// Pads with spaces up to the next multiple of 24: 30 characters become 48, while 24 or 0
		// stay unchanged.
		int i = s.length() % 24;
		if(i != 0)
		{
			i = s.length()/24 + 1;
			i = 24 * i;
			int l = s.length();
			for(;l < i; l++)
				s += " ";
		}
		return s;
	}
	
	
	private static String[] splitChunks(String printData)
	{
		
		// One chunk per 120 characters with a shorter last one: 250 characters give 3 chunks (120,
		// 120, 10), while 240 give exactly 2.
		int count = ( (printData.length() ) / 120) + 1;
		if( (printData.length() ) % 120 == 0)
			count = ( (printData.length() ) / 120);
		String[] s =  new String[count];
		
		int i=0;
		for(i=0;i<count-1;i++)
		   s[i] = printData.substring(i*120,(i+1)*120);
		
		s[count-1] = printData.substring((i)*120,printData.length() );
		return s;
	}
	
	// Frame: 0x7E 0xB2 0xF0 header, the text with 0xF0 after every 24 chars,
	// then 0x04 and an XOR checksum over the text bytes.
	private int[] encodeBytes(String printData) {
		
		// Sizing fits text whose length is a multiple of 24, as callers supply: 120 characters
		// need 3 header bytes, 4 separators, 120 text bytes and 2 trailer bytes, 129 in all.
		int[] a =  new int[( printData.length() + (printData.length() / 24)  + 4 ) ];
		int k = 0;
		a[k] = 0x7e;
		k++;
		a[k] = 0xb2;
		k++;
		a[k] = 0xf0;
		k++;
		
		
		char c;
		int n;
		int xor = 0;
		// The checksum starts from a fixed seed and also folds in each 0xF0 separator and the
		// closing 0x04, but not the header.
		xor = 0x42;
		for(int i=0;i<printData.length();i++)
		{
			c = printData.charAt(i);
			// printable ASCII is sent as is, anything else as a space
			if (c >= 0x20 && c <= 0x7e)
				n = c;
			else
				n = 0x20;
			
			xor = xor ^ n;
			a[k] = n;
			k++;
			
			if( (  (i+1) % 24 == 0) && (i+1) < printData.length())
			{
				a[k]=0xf0;
				xor = xor ^ a[k];
				k++;
			}
			
		}
		a[a.length - 2] = 4;
		xor = xor ^ 4;
		a[a.length - 1] = xor; 
		return a;
	}
	
}
