/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for direct transfer, shelf-down and real-time stock. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TransferApi {
    static void register(WmsServer s) {
        JSONArray labels = s.data.getJSONObject("transfer").getJSONArray("labels");
        s.route("/api/DirectAllocate/LabelInfo", (body, q) -> labelInfo(s, labels, body));
        s.route("/api/InventoryAndShelfDown/ShelfDownLabelInfo", (body, q) -> labelInfo(s, labels, body));
        s.route("/api/StockInventory/LabelListInfo", (body, q) -> {
            if (s.user(body) == null) {
                return WmsServer.lookup(false, "用户名或密码错误", "items", null);
            }
            String code = body.getString("code") == null ? "" : body.getString("code");
            JSONArray items = new JSONArray();
            for (Object o : labels) {
                JSONObject l = (JSONObject) o;
                if (l.getDoubleValue("weight") > 0 && (code.isEmpty() || code.equals(l.getString("category")) || code.equals(l.getString("barcode")))) {
                    items.add(l);
                }
            }
            return WmsServer.lookup(true, "", "items", items);
        });
        s.route("/api/DirectAllocate/SaveDirectAllocate", (body, q) -> save(s, labels, body, true));
        s.route("/api/InventoryAndShelfDown/SaveShelfDown", (body, q) -> save(s, labels, body, false));
    }

    /** The label, if it is known and still holds stock on a shelf. */
    private static Object labelInfo(WmsServer s, JSONArray labels, JSONObject body) {
        if (s.user(body) == null) {
            return WmsServer.lookup(false, "用户名或密码错误", "item", null);
        }
        JSONObject label = find(labels, body.getString("label"));
        String refused = label == null ? "标签不存在" : label.getDoubleValue("weight") <= 0 ? "标签无库存"
                : label.getString("location").isEmpty() ? "标签已下架" : null;
        return WmsServer.lookup(refused == null, refused == null ? "" : refused, "item", refused == null ? label : null);
    }

    /**
     * Books the lines once all of them are valid: a transfer moves each quantity to the target store
     * (a part of a label becomes a new label there); a shelf-down takes each label off its cell.
     */
    private static Object save(WmsServer s, JSONArray labels, JSONObject body, boolean transfer) {
        if (s.user(body) == null) {
            return WmsServer.saved(false, "用户名或密码错误");
        }
        String store = body.getString("store");
        JSONArray lines = body.getJSONArray("lines");
        if (lines == null || lines.isEmpty()) {
            return WmsServer.saved(false, "缺少明细");
        }
        if (transfer && !s.data.getJSONObject("system").getJSONArray("stores").stream()
                .anyMatch(o -> ((JSONObject) o).getString("FNumber").equals(store))) {
            return WmsServer.saved(false, "调入仓库不存在");
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            JSONObject label = find(labels, line.getString("barcode"));
            if (label == null) {
                return WmsServer.saved(false, "[" + line.getString("barcode") + "]标签不存在");
            }
            double qty = line.getDoubleValue("qty");
            if (qty <= 0 || qty > label.getDoubleValue("weight")) {
                return WmsServer.saved(false, "[" + line.getString("barcode") + "]数量大于标签数量");
            }
            if (!transfer && label.getString("location").isEmpty()) {
                return WmsServer.saved(false, "[" + line.getString("barcode") + "]标签已下架");
            }
            found.add(label);
        }
        for (int i = 0; i < found.size(); i++) {
            JSONObject label = found.get(i);
            double qty = lines.getJSONObject(i).getDoubleValue("qty");
            if (!transfer) {
                label.put("location", "");
                continue;
            }
            JSONObject moved = label;
            if (qty < label.getDoubleValue("weight")) {
                label.put("weight", label.getDoubleValue("weight") - qty);
                moved = (JSONObject) label.clone();
                moved.put("barcode", label.getString("barcode") + "-" + labels.size());
                moved.put("weight", qty);
                labels.add(moved);
            }
            moved.put("warehouse", store);
            moved.put("status", body.getString("status"));
        }
        return WmsServer.saved(true, transfer ? "调拨成功" : "下架成功");
    }

    private static JSONObject find(JSONArray labels, String barcode) {
        for (Object o : labels) {
            if (((JSONObject) o).getString("barcode").equals(barcode)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
