/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for work-order pick, stock of a material, feed and return. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Work orders ("workOrder"."orders") have BOM lines with the required qty and what was picked, fed and
 * returned; labels hold qty/batch/store/cell of one material and what was issued from them. Saves move
 * quantities between them.
 */
class WorkOrderApi {
    static void register(WmsServer s) {
        s.route("/api/WordOrder/GetPPBOM", body -> bom(s, body, "picked"));
        s.route("/api/PRDFeedMtrl/GetPPBOM", body -> bom(s, body, "fed"));
        s.route("/api/PrdRetStock/GetPPBOM", body -> bom(s, body, null));
        for (String area : new String[]{"WordOrder", "PRDFeedMtrl", "PrdRetStock"}) {
            s.route("/api/" + area + "/LabelInfo", body -> labelInfo(s, body, area.equals("PrdRetStock")));
        }
        s.route("/api/WordOrder/LabelListInfo", body -> {
            if (s.user(body) == null) {
                return WmsServer.lookup(false, "用户名或密码错误", "items", null);
            }
            JSONArray items = new JSONArray();
            for (JSONObject l : s.labels()) {
                if (String.valueOf(body.getString("code")).equals(l.getString("material")) && l.getDoubleValue("qty") > 0) {
                    items.add(s.record(l));
                }
            }
            return WmsServer.lookup(true, "", "items", items);
        });
        s.route("/api/WordOrder/SaveWorkOrder", body -> save(s, body, "picked", "weight", -1));
        s.route("/api/PRDFeedMtrl/SavePRDFeedMtrl", body -> save(s, body, "fed", "weight", -1));
        s.route("/api/PrdRetStock/SavePrdRetStock", body -> save(s, body, "returned", "price", 1));
        s.route("/api/PrdRetStock/GetBarcodeIOEntry", body -> {
            JSONObject order = s.user(body) == null ? null : order(s, body.getString("barcode"));
            if (order == null) {
                return WmsServer.lookup(false, s.user(body) == null ? "用户名或密码错误" : "工单不存在", "items", null);
            }
            JSONArray items = new JSONArray();
            for (Object o : order.getJSONArray("returns")) {
                JSONObject r = (JSONObject) o;
                if (r.getString("material").equals(body.getString("code"))) {
                    JSONObject line = new JSONObject(true);
                    line.put("name", r.get("barcode"));
                    line.put("code", r.get("batch"));
                    line.put("unit", r.get("cell"));
                    line.put("quantity", r.get("storeId"));
                    line.put("weight", r.get("qty"));
                    items.add(line);
                }
            }
            return WmsServer.lookup(true, "", "items", items);
        });
        // Return-label print: the label of a return line is printed with the code answered here.
        s.route("/api/PrdRetStock/PrintBarcode", body -> {
            JSONObject label = s.user(body) == null ? null : s.label(body.getString("barcode"));
            if (label == null) {
                return WmsServer.lookup(false, s.user(body) == null ? "用户名或密码错误" : "标签[" + body.getString("barcode") + "]不存在", "code", null);
            }
            label.put("printed", label.getIntValue("printed") + 1);
            return WmsServer.lookup(true, "", "code", label.getString("barcode"));
        });
    }

    private static JSONObject order(WmsServer s, String billNo) {
        return WmsServer.find(s.data.getJSONObject("workOrder").getJSONArray("orders"), "billNo", billNo);
    }

    /** The BOM of a work order: weight is the required qty (for a return: what may come back), price what is done. */
    private static JSONObject bom(WmsServer s, JSONObject body, String done) {
        JSONObject r = new JSONObject(true);
        JSONObject order = order(s, body.getString("FBillNo"));
        r.put("finished", s.user(body) != null && order != null);
        r.put("notice", s.user(body) == null ? "用户名或密码错误" : order == null ? "工单[" + body.getString("FBillNo") + "]不存在" : "");
        r.put("items", new JSONArray());
        if (r.getBooleanValue("finished")) {
            r.put("orderNo", order.getString("billNo"));
            JSONArray items = new JSONArray();
            for (Object o : order.getJSONArray("lines")) {
                JSONObject line = (JSONObject) o;
                JSONObject p = new JSONObject(true);
                p.put("code", line.get("code"));
                p.put("category", line.get("name"));
                p.put("name", line.get("name"));
                p.put("unit", line.get("unit"));
                p.put("remark", line.get("model"));
                p.put("weight", done == null ? issued(line) - line.getDoubleValue("returned") : line.getDoubleValue("qty"));
                p.put("price", done == null ? 0 : line.getDoubleValue(done));
                items.add(p);
            }
            r.put("items", items);
        }
        return r;
    }

    private static double issued(JSONObject line) {
        return line.getDoubleValue("picked") + line.getDoubleValue("fed");
    }

