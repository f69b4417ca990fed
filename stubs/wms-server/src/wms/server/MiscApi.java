/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for purchase return, other outbound, stocktaking, quality inspection. */
package wms.server;

class MiscApi {
    static void register(WmsServer s) {
    }
}
