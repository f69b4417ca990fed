/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for purchase receipt and outsourced receipt. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PurchaseApi {
    static void register(WmsServer s) {
        JSONObject purchase = s.data.getJSONObject("purchase");
        s.route("/api/Purchase/LabelInfo", body -> labelInfo(s, purchase, body));
        s.route("/api/Purchase/PurInStock", body -> inStock(s, purchase, body));
    }

    /** A label of a receipt bill not yet received, with its bill (as unit), supplier (as location) and price. */
    private static Object labelInfo(WmsServer s, JSONObject purchase, JSONObject body) {
        if (s.user(body) == null) {
            return WmsServer.lookup(false, "用户名或密码错误", "item", null);
        }
        String barcode = body.getString("label");
        JSONObject label = WmsServer.find(purchase.getJSONArray("labels"), "barcode", barcode);
        String refused = refusal(purchase, label, barcode, body.getString("org"));
        if (refused != null) {
            return WmsServer.lookup(false, refused, "item", null);
        }
        JSONObject supplier = WmsServer.find(purchase.getJSONArray("suppliers"), "FNumber", label.getString("supplier"));
        JSONObject item = s.record(label);
        item.put("unit", label.getString("bill"));
        item.put("location", supplier == null ? label.getString("supplier") : supplier.getString("FName"));
        item.put("price", label.getDoubleValue("price"));
        return WmsServer.lookup(true, "", "item", item);
    }

    /** Why a label can't be received, or null. */
    private static String refusal(JSONObject purchase, JSONObject label, String barcode, String org) {
        if (label == null) {
            return "条码[" + barcode + "]不存在";
        }
        if (label.getBooleanValue("received")) {
            return "条码[" + barcode + "]已入库";
        }
        JSONObject bill = WmsServer.find(purchase.getJSONArray("bills"), "billNo", label.getString("bill"));
        if (bill == null || !bill.getString("org").equals(org)) {
            return "条码[" + barcode + "]不属于当前组织";
        }
        return null;
    }

    /** Books every label of the save into the store and its cell, once all of them are valid. */
    private static Object inStock(WmsServer s, JSONObject purchase, JSONObject body) {
        if (s.user(body) == null) {
            return WmsServer.saved(false, "用户名或密码错误");
        }
        String storeNumber = body.getString("store");
        String bill = body.getString("bill");
        JSONArray items = body.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            return WmsServer.saved(false, "没有条码明细");
        }
        JSONObject store = null;
        for (Object o : s.data.getJSONObject("system").getJSONArray("stores")) {
            JSONObject st = (JSONObject) o;
            if (st.getString("FNumber").equals(storeNumber) && st.getString("org").equals(body.getString("org"))) {
                store = st;
            }
        }
        if (store == null) {
            return WmsServer.saved(false, "仓库[" + storeNumber + "]不存在");
        }
        List<JSONObject> labels = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        double amount = 0;
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            String barcode = item.getString("barcode");
            JSONObject label = WmsServer.find(purchase.getJSONArray("labels"), "barcode", barcode);
            String refused = refusal(purchase, label, barcode, body.getString("org"));
            if (refused == null && !seen.add(barcode)) {
                refused = "条码[" + barcode + "]重复";
            } else if (refused == null && !label.getString("bill").equals(bill)) {
                refused = "条码[" + barcode + "]不属于收料单[" + bill + "]";
            } else if (refused == null && (item.getString("code") == null || item.getString("code").isEmpty())) {
                refused = "条码[" + barcode + "]没有仓位";
            }
            if (refused != null) {
                return WmsServer.saved(false, refused);
            }
            labels.add(label);
            amount += label.getDoubleValue("price");
        }
        JSONArray barcodes = new JSONArray();
        for (int i = 0; i < labels.size(); i++) {
            JSONObject label = labels.get(i);
            label.put("received", true);
            label.put("store", storeNumber);
            label.put("cell", items.getJSONObject(i).getString("code"));
            barcodes.add(label.getString("barcode"));
        }
        JSONArray docs = purchase.getJSONArray("inStocks");
        JSONObject doc = new JSONObject(true);
        doc.put("billNo", String.format("RK%04d", docs.size() + 1));
        doc.put("bill", bill);
        doc.put("store", storeNumber);
        doc.put("org", body.getString("org"));
        doc.put("user", body.getString("user"));
        doc.put("labels", barcodes);
        doc.put("amount", amount);
        docs.add(doc);
        return WmsServer.saved(true, "入库成功:" + doc.getString("billNo"));
    }
}
