/*
 * Keeps one entry counter per daily log file, oldest first and at most MAXDAYS long, so totals and
 * file positions can be computed without reading the files.
 */
package com.tibco.solution.webui.log.context;

import com.tibco.solution.webui.log.RecentLoggerInit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class NumQueue {
    private volatile List<IntegerNum> list = new ArrayList<IntegerNum>(LoggerContext.MAXDAYS);
    public void addNew(String newFileName){
    	// A full list rolls over instead of growing; a null or empty name gets a default path
    	// ending in the formatted current date.
    	if(list.size()>=LoggerContext.MAXDAYS){
    		nextDay(newFileName);
    		return;
    	}
    	if(newFileName== null || "".equals(newFileName))
    		list.add(new IntegerNum(0,"./config/system/recent_activities/recent.log."+RecentLoggerInit._sdf.format(new Date(System.currentTimeMillis()))));
    	else
    		list.add(new IntegerNum(0,newFileName));
    }
    
    public void increment(){
    	// New entries are credited to the newest file, creating a first counter when the list is
    	// empty.
    	if(list.size()==0)increment(0);
    	else
    		increment(list.size()-1);
    }
    
    public void increment(int in){
    	if(list.size()<=in || list.get(in) == null)
    		addNew(null);
		list.get(in).increment();
    }
    
    /**
     * With MAXDAYS at 7 and a full list, each counter shifts one slot toward the front, the
     * duplicated last slot is removed and a fresh counter appended, so [a..g] becomes [b..g, new].
     */
    public int nextDay(String newFileName){
    	int size = getTotal();
    	int removed = 0;
    	IntegerNum num_t;
    	synchronized(list){
    	 num_t = list.get(0);
    	for(int i = 0; i < list.size();i++){
    		if(i+1<LoggerContext.MAXDAYS && i+1<list.size())
    		list.set(i, list.get(i+1));
    		if(i+1<LoggerContext.MAXDAYS){
    			continue;
    		}
	    		list.remove(i);
	    		if(newFileName== null || "".equals(newFileName))
	    			list.add(new IntegerNum(0,"./config/system/recent_activities/recent.log."+RecentLoggerInit._sdf.format(new Date(System.currentTimeMillis()))));
	    	    	else
	    	    		list.add(new IntegerNum(0,newFileName));
	    		break;
    	}
    	}
    	// Returns how many cached entries belong to the dropped file: cachemax 30, total 40 and an
    	// oldest count of 15 leave 25 in the kept files, so 5 are returned; 30 or more in kept
    	// files give 0.
    	removed = LoggerContext.cachemax-(size - (num_t == null?0:num_t.intValue()));
    	return removed<0?0:removed;
    }
    
    public int getTotal(){
    	 int total = 0;
    	for (int i = 0;i<list.size();i++) {
    		total+=list.get(i).intValue();
    	 }
    	return total;
    }
    
    public IntegerNum getLastest(){
    	return list.get(list.size()-1);
    }
    
    public IntegerNum getIn(int i){
    	return list.get(i);
    }
    
    public DatePosition getPosition(int current,int pageSize) {
    	List<IntegerNum> li = new ArrayList<IntegerNum>();
    	// The copy holds the same counter objects, so later increments still show through it.
    	li.addAll(list);
    	return new DatePosition(li, current, pageSize);
    }
    
    @Override
    public String toString(){
    	if(list==null || list.size()==0)return null;
    	StringBuilder sbBuilder = new StringBuilder();
    	for(int i = 0;i<list.size();i++){
    		sbBuilder.append(list.get(i).toString()).append(" ; \n");
    	}
    	return sbBuilder.toString();
    }
}
