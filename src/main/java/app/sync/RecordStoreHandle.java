/*
 * Keeps one handle per record-store name in a shared table and lends it to a single user at a
 * time. getInstance finds or creates the handle, then retries tryOpen until it can open the store,
 * and close releases it, deleting the store if it holds no records. Between those calls, the
 * record methods read, add, update and delete byte records through the open store. The handle is
 * also its own RecordComparator, which orders records by SyncData time, and its own RecordFilter,
 * which matches records by a leading UTF key set through setKeyName.
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/** RecordStore Handle */ 

public final class RecordStoreHandle implements RecordComparator, RecordFilter
{
	/**
	 * Maps each store name to its handle. It is created lazily under the class lock and entries
	 * are never removed, so a handle lasts as long as the class.
	 */
	private static Hashtable instances= null;
	/**
	 * Non-null exactly while some caller holds the store open. tryOpen sets it and close clears
	 * it, both under the instance lock, and every record method relies on it being set.
	 */
	private RecordStore store = null;
	private String storeName;
	

	private RecordStoreHandle(String name) {   
		storeName = name;	        
	}
	
	/**
	 * Blocks the caller, polling every 100 ms, until the handle's store is closed, so only one
	 * caller holds a given store open at a time; a caller that never calls close() leaves later
	 * callers of that store waiting forever. The wait is outside the class lock, so other stores
	 * stay free.
	 */
	public static RecordStoreHandle getInstance(String name) throws RecordStoreException {    
        RecordStoreHandle handle;
        synchronized (RecordStoreHandle.class) {
           // Lookup and insertion share one class lock, so two threads asking for the same name
           // get the same handle, which is what lets tryOpen admit them one at a time.
           if(instances==null){
              instances = new Hashtable();
           }
           if((handle = (RecordStoreHandle)instances.get(name))==null){
              handle = new RecordStoreHandle(name);
              instances.put(name, handle);
           }
        }
        // Waits until the store is no longer held open by another user
        while (!handle.tryOpen()){
           try{
              Thread.sleep(100);
           }catch(Exception e){
        	   System.err.print("Exception Occured:"+e);
           }
        }
        return handle;
	}
	
	/**
	 * Returns false while the store is held so that getInstance retries. Opening with
	 * createIfNecessary true turns a missing store into a new empty one rather than an error.
	 */
	private synchronized boolean tryOpen() throws RecordStoreException {	        
		if (this.store!=null) {
			return false;
		} else {            
			this.store=RecordStore.openRecordStore(this.storeName, true);
			return true;
		}
	}
	
    public final synchronized void close(){  
        try {
           // An empty store is closed and then deleted so that unused stores do not remain; a
           // failing delete is ignored because the store is already closed.
           if(store.getNumRecords()==0){
               store.closeRecordStore();
               try{
                  RecordStore.deleteRecordStore(storeName);
               }catch(Exception re){}
           }else{
               store.closeRecordStore();
           }
           // The pause runs while the instance lock is still held, so a waiting tryOpen cannot
           // reopen the store until it ends. The store field is cleared only afterwards, and each
           // catch clears it too, so a failed close still releases the handle.
           Thread.yield();
           Thread.sleep(400);
           Thread.yield();
           store=null;
        }catch (RecordStoreNotOpenException rse) {
           rse.printStackTrace();
           store=null;
        }catch (Exception e) {
           e.printStackTrace();
           store=null;
        }
    }
	
    public final ByteChunk getRecord(int recordId) throws RecordStoreException {
        ByteChunk obj = null;         
        byte[] rec;
        // An id of -1 means the first record the enumeration yields. With no filter or comparator
        // that order is not defined, and a store with no records gives null.
        if(recordId==-1){
           RecordEnumeration e = null;
           try{
              e = store.enumerateRecords(null, null, false);
              System.out.println("get(): enum size:" + e.numRecords());
              if (e == null || e.numRecords() == 0){
                  obj = null;                    
              }
              else{
                 if(e.hasNextElement()) {	
                    recordId = e.nextRecordId();
                    System.out.println("get(): id:" + recordId);
                    rec = store.getRecord(recordId);
                    obj = new ByteChunk(recordId, rec);        
                 }
              }
           }
           finally{
              e.destroy();
           }
        }
        else{
            rec = store.getRecord(recordId);
            obj = new ByteChunk(recordId, rec);
        }
        return obj;
    }
    
