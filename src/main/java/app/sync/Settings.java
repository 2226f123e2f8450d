/*
 * Keeps the app's server configuration in static tables and caches the raw server replies in
 * storage. saveSettings serialises a reply with writeUTF into a store named after its request.
 * loadSettings reads the six stores back in a fixed order, and applyResponse turns each reply into
 * entries of the settings, dynaFields, events, workflows, assignments and logos tables.
 * mergeSchedules folds a schedule update into the cached assignmentGet reply and flags the change.
 * A counter lets callers bracket work with beginUpdate and endUpdate.
 */
package app.sync;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Settings {

    /**
     * Changed only inside the synchronized methods below, and endUpdate stops at zero, so an extra
     * endUpdate cannot make it negative: begin, end, end leaves 0.
     */
    private static volatile int updateCounter = 0;

    // dynamic fields
    private static Hashtable dynaFields = new Hashtable();
    // events
    public static Hashtable events = new Hashtable();
    // workflow
    private static Hashtable workflows = new Hashtable();
    // assignments
    private static Hashtable assignments = new Hashtable();
    // session
    private static RecordData session;

    // settings
    private static Hashtable settings = new Hashtable();


    /**
     * The getters hand out the live tables, not copies, so a caller's changes are seen by every
     * other user; reset and the setters replace the tables, and a reference taken earlier keeps
     * pointing at the old one.
     */
    public static Hashtable getDynaFields() {
        return dynaFields;
    }

    public static Hashtable getEvents() {
        return events;
    }

    public static Hashtable getWorkflows() {
        return workflows;
    }

    public static void setWorkflows(Hashtable workflows) {
        Settings.workflows = workflows;
    }

    public static Hashtable getAssignments() {
        return assignments;
    }

    public static void setAssignments(Hashtable assignments) {
        Settings.assignments = assignments;
    }

    public static RecordData getSession() {
        return session;
    }

    public static void setSession(RecordData session) {
        Settings.session = session;
    }

    public static Hashtable getSettings() {
        return Settings.settings;
    }
    /**
     * Filled only by the logoGet reply, with the logo string as both key and value, so the same
     * logo is held once.
     */
    private static Hashtable logos = new Hashtable();
    /**
     * Set true by mergeSchedules for each workflow it handles; nothing in this class sets it back
     * to false except a call to setSchedulesChanged.
     */
    private static boolean schedulesChanged = false;
    public static Vector pendingResponses = new Vector();
    public static Vector pendingSubmits = new Vector();
    public static Hashtable records = new Hashtable();
    public static Hashtable formCache = new Hashtable();

    /**
     * The reference is final but the table is not; the static block fills it with numeric code
     * strings mapped to language codes.
     */
    public static final Hashtable languages = new Hashtable();

    static {
        languages.put("1", "en"); //English
        languages.put("2", "ar"); //Arabic
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private Settings() {
    }

    public static boolean isSchedulesChanged() {
        return schedulesChanged;
    }

    public static void setSchedulesChanged(boolean schedulesChanged) {
        Settings.schedulesChanged = schedulesChanged;
    }

    /**
     * The six requests whose cached replies loadSettings expects. saveSettings stores each reply
     * under its request name.
     */
    public static Vector getRequestNames() {
        // A new Vector on each call, so callers may change it freely; loadSettings reads the
        // stores in a different order from this one.
        Vector requestNames = new Vector();
        requestNames.addElement("settingsGet");
        requestNames.addElement("workflowGet");
        requestNames.addElement("eventGet");
        requestNames.addElement("dynafieldsGet");
        requestNames.addElement("assignmentGet");
        requestNames.addElement("logoGet");

        return requestNames;
    }

    /**
     * Same shape as getRequestNames, with assignmentGet alone.
     */
    public static Vector getAssignmentRequestNames() {
        Vector requestNames = new Vector();
        requestNames.addElement("assignmentGet");
        return requestNames;
    }

    /**
     * Clears the session and replaces the dynaFields, events, workflows and assignments tables;
     * settings, logos, the pending vectors, records, formCache and the schedulesChanged flag keep
     * their contents.
     */
    public static void reset() {
        session = null;
        dynaFields = new Hashtable();
        events = new Hashtable();
        workflows = new Hashtable();
        assignments = new Hashtable();
    }
    public static synchronized void beginUpdate() {
        Settings.updateCounter++;
    }

    public static synchronized void endUpdate() {
        if (Settings.updateCounter > 0) {
            Settings.updateCounter--;
        }
    }

    public static synchronized int getUpdateCounter() {
        return Settings.updateCounter;
    }

    /**
     * Merges the workflows of a schedule update into the cached assignmentGet reply and returns a
     * new object with the cached respCode, cId, message and uId and the merged array. It returns
     * null when there is no cached reply. Any exception is logged, and the object is then built
     * from whatever localHashtable holds by then, possibly nothing. The result is not written back
     * to storage here.
     */
    public static JsonObject mergeSchedules(JsonObject respObj) {
        System.out.println("In writeSchedules");

        JsonObject cachedObj = null;
        Hashtable localHashtable = new Hashtable();
        JsonArray localCachedArray = null;
        try {
            JsonArray newArray = respObj.getArray("workflows");
            Hashtable tmpHashtable = new Hashtable();

            Vector reponseData = StorageUtils.loadStrings("assignmentGet");
            // Without a cached reply there is nothing to merge into, so the caller gets null
            // instead of an object.
            if (reponseData == null || reponseData.size() == 0) {
                return null;
            }

            if (reponseData.size() != 0 && reponseData != null) {
                // Only the first stored string is parsed, which after saveSettings's
                // delete-and-write is the latest reply.
                cachedObj = new JsonObject(reponseData.elementAt(0).toString());
                localCachedArray = cachedObj.getArray("workflows");
            }
            for (int i = 0; i < newArray.length(); i++) {
                JsonObject workflow = newArray.getObject(i);

                String assgnName = workflow.getString("assgnName");
                String asId = workflow.getString("asId");
                String id = workflow.getString("id");
                String name = workflow.getString("name");
                String scheduleStartTime = workflow.getString("scheduleStartTime");
                String scheduleEndTime = workflow.getString("scheduleEndTime");
                String status = workflow.getString("status");
                String text = workflow.getString("text");

                // A table of its own for each workflow, since an appended entry keeps it.
                tmpHashtable = new Hashtable();
                tmpHashtable.put("assgnName", assgnName);
                tmpHashtable.put("asId", asId);
                tmpHashtable.put("id", id);
                tmpHashtable.put("name", name);
                tmpHashtable.put("scheduleStartTime", scheduleStartTime);
                tmpHashtable.put("scheduleEndTime", scheduleEndTime);
                tmpHashtable.put("status", status);
                tmpHashtable.put("text", text);


                // Status 2 or 3 replaces every cached entry with the same id by the incoming
                // workflow object; any other status appends the flattened table. Cached ids 5 and
                // 7 with updates id 7 status 3 and id 9 status 1 end as 5, the new 7, then 9. A
                // status 2 or 3 entry whose id is not cached is dropped.
                if (workflow.getString("status").equals("2") || workflow.getString("status").equals("3")) {
                    for (int j = 0; j < localCachedArray.length(); j++) {
                        JsonObject cObj = localCachedArray.getObject(j);
                        if (cObj.getString("id").equals(workflow.getString("id"))) {
                            localCachedArray.set(j, workflow);
                        }
                    }
                } else {
                    localCachedArray.add(tmpHashtable);
                }
                // Set for every workflow handled, so any non-empty update flags the schedules as
                // changed, whether or not it matched a cached entry.
                schedulesChanged = true;

            }

            // The envelope fields come from the cached reply, not from respObj; only the workflows
            // array reflects the update.
            localHashtable.put("respCode", cachedObj.getString("respCode"));
            localHashtable.put("cId", cachedObj.get("cId"));
            localHashtable.put("workflows", localCachedArray);
            localHashtable.put("message", cachedObj.getString("message"));
            localHashtable.put("uId", cachedObj.get("uId"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JsonObject(localHashtable);
    }

    /**
     * Replaces the cached reply for requestName. The store is deleted just before the new reply is
     * written, so only the latest reply is kept.
     */
    public static void saveSettings(String requestName, JsonObject response) {
        System.out.println(new StringBuffer().append("Settings." +
                "saveSettings(): ").append(requestName).append(" : ").
                append(response.toString()).toString());

        // Saving a workflowGet reply empties the in-memory workflows table right away, before the
        // write and even if the write fails; the table is filled again only when applyResponse
        // handles workflowGet.
        if (requestName.equals("workflowGet")) {
            workflows = new Hashtable();
            System.out.println("@@@@@@@ in worflowget");

        }
        byte[] requestData = null;
        DataOutputStream trafficOut = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            trafficOut = new DataOutputStream(buffer);
            // writeUTF adds a two-byte length prefix and caps the encoded text at 65535 bytes.
            // Larger objects throw, are logged, and leave requestData null and the cached reply
            // as it was.
            trafficOut.writeUTF(response.toString());
            trafficOut.flush();
            requestData = buffer.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (trafficOut != null) {
                try {
                    trafficOut.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        // cache this request
        if (requestData != null) {
            StorageUtils.deleteStore(requestName);
            StorageUtils.writeStore(requestData, requestName);
        }
    }

    /**
     * Applies the cached replies for settings, dynafields, events, workflows, assignments and the
     * logo, in that order, and returns true only when all six stores had data. At the first empty
     * store it returns false with the earlier replies already applied. Each reply is added into
     * the existing tables, so an entry replaces the old one under the same key and entries missing
     * from the reply stay.
     */
    public static boolean loadSettings() {
        //------------------------------------------- settingsGet  and the name value pair
        Vector responseData1 = StorageUtils.loadStrings("settingsGet");
        System.out.println(new StringBuffer().append("Settings." +
                "loadSettings(): ").append(responseData1).toString());

        if (responseData1.size() == 0) {
            return false;
        }
        // Only the first string in each store is parsed, since saveSettings keeps just one reply
        // per store.
        applyResponse("settingsGet", new JsonObject((String) responseData1.elementAt(0)));
        //------------------------------- DynamicFieldDetails

        Vector responseData2 = StorageUtils.loadStrings("dynafieldsGet");
        if (responseData2.size() == 0) {

            return false;
        }
        applyResponse("dynafieldsGet", new JsonObject((String) responseData2.elementAt(0)));

        //---------------------------------------------- event
        Vector responseData3 = StorageUtils.loadStrings("eventGet");
        if (responseData3.size() == 0) {

            return false;
        }
        applyResponse("eventGet", new JsonObject((String) responseData3.elementAt(0)));

        //------------------------------------------------ Workflow
        Vector responseData4 = StorageUtils.loadStrings("workflowGet");
        if (responseData4.size() == 0) {

            return false;
        }
        applyResponse("workflowGet", new JsonObject((String) responseData4.elementAt(0)));

        //------------------------------------------------ assignment
        Vector responseData5 = StorageUtils.loadStrings("assignmentGet");

        if (responseData5.size() == 0) {

            return false;
        }
        applyResponse("assignmentGet", new JsonObject((String) responseData5.elementAt(0)));

        //---------------------------------------------------logo
        Vector responseData6 = StorageUtils.loadStrings("logoGet");
        if (responseData6.size() == 0) {

            return false;
        }
        applyResponse("logoGet", new JsonObject((String) responseData6.elementAt(0)));

        return true;
    }

    /**
     * Dispatches on the request name, and an unknown name does nothing. Numeric fields are parsed
     * with Integer.parseInt or Long.parseLong without a catch, so a non-numeric value throws out
     * of loadSettings and stops the rest of the load.
     */
    private static void applyResponse(String requestName, JsonObject response) {
        if (requestName.equals("settingsGet")) {
            // copy the name value pairs into the settings map
            JsonObject values = response.getObject("settings");
            // Every key is copied as a string into the settings table, which nothing here clears,
            // so a key the server drops keeps its old value.
            Enumeration keys = values.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                settings.put(key, values.getString(key));
            }
        } else if (requestName.equals("dynafieldsGet")) {
            // read the records and create map
            JsonArray dynaFieldArray = response.getArray("dynafields");
            Vector dynaFieldIds = new Vector();
            for (int i = 0; i < dynaFieldArray.length(); i++) {
                JsonObject dynaField = dynaFieldArray.getObject(i);
                // Only name may be absent and so null; the other fields are read with getString
                // directly.
                String name = getOptionalString(dynaField, "name");
                String id = dynaField.getString("id");
                String type = dynaField.getString("type");
                String isEnabled = dynaField.getString("isHidden");

                JsonArray itemArray = dynaField.getArray("fieldValues");
                Vector items = new Vector();
                for (int j = 0; j < itemArray.length(); j++) {
                    String item = itemArray.getString(j);
                    items.addElement(item);
                }

                JsonArray defaultItemArray = dynaField.getArray("defaultValues");
                Vector defaultItems = new Vector();
                for (int k = 0; k < defaultItemArray.length(); k++) {
                    String item = defaultItemArray.getString(k);
                    defaultItems.addElement(item);
                }

                // The StorageUtils object carries the field: name and numeric type in the
                // constructor, the id as index, and the allowed and default values as lists.
                StorageUtils df = new StorageUtils(name, Integer.parseInt(type));
                df.setIndex(Integer.parseInt(id));
                // The enabled flag is true exactly when isHidden is the string 1; any other value,
                // 0 included, leaves it false.
                df.setEnabled("1".equals(isEnabled));
                df.setList(items);
                df.setItems(defaultItems);

                String isSel = dynaField.get("isMultiSelect");
                df.setFlagged(isSel.equals("1"));
                // Config is set only when lovId is present and positive and lovItems is non-empty;
                // it maps the lovId as decimal text to the items array's JSON text, e.g. key 12
                // for lovId 12.
                if (dynaField.has("lovId")) {
                    int lovId = dynaField.getInt("lovId");
                    if (lovId > 0) {
                        // store lov items in the config map
                        JsonObject config = new JsonObject();
                        JsonArray itemsArray = dynaField.getArray("lovItems");

                        if (itemsArray.length() > 0) {
                            config.put(String.valueOf(lovId), itemsArray.toString());
                            df.setConfig(config);
                        }
                    }
                }
                // Keyed by the id string, so of two fields with the same id only the later one
                // stays.
                dynaFields.put(id, df);
            }
        } else if (requestName.equals("eventGet")) {

            JsonArray eventArray = response.
                    getArray("events");
            for (int i = 0; i < eventArray.length(); i++) {
                JsonObject event = eventArray.getObject(i);
                String name = event.getString("name");
                String id = event.getString("id");

                JsonArray idArray = event.getArray("dynafieldIDList");
                Vector ids = new Vector();
                for (int j = 0; j < idArray.length(); j++) {
                    String item = idArray.getValue(j);
                    ids.addElement(item);
                }

                String sms = event.getString("sendSms");
                String email = event.getString("sendEmail");
                String trackingOn = event.getString("trackingOn");
                String clockOn = event.getString("clockOn");
                String autoSubmit = event.getString("autoSubmit");
                String pv = event.getString("pv");
                String pe = event.getString("pe");

                // MenuItem holds the event: position is the id, value the name, children the
                // dynafield ids, pic and picExt the SMS and email values, and the trackingOn,
                // clockOn, autoSubmit, pv and pe flags, each true only for the string 1.
                MenuItem menu = new MenuItem();
                menu.setPosition(Integer.parseInt(id));
                menu.setValue(name);
                menu.setChildren(ids);
                menu.setPicExt(email);
                menu.setPic(sms);
                menu.setEnabled("1".equals(trackingOn));
                menu.setVisible("1".equals(clockOn));
                menu.setEditable("1".equals(autoSubmit));
                menu.setChecked("1".equals(pv));
                menu.setSelected("1".equals(pe));
                events.put(id, menu);

            }
        } else if (requestName.equals("workflowGet")) {
            System.out.println("Settings: loadSettings() workflows");

            JsonArray workflowArray = response.getArray("workflows");
            for (int i = 0; i < workflowArray.length(); i++) {
                JsonObject workflow = workflowArray.getObject(i);
                String name = workflow.getString("name");
                String id = workflow.getString("id");
                String enforceOrder = workflow.getString("enforceOrder");
                String closeForm = workflow.getString("closeForm");
                JsonArray idArray = workflow.getArray("eventIDList");
                Vector ids = new Vector();
                for (int j = 0; j < idArray.length(); j++) {
                    String item = idArray.getValue(j);
                    ids.addElement(item);
                }




                // Category holds the workflow: id, label as name, items as the event ids, index as
                // the numeric enforceOrder, and active when closeForm is 1.
                Category menu = new Category();

                menu.setId(Integer.parseInt(id));
                menu.setLabel(name);
                menu.setItems(ids);
                menu.setIndex(Integer.parseInt(enforceOrder));
                menu.setActive("1".equals(closeForm));
                workflows.put(id, menu);

            }

        } else if (requestName.equals("assignmentGet")) {
            System.out.println("------------------------------------>assignmentGet");
            System.out.println(response);

            JsonArray workflowArray = response.
                    getArray("workflows");
            for (int i = 0; i < workflowArray.length(); i++) {

                JsonObject workflow = workflowArray.getObject(i);
                String assgnName = workflow.getString("assgnName");
                String asId = workflow.getString("asId");
                String id = workflow.getString("id");
                String name = workflow.getString("name");
                String scheduleStartTime = workflow.getString("scheduleStartTime");
                String scheduleEndTime = workflow.getString("scheduleEndTime");
                String status = workflow.getString("status");
                String text = workflow.getString("text");
                RecordSettings recordSettings = new RecordSettings();

                // An asId already in the table keeps its tag, visible and enabled state; a new one
                // starts from defaults and takes only its enabled flag from the SCDataStore store.
                if (assignments.containsKey(asId)) {
                    RecordSettings obj = (RecordSettings) assignments.get(asId);
                    recordSettings.setTag(obj.getTag());
                    recordSettings.setVisible(obj.isVisible());
                    recordSettings.setEnabled(obj.isEnabled());
                } else {
                    Vector dataStore = StorageUtils.loadStrings("SCDataStore");
                    if (dataStore.size() != 0) {
                        String keyValue = null;
                        for (int k = 0; k < dataStore.size(); k++) {

                            int commaIndex = 0;
                            // Each SCDataStore entry is read as asId,flag, so 42,true enables asId
                            // 42. An entry without a comma makes indexOf return -1, and substring
                            // then throws.
                            keyValue = dataStore.elementAt(k).toString();
                            commaIndex = keyValue.indexOf(",");
                            if (keyValue.substring(0, commaIndex).equals(asId) && keyValue.substring(commaIndex + 1).equals("true")) {
                                recordSettings.setEnabled(true);
                            }

                        }
                    }
                }

                // RecordSettings holds the assignment: status is the numeric asId, name and detail
                // are the start and end times, code is the workflow id, address its name, label
                // its status and token its text.
                recordSettings.setStatus(Integer.parseInt(asId));
                recordSettings.setAssgnName(assgnName);

                recordSettings.setName(scheduleStartTime);
                recordSettings.setDetail(scheduleEndTime);

                recordSettings.setCode(Integer.parseInt(id));
                recordSettings.setAddress(name);
                recordSettings.setLabel(status);
                recordSettings.setToken(text);

                // The end time is read as milliseconds since the epoch and must be a decimal long.
                Date date = new Date(Long.parseLong(recordSettings.getDetail()));



                // Only assignments that have not ended are stored. An ended one is skipped, but an
                // older entry under the same asId is not removed; an end time of 0 is always past,
                // so such an assignment is never added.
                if ((new Date()).getTime() <= date.getTime()) {
                    assignments.put(asId, recordSettings);

                }
            }
        } else if (requestName.equals("logoGet")) {
            System.out.println("------------------------------>in logo");

            String cLogo = null;



            // Without customerLogo nothing is added to logos.
            if (response.has("customerLogo")) {
                cLogo = response.getString("customerLogo");
                logos.put(cLogo, cLogo);
            }

            byte[] requestData = null;
            DataOutputStream trafficOut = null;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                trafficOut = new DataOutputStream(buffer);
                // cLogo is null when customerLogo is absent, and writeUTF then throws. requestData
                // stays null, and Images is left as it was.
                trafficOut.writeUTF(cLogo);
                trafficOut.flush();
                requestData = buffer.toByteArray();
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (trafficOut != null) {
                    try {
                        trafficOut.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                // cache this request
                if (requestData != null) {
                    // Written to the Images store without deleting it first, unlike saveSettings.
                    StorageUtils.writeStore(requestData, "Images");
                }
            }

        }
    }

    /**
     * Returns null when the key is absent or when getString throws AppException, which is logged,
     * so callers must cope with a null value.
     */
    private static String getOptionalString(JsonObject object, String key) {
        String value = null;
        if (object.has(key)) {
            try {
                value = object.getString(key);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
