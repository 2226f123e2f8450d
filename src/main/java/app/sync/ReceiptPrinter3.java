/*
 * Formats text into fixed-width lines for a receipt printer and sends it through the port handling
 * inherited from ReceiptPrinter2. print builds a receipt with a fixed header, and
 * printFingerprints builds a list of captured items. Both pad every line with padLine so that each
 * fills a whole number of 32-character rows, then hand the text to printPages. printPages cuts it
 * into 8000-character pages with splitPages, turns each page into byte codes with toPrinterCodes
 * and writes each in its own open/close session of the port, with fixed pauses between steps.
 */
package app.sync;

public final class ReceiptPrinter3 extends ReceiptPrinter2 {

    public ReceiptPrinter3(PortConnection port) {
        super(port);
    }

    /**
     * Prints a receipt: four padded header lines, then the data, re-split and re-padded, with the
     * printer reset before each page. Null or empty data throws PrinterException before the port
     * is touched.
     */
    public void print(String data) throws PrinterException {
        if (data == null || data.equals("")) {
            throw new PrinterException("Data not provided to be printed.");

        }
        // Header lines under 24 characters become one 32-character row; the second header line has
        // 28 characters and so is padded to 64.
        String header = padLine("         ACME TRADERS");
        header += padLine("  Payment Collection Receipt");
        header += padLine("        Airtel LL");
        header += padLine(" ");
        String pageContent = header + padLine(data);
        // The padded text is split again by UIUtils.breakIntoLines and every piece is padded once
        // more, so the page is rebuilt from pieces that each fill whole rows.
        String[] pageNewContent = UIUtils.breakIntoLines(pageContent);
        pageContent = "";
        for (int i = 0; i < pageNewContent.length; i++) {
            pageContent += padLine(pageNewContent[i]);
        }

        printPages(pageContent, true);
    }

    /**
     * Prints a titled list with one line per captured item, without the printer reset. Throws
     * PrinterException when the builder is null, its item array is null, or that array has no
     * elements; listTitle and listSubtitle go straight to padLine.
     */
    public void printFingerprints(String listTitle, String listSubtitle, ItemListBuilder items) throws PrinterException {
        if (items == null || items.getItems() == null || items.getItems().length == 0) {
            throw new PrinterException("Data not provided to be printed.");

        }
        String pageContent = padLine(listTitle);
        pageContent += padLine(listSubtitle);
        pageContent += padLine(" ");
        // one line per captured item
        CaptureData[] captuired = items.getItems();
        for (int i = 0; i < captuired.length; i++) {
            // An item with a non-empty label is reported only as captured or not, and counts as
            // captured when its data array has at least one byte. For example, a labelled item
            // with a zero-length array prints as "<name>: Not Captured".
            if (null != captuired[i].getLabel() && !"".equals(captuired[i].getLabel())) {
                String label = (null != captuired[i].getData() && captuired[i].getData().length > 0) ? "Captured" : "Not Captured";
                pageContent += padLine(captuired[i].getName() + ": " + label);
            } else {
                // Unlabelled items print their value, or NA when the value is null; an empty value
                // prints as the name followed by a colon and a space.
                String value = (null == captuired[i].getValue()) ? "NA" : captuired[i].getValue();
                pageContent += padLine(captuired[i].getName() + ": " + value);
            }
        }

        pageContent += padLine("........................");
        // Passing false skips the init bytes, so each page waits only the 1 s after opening and
        // the 1.8 s after the data.
        printPages(pageContent, false);
    }

