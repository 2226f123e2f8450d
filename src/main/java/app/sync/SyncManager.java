/*
 * Pushes event records queued in the "EventsDataStore" record store to an HTTP server one at a
 * time, and applies the replies to local stores and cached settings. The sync methods read every
 * record and may prune the matching assignment from the cached "assignmentGet" and "SCDataStore"
 * data. They then send each record through sendEventRecord or sendVerifyingEvent, and delete the
 * records marked done once all sends have finished. Every request goes through postRequest or
 * sendCalls, which reset the shared static HttpTransportAgent.url and post a URL-encoded
 * "jsonString" form through the single transport object. Replies feed handleResponse or
 * handleVerifyResponse, which update the "Log" and "Log_Today" stores, notify the listener and may
 * call loginWithSession to refetch settings. A successful login has to come first, since later
 * steps read the session id from the first record of "SessionIdStore".
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

public final class SyncManager {

	/**
	 * The single transport object that every request in this class goes through.
	 */
	private TransportAgent transport;
	/**
	 * Holds the server host in label; postRequest, sendCalls and login rebuild the request URL
	 * from it before each post.
	 */
	private DateUtils config;
	/**
	 * Message field of the most recent send reply, or "failure" when handleVerifyResponse saw a
	 * failure reply; syncPendingEvents reads it to decide whether a rejected record is dropped or
	 * kept.
	 */
	private String lastMessage = "";
	/**
	 * Receives showMessage and showError calls from handleVerifyResponse, which uses it without a
	 * null check.
	 */
	public LogicController listener = null;

	/**
	 * Builds the one transport from two endpoints, the host in c.label and the host from
	 * c.getText(), together with c.key and UTF-8. It keeps c so that every later post can reset
	 * the shared URL from c.label.
	 */
	public SyncManager(DateUtils c) {
		transport = new HttpTransportAgent("http://" + c.label + "/mg.do",
				"http://" + c.getText() + "/mg.do", c.key, "UTF-8", false,
				false);
		config = c;
		System.out.println("SyncManager.sync(), URL" + c.label);
	}

	/**
	 * Sends every queued event with the plain eventSend body and returns a localized summary:
	 * failed, successful with a count, or nothing to sync.
	 */
	public synchronized String sync() {
		return syncPendingEvents(false);
	}

	/**
	 * Runs syncEvents with bool false, so each record goes through sendEvent. Rejected records
	 * always stay queued, and an empty queue reports nothing to sync.
	 */
	public synchronized String syncSilently() {
		return syncEvents(false);
	}

	/**
	 * Reads and closes the store, then checks the day rollover for the daily log. Each record is
	 * pruned from the cached assignment data and sent, and the ids to drop are deleted in one pass
	 * at the end. The text left in rtn then picks the returned message.
	 */
	private synchronized String syncPendingEvents(boolean bool) {
		// Sending records to server to sync with the device one at time
		System.out.println("SyncManager.sync() Entered sync in first sync  ");
		String rtn = "";
		RecordStoreHandle store = null;
		// Ids gathered during the loop; nothing is deleted until every send is done.
		Vector recordIdToDelete = new Vector();
		Vector v = null;
		try {
			// The store is closed in finally before any network call. If reading fails, v stays
			// null and the pass reports nothing to sync.
			store = RecordStoreHandle.getInstance("EventsDataStore");

			v = store.getAllRecords();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
		try {
			if (v != null && v.size() > 0) {
				// Day rollover: with no stored DATE_TODAY, today's date in DateUtils style 1 is
				// written. With a stored date that differs from today, "Log_Today" is deleted, so
				// the response handlers restart the daily counters from 0.
				String today = DateUtils.formatDate(new Date(System
						.currentTimeMillis()), 1);
				Vector vDate = StorageUtils.loadStrings("DATE_TODAY");
				if (vDate.size() == 0 || vDate == null) {
					DataOutputStream dos = null;
					byte[] data = null;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						dos = new DataOutputStream(baos);
						dos.writeUTF(DateUtils.formatDate(new Date(System
								.currentTimeMillis()), 1));
						dos.flush();
						data = baos.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (dos != null) {
							try {
								dos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					StorageUtils.writeStore(data, "DATE_TODAY");
				} else {
					String pDate = (String) vDate.elementAt(0);
					if (!pDate.equals(today)) {
						StorageUtils.deleteStore("Log_Today");
					}
				}

				// Records are sent from the last in the vector to the first. Each ByteChunk
				// carries the record id used for deletion and the bytes that deserialize fills
				// into data.
				for (int i = v.size() - 1; i >= 0; i--) {

					SyncData data = new SyncData();
					ByteChunk b = (ByteChunk) v.elementAt(i);
					int id = b.getIndex();

					byte[] bt = b.getData();
					SyncData.deserialize(bt, data);
					String message = "";
					// TR and LB events skip all assignment bookkeeping. For any other event, the
					// workflow Category is looked up by workflow id, and its item count picks the
					// rule. A workflow id missing from Settings.getWorkflows() leaves cat null, so
					// the size call throws and the outer catch ends the whole pass.
					if (!data.getPayload().getEventName().equals("TR")
							&& !data.getPayload().getEventName().equals("LB")) {
						Category cat = (Category) Settings
								.getWorkflows().get(
										data.getPayload().getWorkflowId());
						int itemssize = cat.getItems().size();
						if (data.getPayload().getAsId() != null) {
							Hashtable hs = Settings.getAssignments();
							// A one-item workflow drops the cached assignment whenever its asId is
							// cached, without further checks.
							if (itemssize == 1) {
								if (Settings.getAssignments().containsKey(
										data.getPayload().getAsId())) {

									RecordSettings r = (RecordSettings) Settings
											.getAssignments()
											.get(data.getPayload().getAsId());
									// The entry removed from the assignments map is the one keyed
									// by the record's status number as text. The map is stored
									// back with setAssignments before the payload is marked
									// checked.
									hs.remove(Integer.toString(r.getStatus()));
									Settings.setAssignments(hs);
									data.getPayload().setChecked(true);

									// Rebuilds the cached "assignmentGet" reply without the
									// workflow whose asId is this payload's. Every other workflow
									// is copied field by field, and cId, respCode, uId and message
									// are carried over at the top level. Example: cached asIds A,
									// B and C with payload asId B save a list of A and C. Nothing
									// is written when no cached reply exists.
									Vector vAssignmentGet = StorageUtils
											.loadStrings("assignmentGet");
									JsonObject recentAssignmentGet = null;
									if (vAssignmentGet.size() != 0) {
										recentAssignmentGet = new JsonObject(
												(String) vAssignmentGet.elementAt(0));
										JsonArray rlArray = recentAssignmentGet
												.getArray("workflows");
										JsonArray array = new JsonArray();
										for (int j = 0; j < rlArray.size(); j++) {
											Hashtable mapRC = new Hashtable();
											JsonObject list = rlArray
													.getObject(j);
											if (!list
													.getString("asId")
													.equals(data.getPayload()
															.getAsId())) {
												mapRC
														.put(
																"assgnName",
																list
																		.getString("assgnName"));
												mapRC
														.put("asId", list
																.getString("asId"));
												mapRC.put("id", list
														.getString("id"));
												mapRC.put("name", list
														.getString("name"));
												mapRC
														.put(
																"scheduleStartTime",
																list
																		.getString("scheduleStartTime"));
												mapRC
														.put(
																"scheduleEndTime",
																list
																		.getString("scheduleEndTime"));
												mapRC.put("status", list
														.getString("status"));
												mapRC.put("text", list
														.getString("text"));
	
												array.add(mapRC);
											}
										}
										Hashtable mapRec = new Hashtable();
										mapRec.put("cId", recentAssignmentGet
												.get("cId"));
										mapRec.put("respCode",
												recentAssignmentGet
														.getString("respCode"));
										mapRec.put("workflows", array);
										mapRec.put("uId", recentAssignmentGet
												.get("uId"));
										mapRec.put("message",
												recentAssignmentGet
														.getString("message"));
										Settings.saveSettings("assignmentGet",
												new JsonObject(mapRec));

									}
									// Rewrites "SCDataStore", keeping only entries whose text
									// before the first comma differs from the asId. For asId "12",
									// "12,x" is dropped and "15,y" is kept. An entry without a
									// comma makes substring throw, which ends the pass through the
									// outer catch.
									Vector vGetSC = StorageUtils
											.loadStrings("SCDataStore");
									ByteArrayOutputStream bosd = new ByteArrayOutputStream();
									DataOutputStream dosd = new DataOutputStream(
											bosd);
									for (int rcc = 0; rcc < vGetSC.size(); rcc++) {
										String srccd = vGetSC.elementAt(rcc)
												.toString();
										int indd = srccd.indexOf(",");
										String id_ = srccd.substring(0, indd);
										if (!(id_.equals(data.getPayload()
												.getAsId()))) {
											dosd.writeUTF(srccd);
										}
									}
									// DataOutputStream keeps no buffer of its own, so toByteArray
									// already holds every kept entry even though flush comes after
									// the write.
									StorageUtils.writeStore(
											bosd.toByteArray(), "SCDataStore");
									dosd.flush();
									dosd.close();
	
								}
							} else {
								// Same pruning for multi-item workflows, but only when the cached
								// record's tag equals this event id and isVisible is true.
								// Otherwise the cached data is left as it is and the event is
								// still sent.
								if (Settings.getAssignments().containsKey(
										data.getPayload().getAsId())) {

									RecordSettings r = (RecordSettings) Settings
											.getAssignments()
											.get(data.getPayload().getAsId());
	
									if (r.getTag().equals(
											data.getPayload().getEventId())) {
										if (r.isVisible()) {
	
											data.getPayload().setChecked(true);
	
											hs
													.remove(Integer
															.toString(r
																	.getStatus()));
											Settings.setAssignments(hs);
	
											Vector vAssignmentGet = StorageUtils
													.loadStrings("assignmentGet");
											JsonObject recentAssignmentGet = null;
											if (vAssignmentGet.size() != 0) {
												recentAssignmentGet = new JsonObject(
														(String) vAssignmentGet
																.elementAt(0));
												JsonArray rlArray = recentAssignmentGet
														.getArray("workflows");
												JsonArray array = new JsonArray();
												for (int j = 0; j < rlArray
														.size(); j++) {
													Hashtable mapRC = new Hashtable();
													JsonObject list = rlArray
															.getObject(j);
													if (!list
															.getString("asId")
															.equals(
																	data
																			.getPayload()
																			.getAsId())) {
														mapRC
																.put(
																		"assgnName",
																		list
																				.getString("assgnName"));
														mapRC
																.put(
																		"asId",
																		list
																				.getString("asId"));
														mapRC
																.put(
																		"id",
																		list
																				.getString("id"));
														mapRC
																.put(
																		"name",
																		list
																				.getString("name"));
														mapRC
																.put(
																		"scheduleStartTime",
																		list
																				.getString("scheduleStartTime"));
														mapRC
																.put(
																		"scheduleEndTime",
																		list
																				.getString("scheduleEndTime"));
														mapRC
																.put(
																		"status",
																		list
																				.getString("status"));
														mapRC
																.put(
																		"text",
																		list
																				.getString("text"));
														array.add(mapRC);
													}
												}
												Hashtable mapRec = new Hashtable();
												mapRec.put("cId",
														recentAssignmentGet
																.get("cId"));
												mapRec
														.put("respCode",
																recentAssignmentGet
																		.getString("respCode"));
												mapRec.put("workflows", array);
												mapRec.put("uId",
														recentAssignmentGet
																.get("uId"));
												mapRec
														.put("message",
																recentAssignmentGet
																		.getString("message"));
												Settings
														.saveSettings(
																"assignmentGet",
																new JsonObject(
																		mapRec));
	
											}
											Vector vGetSC = StorageUtils
													.loadStrings("SCDataStore");
											ByteArrayOutputStream bosd = new ByteArrayOutputStream();
											DataOutputStream dosd = new DataOutputStream(
													bosd);
											for (int rcc = 0; rcc < vGetSC
													.size(); rcc++) {
												String srccd = vGetSC
														.elementAt(rcc)
														.toString();
												int indd = srccd.indexOf(",");
												String id_ = srccd.substring(0,
														indd);
												if (!(id_.equals(data
														.getPayload()
														.getAsId()))) {
													dosd.writeUTF(srccd);
												}
											}
											StorageUtils.writeStore(bosd
													.toByteArray(),
													"SCDataStore");
											dosd.flush();
											dosd.close();
	
										}
	
									}
								}
							}
						}
					}
					// The session id is reread from the first "SessionIdStore" record for each
					// event. It is copied into the shared session and into the record's tag, so
					// the request carries the id saved by the latest login. An empty store makes
					// elementAt throw and ends the pass through the outer catch.
					Vector vSession = StorageUtils.loadStrings("SessionIdStore");
					String sessionId = vSession.elementAt(0).toString();

					RecordData session = Settings.getSession();
					session.picExt = sessionId;
					data.setTag(Settings.getSession().picExt);

					boolean bEvent;

					// message is still empty here; sendEvent reports the outcome through its
					// return value and lastMessage. An exception from the send ends the pass, but
					// ids already collected are still deleted below.
					bEvent = sendEvent(data, message);

					// After an accepted send, the value of every non-null field with an empty
					// label is handed to StorageUtils.clearImages, and the record id is queued for
					// deletion.
					if (bEvent) {
						if (data.getPayload() != null
								&& data.getPayload().getDynaFields() != null) {
							CaptureData c[] = data.getPayload().getDynaFields()
									.getItems();
							for (int j = 0; j < c.length; j++) {
								if (c[j] != null && c[j].getLabel().equals("")) {
									StorageUtils.clearImages(c[j].getValue());
								}
							}
						}

						System.out.println("=====================>id" + id);
						recordIdToDelete.addElement(new Integer(id));
					} else {
						// On a rejected send, lastMessage decides whether to retry. sendEvent ends
						// in handleVerifyResponse, which sets lastMessage to "failure" whenever
						// respCode is "failure"; the record is then cleaned up and deleted like an
						// accepted one. Any other reply, such as respCode "failed", leaves the
						// record queued for the next sync.
						System.out.println("====================> in this loop"
								+ lastMessage);
						String message1 = lastMessage;
						System.out.println("===============>>message"
								+ message1);
						if (message1.equals("failure")) {
							if (data.getPayload() != null
									&& data.getPayload().getDynaFields() != null) {
								CaptureData c[] = data.getPayload()
										.getDynaFields().getItems();
								for (int j = 0; j < c.length; j++) {
									if (c[j] != null
											&& c[j].getLabel().equals("")) {
										StorageUtils.clearImages(c[j]
												.getValue());
									}
								}
							}

							System.out.println("=====================>id" + id);
							recordIdToDelete.addElement(new Integer(id));
						}
						// An error line is recorded here, but the check below replaces it whenever
						// at least one id has been queued.
						rtn = Localizer.INSTANCE.translate("Error") + ": "
								+ message + "\n";

						System.out.println("=======================>>rtn" + rtn);
					}

					// rtn is recomputed after every record, so the result reports Success once any
					// record was queued and Error only when none were. Example: with three records
					// where only the first is accepted, rtn ends as the Success line with count 1.
					// The singular text is used only for a count of exactly 1.
					if (recordIdToDelete.size() > 0) {
						if(recordIdToDelete.size()==1)
							rtn = Localizer.INSTANCE.translate("Success") + ": "
							+ recordIdToDelete.size() +" "+Localizer.INSTANCE.translate("Record synced with server.");
						else
							rtn = Localizer.INSTANCE.translate("Success") + ": "
							+ recordIdToDelete.size() +" "+Localizer.INSTANCE.translate("Records synced with server.");
					}
				}
			} else {
				// Reached when the store was empty or could not be read, since v stays null if
				// getAllRecords threw.
				v = null;
				v = null;

				String fRC = Localizer.INSTANCE.translate("Nothing to Sync with Server");
				rtn = fRC;

			}
		} catch (Exception e) {
			// Any exception in the pass stops the remaining records; ids collected before it are
			// still deleted below.
			rtn = Localizer.INSTANCE.translate("Error") + ": " + e.getMessage();
			System.out.println("In exception");
		}

		// Deletion happens only after all sends, on a newly opened store, because the first handle
		// was closed before the network calls. A failing deleteRecord skips the ids after it.
		try {
			store = RecordStoreHandle.getInstance("EventsDataStore");
			for (int i = 0; i < recordIdToDelete.size(); i++) {
				System.out.println("Deleting..");
				int id = ((Integer) recordIdToDelete.elementAt(i)).intValue();
				store.deleteRecord(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}

		// The prefixes are built from the same translations used above, so the match works in any
		// locale. "Error:" maps to the failure text, and "Success:" to the success text followed
		// by the count line. Anything else, including an empty rtn, maps to the nothing-to-sync
		// text.
		if (rtn.startsWith(Localizer.INSTANCE.translate("Error") + ":")) {
			return Localizer.INSTANCE.translate("Data Sync Failed!!");
		} else if (rtn.startsWith(Localizer.INSTANCE.translate("Success") + ":")) {
			return Localizer.INSTANCE.translate("Data Sync Successful") +"\n"+ rtn;
		} else {
			return Localizer.INSTANCE.translate("Nothing to Sync with Server");
		}
	}

	/**
	 * Same pass as syncPendingEvents, with three differences. bool picks sendVerifyingEvent (true)
	 * or sendEvent (false) for each record, and a rejected record is never queued for deletion,
	 * whatever lastMessage says. With an empty queue and bool true, a bare EX event is sent
	 * instead of reporting nothing to sync.
	 */
	public synchronized String syncEvents(boolean bool) {
		// Sending records to server to sync with the device one at time
		System.out.println("SyncManager.sync() Entered sync in first sync  ");
		String rtn = "";
		RecordStoreHandle store = null;
		Vector recordIdToDelete = new Vector();
		Vector v = null;
		try {
			// Reads the whole queue and closes the store at once, as in syncPendingEvents; a
			// failed read leaves v null and leads to the empty-queue branch.
			store = RecordStoreHandle.getInstance("EventsDataStore");

			v = store.getAllRecords();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}
		try {
			if (v != null && v.size() > 0) {
				String today = DateUtils.formatDate(new Date(System
						.currentTimeMillis()), 1);
				// Same day rollover as in syncPendingEvents: a first run stores today's date, and
				// a later day clears "Log_Today".
				Vector vDate = StorageUtils.loadStrings("DATE_TODAY");
				if (vDate.size() == 0 || vDate == null) {
					DataOutputStream dos = null;
					byte[] data = null;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						dos = new DataOutputStream(baos);
						dos.writeUTF(DateUtils.formatDate(new Date(System
								.currentTimeMillis()), 1));
						dos.flush();
						data = baos.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (dos != null) {
							try {
								dos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					StorageUtils.writeStore(data, "DATE_TODAY");
				} else {
					String pDate = (String) vDate.elementAt(0);
					if (!pDate.equals(today)) {
						StorageUtils.deleteStore("Log_Today");
					}
				}

				// Records are sent from the last in the vector to the first, as in
				// syncPendingEvents.
				for (int i = v.size() - 1; i >= 0; i--) {

					SyncData data = new SyncData();
					ByteChunk b = (ByteChunk) v.elementAt(i);
					int id = b.getIndex();

					byte[] bt = b.getData();
					SyncData.deserialize(bt, data);
					String message = "";
					// Assignment pruning identical to syncPendingEvents. One-item workflows drop
					// the cached assignment whenever it is present, larger ones only on a matching
					// visible record. Both paths rewrite "assignmentGet" and "SCDataStore".
					if (!data.getPayload().getEventName().equals("TR")
							&& !data.getPayload().getEventName().equals("LB")) {
						Category cat = (Category) Settings
								.getWorkflows().get(
										data.getPayload().getWorkflowId());
						int itemssize = cat.getItems().size();
						if (data.getPayload().getAsId() != null) {
							Hashtable hs = Settings.getAssignments();
							if (itemssize == 1) {
								if (Settings.getAssignments().containsKey(
										data.getPayload().getAsId())) {

									RecordSettings r = (RecordSettings) Settings
											.getAssignments()
											.get(data.getPayload().getAsId());
									hs.remove(Integer.toString(r.getStatus()));
									Settings.setAssignments(hs);
									data.getPayload().setChecked(true);

									Vector vAssignmentGet = StorageUtils
											.loadStrings("assignmentGet");
									JsonObject recentAssignmentGet = null;
									if (vAssignmentGet.size() != 0) {
										recentAssignmentGet = new JsonObject(
												(String) vAssignmentGet
														.elementAt(0));
										JsonArray rlArray = recentAssignmentGet
												.getArray("workflows");
										JsonArray array = new JsonArray();
										for (int j = 0; j < rlArray.size(); j++) {
											Hashtable mapRC = new Hashtable();
											JsonObject list = rlArray
													.getObject(j);
											if (!list
													.getString("asId")
													.equals(
															data.getPayload()
																	.getAsId())) {
												mapRC
														.put(
																"assgnName",
																list
																		.getString("assgnName"));
												mapRC
														.put(
																"asId",
																list
																		.getString("asId"));
												mapRC.put("id", list
														.getString("id"));
												mapRC.put("name", list
														.getString("name"));
												mapRC
														.put(
																"scheduleStartTime",
																list
																		.getString("scheduleStartTime"));
												mapRC
														.put(
																"scheduleEndTime",
																list
																		.getString("scheduleEndTime"));
												mapRC.put("status", list
														.getString("status"));
												mapRC.put("text", list
														.getString("text"));

												array.add(mapRC);
											}
										}
										Hashtable mapRec = new Hashtable();
										mapRec.put("cId", recentAssignmentGet
												.get("cId"));
										mapRec.put("respCode",
												recentAssignmentGet
														.getString("respCode"));
										mapRec.put("workflows", array);
										mapRec.put("uId", recentAssignmentGet
												.get("uId"));
										mapRec.put("message",
												recentAssignmentGet
														.getString("message"));
										Settings.saveSettings("assignmentGet",
												new JsonObject(mapRec));

									}
									Vector vGetSC = StorageUtils
											.loadStrings("SCDataStore");
									ByteArrayOutputStream bosd = new ByteArrayOutputStream();
									DataOutputStream dosd = new DataOutputStream(
											bosd);
									for (int rcc = 0; rcc < vGetSC.size(); rcc++) {
										String srccd = vGetSC.elementAt(rcc)
												.toString();
										int indd = srccd.indexOf(",");
										String id_ = srccd.substring(0, indd);
										if (!(id_.equals(data.getPayload()
												.getAsId()))) {
											dosd.writeUTF(srccd);
										}
									}
									StorageUtils.writeStore(bosd
											.toByteArray(), "SCDataStore");
									dosd.flush();
									dosd.close();

								}
							} else {
								if (Settings.getAssignments().containsKey(
										data.getPayload().getAsId())) {

									RecordSettings r = (RecordSettings) Settings
											.getAssignments()
											.get(data.getPayload().getAsId());

									if (r.getTag().equals(
											data.getPayload().getEventId())) {
										if (r.isVisible()) {

											data.getPayload().setChecked(true);

											hs
													.remove(Integer
															.toString(r
																	.getStatus()));
											Settings.setAssignments(hs);

											Vector vAssignmentGet = StorageUtils
													.loadStrings("assignmentGet");
											JsonObject recentAssignmentGet = null;
											if (vAssignmentGet.size() != 0) {
												recentAssignmentGet = new JsonObject(
														(String) vAssignmentGet
																.elementAt(0));
												JsonArray rlArray = recentAssignmentGet
														.getArray("workflows");
												JsonArray array = new JsonArray();
												for (int j = 0; j < rlArray
														.size(); j++) {
													Hashtable mapRC = new Hashtable();
													JsonObject list = rlArray
															.getObject(j);
													if (!list
															.getString("asId")
															.equals(
																	data
																			.getPayload()
																			.getAsId())) {
														mapRC
																.put(
																		"assgnName",
																		list
																				.getString("assgnName"));
														mapRC
																.put(
																		"asId",
																		list
																				.getString("asId"));
														mapRC
																.put(
																		"id",
																		list
																				.getString("id"));
														mapRC
																.put(
																		"name",
																		list
																				.getString("name"));
														mapRC
																.put(
																		"scheduleStartTime",
																		list
																				.getString("scheduleStartTime"));
														mapRC
																.put(
																		"scheduleEndTime",
																		list
																				.getString("scheduleEndTime"));
														mapRC
																.put(
																		"status",
																		list
																				.getString("status"));
														mapRC
																.put(
																		"text",
																		list
																				.getString("text"));
														array.add(mapRC);
													}
												}
												Hashtable mapRec = new Hashtable();
												mapRec.put("cId",
														recentAssignmentGet
																.get("cId"));
												mapRec
														.put("respCode",
																recentAssignmentGet
																		.getString("respCode"));
												mapRec
														.put("workflows",
																array);
												mapRec.put("uId",
														recentAssignmentGet
																.get("uId"));
												mapRec
														.put("message",
																recentAssignmentGet
																		.getString("message"));
												Settings
														.saveSettings(
																"assignmentGet",
																new JsonObject(
																		mapRec));

											}
											Vector vGetSC = StorageUtils
													.loadStrings("SCDataStore");
											ByteArrayOutputStream bosd = new ByteArrayOutputStream();
											DataOutputStream dosd = new DataOutputStream(
													bosd);
											for (int rcc = 0; rcc < vGetSC
													.size(); rcc++) {
												String srccd = vGetSC
														.elementAt(rcc)
														.toString();
												int indd = srccd.indexOf(",");
												String id_ = srccd.substring(0,
														indd);
												if (!(id_.equals(data
														.getPayload()
														.getAsId()))) {
													dosd.writeUTF(srccd);
												}
											}
											StorageUtils.writeStore(bosd
													.toByteArray(),
													"SCDataStore");
											dosd.flush();
											dosd.close();

										}

									}
								}
							}
						}
					}

					boolean bEvent;
					// Both branches first stamp the record with the session id from
					// "SessionIdStore"; only the send differs. The verifying send renames
					// full-body events to EX and adds "verifying":"0", and its reply goes to
					// handleResponse rather than handleVerifyResponse.
					if (bool) {
						Vector vSession = StorageUtils
								.loadStrings("SessionIdStore");
						String sessionId = vSession.elementAt(0).toString();

						RecordData session = Settings.getSession();
						session.picExt = sessionId;
						data.setTag(Settings.getSession().picExt);

						bEvent = sendVerifyingEvent(data, message, true);
					} else {
						Vector vSession = StorageUtils
								.loadStrings("SessionIdStore");
						String sessionId = vSession.elementAt(0).toString();

						RecordData session = Settings.getSession();
						session.picExt = sessionId;
						data.setTag(Settings.getSession().picExt);

						bEvent = sendEvent(data, message);
					}

					if (bEvent) {
						if (data.getPayload() != null
								&& data.getPayload().getDynaFields() != null) {
							CaptureData c[] = data.getPayload().getDynaFields()
									.getItems();
							for (int j = 0; j < c.length; j++) {
								if (c[j] != null && c[j].getLabel().equals("")) {
									StorageUtils.clearImages(c[j].getValue());
								}
							}
						}

						System.out.println("=====================>id" + id);
						recordIdToDelete.addElement(new Integer(id));
					} else {
						// A rejected record stays in the store and is retried on the next pass.
						System.out.println(
								"rtn1");
					}
					// rtn is reset to an error line for every record and replaced by the Success
					// count only when some id has been queued. Two rejected records out of two
					// therefore end as the failure text.
					rtn = Localizer.INSTANCE.translate("Error") + ": " + message
							+ "\n";
					if (recordIdToDelete.size() > 0) {
						if(recordIdToDelete.size()==1)
							rtn = Localizer.INSTANCE.translate("Success") + ": "
							+ recordIdToDelete.size() +" "+Localizer.INSTANCE.translate("Record synced with server.");
						else
							rtn = Localizer.INSTANCE.translate("Success") + ": "
							+ recordIdToDelete.size() +" "+Localizer.INSTANCE.translate("Records synced with server.");
					}
				}
			} else {
				v = null;
				v = null;

				String fRC = "";
				// With nothing queued and bool true, a new SyncData with payload id "0" and name
				// "EX" is stamped with the session's kind, tag, session id and the current time.
				// It is sent through sendVerifyingEvent, which gives EX events only an id and a
				// name. If the reply is not "success", rtn stays empty and the result is the
				// nothing-to-sync text.
				if (bool) {
					EventData payload = new EventData("0", "EX");
					SyncData data = new SyncData("send",
							"eventSend", Settings.getSession().kind, Settings
									.getSession().tag);
					data.setTag(Settings.getSession().picExt);
					data.setTime(System.currentTimeMillis());
					data.setPayload(payload);
					boolean bEvent = false;
					bEvent = sendVerifyingEvent(data, fRC, true);
					if (bEvent) {
						fRC = "EX event sent to the server successfully";
						rtn = Localizer.INSTANCE.translate("Success") + ": " + fRC;
					}
				} else {
					fRC = Localizer.INSTANCE.translate("Nothing to Sync with Server");
					rtn = fRC;
				}
			}
		} catch (Exception e) {
			rtn = Localizer.INSTANCE.translate("Error") + ": " + e.getMessage();
			System.out.println("In exception");
		}

		// As in syncPendingEvents, queued ids are deleted even after an exception, and the prefix
		// of rtn picks the returned text.
		try {
			store = RecordStoreHandle.getInstance("EventsDataStore");
			for (int i = 0; i < recordIdToDelete.size(); i++) {
				System.out.println("Deleting..");
				int id = ((Integer) recordIdToDelete.elementAt(i)).intValue();
				store.deleteRecord(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				store.close();
			}
		}

		if (rtn.startsWith(Localizer.INSTANCE.translate("Error") + ":")) {
			return Localizer.INSTANCE.translate("Data Sync Failed!!");
		} else if (rtn.startsWith(Localizer.INSTANCE.translate("Success") + ":")) {
			return Localizer.INSTANCE.translate("Data Sync Successful") +"\n"+ rtn;
		} else {
			return Localizer.INSTANCE.translate("Nothing to Sync with Server");
		}
	}

	/**
	 * Plain send of one record: sendEventRecord without verify mode, returning true only when the
	 * reply's respCode is "success".
	 */
	public boolean sendEvent(SyncData data, String message)
			throws AppException {
		return sendEventRecord(data, message, false);
	}
	
	/**
	 * Sends one event like sendEventRecord, but stamps ts with the current time instead of the
	 * record's time. It turns the reply into display text rather than a boolean. Failures while
	 * building the event body or posting are printed and not rethrown, and the result is empty
	 * when no known reply case applies.
	 */
	public String sendEventMessage(SyncData data) {
				
		Hashtable ht = new Hashtable();
		new RequestHeaders();
		RequestHeaders.addDefaults(ht);
		ht.put("callType", "send");
		ht.put("callName", "eventSend");
		ht.put("cId", data.getCustId());
		ht.put("uId", data.getUid());
		ht.put("ptn", data.getDeviceId());
		System.out.println("SyncManager.sync() : data.getSessionId() : "
				+ data.getTag());
		ht.put("sessionId", data.getTag());
		System.out.println("SyncManager.sync() : data.getTs() : "
				+ data.getTime());
		ht.put("ts", Long.toString(System.currentTimeMillis()));

		EventData payload = data.getPayload();
		System.out.println("SyncManager.sync() : payload : " + payload);
		JsonObject eventData = new JsonObject();
		try {
			// Every event except TR and LB gets the full body: ids, names, optional ec and asId,
			// workflow fields, the dynamic field list and the unique id. The sendSms, sendEmail
			// and clockOn flags come from the MenuItem stored in Settings.events under the event
			// id. If no item is stored, the resulting exception is caught below and the body is
			// sent as filled so far.
			if (!data.getPayload().getEventName().equals("TR")
					&& !data.getPayload().getEventName().equals("LB")) {
				eventData.put("eventId", data.getPayload().getEventId());
				eventData.put("eventName", data.getPayload().getEventName());
				if (data.getPayload().getAsId() != null) {
					Settings.getAssignments().get(
							data.getPayload().getAsId());
				}
				MenuItem m = (MenuItem) Settings.events.get(data.getPayload()
						.getEventId());
				if (data.getPayload().hasEc()) {
					eventData
							.put("ec", data.getPayload().getWorkflowName());
				}
				eventData.put("sendSms", m.getPic());
				eventData.put("sendEmail", m.getPicExt());
				eventData.put("clockOn", m.isVisible() ? "1" : "0");
				if (data.getPayload().getAsId() != null) {
					eventData.put("asId", data.getPayload().getAsId());
				}
				eventData.put("workflowId", data.getPayload().getWorkflowId());
				eventData.put("workflowName", data.getPayload()
						.getWorkflowName());
				eventData.put("dynafields", payload.getDynaFields()
						.buildItemList());
				eventData.put("uniqueId", payload.getUniqueId());
			} else {
				if (data.getPayload().getEventName().equals("CC")) {
					eventData.put("eventId", data.getPayload().getEventId());
					eventData
							.put("eventName", data.getPayload().getEventName());
				}
			}
		} catch (Exception e) {
			System.out.println("in loop5");
		}
		System.out.println("SyncManager.sync() : data.getPayloadData()"
				+ ".getEventName() : "
				+ data.getPayload().getEventName());
		ht.put("eventData", eventData);
		// locData is the payload's location table; LB events add a "bs" key holding the event
		// name.
		Hashtable temp = payload.getLocation().getHashtable();
		if (data.getPayload().getEventName().equals("LB")) {
			temp.put("bs", data.getPayload().getEventName());
		}

		ht.put("locData", new JsonObject(temp));


		System.out
				.println("HT ready:" + ht);
		JsonObject jobj = new JsonObject(ht);
		// If posting or parsing fails, the exception is printed and jobj still holds the request
		// object built above, so the reply checks below run against it.
		try {
			String res = postRequest(jobj);
			System.out.println("SyncManager.sync(): response:"
					+ res);
			jobj = new JsonObject(res);
		} catch (AppException e) {
			System.out.println("in this loop");
			e.printStackTrace();
		} catch (Exception ea) {
			System.out.println("in this loop2548");

		}
		StringBuffer buf = new StringBuffer();

		// A "qbsuccess" reply is flattened. For every top-level key other than respCode and
		// message whose value is a JSON object, each inner pair becomes a "key:value" line, and
		// two newlines follow every top-level key. Example: a reply with respCode "qbsuccess" and
		// "acct" holding bal "10" yields "bal:10" followed by three newlines.
		if (jobj.has("respCode")) {
			System.out.println("inrespCode");
			try {
				if (jobj.getString("respCode").equals("qbsuccess")) {
					Enumeration e2 = jobj.keys();
					while (e2.hasMoreElements()) {
						String key = (String) e2.nextElement();
						if (key.equals("respCode") || key.equals("message")) {
							continue;
						}

						try {
							System.out.println("check-----------------> 1");
							Object obj = jobj.get(key);
							System.out.println("check-----------------> 2");
							if (obj instanceof JsonObject) {
								JsonObject o = (JsonObject) obj;
								Enumeration e1 = o.keys();
								System.out.println("check-----------------> 3");
								while (e1.hasMoreElements()) {
									System.out
											.println("check--------------------->4");
									String k = (String) e1.nextElement();
									buf
											.append(k + ":" + o.getString(k) + "\n");

								}
							}
							buf.append("\n").append("\n");
						} catch (AppException ee) {
							System.out.println("in this loop2");
							ee.printStackTrace();
						}
					}

				} else if (jobj.getString("respCode").equals("failure")
						|| jobj.getString("respCode").equals(
								"failed")) {
					if (jobj.getString("message").equals(
							"Connection_Error")) {
						buf.append(Localizer.INSTANCE.translate("Error in connection. Please try later."))
								.append("\n");
					} else if (jobj.getString("message").equals(
							"Data_Not_Available")
							|| jobj.getString("message").equals(
									"Data Type Not Found")) {
						buf
								.append(Localizer.INSTANCE.translate("Sorry. No data found for the request."))
								.append("\n");
					} else if (jobj.getString("message").equals("Error")) {
						buf.append(Localizer.INSTANCE.translate("Data is incorrect")).append("\n");
					}
				}

			} catch (AppException e) {
				System.out.println("in this loop3");
				e.printStackTrace();
			}
		}
		System.out.println("@@@@@@@@@@@@@@@2" + buf.toString());
		return buf.toString();
	}

	/**
	 * Builds the eventSend request for one stored record, posts it, and returns whether respCode
	 * is "success". lastMessage takes the reply's message, and handleVerifyResponse then processes
	 * the reply. Logs, follow-up calls and listener messages are therefore handled before the
	 * boolean is returned. Errors from posting or parsing the reply are not caught here.
	 */
	private boolean sendEventRecord(SyncData data, String message,
			boolean isVerifyMode) throws AppException {
		boolean sRespDate = true;
		Hashtable ht = new Hashtable();
		new RequestHeaders();
		RequestHeaders.addDefaults(ht);
		ht.put("callType", "send");
		ht.put("callName", "eventSend");
		ht.put("cId", data.getCustId());
		ht.put("uId", data.getUid());
		ht.put("ptn", data.getDeviceId());
		System.out.println("SyncManager.sync() : data.getSessionId() : "
				+ data.getTag());
		ht.put("sessionId", data.getTag());
		// ts is the time stored with the record, whereas sendEventMessage sends the current time.
		ht.put("ts", Long.toString(data.getTime()));

		EventData payload = data.getPayload();
		JsonObject eventData = new JsonObject();
		// Only events other than TR, LB, EX and CC get the full body; in verify mode their name is
		// sent as EX.
		if (!data.getPayload().getEventName().equals("TR")
				&& !data.getPayload().getEventName().equals("LB")
				&& !data.getPayload().getEventName().equals("EX")
				&& !data.getPayload().getEventName().equals("CC")) {
			eventData.put("eventId", data.getPayload().getEventId());
			if (isVerifyMode) {
				eventData.put("eventName", "EX");
			} else {
				eventData.put("eventName", data.getPayload()
						.getEventName());
			}
			if (data.getPayload().getAsId() != null) {
				Settings.getAssignments().get(
						data.getPayload().getAsId());
			}
			MenuItem m = (MenuItem) Settings.events.get(data.getPayload()
					.getEventId());
			if (data.getPayload().hasEc()) {
				eventData
						.put("ec", data.getPayload().getWorkflowName());
			}
			eventData.put("sendSms", m.getPic());
			eventData.put("sendEmail", m.getPicExt());
			eventData.put("clockOn", m.isVisible() ? "1" : "0");
			if (data.getPayload().getAsId() != null) {
				eventData.put("asId", data.getPayload().getAsId());
			}
			eventData.put("workflowId", data.getPayload().getWorkflowId());
			eventData.put("workflowName", data.getPayload()
					.getWorkflowName());
			eventData.put("dynafields", payload.getDynaFields()
					.buildItemList());
			eventData.put("uniqueId", payload.getUniqueId());
			System.out.println("=================>>>verifying"
					+ m.getName());
		} else {
			// EX and CC send just their id and name; TR and LB send an empty eventData.
			if (data.getPayload().getEventName().equals("EX")) {
				eventData.put("eventId", data.getPayload().getEventId());
				eventData
						.put("eventName", data.getPayload().getEventName());
			} else {
				if (data.getPayload().getEventName().equals("CC")) {
					eventData.put("eventId", data.getPayload().getEventId());
					eventData
							.put("eventName", data.getPayload().getEventName());
				}
			}
		}
		System.out.println("SyncManager.sync() : data.getPayloadData()"
				+ ".getEventName() : "
				+ data.getPayload().getEventName());
		ht.put("eventData", eventData);
		Hashtable temp = payload.getLocation().getHashtable();
		if (data.getPayload().getEventName().equals("LB")) {
			temp.put("bs", data.getPayload().getEventName());
		}

		ht.put("locData", new JsonObject(temp));

		// ht already holds this eventData object, and the request JSON is built only at the post
		// below, so renaming TR to EX here still reaches the server.
		if (isVerifyMode && (data.getPayload().getEventName().equals("TR"))) {
			eventData.put("eventName", "EX");
		}

		System.out.println("SyncManager.sync(): HT ready:" + ht);
		String res = postRequest(new JsonObject(ht));
		JsonObject jobj = new JsonObject(res);
		// lastMessage is overwritten by every send, and handleVerifyResponse may overwrite it
		// again with "failure". syncPendingEvents reads it right after this returns.
		lastMessage = jobj.getString("message");
		if (jobj.getString("respCode").equals("success")) {
			sRespDate = true;
		} else {
			sRespDate = false;
		}
		// The event name and the record time formatted by DateUtils.formatMillis are passed for
		// the log line. An AppException thrown there is printed, so the returned value depends
		// only on respCode.
		try {
			handleVerifyResponse(data.getPayload().getEventName(), DateUtils.formatMillis(data
					.getTime()), jobj);
		} catch (AppException ea) {
			System.out.println("JsonException:" + ea);
		}
		return sRespDate;
	}

	/**
	 * Verifying variant of sendEventRecord. Full-body events are always sent with the name EX and
	 * an extra "verifying":"0", and TR is always renamed to EX. The reply is passed to
	 * handleResponse, which logs and counts but never calls the listener.
	 */
	private boolean sendVerifyingEvent(SyncData data, String message,
			boolean isVerifyMode) throws AppException {
		boolean sRespDate = true;
		Hashtable ht = new Hashtable();
		new RequestHeaders();
		RequestHeaders.addDefaults(ht);
		ht.put("callType", "send");
		ht.put("callName", "eventSend");
		ht.put("cId", data.getCustId());
		ht.put("uId", data.getUid());
		ht.put("ptn", data.getDeviceId());
		System.out.println("SyncManager.sync() : data.getSessionId() : "
				+ data.getTag());
		ht.put("sessionId", data.getTag());
		ht.put("ts", Long.toString(data.getTime()));

		EventData payload = data.getPayload();
		JsonObject eventData = new JsonObject();
		if (!data.getPayload().getEventName().equals("TR")
				&& !data.getPayload().getEventName().equals("LB")
				&& !data.getPayload().getEventName().equals("EX")
				&& !data.getPayload().getEventName().equals("CC")) {
			eventData.put("eventId", data.getPayload().getEventId());
			eventData.put("eventName", "EX");
			if (data.getPayload().getAsId() != null) {
				Settings.getAssignments().get(
						data.getPayload().getAsId());
			}
			MenuItem m = (MenuItem) Settings.events.get(data.getPayload()
					.getEventId());
			if (data.getPayload().hasEc()) {
				eventData
						.put("ec", data.getPayload().getWorkflowName());
			}
			eventData.put("sendSms", m.getPic());
			eventData.put("sendEmail", m.getPicExt());
			eventData.put("clockOn", m.isVisible() ? "1" : "0");
			if (data.getPayload().getAsId() != null) {
				eventData.put("asId", data.getPayload().getAsId());
			}
			eventData.put("workflowId", data.getPayload().getWorkflowId());
			eventData.put("workflowName", data.getPayload()
					.getWorkflowName());
			eventData.put("dynafields", payload.getDynaFields()
					.buildItemList());
			eventData.put("uniqueId", payload.getUniqueId());
			eventData.put("verifying", "0");
			System.out.println("=================>>>verifying"
					+ m.getName());
		} else {
			if (data.getPayload().getEventName().equals("EX")) {
				eventData.put("eventId", data.getPayload().getEventId());
				eventData
						.put("eventName", data.getPayload().getEventName());
			} else {
				if (data.getPayload().getEventName().equals("CC")) {
					eventData.put("eventId", data.getPayload().getEventId());
					eventData
							.put("eventName", data.getPayload().getEventName());
				}
			}
		}
		System.out.println("SyncManager.sync() : data.getPayloadData()"
				+ ".getEventName() : "
				+ data.getPayload().getEventName());
		ht.put("eventData", eventData);
		Hashtable temp = payload.getLocation().getHashtable();
		if (data.getPayload().getEventName().equals("LB")) {
			temp.put("bs", data.getPayload().getEventName());
		}

		ht.put("locData", new JsonObject(temp));

		// TR is renamed to EX here without any mode check; eventData is already in ht, so the
		// change reaches the request.
		if (data.getPayload().getEventName().equals("TR")) {
			eventData.put("eventName", "EX");
		}

		System.out.println(" HT ready:" + ht);
		String res = postRequest(new JsonObject(ht));
		JsonObject jobj = new JsonObject(res);

		// Same lastMessage and respCode handling as sendEventRecord; handleResponse then does the
		// logging and the follow-up calls.
		lastMessage = jobj.getString("message");
		if (jobj.getString("respCode").equals("success")) {
			sRespDate = true;
		} else {
			sRespDate = false;
		}
		try {
			handleResponse(data.getPayload().getEventName(), DateUtils
					.formatMillis(data.getTime()), jobj);
		} catch (AppException ea) {
			System.out.println("JsonException:" + ea);
		}
		return sRespDate;
	}

	/**
	 * Applies an eventSend reply without any user interface. TR events call Settings.endUpdate
	 * first. A "success" reply rewrites the "Log" line and raises the daily counters in
	 * "Log_Today", and any "callToDo" names are refetched through loginWithSession.
	 */
	private void handleResponse(String eventName, String date,
			JsonObject jobj) {
		System.out.println("SyncManager.responseHandler() " + jobj);
		if (eventName.equals("TR")) {
			Settings.endUpdate();
		}
		JsonArray callRC = null;
		try {

			// If reading callToDo throws, callRC stays null and no follow-up calls are made.
			callRC = jobj.getArray("callToDo");

		} catch (Exception e) {
			System.out.println("SyncManager.responseHandler() No calls to do!! ye");
		}
		String respRC = jobj.getString("respCode");

		if (respRC.equals("success")) {

			RecordStoreHandle store = null;
			String aCode = Localizer.INSTANCE.translate("Data Sync Successful.");

			// The "Log" store keeps one line, "<event> <date> <translated text>": every existing
			// record is overwritten with it, or it is added when the store is empty.
			try {// Saving the status of last synchronization in log store
				store = RecordStoreHandle.getInstance("Log");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(eventName + " " + date + " " + aCode);
				RecordEnumeration re = store.enumerateRecords(null, null);
				if (re.numRecords() > 0) {
					while (re.hasNextElement()) {
						store.setRecord(re.nextRecordId(), baos.toByteArray());
					}
				} else {
					store.addRecord(baos.toByteArray());
				}
				re.destroy();

			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (store != null) {
					store.close();
				}
			}
		}

		if (respRC.equals("success")) {

			int successCount = 0;
			int failureCount = 0;
			RecordStoreHandle store = null;
			try {
				// Log_Today holds one UTF string "successes,failures". TR replies raise the first
				// number and every other event raises the second: a stored "3,1" becomes "4,1" for
				// TR and "3,2" otherwise. An empty store starts both at 0. A stored value without
				// a comma or with non-numeric parts throws, and the counters are not written.
				store = RecordStoreHandle.getInstance("Log_Today");

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				Vector v = store.getAllRecords();
				if (v != null && v.size() != 0) {
					System.out.println("SyncManager: v.size()" + v.size());
					ByteChunk b = (ByteChunk) v.elementAt(0);
					byte[] data = b.getData();
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					String value = dis.readUTF();
					int cIndex = value.indexOf(",");
					String success = value.substring(0, cIndex);
					String failure = value.substring(cIndex + 1);
					successCount = Integer.parseInt(success);
					failureCount = Integer.parseInt(failure);
				}

				if (eventName.equals("TR")) {
					successCount++;
				} else {
					failureCount++;
				}
				dos.writeUTF(Integer.toString(successCount) + ","
						+ Integer.toString(failureCount));
				RecordEnumeration re = store.enumerateRecords(null, null);
				if (re.numRecords() > 0) {
					while (re.hasNextElement()) {
						store.setRecord(re.nextRecordId(), baos.toByteArray());
					}
				} else {
					store.addRecord(baos.toByteArray());
				}
				re.destroy();
				// DATE_TODAY is replaced with today's date, so the next sync pass sees the same
				// day and keeps these counters.
				StorageUtils.deleteStore("DATE_TODAY");
				DataOutputStream dos1 = null;
				byte[] data1 = null;
				try {
					ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
					dos1 = new DataOutputStream(baos1);
					dos1.writeUTF(DateUtils.formatDate(new Date(System
							.currentTimeMillis()), 1));
					dos1.flush();
					data1 = baos1.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dos1 != null) {
						try {
							dos1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				StorageUtils.writeStore(data1, "DATE_TODAY");

			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (store != null) {
					store.close();
				}
			}
		}

		

		// Follow-up call names from callToDo are copied into a Vector and passed to
		// loginWithSession, which reposts them under the stored session and saves each successful
		// reply.
		if (callRC != null) {

			Vector calls = new Vector();
			for (int i = 0; i < callRC.size(); i++) {
				calls.addElement(callRC.get(i));
			}
			loginWithSession(calls);
		}
	}

	/**
	 * Applies a reply to a plain send. A "verifying" or "success" reply carrying an "ivj" list is
	 * shown through the listener. A "failure" reply sets lastMessage to "failure" and shows the
	 * server message as an error. A "success" reply also updates "Log" and "Log_Today" as in
	 * handleResponse, and callToDo names are refetched last. setListener must have run before such
	 * replies arrive.
	 */
	private void handleVerifyResponse(String eventName, String date,
			JsonObject jobj) {
		System.out.println("SyncManager.responseHandler() " + jobj);
		if (eventName.equals("TR")) {
			Settings.endUpdate();
		}
		JsonArray callRC = null;
		try {

			callRC = jobj.getArray("callToDo");

		} catch (Exception e) {
			System.out.println("SyncManager.responseHandler() No calls to do!! ye");
		}
		String respRC = jobj.getString("respCode");

		// Each ivj entry is a name and value pair. buf receives every pair, and buf1 every pair
		// except Status and Description, compared case-insensitively; a name of "*" is written
		// without the colon. Example: (Status, OK) and (Amount, 5) give "Status : OK" and "Amount
		// : 5" in the first text and only "Amount : 5" in the second.
		if (respRC.equals("verifying")) {
			StringBuffer buf = new StringBuffer();
			StringBuffer buf1 = new StringBuffer();
			MenuItem mi = new MenuItem();
			if (jobj.has("ivj")) {
				if (jobj.has("verifying")) {
					mi.setName(jobj.getString("verifying"));
					System.out.println("=============>"+jobj
							.getString("verifying"));
				}

				if (jobj.get("respCode").equals("verifying")) {
					JsonArray callRC1 = jobj.getArray("ivj");
					if (callRC1.size() > 0) {
						for (int i = 0; i < callRC1.size(); i++) {
							JsonObject obj = callRC1.getObject(i);
							String nam = obj.getString("name");
							String val = obj.getString("value");
							// Status and Description lines go only into the first text
							if (nam.equalsIgnoreCase("Status")
									|| nam.equalsIgnoreCase("Description")) {
								if (nam.equals("*")) {
									buf.append(nam + " ").append(val).append(
											"\n");
								} else {
									buf.append(nam + " : ").append(val).append(
											"\n");
								}

							} else {
								if (nam.equals("*")) {
									buf.append(nam + " ").append(val).append(
											"\n");
									buf1.append(nam + " ").append(val).append(
											"\n");
								} else {
									buf.append(nam + " : ").append(val).append(
											"\n");
									buf1.append(nam + " : ").append(val).append(
											"\n");
								}

							}

						}

						// Both texts go out in one showMessage call, joined by "@"; nothing is
						// shown for an empty ivj list.
						listener.showMessage(buf.toString() + "@" + buf1.toString());
					}
				}
			}
		}

		StringBuffer buf = new StringBuffer();
		StringBuffer buf1 = new StringBuffer();
		// A "success" reply carrying ivj is shown the same way, split into the same two texts.
		if (respRC.equals("success")) {
			if (jobj.has("ivj")) {
				JsonArray callRC1 = jobj.getArray("ivj");
				System.out.println("======================== ivj :"+ callRC1.size());
				if (callRC1.size() > 0) {
					for (int i = 0; i < callRC1.size(); i++) {
						JsonObject obj = callRC1.getObject(i);
						String nam = obj.getString("name");
						String val = obj.getString("value");
						// Status and Description lines go only into the first text
						if (nam.equalsIgnoreCase("Status")
								|| nam.equalsIgnoreCase("Description")) {
							if (nam.equals("*")) {
								buf.append(nam + " ").append(val).append("\n");
							} else {
								buf.append(nam + " : ").append(val).append("\n");
							}

						} else {
							if (nam.equals("*")) {
								buf.append(nam + " ").append(val).append("\n");
								buf1.append(nam + " ").append(val).append("\n");
							} else {
								buf.append(nam + " : ").append(val).append("\n");
								buf1.append(nam + " : ").append(val).append("\n");
							}

						}

					}

					listener.showMessage(buf.toString() + "@" + buf1.toString());
				}
			}
		}
		// Setting lastMessage to "failure" here replaces the message stored by sendEventRecord,
		// which makes syncPendingEvents drop the record instead of retrying it.
		if (respRC.equals("failure")
				&& jobj.getString("respCode").equals("failure")) {
			lastMessage = jobj.getString("respCode");
			StringBuffer bufe = new StringBuffer();

			bufe.append(jobj.getString("message"));
			listener.showError(bufe.toString());
		}
		// Same Log and Log_Today updates as in handleResponse, including the TR versus other-event
		// counter split and the DATE_TODAY refresh.
		if (respRC.equals("success")) {

			RecordStoreHandle store = null;
			String aCode = Localizer.INSTANCE.translate("Data Sync Successful.");

			try {// Saving the status of last synchronization in log store
				store = RecordStoreHandle.getInstance("Log");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(eventName + " " + date + " " + aCode);
				RecordEnumeration re = store.enumerateRecords(null, null);
				if (re.numRecords() > 0) {
					while (re.hasNextElement()) {
						store.setRecord(re.nextRecordId(), baos.toByteArray());
					}
				} else {
					store.addRecord(baos.toByteArray());
				}
				re.destroy();

			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (store != null) {
					store.close();
				}
			}

		}
		if (respRC.equals("success")) {

			int successCount = 0;
			int failureCount = 0;
			RecordStoreHandle store = null;
			try {
				store = RecordStoreHandle.getInstance("Log_Today");

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				Vector v = store.getAllRecords();
				if (v != null && v.size() != 0) {
					System.out.println("SyncManager: v.size()" + v.size());
					ByteChunk b = (ByteChunk) v.elementAt(0);
					byte[] data = b.getData();
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					String value = dis.readUTF();
					int cIndex = value.indexOf(",");
					String success = value.substring(0, cIndex);
					String failure = value.substring(cIndex + 1);
					successCount = Integer.parseInt(success);
					failureCount = Integer.parseInt(failure);
				}

				if (eventName.equals("TR")) {
					successCount++;
				} else {
					failureCount++;
				}
				dos.writeUTF(Integer.toString(successCount) + ","
						+ Integer.toString(failureCount));
				RecordEnumeration re = store.enumerateRecords(null, null);
				if (re.numRecords() > 0) {
					while (re.hasNextElement()) {
						store.setRecord(re.nextRecordId(), baos.toByteArray());
					}
				} else {
					store.addRecord(baos.toByteArray());
				}
				re.destroy();
				StorageUtils.deleteStore("DATE_TODAY");
				DataOutputStream dos1 = null;
				byte[] data1 = null;
				try {
					ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
					dos1 = new DataOutputStream(baos1);
					dos1.writeUTF(DateUtils.formatDate(new Date(System
							.currentTimeMillis()), 1));
					dos1.flush();
					data1 = baos1.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dos1 != null) {
						try {
							dos1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				StorageUtils.writeStore(data1, "DATE_TODAY");

			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (store != null) {
					store.close();
				}
			}
		}

		// callToDo names are refetched through loginWithSession exactly as in handleResponse.
		if (callRC != null) {

			Vector calls = new Vector();
			for (int i = 0; i < callRC.size(); i++) {
				calls.addElement(callRC.get(i));
			}
			loginWithSession(calls);
		}
	}

	/**
	 * Fetches each named call using the shared request table. callName is overwritten for each
	 * call, the table is encoded as a "jsonString" form field, and each "success" reply is saved
	 * under the call name. Settings.loadSettings runs once after all calls, so the saved replies
	 * take effect together.
	 */
	private void sendCalls(JsonArray calls, Hashtable ht) {
		HttpTransportAgent.url = "http://" + config.label + "/mg.do";
		for (int i = 0; i < calls.size(); i++) {
			String callName = calls.getString(i);

			ht.put("callName", callName);

			JsonObject jobj = new JsonObject(ht);
			System.out.println("JsonObj: " + jobj);
			String res = jobj.toString();
			try {
				// If URL encoding fails, the raw JSON text is sent instead.
				res = UrlEncoder.encode(jobj.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String params = "jsonString=" + res;
			res = transport.sendMessage(params, "UTF-8");
			System.out.println(res);
			jobj = new JsonObject(res);
			String respCode = (String) jobj.get("respCode");
			// Replies other than "success" are skipped without saving, and the next call proceeds.
			// An "assignmentGet" reply is first merged with the cached copy by
			// Settings.mergeSchedules when a non-empty one exists.
			if (respCode.equals("success")) {
				Vector vAssignmentGet1 =null;
				if (callName.equals("assignmentGet")) {
					vAssignmentGet1 = StorageUtils
							.loadStrings("assignmentGet");
					if (vAssignmentGet1 != null) {
						if (vAssignmentGet1.size() != 0) {
							jobj = Settings.mergeSchedules(jobj);
						}
					}
				}
				Settings.saveSettings(callName, jobj);
			}
		}
		Settings.loadSettings();
	}
	
	/**
	 * Encodes the request as a "jsonString" form field and returns the raw reply body. The static
	 * HttpTransportAgent.url is reset from config.label first, because every request in this class
	 * shares it. As in sendCalls, an encoding failure falls back to the plain JSON text.
	 */
	private String postRequest(JsonObject jobj) {
		System.out.println("SyncManager.makeCall() Entered");
		String res2 = jobj.toString();
		try {
			res2 = UrlEncoder.encode(jobj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTransportAgent.url = "http://" + config.label + "/mg.do";
		String params2 = "jsonString=" + res2;
		String res3 = transport.sendMessage(params2, "UTF-8");
		return res3;
	}

	/**
	 * Copies the login fields from the session: kind as cId, label as ptn, value as passwd, owner
	 * as imei, picture as appVersion and note as phoneModel, with ts set to now. Callers that
	 * reuse the table for later calls remove passwd themselves.
	 */
	private static void fillLoginParams(RecordData session,
			Hashtable ht) {
		ht.put("cId", session.kind);
		ht.put("ptn", session.label);
		ht.put("passwd", session.value);
		ht.put("imei", session.getOwner());
		ht.put("appVersion", session.picture);
		ht.put("phoneModel", session.getNote());
		ht.put("ts", Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Posts a login request built from session. On "success" it fills session from the reply
	 * (localeId into status, sessionId into picExt, uId into tag) and stores it in Settings. It
	 * then saves the session id and the serialized session and fetches every call named in
	 * callToDo. Any other respCode returns false; labels are initialised in both cases.
	 */
	public synchronized boolean login(RecordData session) {
		System.out.println("SyncManager.login() Entered");
		boolean b = true;
		Hashtable ht = new Hashtable();
		new RequestHeaders();
		RequestHeaders.addDefaults(ht);
		ht.put("callType", "get");
		ht.put("callName", "login");
		fillLoginParams(session, ht);
		JsonObject jobj = new JsonObject(ht);
		String res = jobj.toString();
		try {
			res = UrlEncoder.encode(jobj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTransportAgent.url = "http://" + config.label + "/mg.do";
		String params = "jsonString=" + res;
		res = transport.sendMessage(params, "UTF-8");
		System.out.println("res: " + res);
		jobj = new JsonObject(res);
		String respCode = (String) jobj.get("respCode");
		jobj.getString("message");
		if ("success".equals(respCode)) {
			b = true;
			String status = jobj.getString("localeId");
			session.setStatus(status);
			String sessionId = jobj.getString("sessionId");
			session.picExt = sessionId;
			String uid = jobj.getString("uId");
			session.tag = uid;
			session.setExtra("NA");
			// The note is set to the platform property only after the request, so this request's
			// phoneModel came from the note the session already had. Later calls through
			// fillLoginParams send the platform value.
			session.setNote(System.getProperty("microedition.platform"));
			Settings.setSession(session);
			
			
			// SessionIdStore keeps one record holding the session id, overwritten on each login;
			// every sync pass and loginWithSession read its first record.
			RecordStoreHandle store = null;
			try {
				store = RecordStoreHandle.getInstance("SessionIdStore");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(session.picExt );
				RecordEnumeration re = store.enumerateRecords(null, null);
				if (re.numRecords() > 0) {
					while (re.hasNextElement()) {
						store.setRecord(re.nextRecordId(), baos.toByteArray());
					}
				} else {
					store.addRecord(baos.toByteArray());
				}
				re.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (store != null) {
					store.close();
				}
			}
			
			DelegatingHolder.initLabels();
			LogicController.formManager.renderWait(
					MenuTitles.loginFormTitle,
					Localizer.INSTANCE.translate("Downloading Setup Info..."));
			// The updated session is serialized into CredentialDataStore after the wait screen is
			// shown.
			byte[] data1 = session.serialize();
			StorageUtils.writeStore(data1, "CredentialDataStore");
			JsonArray callRC = jobj.getArray("callToDo");

			// The login table is reused for the setup calls: uId and sessionId are added and
			// passwd is removed before sendCalls posts each callToDo name.
			ht.put("uId", session.tag);
			ht.remove("passwd");
			ht.put("sessionId", session.picExt);
			sendCalls(callRC, ht);
		} else {
			b = false;
		}
		DelegatingHolder.initLabels();
		return b;
	}

	/**
	 * Replays server-requested calls under the current session. A login-style table is filled from
	 * Settings.getSession(), the session id is refreshed from the first "SessionIdStore" record
	 * and passwd is dropped. sendCalls then fetches and saves each name in calls. Returns true
	 * whatever the replies were; an empty SessionIdStore makes elementAt throw before any call is
	 * sent.
	 */
	public synchronized boolean loginWithSession(Vector calls) {
		Hashtable ht = new Hashtable();
		new RequestHeaders();
		RequestHeaders.addDefaults(ht);
		ht.put("callType", "get");
		ht.put("callName", "login");
		fillLoginParams(Settings.getSession(), ht);
		ht.put("uId", Settings.getSession().tag);
		Vector vSession = StorageUtils.loadStrings("SessionIdStore");
		String sessionId = vSession.elementAt(0).toString();

		RecordData session = Settings.getSession();
		session.picExt = sessionId;

		ht.remove("passwd");

		ht.put("sessionId", Settings.getSession().picExt);

		sendCalls(new JsonArray(calls), ht);
		return true;
	}

	/**
	 * Sets the target for the showMessage and showError calls in handleVerifyResponse; until this
	 * is called, listener is null.
	 */
	public void setListener(LogicController given) {
		listener = given;
	}
}