    /**
     * Returns null rather than an empty Vector when the store has no records; otherwise it returns
     * one ByteChunk per record, in enumeration order.
     */
    public final Vector getAllRecords() throws RecordStoreException {
        Vector v = null;         
        byte[] rec;
        RecordEnumeration e = null;
        try{
           if ((e = store.enumerateRecords(null, null, false)) != null && e.numRecords() != 0){
              v = new Vector();
              while(e.hasNextElement()) {   
                 int recordId = e.nextRecordId();
                 System.out.println("get(): id:" + recordId);
                 rec = store.getRecord(recordId);
                 ByteChunk obj = new ByteChunk(recordId, rec);            
                 v.addElement(obj);
              } 
           }
        }
        finally{
           e.destroy();
        }
        return v;
    }

    public final int addRecord(byte[] record) throws RecordStoreException {
        // Stores the whole array and returns the id the store assigns to the new record.
        return store.addRecord(record, 0, record.length);
    }

    public final void setRecord(int recordId, byte[] record) throws RecordStoreException {
        store.setRecord(recordId, record, 0, record.length);
    }
    
    /**
     * Reports a failed delete, for example of an id that does not exist, by returning false
     * instead of throwing.
     */
    public final boolean deleteRecord(int recordId){        
        boolean result = true; 
        try{
        	store.deleteRecord(recordId);
        }catch(Exception e){
        	result = false;
        	e.printStackTrace();
        }
        return result;
    }    
    
  	/**
  	 * The enumeration is not kept updated, so later adds or deletes are not reflected in it, and
  	 * the caller must destroy it.
  	 */
  	public final RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator) throws RecordStoreNotOpenException {
        return store.enumerateRecords(filter, comparator, false);
    }
 
    /**
     * Deserializes both records and orders them by ascending time. For example, a record with time
     * 5 compared with one with time 9 gives PRECEDES, so sorting with this handle lists the oldest
     * first.
     */
    public final int compare(byte[] rec1, byte[] rec2) {
    	SyncData obj_rec1 = new SyncData();
    	SyncData.deserialize(rec1, obj_rec1);
    	SyncData obj_rec2 = new SyncData();
    	SyncData.deserialize(rec2, obj_rec2);
    	
    	if(obj_rec1.getTime()>obj_rec2.getTime()){
    		return RecordComparator.FOLLOWS;
    	}
    	else if(obj_rec1.getTime()<obj_rec2.getTime()){
    		return RecordComparator.PRECEDES;
    	}
    	else{
    		return RecordComparator.EQUIVALENT;
    	}   	
    }
    
    /**
     * Must be set before the handle is passed as a filter, because matches compares each record's
     * key against this value.
     */
    private String keyName;
    public final void setKeyName(String key){
    	this.keyName = key;
    }
    /**
     * Only the stores named ImagesDataStore and WFDataStore can match; for those, the record's
     * first UTF string must equal keyName. Records from any other store, and records that fail to
     * read, are rejected.
     */
    public final boolean matches(byte[] rec) {
    	try{
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;        	
			try{   		
				bais = new ByteArrayInputStream(rec);
				dis = new DataInputStream(bais);
		        if(store.getName().equals("ImagesDataStore")){
		        	String tmpKeyName = dis.readUTF();
		        	if(tmpKeyName.equals(keyName)){
		        		return true;
		        	}
		        }
		        else if(store.getName().equals("WFDataStore")){
		        	String tmpKeyName = dis.readUTF();
		        	if(tmpKeyName.equals(keyName)){
		        		return true;
		        	}
		        }
			}catch(Exception e){
				return false;
			}finally{
	    		if(dis!= null)
	    			dis.close();
	    		if(bais != null)
	    			bais.close();	    		
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}	
    	return false;
    }
    
}
