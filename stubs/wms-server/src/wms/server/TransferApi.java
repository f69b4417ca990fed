/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for direct transfer, shelf-down and real-time stock. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TransferApi {
    static void register(WmsServer s) {
        JSONArray labels = s.data.getJSONObject("transfer").getJSONArray("labels");
        s.route("/api/DirectAllocate/LabelInfo", body -> labelInfo(s, body));
        s.route("/api/InventoryAndShelfDown/ShelfDownLabelInfo", body -> labelInfo(s, body));
        s.route("/api/StockInventory/LabelListInfo", body -> {
            if (s.user(body) == null) {
                return WmsServer.lookup(false, "用户名或密码错误", "items", null);
            }
            String code = body.getString("code") == null ? "" : body.getString("code");
            JSONArray items = new JSONArray();
            // Every area's labels that hold stock in a store (a purchase label has none until it is received).
            for (JSONObject l : s.labels()) {
                if (l.getDoubleValue("qty") > 0 && !l.getString("store").isEmpty()
                        && (code.isEmpty() || code.equals(l.getString("material")) || code.equals(l.getString("barcode")))) {
                    items.add(s.record(l));
                }
            }
            return WmsServer.lookup(true, "", "items", items);
        });
        s.route("/api/DirectAllocate/SaveDirectAllocate", body -> save(s, labels, body, true));
        s.route("/api/InventoryAndShelfDown/SaveShelfDown", body -> save(s, labels, body, false));
    }

    /** The label of any area, if it is known and still holds stock on a shelf. */
    private static Object labelInfo(WmsServer s, JSONObject body) {
        if (s.user(body) == null) {
            return WmsServer.lookup(false, "用户名或密码错误", "item", null);
        }
        JSONObject label = s.label(body.getString("label"));
        String refused = label == null ? "标签不存在" : label.getDoubleValue("qty") <= 0 ? "标签无库存"
                : label.getString("cell").isEmpty() ? "标签已下架" : null;
        return WmsServer.lookup(refused == null, refused == null ? "" : refused, "item", refused == null ? s.record(label) : null);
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
            JSONObject label = s.label(line.getString("barcode"));
            if (label == null) {
                return WmsServer.saved(false, "[" + line.getString("barcode") + "]标签不存在");
            }
            double qty = line.getDoubleValue("qty");
            if (qty <= 0 || qty > label.getDoubleValue("qty")) {
                return WmsServer.saved(false, "[" + line.getString("barcode") + "]数量大于标签数量");
            }
            if (!transfer && label.getString("cell").isEmpty()) {
                return WmsServer.saved(false, "[" + line.getString("barcode") + "]标签已下架");
            }
            found.add(label);
        }
        for (int i = 0; i < found.size(); i++) {
            JSONObject label = found.get(i);
            double qty = lines.getJSONObject(i).getDoubleValue("qty");
            if (!transfer) {
                label.put("cell", "");
                continue;
            }
            JSONObject moved = label;
            if (qty < label.getDoubleValue("qty")) {
                label.put("qty", label.getDoubleValue("qty") - qty);
                moved = (JSONObject) label.clone();
                moved.put("barcode", label.getString("barcode") + "-" + labels.size());
                moved.put("qty", qty);
                labels.add(moved);
            }
            moved.put("store", store);
            moved.put("status", body.getString("status"));
        }
        return WmsServer.saved(true, transfer ? "调拨成功" : "下架成功");
    }
}