    /** The label; for a return its weight and price are what was issued from it and not yet returned. */
    private static JSONObject labelInfo(WmsServer s, JSONObject body, boolean back) {
        if (s.user(body) == null) {
            return WmsServer.lookup(false, "用户名或密码错误", "item", null);
        }
        JSONObject l = s.label(body.getString("label"));
        if (l == null) {
            return WmsServer.lookup(false, "标签[" + body.getString("label") + "]不存在", "item", null);
        }
        JSONObject item = s.record(l);
        if (back) {
            item.put("weight", l.getDoubleValue("issued"));
            item.put("price", l.getDoubleValue("issued"));
        }
        return WmsServer.lookup(true, "", "item", item);
    }

    /**
     * Books the scanned labels of a save against the order's lines: sign -1 takes the qty (key qtyKey of each
     * scan) off the label (pick, feed), +1 puts it back (return). Everything is checked before anything moves.
     */
    private static JSONObject save(WmsServer s, JSONObject body, String done, String qtyKey, int sign) {
        if (s.user(body) == null) {
            return WmsServer.saved(false, "用户名或密码错误");
        }
        JSONObject order = order(s, body.getString("orderNo"));
        JSONArray scans = body.getJSONArray("labels");
        if (order == null) {
            return WmsServer.saved(false, "工单[" + body.getString("orderNo") + "]不存在");
        }
        if (scans == null || scans.isEmpty()) {
            return WmsServer.saved(false, "没有扫描记录");
        }
        Map<JSONObject, Double> perLabel = new IdentityHashMap<>();
        Map<JSONObject, Double> perLine = new IdentityHashMap<>();
        JSONArray lines = order.getJSONArray("lines");
        for (Object o : scans) {
            JSONObject scan = (JSONObject) o;
            JSONObject label = s.label(scan.getString("barcode"));
            if (label == null) {
                return WmsServer.saved(false, "标签[" + scan.getString("barcode") + "]不存在");
            }
            double qty = scan.getDoubleValue(qtyKey);
            perLabel.merge(label, qty, Double::sum);
            if (sign < 0 && perLabel.get(label) > label.getDoubleValue("qty")) {
                return WmsServer.saved(false, "标签[" + label.getString("barcode") + "]数量不足");
            }
            // A pick names the BOM line it was allotted to (stock = line index); the others go by material.
            int index = done.equals("picked") ? scan.getIntValue("stock") : -1;
            JSONObject line = index >= 0 && index < lines.size()
                    && lines.getJSONObject(index).getString("code").equals(label.getString("material")) ? lines.getJSONObject(index) : null;
            for (int i = 0; line == null && i < lines.size(); i++) {
                if (lines.getJSONObject(i).getString("code").equals(label.getString("material"))) {
                    line = lines.getJSONObject(i);
                }
            }
            if (line == null && done.equals("fed")) {
                line = new JSONObject(true);
                line.put("code", label.get("material"));
                line.put("name", label.get("name"));
                line.put("unit", label.get("unit"));
                line.put("qty", 0);
                lines.add(line);
            }
            if (line == null) {
                return WmsServer.saved(false, "[" + label.getString("material") + "]不在用料清单");
            }
            perLine.merge(line, qty, Double::sum);
            double total = line.getDoubleValue(done) + perLine.get(line);
            if (done.equals("picked") && total > line.getDoubleValue("qty")) {
                return WmsServer.saved(false, "[" + line.getString("code") + "]超过需求数量");
            }
            if (done.equals("returned") && total > issued(line)) {
                return WmsServer.saved(false, "[" + line.getString("code") + "]超过可退数量");
            }
        }
        for (Object o : scans) {
            JSONObject scan = (JSONObject) o;
            JSONObject label = s.label(scan.getString("barcode"));
            double qty = scan.getDoubleValue(qtyKey);
            label.put("qty", label.getDoubleValue("qty") + sign * qty);
            label.put("issued", label.getDoubleValue("issued") - sign * qty);
            if (sign > 0) {
                // A returned label is stamped with the store (warehouse) and the cell (code) it goes back to.
                label.put("store", scan.getString("warehouse"));
                label.put("cell", scan.getString("code"));
                JSONObject r = new JSONObject(true);
                r.put("barcode", label.get("barcode"));
                r.put("material", label.get("material"));
                r.put("batch", label.get("batch"));
                r.put("cell", label.get("cell"));
                JSONObject store = s.store("FNumber", label.getString("store"));
                r.put("storeId", store == null ? 0 : store.getIntValue("FStockID"));
                r.put("qty", qty);
                order.getJSONArray("returns").add(r);
            }
        }
        for (Map.Entry<JSONObject, Double> e : perLine.entrySet()) {
            e.getKey().put(done, e.getKey().getDoubleValue(done) + e.getValue());
        }
        return WmsServer.saved(true, "保存成功");
    }
}
