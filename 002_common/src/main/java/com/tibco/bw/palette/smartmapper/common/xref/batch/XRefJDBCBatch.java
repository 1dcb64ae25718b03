package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionException;
import com.tibco.bw.palette.smartmapper.common.fw.thread.SyncEvent;
import com.tibco.bw.palette.smartmapper.common.fw.thread.Task;
import com.tibco.bw.palette.smartmapper.common.fw.thread.TaskManager;
import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Uses the task manager to execute the operations of a batch in sub-batches
 * on separate threads, each sub-batch in its own transaction.
 * 
 * Related maintenance operations are grouped into the same sub-batch.
 *
 */
public class XRefJDBCBatch implements XRefBatch
{
  /**
   * Queued operations in call order; cleared only after a batch run succeeds, so a failed run
   * leaves them queued.
   */
  List operations = new ArrayList();
  
  XRefStoreJdbc service;

  public XRefJDBCBatch(XRefStoreJdbc service)
  {
    this.service = service;
  }

  /**
   * Set by any sub-batch thread or by execute() on failure. Once true, later sub-batches skip
   * their work and every task's transaction is rolled back.
   */
  protected boolean abort = false;

  /**
   * The first failure recorded alongside abort. It is rethrown by execute() and attached to
   * operations skipped after an abort.
   */
  protected Exception exception;
  
