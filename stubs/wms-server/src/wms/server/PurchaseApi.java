/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for purchase receipt and outsourced receipt. */
package wms.server;

class PurchaseApi {
    static void register(WmsServer s) {
    }
}
