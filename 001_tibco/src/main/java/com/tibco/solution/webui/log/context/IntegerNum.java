/*
 * A mutable count of entries paired with the log file they are stored in; increment returns the
 * same object so calls can chain.
 */
package com.tibco.solution.webui.log.context;

class IntegerNum { 
    private int n = 0;
    private String fileName;

    public IntegerNum(int n, String fileName){
    	this.n = n;
    	this.fileName = fileName;
    }
    
    public IntegerNum increment(){
    	n++;
    	return this;
    }
    
    public int intValue(){
    	return n;
    }
    
    public String getFileName(){
    	return this.fileName;
    }
    
    @Override
    public String toString(){
    	return "num:"+n+" - fileName:"+fileName;
    }
}