  // the single-threaded model runs the whole batch as a single sub-batch
  protected int threadModel = THREAD_MODEL_SINGLE_THREADED;

  
  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#execute()
   */
  public void execute() throws XRefException
  {
    try
    {
      abort = false;
      exception = null;
      //break the batch down into SubBatchSizes.
      //if NUM of OPERATIONS < SubBatchSize then NUM = 1
      //   break the list of operations into NUM separate lists
      //   execute each sublist of operations
      int batchSize = operations.size();
      // An empty batch does nothing: no tasks are started and no transactions are begun.
      if(batchSize <= 0) return;
      
      // Sub-batches hold at most 100 operations each. For example, 250 operations give a batchSize
      // of 100.
      if(batchSize > 100)
      {
        batchSize = 100;
      }
      // With the single-threaded model the size is the whole list, so numBatches below comes out
      // as 1.
      if (threadModel == THREAD_MODEL_SINGLE_THREADED)
      {
        batchSize = operations.size();
      }

     
      // Integer division: with 250 operations and a size of 100 this is 2 sub-batches. Operations
      // past the last boundary stay in the last sub-batch.
      int numBatches = operations.size()/batchSize;
      if(numBatches == 0) numBatches = 1;

      // make a list of arraylists, call it subBatchList
      ArrayList subBatchList = new ArrayList(numBatches);
      // add subBatchList (numBatches) number of new ArrayList to the list
      for(int i = 0; i < numBatches; i++)
      {
    	  subBatchList.add(new ArrayList());
      }     
      
      Iterator iter = operations.iterator();
      int i = 0;
      Iterator subBatchIter = subBatchList.iterator();
      // At least one sub-batch always exists here, because numBatches is forced to be 1 or more.
      ArrayList subBatch = (ArrayList)subBatchIter.next();
      // subBatch should now be a reference to the first arraylist in subBatchList      
      
      // create an IndexedPairedSet for mapping purposes
      // see below
      IndexedPairedSet opMap = new IndexedPairedSet(numBatches, subBatchList);
      // Maintenance operations go to a sub-batch by object identity, so operations touching the
      // same object share one transaction. All other operations fill sub-batches in order.
      while (iter.hasNext())
      {
        // This counts every operation, including the maintenance ones routed elsewhere, so it only
        // paces when the default sub-batch advances.
        i++;
        Operation op = (Operation)iter.next();
        // if the operation is of type JdbcMaintainMapping,
        // determine index based on baseEntry/newEntry
        // then add the operation to the corresponding sublist
        if (op instanceof JdbcMaintainMapping)
        {
          int index = opMap.getIndex(((JdbcMaintainMapping) op).baseEntry.getObject(),
              ((JdbcMaintainMapping) op).newEntry.getObject());
          ArrayList batch = (ArrayList)subBatchList.get(index);
          batch.add(op);          
        }
        // if the operation is of type MaintainMappingOneToMany
        // determine index based on oneEntry/first many entry
        // then add the operation to the corresponding sublist   
        else if (op instanceof MaintainMappingOneToMany)
        {
          // The first many-side entry is used as the grouping key, so an empty or null array is
          // rejected before grouping.
          if ((((MaintainMappingOneToMany) op).manyEntries == null) || (((MaintainMappingOneToMany) op).manyEntries.length == 0)) 
          {
            throw new XRefException("ERR_INVALID_ARGS", "Invalid arguments. Many side of relationship cannot be empty.");
          }
          
          int index = opMap.getIndex(((MaintainMappingOneToMany) op).oneEntry.getObject(),
              ((MaintainMappingOneToMany) op).manyEntries[0].getObject());
          ArrayList batch = (ArrayList)subBatchList.get(index);
          batch.add(op);
        }
        // if the operation is of type DynamicDeleteRelationship
        // determine index based on inEntry/delEntry
        // then add the operation to the corresponding sublist   
        else if (op instanceof DynamicDeleteRelationship)
        {
          int index = opMap.getIndex(((DynamicDeleteRelationship) op).inEntry.getObject(),
              ((DynamicDeleteRelationship) op).delEntry.getObject());
          ArrayList batch = (ArrayList)subBatchList.get(index);
          batch.add(op);
        }
        // all other operations go into the current subBatch      
        else
        {
          subBatch.add(op);
        }
        // if the subbatch size limit is reached,
        // get the next subbatch
        if ((i >= batchSize) && iter.hasNext())
        {
          // get the next subBatch from subBatchList
          if (subBatchIter.hasNext())
            subBatch = (ArrayList)subBatchIter.next();
          i = 0;
        }        
      }
      
      
      // start a new array list and fill it with SubBatchTasks
      // based on the number of ArrayList objects in subBatchList
      ArrayList tasks = new ArrayList();
      TaskManager taskManager = this.service.getTaskManager();

      // for each subbatch in the subBatchList
      // create a new SubBatchTask
      // task.subBatch is the operations
      // task.transContext is a new TransactionContext
      // task.trans is the transaction
      // then start the task based on our taskManager
      // and add the task to our list of tasks      
      for (iter = subBatchList.iterator();iter.hasNext();)
      {          
        subBatch = (ArrayList) iter.next();
        // A sub-batch can be empty after its contents are merged into another by IndexedPairedSet.
        // Empty sub-batches get no task and no transaction.
        if (subBatch.isEmpty())
          continue;
        SubBatchTask task = new SubBatchTask();
        task.subBatch = subBatch;
        // Each task gets its own context, and its transaction is begun on this thread before the
        // task runs. That lets the commit or rollback below happen here after all tasks finish.
        task.transContext = new TransactionContext();        
        task.trans = task.transContext.beginTransaction();
        taskManager.execute(task);
        tasks.add(task);        
      }     

      // for each task (subbatch) we've added to our list
      // wait for the event to signal 
      // each task (subbatch) to finish
      for (iter = tasks.iterator();iter.hasNext();)
      {
        SubBatchTask task = (SubBatchTask) iter.next();
        // Blocks until every task signals, whether it succeeded or failed, so commit never
        // overlaps a running sub-batch.
        task.event.waitForEvent();
      }

      // for each task (subbatch) we've added to our list
      // commit, or roll back if the batch was aborted
      for (iter = tasks.iterator(); iter.hasNext();)
      {
        SubBatchTask task = (SubBatchTask) iter.next();
        if (task.trans != null)
        {
          // All or nothing: a failure in any sub-batch rolls back every sub-batch, including ones
          // that finished cleanly.
          if (abort)
          {
            task.trans.rollback();
          }
          else
          {
            task.trans.commit();
          }
        }
      }

      // if aborting and the exception isn't null
      // throw it
      if (abort && exception != null)
      {
        throw exception;
      }
      // otherwise, clear the operations container
      // so we can go around again
      operations.clear();
      
    }
    // catch block for default Exception class
    catch (Exception e)
    {
      // Marks the batch as aborted so an exception thrown here is also recorded. Non-XRef
      // exceptions are wrapped.
      abort = true;
      exception = e;
      if (e instanceof XRefException)
        throw (XRefException) e;
      else
        throw new XRefException(e);      
    }
  } 
  
  
  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#setThreadModel(int)
   */
  public void setThreadModel(int model)
  {
    threadModel = model;
  }

  
  /**
   * Inner class to integrate with the TaskManager
   *
   */
  protected class SubBatchTask implements Task
  {
    
