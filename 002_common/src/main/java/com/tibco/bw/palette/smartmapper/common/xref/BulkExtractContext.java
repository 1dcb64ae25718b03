/*
 * Carries the state of a paged bulk extraction from one call to the next: limits fixed at
 * construction, the live ResultSet, the filter list, and two record counters used to work out how
 * many rows to skip. incrementRetrievedRecordsCountBy advances both counters together.
 * setResultSet(null) ends the run by marking the last subset and zeroing both counters.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BulkExtractContext implements Serializable{

	 private int maxRows  = 0;
	 private int subsetSize = 0;
	 private String contextId = null;
	 private boolean lastSubset = false;
	 private boolean showAuditInfo = false;
	 /**
	  * Transient, so a deserialized context has no result set and isResultSetActive reports false,
	  * while both counters keep their values.
	  */
	 transient ResultSet resultSet = null;
	 // Total number of records retrieved so far; compared with recordsRetrievedByThisProcess
	 // to determine how many records have to be skipped.
	 long retrievedRecordsCount = 0;
	 private List <BulkExtractContext_Filter> extractionFilter = new ArrayList<BulkExtractContext_Filter>();
	 // This is to determine the records retrieved number by this particular process.
	 long recordsRetrievedByThisProcess = 0;
	 
	 public BulkExtractContext( String contextId, int maxRows, int subsetSize, boolean showAuditInfo ){
		 this.maxRows = maxRows;
		 this.subsetSize = subsetSize;
		 this.contextId = contextId;
		 this.showAuditInfo = showAuditInfo;
	 }
	 
	 public int getMaxRows(){ return this.maxRows; }
	 
	 public int getSubsetSize(){ return this.subsetSize; }
		 
	 public String getContextIdentifier(){ return this.contextId; }
	 
	 public boolean isLastSubset(){ return this.lastSubset; }
	 
	 public boolean isShowAuditInfo(){ return this.showAuditInfo; }
	 
	 public void setLastSubset( boolean lastSubset ){ this.lastSubset = lastSubset; }
	 
	 public void setResultSet( ResultSet resultSet ){
		 if( resultSet == null ){
			 setLastSubset( true );
			 this.retrievedRecordsCount = 0;
			 this.recordsRetrievedByThisProcess = 0;
		 }
		 this.resultSet = resultSet;
	 }
	 
	 public ResultSet getResultSet(){ return this.resultSet; }

	 public List<BulkExtractContext_Filter> getExtractionFilter(){ return this.extractionFilter; }
	 
	 public void setExtractionFilter( List<BulkExtractContext_Filter> extractionFilter){
		 this.extractionFilter = extractionFilter;
	 }
	 
	 public String getExtractionFilterAsString(){
		 return null;
	 }
	 
	 public boolean isResultSetActive() {
		 if (this.resultSet == null)
			 return false;
		 return true;
	 }

	 public void incrementRetrievedRecordsCountBy( int newlyAdded ){
		 this.retrievedRecordsCount = this.retrievedRecordsCount + newlyAdded;
		 this.recordsRetrievedByThisProcess += newlyAdded; 
	 }
	 
	 public long getRecordsRetrievedByThisProcess(){ return this.recordsRetrievedByThisProcess; }
	 
	 public void setRecordsRetrievedByThisProcess( long recordCount ){ this.recordsRetrievedByThisProcess = recordCount; }
	 
	 /**
	  * Counts up only while it differs from retrievedRecordsCount, so when it starts below that
	  * count it stops once the two match.
	  */
	 public void incrementRecordsRetrievedByThisProcess(){
		 if( this.recordsRetrievedByThisProcess !=  this.retrievedRecordsCount )
			 this.recordsRetrievedByThisProcess++;
	 }

	 public long getRetrievedRecordsCount(){ return this.retrievedRecordsCount; }

	 /**
	  * With 100 retrieved and 40 by this process it returns 60. Once this process has caught up,
	  * at 40 of 40, it returns the full 40 instead of zero.
	  */
	 public long getSkipCount(){
		 if( this.recordsRetrievedByThisProcess < this.retrievedRecordsCount )
			 return this.retrievedRecordsCount - this.recordsRetrievedByThisProcess;
		 return this.retrievedRecordsCount;
	 }
	 
	 public void setRetrievedRecordsCount( long retrievedRecordsCount ){
		 this.retrievedRecordsCount = retrievedRecordsCount;
	 }

	 /**
	  * True only when rows were retrieved before and either there is no result set (as after
	  * deserialization) or this process has read some but not all of them. With 100 retrieved, 0
	  * read by this process and an open result set, it is false.
	  */
	 public boolean isSkippingOfRecordsRequired(){
		 if( this.retrievedRecordsCount > 0 ){
			 if( this.resultSet == null )
				 return true;
			 else if(this.recordsRetrievedByThisProcess > 0 && this.recordsRetrievedByThisProcess < this.retrievedRecordsCount)
				 return true;
			 else
				 return false;
		 }
		 return false;
	 }
}
