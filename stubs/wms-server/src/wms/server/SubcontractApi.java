/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for subcontract pick, return and feed. */
package wms.server;

class SubcontractApi {
    static void register(WmsServer s) {
    }
}