    public SyncEvent event = new SyncEvent();
    
    public List subBatch;
    
    public TransactionContext transContext;
    
    public Transaction trans;  
    
    public String getKey()
    {
      // A null key is returned, so the task carries no key for the task manager.
      return null;
    }

    public void execute() throws Exception
    {
      try
      {
        // Binds this task's transaction context to the worker thread, so that
        // TransactionContext.startTransaction in executeSubBatch uses it.
        TransactionContext.setCurrent(transContext);
        XRefJDBCBatch.this.executeSubBatch(subBatch);
      }
      catch (Exception e)
      {
        // Failures are recorded on the batch rather than thrown, so execute() can decide on
        // rollback for all tasks.
        XRefJDBCBatch.this.abort = true;
        XRefJDBCBatch.this.exception = e;
      }
      finally
      {
        // Signalled in finally so the waiting execute() is released even when the sub-batch fails.
        event.signal();
      }
    }    
  }

  
  /**
   * Executes the operations of one sub-batch in the current transaction.
   * @param operations
   */
  protected void executeSubBatch(List operations) throws XRefException
  {
    if (operations.isEmpty())
      return;

    // A sub-batch that starts after another has failed runs nothing. Each of its operations gets a
    // "Batch aborted." exception wrapping the recorded failure.
    if (abort)
    {
      for (int i = 0; i < operations.size(); i++)
      {
        Operation op = (Operation)operations.get(i);
        op.getResult().setException(new XRefException("Batch aborted.", exception));
      }
      return;
    }
    
    Transaction trans = null;
    try
    {
      // The outer exception is what later operations receive; the local name hides the field.
      // baseException is the original error, set on the failing operation and rethrown.
      XRefException exception = null, baseException = null;

      trans = TransactionContext.startTransaction();
      Connection cn = trans.getConnection(service.getDatasource());

      ArrayList sqlList = new ArrayList();      
      Operation op;
      HashSet maintainSet = new HashSet();
      
      for (int i = 0; i < operations.size(); i++)
      {
        op = (Operation)operations.get(i);
        // After the first failing operation, the rest are not run and all receive the same "Batch
        // aborted." exception.
        if (exception == null)
        {
          try
          {
            if (op instanceof JdbcMaintainMapping)
            {
              JdbcMaintainMapping jdbcOp = (JdbcMaintainMapping)op;
              // A second maintenance on a base object already in this batch of SQL flushes the
              // pending statements first. This keeps the later operation from being batched
              // alongside earlier SQL for the same object.
              if (maintainSet.contains(jdbcOp.baseEntry.getObject()))
              {
                if (sqlList.size() > 0)
                {
                  service.executeBatchWithBinding(sqlList, cn);
                }
                sqlList.clear();
                maintainSet.clear();
              }

              // Maintenance operations only append SQL here; it is sent later in one
              // executeBatchWithBinding call.
              jdbcOp.executeBatched(sqlList);
              maintainSet.add(jdbcOp.baseEntry.getObject());
            }
            else
            {
              op.execute();              
            }
          }
          catch (RuntimeException e)
          {              
            baseException = new XRefException(e);
            op.getResult().setException(baseException);
            exception = new XRefException("Batch aborted.", e);
          }
          catch (XRefException e)
          {
            baseException = e;
            op.getResult().setException(baseException);
            exception = new XRefException("Batch aborted.", e);
          }
        }
        else
        {
          op.getResult().setException(exception);      
        }
      }      
      
      // Thrown before the pending SQL is sent and before commit, so nothing from a failed
      // sub-batch is committed here.
      if (baseException != null)
        throw baseException;
      
      // Sends the statements left over after the last flush, before committing.
      if (sqlList.size() > 0)
      {
        service.executeBatchWithBinding(sqlList, cn);        
      }
      
      trans.commit();
    }    
    catch (XRefException e)
    {
      throw e;
    }
    catch (SQLException e)
    {
      throw new XRefException(e);
    }
    catch (TransactionException e)
    {
      throw new XRefException(e);
    }
    finally
    {
      // Runs on every path, including the early throw of baseException.
      Transaction.cleanup(trans);
    }
  }
  

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#createObjects(com.tibco.bw.palette.smartmapper.common.xref.XRefObject[])
   */
  public AsyncResult createObjects(XRefObject[] objs) throws XRefException
  {
    Operation createObjects = new CreateObjects(objs, service);
    operations.add(createObjects);
    return createObjects.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#deleteObjects(com.tibco.bw.palette.smartmapper.common.xref.XRefObject[])
   */
  public AsyncResult deleteObjects(XRefObject[] objs) throws XRefException
  {
    Operation deleteObjects = new DeleteObjects(objs, service);
    operations.add(deleteObjects);
    return deleteObjects.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#createMapping(com.tibco.bw.palette.smartmapper.common.xref.MapEntry[], boolean)
   */
  public AsyncResult createMapping(MapEntry[] entries, boolean createObjects) throws XRefException
  {
    Operation createMapping = new CreateMapping(entries, createObjects, service);
    operations.add(createMapping);
    return createMapping.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#deleteMappings(com.tibco.bw.palette.smartmapper.common.xref.MapEntry[])
   */
  public AsyncResult deleteMappings(MapEntry[] entries) throws XRefException
  {
    Operation deleteMappings = new DeleteMappings(entries, service);
    operations.add(deleteMappings);
    return deleteMappings.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#updateObject(com.tibco.bw.palette.smartmapper.common.xref.XRefObject, com.tibco.bw.palette.smartmapper.common.xref.XRefObject)
   */
  public AsyncResult updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException
  {
    Operation updateObject = new UpdateObject(oldObj, newObj, service);
    operations.add(updateObject);
    return updateObject.getResult();
  }
  
  public AsyncResult addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries, boolean createObjects) throws XRefException
  {
    Operation addEntriesToMapping = new AddEntriesToMapping(existingEntry, newEntries, createObjects, service);
    operations.add(addEntriesToMapping);
    return addEntriesToMapping.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#lookup(com.tibco.bw.palette.smartmapper.common.xref.MapEntry, com.tibco.bw.palette.smartmapper.common.xref.schema.Participant)
   */
  public AsyncResult lookup(MapEntry entry, Participant part) throws XRefException
  {
    Operation lookup = new Lookup(entry, part, service);
    operations.add(lookup);
    return lookup.getResult();
  }
  
  public AsyncResult lookupOneToMany(MapEntry entry, Participant part) throws XRefException
  {
    LookupOneToMany lookupOneToMany = new LookupOneToMany(entry, part, service);
    operations.add(lookupOneToMany);
    return lookupOneToMany.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#lookupObjects(com.tibco.bw.palette.smartmapper.common.xref.schema.Participant, com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext)
   */
  public AsyncResult lookupObjects(Participant part, BulkExtractContext context) throws XRefException
  {
    LookupObjects lookupObjects = new LookupObjects(part, context, service);
    operations.add(lookupObjects);
    return lookupObjects.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#lookupRelationships(com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship, com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext)
   */
  public AsyncResult lookupRelationships(Relationship relationship, BulkExtractContext context) throws XRefException
  {
    LookupRelationships lookupRelationships = new LookupRelationships(relationship, context, service);
    operations.add(lookupRelationships);
    return lookupRelationships.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#maintainMapping(com.tibco.bw.palette.smartmapper.common.xref.MapEntry, com.tibco.bw.palette.smartmapper.common.xref.MapEntry)
   */
  public AsyncResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException
  {
    JdbcMaintainMapping maintainMapping = new JdbcMaintainMapping(baseEntry, newEntry, service);
    operations.add(maintainMapping);
    return maintainMapping.getResult();
  }

  /* (non-Javadoc)
   * @see com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch#maintainMappingOneToMany(com.tibco.bw.palette.smartmapper.common.xref.MapEntry, com.tibco.bw.palette.smartmapper.common.xref.MapEntry[], int)
   */
  public AsyncResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries, int maintainMode) throws XRefException
  {
    MaintainMappingOneToMany maintainMappingOneToMany = new MaintainMappingOneToMany(oneEntry, manyEntries, maintainMode, service);
    operations.add(maintainMappingOneToMany);
    return maintainMappingOneToMany.getResult();
  }

  /**
   * Inner class to facilitate creating subbatches of related entries of maintain
   * mapping operations
   *
   */
  class IndexedPairedSet
  {
    private int m_max;

    private HashMap<Object, Integer> m_map = new HashMap<>();
    
    private ArrayList m_batch;
    
    IndexedPairedSet(int max, ArrayList list)
    {
      m_max = max;

      m_batch = list;
    }
    
    public int getIndex(Object o1, Object o2)
    {
      // If the two objects are already in different sub-batches, the operation links them. The
      // second sub-batch is folded into the first so all related operations share one transaction.
      if ((m_map.get(o1) != null) && (m_map.get(o2) != null) && !m_map.get(o1).equals(m_map.get(o2)))
      {
        // both are mapped to different sub-batches, so merge the second into the first
        int index1 = m_map.get(o1).intValue();
        int index2 = m_map.get(o2).intValue();
        
        ArrayList list1 = (ArrayList)m_batch.get(index1);
        ArrayList list2 = (ArrayList)m_batch.get(index2);   
        
        Integer index = m_map.get(o1);

        // Every object key of the moved operations is re-pointed to the surviving index, so later
        // lookups do not route back to the emptied list.
        for (int i = 0; i < list2.size(); i++)
        {
          Object op = list2.get(i);
          if (op instanceof JdbcMaintainMapping)
          {
            m_map.put(((JdbcMaintainMapping) op).baseEntry.getObject(), index);
            m_map.put(((JdbcMaintainMapping) op).newEntry.getObject(), index);
          }
          else if (op instanceof MaintainMappingOneToMany)
          {
            m_map.put(((MaintainMappingOneToMany) op).oneEntry.getObject(), index);
            m_map.put(((MaintainMappingOneToMany) op).manyEntries[0].getObject(), index);
          }
        }
        
        m_map.put(o2, index);
        list1.addAll(list2);
        // The emptied list stays in the sub-batch list and is skipped later as empty.
        list2.clear();
        
        return m_map.get(o1).intValue();
      }
      
      if (m_map.get(o1) == null)
      {
        if (m_map.get(o2) == null)
        {
          // Neither are mapped, so map them on the same index
          int index = Math.abs(o1.hashCode() % m_max);
          m_map.put(o1, index);
          m_map.put(o2, index);
          return index;
        }
        else
        {          
          // o1 is new, o2 already mapped.  
          m_map.put(o1, m_map.get(o2));
          return m_map.get(o2).intValue();
        }
      }
      else
      {

        //o2 is new, o1 already mapped
        if (m_map.get(o2) == null)
        {
          // The new object joins the existing object's sub-batch.
          m_map.put(o2, m_map.get(o1));
        }
      }           
      return m_map.get(o1).intValue();
    }
  }
  
  public AsyncResult lookupObject(XRefObject obj) throws XRefException
  {
    LookupObject lookupObject = new LookupObject(obj, service);
    operations.add(lookupObject);
    return lookupObject.getResult();
  }

  public AsyncResult dynamicDelete(MapEntry inEntry, MapEntry delEntry,
      String condition) throws XRefException
  {
    DynamicDeleteRelationship dynamicDelete = new DynamicDeleteRelationship(inEntry, delEntry, condition, service);
    operations.add(dynamicDelete);
    return dynamicDelete.getResult();
  }
  
  public AsyncResult lookupSchema() throws XRefException{
	return null;
  }

}
