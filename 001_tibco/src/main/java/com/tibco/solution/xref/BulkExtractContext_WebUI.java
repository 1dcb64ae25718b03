package com.tibco.solution.xref;

import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.solution.webui.resource.util.EntitySearchType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Context on extracting bulk data without naming the entity names.
 *
 *
 *
 */
public class BulkExtractContext_WebUI {
    private BulkExtractContext context;
    private EntitySearchType searchType;

    /**
     * Search types that isLikeQuery treats as like queries; filled once at class load with
     * fuzzyand and fuzzyor.
     */
    private static List<EntitySearchType> types=new ArrayList<EntitySearchType>();

    static {
       types.add(EntitySearchType.fuzzyand);
       types.add(EntitySearchType.fuzzyor);
    }

    /**
     * Either argument may be null; neither is checked here or in the setters.
     */
    public BulkExtractContext_WebUI(BulkExtractContext context,EntitySearchType searchType){
        this.context=context;
        this.searchType=searchType;
    }

    /**
     * @return the context
     */
    public BulkExtractContext getContext() {
        return this.context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(BulkExtractContext context) {
        this.context = context;
    }

    /**
     * @return the searchType
     */
    public EntitySearchType getSearchType() {
        return this.searchType;
    }

    /**
     * @param searchType the searchType to set
     */
    public void setSearchType(EntitySearchType searchType) {
        this.searchType = searchType;
    }

    /**
     * @return true if the search type is one of the fuzzy types
     */
    public boolean isLikeQuery(){
    	// A null search type is never in the list, so this returns false for it rather than
    	// throwing.
    	return types.contains(this.searchType);
    }
}
