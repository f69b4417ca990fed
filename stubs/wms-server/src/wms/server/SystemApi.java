/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for organisations, users, login and master data (issue: settings, logins, menu). */
package wms.server;

class SystemApi {
    static void register(WmsServer s) {
    }
}
