/* Part of the warehouse backend stand-in (stubs/wms-server): the endpoints for organisations, users, login and master data. */
package wms.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SystemApi {
    static void register(WmsServer s) {
        // Organisations are listed before anyone logs in (the login screens fill their spinner with them).
        s.route("/api/system/GetOrganization", body -> list(s.data.getJSONArray("organizations")));
        s.route("/login/GetOrganization", body -> {
            JSONObject data = new JSONObject(true);
            data.put("List", s.data.getJSONArray("organizations"));
            JSONObject r = WmsServer.saved(true, "");
            r.put("Data", data);
            return r;
        });
        s.route("/api/system/login", body -> login(s, body));
        s.route("/login/cloudcheck", body -> {
            JSONObject b = new JSONObject();
            b.put("user", body.get("username"));
            b.put("pass", body.get("password"));
            b.put("org", body.get("Forgid"));
            return login(s, b);
        });
        master(s, "GetStockData", "stores");
        master(s, "GetStockDataEx", "stores");
        master(s, "GetDeptData", "departments");
        master(s, "GetProject", "projects");
        master(s, "GetLingLiaoType", "issueTypes");
        master(s, "GetEmployee", "employees");
    }

    private static JSONObject list(JSONArray items) {
        JSONObject r = WmsServer.saved(true, "");
        r.put("list", items);
        return r;
    }

    /** Checks the user, then whether the user may work in the chosen organisation. */
    private static JSONObject login(WmsServer s, JSONObject body) {
        JSONObject user = s.user(body);
        if (user == null) {
            return WmsServer.saved(false, "用户名或密码错误");
        }
        if (!user.getJSONArray("orgs").contains(body.getInteger("org"))) {
            return WmsServer.saved(false, "用户没有该组织的权限");
        }
        JSONObject r = WmsServer.saved(true, "登录成功");
        r.put("userid", user.getIntValue("userid"));
        return r;
    }

    /** A master-data list of the "system" section, only the rows of the organisation in the body. */
    private static void master(WmsServer s, String name, String section) {
        s.route("/api/System/" + name, body -> {
            if (s.user(body) == null) {
                JSONObject data = new JSONObject();
                data.put("FStrValue", "用户名或密码错误");
                JSONObject r = WmsServer.saved(false, "用户名或密码错误");
                r.put("Data", data);
                return r;
            }
            JSONArray rows = new JSONArray();
            for (Object o : s.data.getJSONObject("system").getJSONArray(section)) {
                if (((JSONObject) o).getString("org").equals(body.getString("org"))) {
                    rows.add(o);
                }
            }
            return list(rows);
        });
    }
}
