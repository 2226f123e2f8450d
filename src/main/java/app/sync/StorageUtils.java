/*
 * Static helpers that write and read device record stores through RecordStoreHandle: events,
 * errors, settings, workflows, credentials and images. Each helper gets a handle with getInstance,
 * works on it, and closes it in finally. Most exceptions are printed and swallowed, so failures
 * show up as null, -1, an empty Vector or a missing record. Records are DataOutputStream fields
 * read back in the order they were written. Keyed reads and deletes set a key name and pass the
 * handle as both filter and comparator. Instances are plain holders for a name, rank, index,
 * lists, config and flags.
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class StorageUtils {
	private int index;
	private Vector items;
	private JsonObject config;
	private String name;
	private int rank;
	private Vector list;
	private boolean flagged;
	private String title;
	private boolean enabled;

	/**
	 * Sets index and rank to -1 and the lists to null before taking name and rank; title, config
	 * and enabled keep Java defaults.
	 */
	public StorageUtils(String name, int rank) {
		index = -1;
		items = null;
		this.name = "";
		this.rank = -1;
		list = null;
		flagged = false;
		this.name = name;
		this.rank = rank;
	}

	/**
	 * Leaves every field at its Java default, so index and rank are 0 here rather than -1.
	 */
	public StorageUtils() {
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final Vector getItems() {
		return items;
	}

	public final void setItems(Vector items) {
		this.items = items;
	}

	public final JsonObject getConfig() {
		return config;
	}

	public final void setConfig(JsonObject config) {
		this.config = config;
	}

	public final String getName() {
		return name;
	}

	public final int getRank() {
		return rank;
	}

	public final Vector getList() {
		return list;
	}

	public final void setList(Vector list) {
		this.list = list;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Each call appends a new record to "EventsDataStore" rather than replacing earlier ones.
	 */
	public static void saveEvents(SyncData data) {
		byte[] datas = SyncData.serialize(data);
		System.out.println("==============>storeageutil" + datas);
		writeStore(datas, "EventsDataStore");
	}

	/**
	 * Appends one record. Errors are printed and not rethrown, so callers cannot tell whether the
	 * write happened. The store is closed even on failure.
	 */
	public static void writeStore(byte[] data, String storeName) {

		System.out.println("@@@@@@@@@@@@@@" + data);

		RecordStoreHandle store = null;
		try {

			store = RecordStoreHandle.getInstance(storeName);
			System.out.println("Storage Manager instance: ");
			store.addRecord(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
	}

	/**
	 * Writes the message as a single UTF string, the same layout loadStrings reads back.
	 */
	public static void saveError(String errorMessage) {
		byte[] errorData = null;
		DataOutputStream dos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeUTF(errorMessage);
			dos.flush();
			errorData = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// written even when serialization failed (then with null data)
			writeStore(errorData, "ErrorDataStore");
		}
	}

	/**
	 * Reads every record as one UTF string; with a null comparator, the order is whatever the
	 * enumeration yields.
	 */
	public static Vector loadStrings(String tableName) {
		Vector strings = new Vector();

		RecordStoreHandle store = null;
		try {
			store = RecordStoreHandle.getInstance(tableName);
			RecordEnumeration e = store.enumerateRecords(null, null);
			while (e.hasNextElement()) {
				byte[] data = e.nextRecord();
				ByteArrayInputStream bais = null;
				DataInputStream dis = null;
				// The catch repeats the same read; if that throws too, the outer catch ends the
				// loop, and the strings collected so far are returned.
				try {
					bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					String s = dis.readUTF();
					strings.addElement(s);
				} catch (Exception ex) {
					bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					String s = dis.readUTF();
					strings.addElement(s);
				} finally {
					dis.close();
				}
			}
		} catch (Exception e) {

		} finally {
			if (store != null) {
				store.close();
			}
		}
		return strings;
	}

	/**
	 * Reads only the first record the enumeration yields. It returns -1 when the store is empty or
	 * an exception occurs. Otherwise it returns record.tag parsed as an int.
	 */
	public static int loadCredentialId(RecordData record) {
		RecordStoreHandle store = null;
		String storeName = "CredentialDataStore";
		try {
			store = RecordStoreHandle.getInstance(storeName);
			RecordEnumeration e = store.enumerateRecords(null, null);
			int rec = -1;
			if (e.hasNextElement()) {
				rec = e.nextRecordId();
			}

			if (rec == -1) {
				return -1;
			}
			ByteChunk data;
			if ((data = store.getRecord(rec)) != null) {
				// A null chunk or an index of -1 skips deserialization, leaving the caller's
				// record contents unchanged.
				if (data.getIndex() != -1) {
					RecordData.deserialize(data.getData(), record);
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			return -1;
		} finally {
			if (store != null) {
				store.close();
			}
		}
		// parseInt runs outside the try, so a non-numeric tag throws NumberFormatException to the
		// caller.
		return Integer.parseInt(record.tag);
	}

	/**
	 * Same lookup as loadCredentialId, but returns the caller's own record object filled in place,
	 * or null when the store is empty or an exception occurs.
	 */
	public static RecordData loadCredential(RecordData record) {
		RecordStoreHandle store = null;
		String storeName = "CredentialDataStore";
		try {
			store = RecordStoreHandle.getInstance(storeName);
			RecordEnumeration e = store.enumerateRecords(null, null);
			int rec = -1;
			if (e.hasNextElement()) {
				rec = e.nextRecordId();
			}

			if (rec == -1) {
				return null;
			}
			ByteChunk data;
			if ((data = store.getRecord(rec)) != null) {
				if (data.getIndex() != -1) {
					RecordData.deserialize(data.getData(), record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (store != null) {
				store.close();
			}
		}
		return record;
	}

	/**
	 * Uses RecordStore directly; any failure, such as a store that does not exist, is ignored.
	 */
	public static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {

		}
	}

	/**
	 * Stores status and enabled as one UTF string, e.g. status 2 and enabled true gives "2,true";
	 * each call appends a new record.
	 */
	public static void saveScData(RecordSettings record) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeUTF(Integer.toString(record.getStatus()) + "," + record.isEnabled());
			dos.flush();
			byte[] data = baos.toByteArray();
			writeStore(data, "SCDataStore");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads each record matching the barcode key. The layout is a UTF string that is skipped, an
	 * int length, that many bytes, then a UTF name.
	 */
	public static Payload loadImage(String barcode) {
		RecordStoreHandle store = null;
		Payload payload = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			store = RecordStoreHandle.getInstance("ImagesDataStore");
			store.setKeyName(barcode);
			RecordEnumeration re = store.enumerateRecords(store, store);
			System.out.println("StorageUtils.getImagebyId() #recs: "
					+ re.numRecords());
			// A new Payload is created for each match, so the last match wins; no match returns
			// null, and a record that fails to parse leaves an empty Payload.
			while (re.hasNextElement()) {
				payload = new Payload();
				byte[] record = re.nextRecord();
				try {
					bais = new ByteArrayInputStream(record);
					dis = new DataInputStream(bais);
					dis.readUTF();
					int len = dis.readInt();
					byte[] data = new byte[len];
					dis.read(data);
					String name = dis.readUTF();
					payload.setData(data);
					payload.setName(name);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dis != null) {
						dis.close();
					}
					if (bais != null) {
						bais.close();
					}
				}
			}
			// Releases the enumeration before the finally block closes the store.
			re.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
		return payload;
	}

	/**
	 * Deletes every record that matches the barcode key.
	 */
	public static void clearImages(String barcode) {
		RecordStoreHandle store = null;
		try {
			store = RecordStoreHandle.getInstance("ImagesDataStore");
			store.setKeyName(barcode);
			RecordEnumeration re = store.enumerateRecords(store, store);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				store.deleteRecord(id);
			}
			re.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
	}

	/**
	 * Deletes every workflow record that matches the division key.
	 */
	public static void clearWorkflows(String division) {
		RecordStoreHandle store = null;
		try {
			store = RecordStoreHandle.getInstance("WFDataStore");
			store.setKeyName(division);
			RecordEnumeration re = store.enumerateRecords(store, store);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				store.deleteRecord(id);
			}
			re.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
	}

	/**
	 * Reads with the id-first field order.
	 */
	public static Report getWorkflow(String division) {
		return loadWorkflow(division, false);
	}

	/**
	 * Returns the last matching record as a Report, or null when none match. The local flag must
	 * match how saveWorkflow ordered the first two fields.
	 */
	public static Report loadWorkflow(String division, boolean local) {
		RecordStoreHandle store = null;
		Report report = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			store = RecordStoreHandle.getInstance("WFDataStore");
			store.setKeyName(division);
			RecordEnumeration re = store.enumerateRecords(store, store);
			while (re.hasNextElement()) {
				byte[] data = re.nextRecord();
				report = new Report();
				try {
					bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					// the first two entries are stored in swapped order for local records
					if (local) {
						report.setLocalId(dis.readUTF());
						report.setId(dis.readUTF());
					} else {
						report.setId(dis.readUTF());
						report.setLocalId(dis.readUTF());
					}
					report.setName(dis.readUTF());
					report.setDefinition(dis.readUTF());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dis != null) {
						dis.close();
					}
					if (bais != null) {
						bais.close();
					}
				}
			}
			re.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
		return report;
	}

	/**
	 * A record with an empty local id is written id first; otherwise the local id comes first,
	 * e.g. localId "L1" with id "42" writes "L1" then "42". A null local id throws
	 * NullPointerException, which the IOException catch does not handle.
	 */
	public static void saveWorkflow(Report report) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			if (report.getLocalId().equals("")) {
				dos.writeUTF(report.getId());
				dos.writeUTF(report.getLocalId());
			} else {
				dos.writeUTF(report.getLocalId());
				dos.writeUTF(report.getId());
			}
			dos.writeUTF(report.getName());
			dos.writeUTF(report.getDefinition());
			dos.flush();
			byte[] data = baos.toByteArray();
			// Appends a record without removing earlier ones for the same workflow.
			writeStore(data, "WFDataStore");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
