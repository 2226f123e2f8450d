/*
 * Wraps a read-write stream connection opened by name through Connector, writing text or bytes to
 * it and running one-shot request-response exchanges. open() must run before any write or
 * sendCommand, because the streams stay null until then, and close() shuts whatever open() managed
 * to create. Write failures surface as PrinterException, while transact and sendCommand wrap their
 * errors in RuntimeException.
 */
package app.sync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class PortConnection {
   private StreamConnection connection = null;
   private InputStream input = null;
   private OutputStream output = null;
   private String portName;

   public PortConnection(String portName) {
      this.portName = portName;
   }

   public final void open() {
      try {
         // Both streams come from this one connection, so if a call fails partway the fields are
         // only partly set, which is why close() checks each one for null.
         this.connection = (StreamConnection)Connector.open(this.portName, Connector.READ_WRITE);
         this.input = this.connection.openInputStream();
         this.output = this.connection.openOutputStream();
      } catch (IOException e) {
         // rethrow lets the PrinterException leave open(), even though open() declares no checked
         // exceptions.
         throw PortConnection.<RuntimeException>rethrow(new PrinterException("Port is Unavailable"));
      }

   }

   public final void close() {
      try {
         // Output is closed first, then input, then the connection itself, each only if open() got
         // far enough to set it.
         if(this.output != null) {
            this.output.close();
         }

         if(this.input != null) {
            this.input.close();
         }

         if(this.connection != null) {
            this.connection.close();
         }
      } catch (IOException e) {
         throw PortConnection.<RuntimeException>rethrow(new PrinterException("Port is Unavailable"));
      }

   }

   public final void writeText(String text) throws PrinterException {
      try {
         this.output.write(text.getBytes());
         this.output.flush();
      } catch (Exception e) {
         throw new PrinterException("Port is Unavailable");
      }

   }

   public final void writeByte(int value) throws PrinterException {
      try {
         this.output.write(value);
         this.output.flush();
      } catch (Exception e) {
         throw new PrinterException("Port is Unavailable");
      }

   }

   /**
    * The byte stays buffered until flush() or a flushing write sends it, so several bytes can go
    * out together.
    */
   public final void writeByteNoFlush(int value) throws PrinterException {
      try {
         this.output.write(value);
      } catch (Exception e) {
         throw new PrinterException("Port is Unavailable");
      }

   }

   public final void flush() throws PrinterException {
      try {
         this.output.flush();
      } catch (Exception e) {
         throw new PrinterException("Port is Unavailable");
      }

   }

   public final byte[] sendCommand(String commandName, byte[] command, byte responseLength, boolean waitForAck, boolean retry) {
      try {
         // Always asks transact for exactly one reply byte, so the result is a one-element array.
         return this.transact(command, (byte)1);
      } catch (Exception e) {
         throw new RuntimeException("send12:" + e);
      }
   }

   private byte[] transact(byte[] command, byte expectedResponseLength) {
      ByteAccumulator dataHolder = new ByteAccumulator();
      byte[] response = null;
      try {
         // Discard any pending input before sending the command
         int available = this.input.available();
         this.input.skip(available);

         // The command is sent only after stale bytes are dropped, so the bytes read next belong
         // to this reply.
         output.write(command);
         output.flush();
         // With an expected length of zero or less, nothing is read and null is returned.
         if (expectedResponseLength > 0) {
            for (byte i = 0; i < expectedResponseLength; i++) {
               // Each read() blocks until a byte arrives, and the loop stops after
               // expectedResponseLength bytes, for example one byte when called from sendCommand.
               dataHolder.append((byte) this.input.read());
            }
            response = dataHolder.getData();
         }
      } catch (Exception e) {
         throw new RuntimeException(new StringBuffer().append("send:").append(e).toString());
      }
      return response;
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // At the call sites T is inferred as RuntimeException, so this cast is unchecked and the
      // original Throwable is thrown unchanged.
      throw (T) thrown;
   }
}
