/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for work-order pick, stock of a material, feed and return. */
package wms.server;

class WorkOrderApi {
    static void register(WmsServer s) {
    }
}