    /**
     * Sends each 8000-char page in its own port session, first resetting the printer when asked,
     * then a line feed.
     */
    private void printPages(String pageContent, boolean reset) throws PrinterException {
        int[] payload = null;
        String[] pages = splitPages(pageContent);
        // One port session per page: a 17000-character text makes three sessions of 8000, 8000 and
        // 1000 characters, plus one more for the final line feed.
        for (int i = 0; i < pages.length; i++) {
            // Each page reopens the port and waits 1 s before the init bytes or the data.
            this.openPort();
            try {
                System.out.println("port opened....Sleeping for 1 seconds");
                // An interrupted pause is printed and the sequence goes on, so the bytes are still
                // written.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (reset) {
                    System.out.println("Initialise the printer");
                    // These two bytes are written before the page data whenever reset is true,
                    // followed by a further 1 s pause.
                    payload = new int[]{0x1b, 0x40};
                    for (int index = 0; index < payload.length; index++) {
                        this.conn.writeByteNoFlush(payload[index]);
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Send data now");
                }
                // Every page byte is written with writeByteNoFlush; the port then stays open for
                // 1.8 s before closePort runs.
                payload = toPrinterCodes(pages[i]);
                for (int index = 0; index < payload.length; index++) {
                    this.conn.writeByteNoFlush(payload[index]);
                }
                try {
                    Thread.sleep(1800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } finally {
                // closePort runs in finally, so an exception from a write still closes the port
                // before it propagates, and the remaining pages are skipped.
                this.closePort();
            }
        }
        // After all pages, a single line feed is sent in its own session using writeByte rather
        // than writeByteNoFlush, and the port is held open for 1 s.
        this.openPort();
        try {
            payload = new int[]{'\n'};
            this.conn.writeByte(payload[0]);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } finally {
            this.closePort();
        }
    }

    /**
     * Pads a line with spaces to a multiple of 32 characters. Lengths already a multiple of 32,
     * including the empty string, come back unchanged. Otherwise the target is (length / 24 + 1) *
     * 32: 10 characters become 32, 24 to 47 characters (except 32) become 64, and 50 characters
     * become 96.
     */
    private static String padLine(String line) {
        int PAGE_WIDTH = 32;
        if (line.length() % PAGE_WIDTH == 0) {
            return line;
        }
        // The divisor 24 is the width minus 8, so a line of 24 to 31 characters already takes two
        // rows; for example, 28 characters pad to 64.
        int noOfChars = ((line.length() / (PAGE_WIDTH - 8)) + 1) * PAGE_WIDTH;
        int i = line.length();
        while (i < noOfChars) {
            line += " ";
            i++;
        }
        return line;
    }

    /**
     * Cuts the content into consecutive 8000-character pages, with the last page holding the
     * remainder. A length of 17000 gives three pages ending at 8000, 16000 and 17000; a length of
     * exactly 16000 gives two full pages and no empty third one.
     */
    private static String[] splitPages(String content) {
        int MAX_PAGE_CHARS = 8000;
        int numberPages = (content.length() / MAX_PAGE_CHARS) + 1;
        // For an exact multiple the extra page is dropped. Callers here always pass text that
        // includes a padded blank line, so the length is never zero.
        if (content.length() % MAX_PAGE_CHARS == 0) {
            numberPages = (content.length() / MAX_PAGE_CHARS);
        }
        String[] pages = new String[numberPages];
        int endIndex = 0;
        for (int i = 0; i < (pages.length - 1); i++) {
            endIndex = (i + 1) * MAX_PAGE_CHARS;
            pages[i] = content.substring(i * MAX_PAGE_CHARS, endIndex);
        }
        // endIndex keeps the end of the last full page, or 0 when there is only one page, so the
        // last page starts where the loop stopped.
        pages[pages.length - 1] = content.substring(endIndex, content.length());
        return pages;
    }

    /**
     * Maps each character to one code, giving an array as long as the text. Digits, letters, space
     * and the printable punctuation get their ASCII codes. Every other character, including line
     * breaks, tabs and non-ASCII letters, becomes 0x20, so the layout rests on the 32-character
     * padding rather than on newline characters.
     */
    private int[] toPrinterCodes(String text) {
        int printercodes[] = new int[text.length()];
        int index = 0;

        // index always equals i, since every case, the default included, stores exactly one code.
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case '0':
                    printercodes[index++] = 0x30;
                    break;

                case '1':
                    printercodes[index++] = 0x31;
                    break;

                case '2':
                    printercodes[index++] = 0x32;
                    break;

                case '3':
                    printercodes[index++] = 0x33;
                    break;

                case '4':
                    printercodes[index++] = 0x34;
                    break;

                case '5':
                    printercodes[index++] = 0x35;
                    break;

                case '6':
                    printercodes[index++] = 0x36;
                    break;

                case '7':
                    printercodes[index++] = 0x37;
                    break;

                case '8':
                    printercodes[index++] = 0x38;
                    break;

                case '9':
                    printercodes[index++] = 0x39;
                    break;


                case 'a':
                    printercodes[index++] = 0x61;
                    break;

                case 'A':
                    printercodes[index++] = 0x41;
                    break;

                case 'b':
                    printercodes[index++] = 0x62;
                    break;

                case 'B':
                    printercodes[index++] = 0x42;
                    break;

                case 'c':
                    printercodes[index++] = 0x63;
                    break;

                case 'C':
                    printercodes[index++] = 0x43;
                    break;

                case 'd':
                    printercodes[index++] = 0x64;
                    break;

                case 'D':
                    printercodes[index++] = 0x44;
                    break;

                case 'e':
                    printercodes[index++] = 0x65;
                    break;

                case 'E':
                    printercodes[index++] = 0x45;
                    break;

                case 'f':
                    printercodes[index++] = 0x66;
                    break;

                case 'F':
                    printercodes[index++] = 0x46;
                    break;

                case 'g':
                    printercodes[index++] = 0x67;
                    break;

                case 'G':
                    printercodes[index++] = 0x47;
                    break;

                case 'h':
                    printercodes[index++] = 0x68;
                    break;

                case 'H':
                    printercodes[index++] = 0x48;
                    break;

                case 'i':
                    printercodes[index++] = 0x69;
                    break;

                case 'I':
                    printercodes[index++] = 0x49;
                    break;

                case 'j':
                    printercodes[index++] = 0x6a;
                    break;

                case 'J':
                    printercodes[index++] = 0x4a;
                    break;

                case 'k':
                    printercodes[index++] = 0x6b;
                    break;

                case 'K':
                    printercodes[index++] = 0x4b;
                    break;

                case 'l':
                    printercodes[index++] = 0x6c;
                    break;

                case 'L':
                    printercodes[index++] = 0x4c;
                    break;

                case 'm':
                    printercodes[index++] = 0x6d;
                    break;

                case 'M':
                    printercodes[index++] = 0x4d;
                    break;

                case 'n':
                    printercodes[index++] = 0x6e;
                    break;

                case 'N':
                    printercodes[index++] = 0x4e;
                    break;

                case 'o':
                    printercodes[index++] = 0x6f;
                    break;

                case 'O':
                    printercodes[index++] = 0x4f;
                    break;

                case 'p':
                    printercodes[index++] = 0x70;
                    break;

                case 'P':
                    printercodes[index++] = 0x50;
                    break;

                case 'q':
                    printercodes[index++] = 0x71;
                    break;

                case 'Q':
                    printercodes[index++] = 0x51;
                    break;

                case 'r':
                    printercodes[index++] = 0x72;
                    break;

                case 'R':
                    printercodes[index++] = 0x52;
                    break;

                case 's':
                    printercodes[index++] = 0x73;
                    break;

                case 'S':
                    printercodes[index++] = 0x53;
                    break;

                case 't':
                    printercodes[index++] = 0x74;
                    break;

                case 'T':
                    printercodes[index++] = 0x54;
                    break;

                case 'u':
                    printercodes[index++] = 0x75;
                    break;

                case 'U':
                    printercodes[index++] = 0x55;
                    break;

                case 'v':
                    printercodes[index++] = 0x76;
                    break;

                case 'V':
                    printercodes[index++] = 0x56;
                    break;

                case 'w':
                    printercodes[index++] = 0x77;
                    break;

                case 'W':
                    printercodes[index++] = 0x57;
                    break;

                case 'x':
                    printercodes[index++] = 0x78;
                    break;

                case 'X':
                    printercodes[index++] = 0x58;
                    break;

                case 'y':
                    printercodes[index++] = 0x79;
                    break;

                case 'Y':
                    printercodes[index++] = 0x59;
                    break;

                case 'z':
                    printercodes[index++] = 0x7a;
                    break;

                case 'Z':
                    printercodes[index++] = 0x5a;
                    break;

                case ' ':
                    printercodes[index++] = 0x20;
                    break;

                case '!':
                    printercodes[index++] = 0x21;
                    break;

                case '"':
                    printercodes[index++] = 0x22;
                    break;

                case '#':
                    printercodes[index++] = 0x23;
                    break;

                case '$':
                    printercodes[index++] = 0x24;
                    break;

                case '%':
                    printercodes[index++] = 0x25;
                    break;

                case '&':
                    printercodes[index++] = 0x26;
                    break;

                case '\'':
                    printercodes[index++] = 0x27;
                    break;

                case '(':
                    printercodes[index++] = 0x28;
                    break;

                case ')':
                    printercodes[index++] = 0x29;
                    break;

                case '*':
                    printercodes[index++] = 0x2a;
                    break;

                case '+':
                    printercodes[index++] = 0x2b;
                    break;

                case ',':
                    printercodes[index++] = 0x2c;
                    break;

                case '-':
                    printercodes[index++] = 0x2d;
                    break;

                case '.':
                    printercodes[index++] = 0x2e;
                    break;

                case '/':
                    printercodes[index++] = 0x2f;
                    break;

                case ':':
                    printercodes[index++] = 0x3a;
                    break;

                case ';':
                    printercodes[index++] = 0x3b;
                    break;

                case '<':
                    printercodes[index++] = 0x3c;
                    break;

                case '=':
                    printercodes[index++] = 0x3d;
                    break;

                case '>':
                    printercodes[index++] = 0x3e;
                    break;

                case '?':
                    printercodes[index++] = 0x3f;
                    break;

                case '@':
                    printercodes[index++] = 0x40;
                    break;

                case '[':
                    printercodes[index++] = 0x5b;
                    break;

                case '\\':
                    printercodes[index++] = 0x5c;
                    break;

                case ']':
                    printercodes[index++] = 0x5d;
                    break;

                case '^':
                    printercodes[index++] = 0x5e;
                    break;

                case '_':
                    printercodes[index++] = 0x5f;
                    break;

                case '`':
                    printercodes[index++] = 0x60;
                    break;

                case '{':
                    printercodes[index++] = 0x7b;
                    break;

                case '|':
                    printercodes[index++] = 0x7c;
                    break;

                case '}':
                    printercodes[index++] = 0x7d;
                    break;

                case '~':
                    printercodes[index++] = 0x7e;
                    break;

                // A character with no case, for example 'é' or a line break, prints as a space,
                // which keeps the row positions intact.
                default:
                    printercodes[index++] = 0x20;
                    break;

            }
        }


        return printercodes;
    }
}
