/*
 * Holds one sync request (call type and name, customer, user and device ids, a timestamp and an
 * optional event payload) and converts it to and from a byte array with DataOutputStream and
 * DataInputStream. serialize writes a fixed header, then the event id and name. Events other than
 * "TR" and "LB" add ids, workflow and schedule data and a counted list of fields, and every
 * payload ends with a location block. deserialize reads back in the same order, so the two methods
 * must change together. Image bytes go to the "ImagesDataStore" store and are referenced by an id
 * that deserialize resolves through StorageUtils.loadImage.
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SyncData {

	private String callType = "";
	private String call = "";
	private String custId = "-1";
	private String uid = "-1";
	private String deviceId = "-1";
	private long time = -1;
	private EventData payload = null;
	private String tag = "";

	public SyncData() {
		new RequestHeaders();
	}

	/**
	 * Sets only the four header strings. deviceId and time keep their "-1" and -1 defaults until
	 * their setters are called.
	 */
	public SyncData(String callType, String call, String custId,
			String uid) {
		new RequestHeaders();
		this.callType = callType;
		this.call = call;
		this.custId = custId;
		this.uid = uid;
	}

	public final String getCustId() {
		return custId;
	}

	public final String getUid() {
		return uid;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final EventData getPayload() {
		return payload;
	}

	public final void setPayload(EventData payload) {
		this.payload = payload;
	}

	// --------------------------------------------------------------------------------
	// serialize
	// --------------------------------------------------------------------------------
	public static byte[] serialize(SyncData data) {

		// The header is written in a fixed order. The tag is never written, so it does not survive
		// a round trip.
		ByteArrayOutputStream o = null;
		DataOutputStream dos = null;

		try {
			o = new ByteArrayOutputStream();
			dos = new DataOutputStream(o);

			dos.writeUTF(data.callType);
			dos.writeUTF(data.call);
			dos.writeUTF(data.custId);
			dos.writeUTF(data.uid);
			dos.writeUTF(data.deviceId);
			dos.writeLong(data.time);

			// Debug
			System.out.println("CallType: " + data.callType + "\n" + "Call: "
					+ data.call + "\n" + "CustId: " + data.custId + "\n"
					+ "Uid: " + data.uid);
			System.out.println("Data:pd: " + data.payload);

			// With no payload the stream ends right after the timestamp.
			if (data.payload != null) {

				System.out.println("EventId: " + data.payload.eventId + "\n"
						+ "EventName: " + data.payload.eventName + "\n"
						+ "UNIQ_ID: " + data.payload.uniqId + "\n"
						+ "WorkFlowId: " + data.payload.workFlowId + "\n"
						+ "WorkFlowName: " + data.payload.workFlowName + "\n"
						+ " ScheduleId: " + data.payload.scheduleId);

				dos.writeUTF(data.payload.eventId);
				final String eventName = data.payload.eventName;

				dos.writeUTF(eventName);
				// TR and LB events carry only their id, name and location. The ids, schedule and
				// field list are skipped here and likewise in deserialize.
				if (!eventName.equals("TR") && !eventName.equals("LB")) {
					dos.writeUTF(data.payload.uniqId);
					dos.writeUTF(data.payload.workFlowId);
					dos.writeUTF(data.payload.workFlowName);
					// writeUTF cannot take null, so a missing scheduleId is written as "" and
					// reads back as "".
					if (data.payload.scheduleId != null) {
						dos.writeUTF(data.payload.scheduleId);
					} else {
						dos.writeUTF("");
					}
					// deserialize always reads an int count next, so an event without fields
					// writes a count of 0.
					if (data.payload.fields == null) {
						dos.writeInt(0);
					} else {
						final CaptureData fields[] = data.payload.fields
								.getItems();
						System.out.println("fields: "
								+ data.payload.fields.getItems());
						StorageUtils.saveError("in serialize fields "
								+ data.payload.fields.getItems());
						System.out.println("fields size: "
								+ data.payload.fields.getItems().length);
						StorageUtils.saveError("in serialize fields size "
								+ data.payload.fields.getItems().length);

						if (fields != null) {
							// Null slots are counted out first, so the count matches the records
							// that follow. For example, [a, null, b] writes 2, then a and b.
							int count = 0;
							for (int j = 0; j < fields.length; j++) {
								if (fields[j] != null) {
									count++;
								}
							}
							dos.writeInt(count);
							StorageUtils.saveError("write");
							for (int i = 0; i < fields.length; ++i) {
								if (fields[i] != null) {
									dos.writeInt(fields[i].getId());
									dos.writeUTF(fields[i].getName());
									dos.writeUTF(fields[i].getLabel());
									// The image branch needs both bytes and a non-empty label,
									// because the label is written as the image extension.
									if (fields[i].getData() != null
											&& !fields[i].getLabel().equals("")) {
										String imgId = String
												.valueOf(System
														.currentTimeMillis());
										// The 300 ms pause lets the clock move on, so the next
										// image in the same call gets a different id.
										Thread.sleep(300);
										// A size of -1 marks image bytes kept in the
										// "ImagesDataStore" store under imgId instead of inline.
										// deserialize reads it only when the label is not "", so
										// the label is checked here too.
										dos.writeInt(-1);
										dos.writeUTF(imgId);

										byte[] imgData = fields[i].getData();
										String ext = fields[i].getLabel();

										ByteArrayOutputStream baos = null;
										DataOutputStream daos = null;
										try {
											baos = new ByteArrayOutputStream();
											daos = new DataOutputStream(baos);
											// The ImagesDataStore record layout is: id, byte
											// count, the bytes, then the label as extension.
											daos.writeUTF(imgId);
											daos.writeInt(imgData.length);
											daos.write(imgData);
											daos.writeUTF(ext);
											daos.flush();
											byte[] imgDataStore = baos
													.toByteArray();
											StorageUtils.writeStore(
													imgDataStore,
													"ImagesDataStore");
										} catch (IOException e) {
											// A store failure is only printed. The -1 marker and
											// the id are already in the main stream either way.
											e.printStackTrace();
										} finally {
											if (daos != null) {
												try {
													daos.close();
												} catch (IOException e1) {
													e1.printStackTrace();
												}
											}
											if (baos != null) {
												try {
													baos.close();
												} catch (IOException e1) {
													e1.printStackTrace();
												}
											}
										}
									} else {
										if (fields[i].getValue() == null) {
											// A null value is written as "" because writeUTF
											// rejects null.
											dos.writeUTF("");
										} else {
											StorageUtils
													.saveError("field value "
															+ fields[i]
																	.getValue());
											dos.writeUTF(fields[i].getValue());
										}

									}
								}
							}
						}
					}

				}
				// deserialize always reads a location block after the event data, so a missing
				// location is written as an empty one.
				LocationRecord location = data.payload.location != null ? data.payload.location
						: new LocationRecord();
				System.out.println("SyncData.serialize(): popsition data is NOT null");
				// The location fields are written in the exact order deserialize reads them: three
				// ints, then lat, lon and speed, then three strings.
				dos.writeInt(location.getAccuracy());
				dos.writeInt(location.getAltitude());
				dos.writeInt(location.getDirection());	
				StorageUtils.saveError(" lattitude in pay load "+location.getLat());
				StorageUtils.saveError(" longitude in pay load "+location.getLon());
				dos.writeInt(location.getLat());	
				dos.writeInt(location.getLon());	
				dos.writeInt(location.getSpeed());
				dos.writeUTF(location.getLandmark());	
				dos.writeUTF(location.getStatus());
				dos.writeUTF(location.getType());
				 
				
			}
			dos.flush();
			return o.toByteArray();
		} catch (Exception e) {
			// Any exception, including a NullPointerException from writeUTF on a null string such
			// as a missing workFlowId, is printed and makes serialize return null, so callers must
			// check for null.
			e.printStackTrace();
			return null;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e1) {

					e1.printStackTrace();
				}
			}
		}

	}

	// --------------------------------------------------------------------------------
	// deserialize
	// --------------------------------------------------------------------------------
	public static void deserialize(byte[] byteArray, SyncData data) {
		// Fills the given object in place, so it must be non-null. The header fields are
		// overwritten, while payload changes only if a whole payload is parsed.
		System.out.println("deserialize: starting desearlizing data");
		DataInputStream dis = null;

		try {
			final ByteArrayInputStream o1 = new ByteArrayInputStream(byteArray);
			dis = new DataInputStream(o1);

			data.callType = dis.readUTF();
			data.call = dis.readUTF();
			data.custId = dis.readUTF();
			data.uid = dis.readUTF();
			data.deviceId = dis.readUTF();
			data.time = dis.readLong();

			// When serialize wrote no payload, this read hits the end of the array and throws
			// EOFException. The catch below prints it, leaving the header fields already set.
			final String tempEventId = dis.readUTF();
			System.out.println("SyncData.deserialize() eventId: " + tempEventId);

			if (tempEventId != null) {
				System.out.println("starting populating Payload data");
				EventData pd = new EventData(tempEventId, dis.readUTF());

				// TR and LB events skip straight to the location block, matching serialize.
				if (pd.eventName.equals("TR") || pd.eventName.equals("LB")) {
					// pass
				} else {
					pd.uniqId = dis.readUTF();
					pd.workFlowId = dis.readUTF();
					pd.workFlowName = dis.readUTF();
					pd.scheduleId = dis.readUTF();
					// Need to get fields data
					final int listSize = dis.readInt();
					// A negative count from corrupt data makes this allocation throw, which the
					// catch below absorbs.
					final CaptureData[] fields = new CaptureData[listSize];
					for (int i = 0; i < listSize; i++) {
						System.out.println("starting populating DynaField data");
						final CaptureData ad = new CaptureData();
						ad.setId(dis.readInt());
						ad.setName(dis.readUTF());
						ad.setLabel(dis.readUTF());

						// An empty label means an inline string value. Any other label is followed
						// by an image size.
						if (ad.getLabel().equals("")) {
							ad.setValue(dis.readUTF());
						} else {
							final int imgDataSize = dis.readInt();
							// -1 means the bytes live in the image store. The field then takes the
							// stored name as its label, the bytes as its data and the image id as
							// its value.
							if (imgDataSize == -1) {
								String imgId = dis.readUTF();
								Payload imgData = null;
								imgData = StorageUtils.loadImage(imgId);
								if (imgData.getData() != null) {
									ad.setLabel(imgData.getName());
									ad.setData(imgData.getData());
									ad.setValue(imgId);
								}
							} else {
								// A non-negative size means the bytes follow inline, for example 3
								// reads the next three bytes. serialize only writes the -1 form.
								byte imgDataSized[] = new byte[imgDataSize];
								dis.read(imgDataSized);
								ad.setData(imgDataSized);
								ad.setValue("");
							}
						}
						fields[i] = ad;
					}
					ItemListBuilder itemList = new ItemListBuilder();
					itemList.setItems(fields);
					pd.fields = itemList;
				}
				// Location Data
				LocationRecord pos=new LocationRecord();
				pos.setAccuracy(dis.readInt());
				pos.setAltitude(dis.readInt());
				pos.setDirection(dis.readInt());		
				
				pos.setLat(dis.readInt());		
				pos.setLon(dis.readInt());		
				pos.setSpeed(dis.readInt());		
				
				pos.setLandmark(dis.readUTF());			
				pos.setStatus(dis.readUTF());
				pos.setType(dis.readUTF());
				
				pd.location=pos;
				
				System.out.println("Ending populating Position data");
				// The payload is assigned only after the whole parse succeeds, so a failure
				// partway through leaves the earlier payload in place.
				data.payload = pd;
			}

		} catch (Exception e) {
			// Read failures are only printed, and no error reaches the caller.
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
