/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for direct transfer, shelf-down and real-time stock. */
package wms.server;

class TransferApi {
    static void register(WmsServer s) {
    }
}
