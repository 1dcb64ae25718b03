/*
 * Pairs a count with a millisecond timestamp for the count caches; reads and updates clamp the
 * count at zero.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.solution.webui.util.SmapperConstants;

class IntegerStamp{
	
	public static IntegerStamp getEmpty(){
		return new IntegerStamp(0, System.currentTimeMillis());
	}
	
	public IntegerStamp(int count,long timestamp){
		this.count=count;
		this.timestamp=timestamp;
		
		// Counts above CACHE_NEED_EXTEND_MAX_SIZE get a timestamp 100000 ms in the future, so an
		// age check computed as now minus timestamp treats them as younger by that amount.
		if(this.count>SmapperConstants.CACHE_NEED_EXTEND_MAX_SIZE){
			this.timestamp=this.timestamp+(100000);
		}
	}
	
	private void checkCount(){
		if(count<0){
			count=0;
		}
	}
	
	private int count;
	
	private long timestamp;
	
	public int getCount() {
		checkCount();
		return count;
	}

	public int intValue() {
		checkCount();
		return count;
	}
	
	/**
	 * Changes this object in place and returns it; a count of 2 with deta -5 ends at 0.
	 */
	public IntegerStamp add(int deta){
		this.count=this.count+deta;
		checkCount();
		return this;
	}
	
	public void setCount(int count) {
		this.count = count;
		checkCount();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(count+"");
		return b.toString();
	}
	
	
	
	
}
