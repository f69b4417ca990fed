/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for subcontract pick, return and feed. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Subcontract orders (data "subcontract.orders") hold BOM lines with the required qty and what was
 * picked, fed and returned; labels hold the quantity in stock ("qty") and the quantity issued
 * ("issued"). Picks and feeds move label stock out to the order, returns bring it back to a store/cell.
 */
class SubcontractApi {
    /** Each screen's path, the line field its saves book and its save endpoint. */
    private static final String[][] AREAS = {{"SUBPickMtrl", "picked", "SaveSUB_PickMtrl"},
            {"SUBRETURNMTRL", "returned", "SaveSubReturnMitrl"}, {"SUBFEEDMTRL", "fed", "SaveSubReturnMitrl"}};

    static void register(WmsServer s) {
        for (String[] a : AREAS) {
            String field = a[1];
            s.route("/api/" + a[0] + "/GetSUBPpbom", body -> order(s, body, field));
            s.route("/api/" + a[0] + "/LabelInfo", body -> label(s, body, field));
            s.route("/api/" + a[0] + "/" + a[2], body -> save(s, body, field));
        }
    }

    private static JSONObject find(WmsServer s, String billNo) {
        for (Object o : s.data.getJSONObject("subcontract").getJSONArray("orders")) {
            if (((JSONObject) o).getString("billNo").equalsIgnoreCase(String.valueOf(billNo))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject line(JSONObject order, String code) {
        return WmsServer.find(order.getJSONArray("lines"), "code", code);
    }

    /** The line a scan books: a pick names the line it was credited to (stock = line index), the others go by material. */
    private static JSONObject line(JSONObject order, JSONObject scan, String code, String field) {
        JSONArray lines = order.getJSONArray("lines");
        int i = field.equals("picked") ? scan.getIntValue("stock") : -1;
        return i >= 0 && i < lines.size() && lines.getJSONObject(i).getString("code").equals(code) ? lines.getJSONObject(i) : line(order, code);
    }

    /** The most a line may book: picks the required qty, returns what went out, feeds no limit. */
    private static double limit(JSONObject line, String field) {
        if (field.equals("picked")) {
            return line.getDoubleValue("qty");
        }
        return field.equals("returned") ? line.getDoubleValue("picked") + line.getDoubleValue("fed") : Double.MAX_VALUE;
    }

    /** The order as PickOrder: quantity is the required qty (for a return what went out), weight what is booked. */
    private static JSONObject order(WmsServer s, JSONObject body, String field) {
        JSONObject reply = new JSONObject(true);
        JSONObject order = find(s, body.getString("FBillNo"));
        reply.put("done", s.user(body) != null && order != null);
        if (s.user(body) == null || order == null) {
            reply.put("extra", s.user(body) == null ? "用户名或密码错误" : "[" + body.getString("FBillNo") + "]单据不存在");
            reply.put("lines", new JSONArray());
            return reply;
        }
        JSONArray lines = new JSONArray();
        for (Object o : order.getJSONArray("lines")) {
            JSONObject l = (JSONObject) o;
            JSONObject d = new JSONObject(true);
            d.put("code", l.getString("code"));
            d.put("name", l.getString("name"));
            d.put("unit", l.getString("unit"));
            d.put("quantity", field.equals("returned") ? limit(l, field) : l.getDoubleValue("qty"));
            d.put("weight", l.getDoubleValue(field));
            lines.add(d);
        }
        reply.put("orderNumber", order.getString("billNo"));
        reply.put("lines", lines);
        return reply;
    }

    /** The label as StockRecord, weight and price both the quantity it can give (for a return: what is out). */
    private static JSONObject label(WmsServer s, JSONObject body, String field) {
        String barcode = body.getString("label");
        JSONObject l = s.label(barcode);
        if (s.user(body) == null || l == null) {
            return WmsServer.lookup(false, s.user(body) == null ? "用户名或密码错误" : "[" + barcode + "]标签不存在", "item", null);
        }
        double qty = l.getDoubleValue(field.equals("returned") ? "issued" : "qty");
        if (qty <= 0) {
            return WmsServer.lookup(false, "[" + barcode + "]" + (field.equals("returned") ? "无可退数量" : "库存不足"), "item", null);
        }
        JSONObject item = s.record(l);
        item.put("weight", qty);
        item.put("price", qty);
        return WmsServer.lookup(true, "", "item", item);
    }

    /** Books every scan of the save, or none: refuses unknown labels and materials and over-issue. */
    private static JSONObject save(WmsServer s, JSONObject body, String field) {
        JSONObject order = body.getJSONObject("order") == null ? null : find(s, body.getJSONObject("order").getString("orderNumber"));
        JSONArray scans = body.getJSONArray("scans");
        if (s.user(body) == null || order == null || scans == null || scans.isEmpty()) {
            return WmsServer.saved(false, s.user(body) == null ? "用户名或密码错误" : order == null ? "单据不存在" : "没有扫描记录");
        }
        boolean back = field.equals("returned");
        // A scan carries its label under barcode; feeds book the entered weight, picks and returns the credited price.
        String qtyKey = field.equals("fed") ? "weight" : "price";
        Map<String, Double> pending = new HashMap<>();
        Map<JSONObject, Double> perLine = new IdentityHashMap<>();
        for (Object o : scans) {
            JSONObject scan = (JSONObject) o;
            String barcode = scan.getString("barcode");
            double q = scan.getDoubleValue(qtyKey);
            JSONObject l = s.label(barcode);
            if (l == null) {
                return WmsServer.saved(false, "[" + barcode + "]标签不存在");
            }
            if (pending.merge(barcode, q, Double::sum) > l.getDoubleValue(back ? "issued" : "qty") + 1e-9) {
                return WmsServer.saved(false, "[" + barcode + "]超出标签数量");
            }
            String code = l.getString("material");
            JSONObject line = line(order, scan, code, field);
            if (line == null && !field.equals("fed")) {
                return WmsServer.saved(false, "[" + code + "]不在用料清单");
            }
            if (line != null && line.getDoubleValue(field) + perLine.merge(line, q, Double::sum) > limit(line, field) + 1e-9) {
                return WmsServer.saved(false, "[" + code + "]超出" + (back ? "已领数量" : "用料清单数量"));
            }
        }
        for (Object o : scans) {
            JSONObject scan = (JSONObject) o;
            double q = scan.getDoubleValue(qtyKey);
            JSONObject l = s.label(scan.getString("barcode"));
            l.put("qty", l.getDoubleValue("qty") + (back ? q : -q));
            l.put("issued", l.getDoubleValue("issued") + (back ? -q : q));
            if (back) {
                // The return names its store by id (FStockID); the label keeps the store's number.
                JSONObject store = s.store("FStockID", body.getIntValue("store"));
                l.put("store", store == null ? "" : store.getString("FNumber"));
                l.put("cell", body.getString("cell"));
            }
            JSONObject line = line(order, scan, l.getString("material"), field);
            if (line == null) {
                line = new JSONObject(true);
                line.put("code", l.getString("material"));
                line.put("name", l.getString("name"));
                line.put("unit", l.getString("unit"));
                line.put("qty", 0);
                order.getJSONArray("lines").add(line);
            }
            line.put(field, line.getDoubleValue(field) + q);
        }
        return WmsServer.saved(true, "保存成功");
    }
}
