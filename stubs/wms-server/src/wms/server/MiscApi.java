/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for purchase return, other outbound, stocktaking, quality inspection. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MiscApi {
    static void register(WmsServer s) {
        JSONObject misc = s.data.getJSONObject("misc");
        // Lookups of a label, the same for the three screens: the label as the item; price is the
        // quantity the purchase-return dialog offers (the label's qty).
        WmsServer.Handler label = body -> {
            if (s.user(body) == null) {
                return WmsServer.lookup(false, "用户名或密码错误", "item", null);
            }
            JSONObject l = s.label(body.getString("label"));
            if (l == null) {
                return WmsServer.lookup(false, "[" + body.getString("label") + "]条码不存在", "item", null);
            }
            return WmsServer.lookup(true, "", "item", s.record(l));
        };
        s.route("/api/PUR_MRB/LabelInfo", label);
        s.route("/api/STKMisDelivery/LabelInfo", label);
        s.route("/api/InventoryAndShelfDown/LabelInfo", label);

        // A return application with its lines (none when refused); the reply is a ShipOrder (closed = found).
        s.route("/api/PUR_MRB/PUR_MRAPPInfo", body -> {
            JSONObject r = new JSONObject(true);
            JSONObject app = WmsServer.find(misc.getJSONArray("returnApps"), "docNo", body.getString("FBillNo"));
            r.put("closed", s.user(body) != null && app != null);
            r.put("remark", s.user(body) == null ? "用户名或密码错误" : app == null ? "退料申请单不存在" : "");
            r.put("lines", new JSONArray());
            if (r.getBooleanValue("closed")) {
                r.putAll(app);
            }
            return r;
        });

        // Books the returned amounts: each line's discount is its returned total; the increase leaves the stock.
        s.route("/api/PUR_MRB/SavePUR_MRB", body -> {
            if (s.user(body) == null) {
                return WmsServer.saved(false, "用户名或密码错误");
            }
            JSONObject app = WmsServer.find(misc.getJSONArray("returnApps"), "docNo", body.getString("billNo"));
            JSONArray lines = body.getJSONArray("lines");
            if (app == null || lines == null) {
                return WmsServer.saved(false, "退料申请单不存在");
            }
            double total = 0;
            for (int i = 0; i < lines.size(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject own = WmsServer.find(app.getJSONArray("lines"), "code", line.getString("code"));
                if (own == null) {
                    return WmsServer.saved(false, "[" + line.getString("code") + "]不在退料申请单");
                }
                double delta = line.getDoubleValue("discount") - own.getDoubleValue("discount");
                if (line.getDoubleValue("discount") > own.getDoubleValue("qty") || delta > own.getDoubleValue("stock")) {
                    return WmsServer.saved(false, "[" + line.getString("code") + "]退料数量超出申请数量或库存");
                }
                total += Math.max(delta, 0);
            }
            if (total == 0) {
                return WmsServer.saved(false, "没有退料数量");
            }
            for (int i = 0; i < lines.size(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject own = WmsServer.find(app.getJSONArray("lines"), "code", line.getString("code"));
                double delta = Math.max(line.getDoubleValue("discount") - own.getDoubleValue("discount"), 0);
                own.put("discount", own.getDoubleValue("discount") + delta);
                own.put("stock", own.getDoubleValue("stock") - delta);
            }
            return WmsServer.saved(true, "保存成功");
        });

        // Other outbound: the issued quantity (weight) leaves each label's qty, or comes back for a return.
        s.route("/api/STKMisDelivery/SaveSTKMisDelivery", body -> {
            if (s.user(body) == null) {
                return WmsServer.saved(false, "用户名或密码错误");
            }
            for (String key : new String[]{"deptId", "materialType", "employee"}) {
                if (body.getString(key) == null || body.getString(key).isEmpty()) {
                    return WmsServer.saved(false, "缺少" + key);
                }
            }
            String refused = check(s, body.getJSONArray("items"), !"RETURN".equals(body.getString("mode")));
            if (refused != null) {
                return WmsServer.saved(false, refused);
            }
            int sign = "RETURN".equals(body.getString("mode")) ? 1 : -1;
            for (Object o : body.getJSONArray("items")) {
                JSONObject l = s.label(((JSONObject) o).getString("barcode"));
                l.put("qty", l.getDoubleValue("qty") + sign * ((JSONObject) o).getDoubleValue("weight"));
            }
            body.remove("pass");
            misc.getJSONArray("deliveries").add(body);
            return WmsServer.saved(true, "保存成功");
        });

        // Stocktaking: the counted quantity (volume) becomes each label's book quantity (qty).
        s.route("/api/InventoryAndShelfDown/SaveInventory", body -> {
            if (s.user(body) == null) {
                return WmsServer.saved(false, "用户名或密码错误");
            }
            String refused = check(s, body.getJSONArray("items"), false);
            if (refused != null) {
                return WmsServer.saved(false, refused);
            }
            for (Object o : body.getJSONArray("items")) {
                s.label(((JSONObject) o).getString("barcode")).put("qty", ((JSONObject) o).getDoubleValue("volume"));
            }
            return WmsServer.saved(true, "保存成功");
        });

        // The quality-inspection page the web view opens (setting pinzhi_addr).
        s.route("/k3Cloud", body -> WmsServer.lookup(true, "品质检验", "item", null));
    }

    /** Why the scanned lines can't be booked (none, an unknown label, more than the label holds), or null. */
    private static String check(WmsServer s, JSONArray items, boolean capped) {
        if (items == null || items.isEmpty()) {
            return "没有扫描条码";
        }
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            JSONObject l = s.label(item.getString("barcode"));
            if (l == null) {
                return "[" + item.getString("barcode") + "]条码不存在";
            }
            if (item.getDoubleValue("weight") < 0 || item.getDoubleValue("volume") < 0
                    || capped && item.getDoubleValue("weight") > l.getDoubleValue("qty")) {
                return "[" + item.getString("barcode") + "]数量超出标签数量";
            }
        }
        return null;
    }
}
