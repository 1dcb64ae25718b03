package com.tibco.bw.palette.smartmapper.common.xref.store;

/**
 * Hands out the one web UI service, built on the store of SmapperSchemaCache at first use.
 */
public class WebUIXRefServiceFactory {

    /**
     * Built lazily on the first call to getWebUIXRefService.
     */
    private static WebUIXRefService service;

    private WebUIXRefServiceFactory() {
    }

    /**
     * Synchronized so that two first calls at once still build only one instance; later calls
     * return it.
     */
    public static synchronized WebUIXRefService getWebUIXRefService() {
        if (service == null) {
            service = new WebUIXRefServiceImpl();
        }
        return service;
    }
}
