/*
 * Stand-in for the app's backend (part of server.BackendServer): the in-memory state, seeded from
 * data.json, and one handler per endpoint of the app's HttpUrlService, plus the AMap geocoder and
 * WeChat OAuth answers. Every api/ answer is {"code","msg","data"}: "0" success, "3001" when a user
 * is needed and the Authorization token is missing or unknown, "1" with a plain message when a
 * request is refused. Internal fields start with "_" and are never sent.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** One request: URL query (plus string fields of a JSON object body), the raw JSON body, the token. */
    public static final class Req {
        final Map<String, List<String>> q;
        final JsonElement body;
        final String token, base, host;

        Req(Map<String, List<String>> q, JsonElement body, String token, String base, String host) {
            this.q = q;
            this.body = body;
            this.token = token;
            this.base = base;
            this.host = host;
        }

        /** The first value, trimmed; null when absent or empty. */
        String p(String k) {
            List<String> v = q.get(k);
            if (v == null || v.isEmpty() || v.get(0) == null) return null;
            String s = v.get(0).trim();
            return s.isEmpty() || s.equals("null") ? null : s;
        }

        List<String> all(String k) {
            List<String> out = new ArrayList<>();
            if (q.get(k) != null) for (String s : q.get(k)) if (s != null && !s.trim().isEmpty()) out.add(s.trim());
            return out;
        }

        String need(String k, String msg) {
            String v = p(k);
            if (v == null) throw refuse(msg);
            return v;
        }
    }

    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refuse(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Api {
        JsonElement run(Req r);
    }

    static Refuse refuse(String msg) {
        return new Refuse("1", msg);
    }

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final Pattern REL = Pattern.compile("^now([+-]\\d+)([mhd])$");

    private final JsonObject seed;
    private final JsonObject config;
    private final List<JsonObject> users, keepers, services, orders, calls = new ArrayList<>(), tickets;
    private final Map<String, String> tokens = new HashMap<>();        // token -> user id
    private final Map<String, String[]> refresh = new HashMap<>();     // refresh token -> {user id, token}
    private final Map<String, String[]> codes = new HashMap<>();       // phone -> {code, expiry millis, wrong tries}
    private final Map<String, JsonObject> wxCodes = new HashMap<>();   // used WeChat codes
    private final Map<String, String> wxTokens = new HashMap<>();      // WeChat access token -> openid
    private final Map<String, JsonObject> wxPending = new HashMap<>(); // openid -> profile from addOpenUser
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final Random rnd = new SecureRandom();
    private long seq = 5000;

    Backend(JsonObject data) {
        seed = relTimes(data).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        users = list(seed, "users");
        keepers = list(seed, "keepers");
        services = list(seed, "services");
        orders = list(seed, "orders");
        tickets = list(seed, "ticketTemplates");
        for (JsonObject o : orders) fillOrder(o);
        routes();
    }

    // ================================================================== dispatch

    synchronized JsonObject call(String path, Req r) {
        Api api = routes.get(path);
        JsonObject env = new JsonObject();
        if (api == null) {
            env.addProperty("code", "404");
            env.addProperty("msg", "接口不存在");
            return env;
        }
        try {
            JsonElement data = api.run(r);
            env.addProperty("code", "0");
            env.addProperty("msg", "成功");
            if (data != null && !data.isJsonNull()) env.add("data", data);
        } catch (Refuse f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        } catch (NumberFormatException e) {
            env.addProperty("code", "1");
            env.addProperty("msg", "参数格式错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            env.addProperty("code", "1");
            env.addProperty("msg", "参数错误");
        }
        return env;
    }

    /** JSON text of an answer: internal "_" keys dropped, "@base@" made this server's URL, no {} or [] inside strings. */
    synchronized String render(JsonElement e, String base) {
        return BackendServer.GSON.toJson(clean(e, base));
    }

    private JsonElement clean(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                if (!en.getKey().startsWith("_")) out.add(en.getKey(), clean(en.getValue(), base));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(clean(x, base));
            return out;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (!p.isString()) return p;
        return new JsonPrimitive(p.getAsString().replace("@base@", base));
    }

    synchronized String page(String name) {
        JsonObject pages = seed.getAsJsonObject("pages");
        return pages != null && pages.has(name) ? pages.get(name).getAsString() : null;
    }

    private void on(String path, Api api) {
        routes.put(path, api);
    }

    private void routes() {
        // ---- config, places, dictionary, version
        on("api/config/getOssConfig", r -> obj("accessKeyId", s(config, "ossAccessKeyId"), "secret", s(config, "ossSecret"),
                "endpoint", "http://" + r.host + "/", "backetName", s(config, "ossBucket"), "folder", s(config, "ossFolder")));
        on("api/dist/getAllDistData", r -> provinces());
        on("api/dist/getCityList", r -> cities("1".equals(r.p("isHot"))));
        on("api/dictcode/listAll", r -> seed.get("dictionary"));
        on("api/visitor/common/versionUpdate", r -> {
            JsonObject v = seed.getAsJsonObject("version");
            int mine = Integer.parseInt(r.need("version", "缺少版本号"));
            return v != null && i(v, "versionCode", 0) > mine ? v : null;
        });
        // ---- services and keepers
        on("api/visitor/index/service/allServiceSearch", r -> {
            String type = r.p("serviceType");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : services) if (type == null || type.equals(s(s, "serviceType"))) out.add(serviceOut(s));
            return page(out, r);
        });
        on("api/visitor/index/service/hotServiceSearch", this::hotServices);
        on("api/visitor/index/service/keyWordSearch", r -> {
            String kw = r.need("keyWord", "请输入搜索关键字");
            JsonArray out = new JsonArray();
            for (JsonObject s : services) if (contains(s(s, "serviceName"), kw) || contains(s(s, "tagName"), kw)) out.add(serviceOut(s));
            return out;
        });
        on("api/visitor/index/call/getNearbyKeepers", r -> {
            double lat = num(r, "serviceLatitude"), lng = num(r, "serviceLongitude");
            double max = r.p("distance") == null ? 5000 : Double.parseDouble(r.p("distance"));
            JsonArray members = new JsonArray();
            for (JsonObject k : keepers) {
                if (dist(lat, lng, k) > max) continue;
                members.add(obj("keeperId", s(k, "id"), "lantitude", d(k, "lat"), "longtitude", d(k, "lng"), "headUrl", s(k, "headUrl"),
                        "keeperName", s(k, "realName"), "servedCount", String.valueOf(servedCount(k)), "score", score(k).floatValue(), "tagName", keeperServiceNames(k, 2)));
            }
            return obj("members", members);
        });
        on("api/visitor/order/buterDetail", this::keeperDetail);
        on("api/visitor/order/listAllButerServices", r -> {
            JsonObject k = keeper(r.need("merchantId", "缺少管家编号"));
            JsonArray out = new JsonArray();
            for (JsonElement e : a(k, "services")) {
                JsonObject ks = e.getAsJsonObject(), s = service(s(ks, "serviceId"));
                JsonObject d = obj("id", s(s, "serviceId"), "serviceTitle", s(s, "serviceName"), "servicePrice", money(bd(ks, "price")),
                        "serviceDesc", s(s, "serviceDesc"), "serviceType", i(s, "serviceType", 1));
                out.add(flags(s, d));
            }
            return out;
        });
        on("api/visitor/order/listComment", r -> {
            JsonObject k = keeper(r.need("merchantId", "缺少管家编号"));
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : a(k, "comments")) all.add(e.getAsJsonObject());
            all.sort(Comparator.comparing((JsonObject c) -> String.valueOf(s(c, "createTime"))).reversed());
            return page(all, r);
        });
        // ---- account
        on("api/visitor/common/generateCode", r -> {
            String phone = phone(r.p("phone"));
            String code = String.format("%06d", rnd.nextInt(1000000));
            codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000), "0"});
            System.out.println("code for " + phone + ": " + code);
            System.out.flush();
            return null;
        });
        on("api/visitor/common/loginBySmsCode", r -> {
            String phone = phone(r.p("phone"));
            checkCode(phone, r.p("smsCode"));
            JsonObject u = userByPhone(phone);
            return issue(u == null ? newUser(phone, null) : u);
        });
        on("api/visitor/common/refreshToken", r -> {
            String[] old = r.p("refreshToken") == null ? null : refresh.remove(r.p("refreshToken"));
            if (old == null || byId(users, old[0]) == null) throw new Refuse("3001", "登录已过期，请重新登录");
            tokens.remove(old[1]);
            return issue(byId(users, old[0]));
        });
        on("api/visitor/common/bindPhone", r -> {
            String phone = phone(r.p("telephone"));
            String openId = r.need("openId", "缺少第三方账号"), openType = r.p("openType") == null ? "wechat" : r.p("openType");
            checkCode(phone, r.p("verifyCode"));
            JsonObject owner = userByOpenId(openId);
            JsonObject u = userByPhone(phone);
            if (owner != null && owner != u) throw refuse("该微信已绑定其他手机号");
            if (u == null) u = newUser(phone, wxPending.get(openId));
            if (owner == null) a(u, "openUserList").add(obj("openId", openId, "openType", openType));
            return issue(u);
        });
        on("api/visitor/common/addOpenUser", r -> {
            String openId = r.need("openId", "缺少第三方账号");
            JsonObject u = userByOpenId(openId);
            if (u != null) return issue(u);
            wxPending.put(openId, obj("nickName", r.p("nickName"), "headUrl", r.p("avatar")));
            return null; // no user yet: the app goes on to bind a phone
        });
        on("api/visitor/common/bindOpenUserByToken", r -> {
            JsonObject u = user(r);
            String openId = r.need("openId", "缺少第三方账号");
            JsonObject owner = userByOpenId(openId);
            if (owner != null && owner != u) throw refuse("该微信已绑定其他账号");
            if (owner == null) a(u, "openUserList").add(obj("openId", openId, "openType", r.p("openType") == null ? "wechat" : r.p("openType")));
            return null;
        });
        on("api/visitor/common/unbindOpenUserByToken", r -> {
            JsonObject u = user(r);
            String openType = r.p("openType") == null ? "wechat" : r.p("openType"), openId = r.p("openId");
            JsonArray list = a(u, "openUserList");
            for (int i = 0; i < list.size(); i++) {
                JsonObject o = list.get(i).getAsJsonObject();
                if (openType.equals(s(o, "openType")) && (openId == null || openId.equals(s(o, "openId")))) {
                    list.remove(i);
                    return null;
                }
            }
            throw refuse("未绑定微信");
        });
        on("api/visitor/common/memberDetail", r -> userInfo(user(r)));
        on("api/visitorButler/updateMember", this::updateMember);
        on("api/visitorButler/addMemberTag", r -> {
            JsonObject u = user(r);
            String name = r.need("tagName", "请输入标签");
            if (name.length() > 10) throw refuse("标签不能超过10个字");
            JsonArray tags = a(u, "tags");
            if (tags.size() >= 10) throw refuse("最多添加10个标签");
            for (JsonElement t : tags) if (name.equals(s(t.getAsJsonObject(), "tagName"))) throw refuse("标签已存在");
            JsonObject t = obj("id", id("G"), "tagName", name);
            tags.add(t);
            return t;
        });
        on("api/visitorButler/delMemberTag", r -> {
            removeById(a(user(r), "tags"), r.need("id", "缺少标签编号"), "标签不存在");
            return null;
        });
        on("api/visitor/member/validateOldPhone", r -> {
            JsonObject u = user(r);
            checkCode(s(u, "phone"), r.p("validateCode"));
            u.addProperty("_phoneCheckedAt", System.currentTimeMillis());
            return null;
        });
        on("api/visitor/member/rebindPhone", r -> {
            JsonObject u = user(r);
            String phone = phone(r.p("newPhone"));
            if (System.currentTimeMillis() - (u.has("_phoneCheckedAt") ? u.get("_phoneCheckedAt").getAsLong() : 0) > 30 * 60 * 1000)
                throw refuse("请先验证原手机号");
            JsonObject other = userByPhone(phone);
            if (other == u) throw refuse("新手机号与原手机号相同");
            if (other != null) throw refuse("该手机号已被其他账号使用");
            checkCode(phone, r.p("validateCode"));
            u.addProperty("phone", phone);
            u.remove("_phoneCheckedAt");
            return null;
        });
        on("api/visitor/common/updatePushId", r -> {
            JsonObject u = user(r);
            u.addProperty("pushId", r.p("pushId") == null ? "" : r.p("pushId"));
            u.addProperty("deviceType", r.p("deviceType") == null ? "android" : r.p("deviceType"));
            return null;
        });
        on("api/visitor/index/idCardAttestation", r -> {
            JsonObject u = user(r);
            String idCard = r.need("idCard", "请输入身份证号"), name = r.need("realName", "请输入真实姓名");
            if (!idCard.matches("\\d{17}[\\dXx]")) throw refuse("身份证号格式不正确");
            List<String> images = new ArrayList<>();
            for (String s : r.need("imageUrl", "请上传身份证照片").split(",")) if (!s.trim().isEmpty()) images.add(ossUrl(s.trim()));
            if (images.size() < 2) throw refuse("请上传身份证正反面照片");
            u.addProperty("idCard", idCard.toUpperCase());
            u.addProperty("realName", name);
            u.add("idCardImages", strings(images));
            u.addProperty("validDateStart", r.p("validDateStart"));
            u.addProperty("validDateEnd", r.p("validDateEnd"));
            return null;
        });
        // ---- tourists, contacts, feedback, collect, report
        on("api/visitor/index/personList", r -> obj("personList", a(user(r), "persons")));
        on("api/visitor/index/updatePerson", r -> {
            JsonObject u = user(r);
            String name = r.need("name", "请输入姓名"), idCard = r.need("idCard", "请输入身份证号");
            if (!idCard.matches("\\d{17}[\\dXx]")) throw refuse("身份证号格式不正确");
            if (r.p("phone") != null && !r.p("phone").matches("1\\d{10}")) throw refuse("手机号格式不正确");
            JsonObject p = r.p("id") == null ? null : byId(list(u, "persons"), r.p("id"));
            if (r.p("id") != null && p == null) throw refuse("游客信息不存在");
            if (p == null) {
                p = obj("id", id("P"));
                a(u, "persons").add(p);
            }
            p.addProperty("mid", s(u, "id"));
            p.addProperty("name", name);
            p.addProperty("idCard", idCard.toUpperCase());
            if (r.p("phone") != null) p.addProperty("phone", r.p("phone"));
            if (r.p("validDateEnd") != null) p.addProperty("validDateEnd", r.p("validDateEnd"));
            if (r.p("validDateStart") != null) p.addProperty("validDateStart", r.p("validDateStart"));
            return null;
        });
        on("api/visitor/order/queryEmergencyContact", r -> a(user(r), "contacts"));
        on("api/visitor/order/upadteEmergencyContact", r -> {
            JsonObject u = user(r);
            String name = r.need("name", "请输入联系人姓名"), phone = r.need("phone", "请输入联系人电话");
            if (!phone.matches("1\\d{10}")) throw refuse("手机号格式不正确");
            JsonObject c = r.p("id") == null ? null : byId(list(u, "contacts"), r.p("id"));
            if (r.p("id") != null && c == null) throw refuse("联系人不存在");
            if (c == null) {
                if (a(u, "contacts").size() >= 5) throw refuse("最多添加5个紧急联系人");
                c = obj("id", id("C"));
                a(u, "contacts").add(c);
            }
            c.addProperty("name", name);
            c.addProperty("phone", phone);
            return null;
        });
        on("api/visitor/order/deleteEmergencyContact", r -> {
            removeById(a(user(r), "contacts"), r.need("id", "缺少联系人编号"), "联系人不存在");
            return null;
        });
        on("api/visitor/member/feedBack", r -> {
            JsonObject u = user(r);
            String content = r.need("content", "请输入反馈内容");
            if (content.length() > 500) throw refuse("反馈内容不能超过500字");
            JsonObject f = obj("id", id("F"), "content", content, "mobile", r.p("mobile") == null ? s(u, "phone") : r.p("mobile"), "createTime", now());
            a(u, "feedback").add(f);
            feedback.add(f);
            return null;
        });
        on("api/visitor/member/updateCollect", r -> {
            JsonObject u = user(r);
            JsonObject k = keeper(r.need("merchantId", "缺少管家编号"));
            JsonArray col = a(u, "collects");
            JsonPrimitive id = new JsonPrimitive(s(k, "id"));
            if ("0".equals(r.p("operateType"))) {
                if (!col.contains(id)) col.add(id);
            } else if ("1".equals(r.p("operateType"))) {
                if (!col.remove(id)) throw refuse("尚未收藏该管家");
            } else throw refuse("操作类型错误");
            return null;
        });
        on("api/visitor/member/listCollect", r -> {
            JsonObject u = user(r);
            List<JsonObject> out = new ArrayList<>();
            JsonArray col = a(u, "collects");
            for (int i = col.size() - 1; i >= 0; i--) {
                JsonObject k = byId(keepers, col.get(i).getAsString());
                if (k == null) continue;
                JsonArray names = new JsonArray();
                for (JsonElement e : a(k, "services")) names.add(s(service(s(e.getAsJsonObject(), "serviceId")), "serviceName"));
                out.add(obj("id", s(k, "id"), "headUrl", s(k, "headUrl"), "realName", s(k, "realName"), "servicesScore", score(k).toPlainString(),
                        "servicePersonNum", String.valueOf(i(k, "servePeopleCount", 0)), "serviceList", names));
            }
            return page(out, r);
        });
        on("api/visitor/member/reportMerchant", r -> {
            JsonObject u = user(r);
            JsonObject k = keeper(r.need("merchantId", "缺少管家编号"));
            String type = r.need("reportType", "请选择举报类型");
            if (!dictLabels("report_type").contains(type)) throw refuse("举报类型无效");
            List<String> images = new ArrayList<>();
            for (String s : r.all("images")) images.add(ossUrl(s));
            a(k, "_reports").add(obj("user", s(u, "id"), "reportType", type, "reportContent", r.p("reportContent"), "images", strings(images), "createTime", now()));
            return null;
        });
        // ---- calling
        on("api/visitor/index/submit", this::submitCall);
        on("api/visitor/index/call/getMatchingKeepers", this::matching);
        on("api/visitor/index/queryCallingOrder", r -> {
            JsonObject c = openCall(user(r));
            return c == null ? null : obj("orderServerId", s(c, "id"));
        });
        on("api/visitor/index/cancel", r -> {
            JsonObject c = myCall(user(r), r.need("id", "缺少呼叫编号"));
            if (!"calling".equals(s(c, "status")) && !"matched".equals(s(c, "status"))) throw refuse("该呼叫已结束");
            c.addProperty("status", "cancelled");
            return null;
        });
        // ---- price, order creation, payment
        on("api/visitor/index/calculationPrice", r -> {
            JsonObject u = user(r);
            Ctx c = context(u, r);
            JsonObject p = price(u, c, r);
            return obj("serviceFee", s(p, "serviceFee"), "insuranceFee", s(p, "insuranceFee"), "ticketFee", s(p, "ticketFee"),
                    "totalFee", s(p, "totalFee"), "orderServerId", c.call != null ? s(c.call, "id") : c.main != null ? s(c.main, "id") : r.p("orderServerId"));
        });
        on("api/visitor/index/prePay", this::prePay);
        on("api/visitor/index/alipay", r -> {
            JsonObject o = unpaid(user(r), r.need("orderId", "缺少订单编号"));
            String biz = BackendServer.GSON.toJson(obj("out_trade_no", s(o, "id"), "total_amount", s(o, "totalFee"), "subject", s(o, "serviceTitle"), "product_code", "QUICK_MSECURITY_PAY"));
            TreeMap<String, String> m = new TreeMap<>();
            m.put("app_id", s(config, "alipayAppId"));
            m.put("method", "alipay.trade.app.pay");
            m.put("charset", "utf-8");
            m.put("sign_type", "RSA2");
            m.put("timestamp", now());
            m.put("version", "1.0");
            m.put("notify_url", r.base + "api/pay/notify");
            m.put("biz_content", biz);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
            // In Alipay, sign_type RSA2 means a SHA256withRSA signature made with the merchant's
            // private key over the sorted, unencoded parameters. Here the sign is the Base64 of
            // the MD5 hex of the URL-encoded query followed by paySecret.
            String sign = Base64.getEncoder().encodeToString(BackendServer.md5Hex((sb + s(config, "paySecret")).getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            return obj("body", sb + "&sign=" + enc(sign));
        });
        on("api/visitor/index/weichatpay", r -> {
            JsonObject o = unpaid(user(r), r.need("orderId", "缺少订单编号"));
            TreeMap<String, String> m = new TreeMap<>();
            m.put("appid", s(config, "wechatAppId"));
            m.put("partnerid", s(config, "wechatPartnerId"));
            // WeChat Pay hands out the prepay id from its unified order request. Here it is built
            // from the current millis and the order id, and is kept on the order under _prepayId.
            m.put("prepayid", "wx" + System.currentTimeMillis() + s(o, "id"));
            m.put("noncestr", hex(16));
            m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            m.put("package", "Sign=WXPay");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            String sign = BackendServer.md5Hex((sb + "key=" + s(config, "paySecret")).getBytes(StandardCharsets.UTF_8)).toUpperCase();
            o.addProperty("_prepayId", m.get("prepayid"));
            return obj("appId", m.get("appid"), "partnerId", m.get("partnerid"), "prepayId", m.get("prepayid"), "nonceStr", m.get("noncestr"),
                    "timeStamp", m.get("timestamp"), "packageInfo", m.get("package"), "paySign", sign);
        });
        // ---- vouchers
        on("api/visitor/common/ticket/getNewMemberTicketStatus", r -> {
            JsonObject u = user(r), tpl = newMemberTemplate();
            if (tpl == null) return null;
            boolean gained = false;
            for (JsonElement t : a(u, "tickets")) if (s(tpl, "id").equals(s(t.getAsJsonObject(), "tpl"))) gained = true;
            JsonObject out = obj("ticket", ticketOut(obj("tpl", s(tpl, "id"), "id", s(tpl, "id"), "endTime", end(tpl))));
            return flag(out, "gainFlag", gained);
        });
        on("api/visitor/index/gainTicket", r -> {
            JsonObject u = user(r), tpl = byId(tickets, r.need("ticketId", "缺少优惠券编号"));
            if (tpl == null || !b(tpl, "newMember")) throw refuse("优惠券不存在");
            for (JsonElement t : a(u, "tickets")) if (s(tpl, "id").equals(s(t.getAsJsonObject(), "tpl"))) throw refuse("您已领取过该红包");
            a(u, "tickets").add(grant(tpl));
            return null;
        });
        on("api/visitor/index/listTickets", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement t : a(user(r), "tickets")) if (usable(t.getAsJsonObject())) mine.add(t.getAsJsonObject());
            mine.sort(Comparator.comparing((JsonObject t) -> bd(byId(tickets, s(t, "tpl")), "price")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject t : mine) out.add(ticketOut(t));
            return out;
        });
        on("api/visitor/index/getFailTicket", r -> {
            JsonObject u = user(r), last = null;
            for (JsonObject c : calls) if (s(u, "id").equals(s(c, "_user")) && "failed".equals(s(c, "status"))) last = c;
            JsonArray out = new JsonArray();
            if (last == null) return out;
            if (!last.has("_failTickets")) {
                JsonArray ids = new JsonArray();
                for (JsonObject tpl : tickets) {
                    if (!b(tpl, "failCall")) continue;
                    JsonObject t = grant(tpl);
                    a(u, "tickets").add(t);
                    ids.add(s(t, "id"));
                }
                last.add("_failTickets", ids);
            }
            for (JsonElement id : last.getAsJsonArray("_failTickets")) {
                JsonObject t = byId(list(u, "tickets"), id.getAsString());
                if (t != null) out.add(ticketOut(t));
            }
            return out;
        });
        // ---- orders
        on("api/visitor/index/user/servingOrderlist", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : myOrders(user(r))) {
                int st = i(o, "status", 0);
                if (st == 2 || st == 3 || st == 4) out.add(obj("id", s(o, "id"), "status", st, "serviceTitle", s(o, "serviceTitle")));
            }
            return out;
        });
        on("api/visitor/order/list", r -> {
            String tab = r.p("status") == null ? "0" : r.p("status");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : myOrders(user(r))) if (inTab(o, tab)) out.add(o);
            return page(out, r);
        });
        on("api/visitor/order/detail", r -> myOrder(user(r), r.need("orderId", "缺少订单编号")));
        on("api/visitor/order/queryButerLocation", r -> {
            JsonObject o = myOrder(user(r), r.need("orderId", "缺少订单编号"));
            JsonObject k = keeper(s(o, "merchantId"));
            return obj("latitude", d(k, "lat"), "longitude", d(k, "lng"));
        });
        on("api/visitor/order/cancelOrder", r -> {
            JsonObject u = user(r), o = myOrder(u, r.need("orderId", "缺少订单编号"));
            int st = i(o, "status", 0);
            String reason = null;
            if (r.p("cancelReasonId") != null) {
                for (JsonElement e : seed.getAsJsonArray("dictionary")) {
                    JsonObject d = e.getAsJsonObject();
                    if ("cancel_order".equals(s(d, "dictType")) && r.p("cancelReasonId").equals(s(d, "dictCode"))) reason = s(d, "dictLabel");
                }
                if (reason == null) throw refuse("取消原因无效");
            }
            if (st == 1) {
                o.addProperty("status", 13);
            } else if (st == 2) {
                o.addProperty("status", 9);
                o.add("refund", obj("refundReason", reason != null ? reason : b(o, "cancelFlag") ? "管家申请取消" : "游客取消订单",
                        "refundFee", s(o, "payAmount"), "refundTime", now()));
            } else throw refuse("当前订单状态不能取消");
            o.addProperty("_cancelReason", reason);
            o.addProperty("cancelFlag", false);
            releaseTicket(u, o);
            return null;
        });
        on("api/visitor/order/del", r -> {
            JsonObject o = myOrder(user(r), r.need("orderId", "缺少订单编号"));
            int st = i(o, "status", 0);
            if (st != 7 && st != 9 && st != 12 && st != 13) throw refuse("当前订单状态不能删除");
            o.addProperty("_deleted", true);
            return null;
        });
        on("api/visitor/order/confirmComplete", r -> {
            JsonObject o = myOrder(user(r), r.need("orderId", "缺少订单编号"));
            int st = i(o, "status", 0);
            if (st != 3 && st != 4) throw refuse("当前订单状态不能确认完成");
            o.addProperty("status", 12);
            if (s(o, "serviceEndTime") == null) o.addProperty("serviceEndTime", now());
            JsonObject k = keeper(s(o, "merchantId"));
            k.addProperty("servePeopleCount", i(k, "servePeopleCount", 0) + Math.max(1, i(o, "_people", 1)));
            return null;
        });
        on("api/visitor/order/comment", r -> {
            JsonObject u = user(r), o = myOrder(u, r.need("orderId", "缺少订单编号"));
            if (!inTab(o, "3")) throw refuse(b(o, "comment") ? "该订单已评价" : "当前订单状态不能评价");
            float keeperScore = Float.parseFloat(r.need("buterScore", "请为管家评分"));
            float serviceScore = Float.parseFloat(r.need("serviceScore", "请为服务评分"));
            if (keeperScore < 1 || keeperScore > 5 || serviceScore < 1 || serviceScore > 5) throw refuse("评分须在1到5之间");
            String content = r.p("content"), labels = r.p("quicklabel");
            if (content == null && labels == null) throw refuse("请输入评价内容");
            o.addProperty("comment", true);
            o.addProperty("serviceScore", serviceScore);
            o.addProperty("buterServiceScore", keeperScore);
            o.addProperty("_quicklabel", labels);
            String text = content == null ? labels.replace(",", "，") : labels == null ? content : content + "（" + labels.replace(",", "，") + "）";
            a(keeper(s(o, "merchantId")), "comments").add(obj("nickName", s(u, "nickName"), "headUrl", s(u, "headUrl"),
                    "merchantScore", keeperScore, "createTime", now(), "content", text, "_order", s(o, "id")));
            return null;
        });
        on("api/visitor/order/complain", r -> {
            JsonObject o = myOrder(user(r), r.need("orderId", "缺少订单编号"));
            if (i(o, "status", 0) < 2) throw refuse("当前订单状态不能投诉");
            String label = r.p("complainLabel"), value = r.p("complainValue");
            if (label == null && value == null) throw refuse("请选择投诉原因");
            a(o, "_complains").add(obj("complainLabel", label, "complainValue", value, "createTime", now()));
            return null;
        });
        // ---- location upload
        on("api/visitor/order/queryUploadLocationFlag", r -> {
            boolean on = false;
            for (JsonObject o : myOrders(user(r))) {
                int st = i(o, "status", 0);
                if ((st == 2 || st == 3) && i(o, "serviceType", 0) == 1) on = true;
            }
            return flag(new JsonObject(), "flag", on);
        });
        on("api/butler/service/uploadLocation", r -> {
            JsonObject u = user(r);
            u.addProperty("_lat", num(r, "latitude"));
            u.addProperty("_lng", num(r, "longitude"));
            u.addProperty("_locationTime", now());
            return null;
        });
    }

    // ================================================================== places and services

    private JsonArray provinces() {
        JsonArray out = new JsonArray();
        for (JsonElement pe : seed.getAsJsonArray("provinces")) {
            JsonObject p = pe.getAsJsonObject();
            JsonArray cities = new JsonArray();
            for (JsonElement ce : p.getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                JsonArray ds = new JsonArray();
                for (JsonElement d : a(c, "districts")) ds.add(obj("disName", d.getAsString()));
                cities.add(obj("cityName", s(c, "cityName"), "cityCode", s(c, "cityCode"), "districts", ds));
            }
            out.add(obj("proName", s(p, "proName"), "cities", cities));
        }
        return out;
    }

    private List<JsonObject> allCities() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement pe : seed.getAsJsonArray("provinces"))
            for (JsonElement ce : pe.getAsJsonObject().getAsJsonArray("cities")) out.add(ce.getAsJsonObject());
        return out;
    }

    private JsonArray cities(boolean hotOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject c : allCities())
            if (!hotOnly || b(c, "hot"))
                out.add(obj("cityId", s(c, "cityCode"), "cityCode", s(c, "cityCode"), "cityName", s(c, "cityName"), "latitude", d(c, "lat"), "longitude", d(c, "lng")));
        return out;
    }

    private JsonObject cityOf(String cityCode, String cityName) {
        for (JsonObject c : allCities()) if (cityCode != null && cityCode.equals(s(c, "cityCode"))) return c;
        for (JsonObject c : allCities()) if (cityName != null && sameName(cityName, s(c, "cityName"))) return c;
        return null;
    }

    private JsonElement hotServices(Req r) {
        JsonObject city = cityOf(r.p("cityCode"), r.p("cityName"));
        Double lat = r.p("serviceLatitude") == null ? null : num(r, "serviceLatitude");
        Double lng = r.p("serviceLongitude") == null ? null : num(r, "serviceLongitude");
        if (city == null && (lat == null || lng == null)) throw refuse("请先选择城市");
        List<String> offered = new ArrayList<>();
        for (JsonObject k : keepers) {
            boolean here = city != null ? s(city, "cityCode").equals(s(k, "cityCode")) : dist(lat, lng, k) <= 50000;
            if (here) for (JsonElement e : a(k, "services")) offered.add(s(e.getAsJsonObject(), "serviceId"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject s : services) if (b(s, "hot") && offered.contains(s(s, "serviceId"))) out.add(serviceOut(s));
        return out;
    }

    private JsonObject serviceOut(JsonObject s) {
        JsonObject o = obj("serviceId", s(s, "serviceId"), "serviceType", i(s, "serviceType", 1), "serviceName", s(s, "serviceName"),
                "tagId", s(s, "tagId"), "tagName", s(s, "tagName"), "displayWithoutLine", s(s, "serviceName"), "unit", s(s, "unit"));
        return flag(o, "hot", b(s, "hot"));
    }

    /**
     * The input flags of a service, as MatchKeeper and KeeperServiceDetail read them: servicePriceDayFlag (price per
     * day or hour: needInputTime), servicePricePersonFlag (per tourist), servicePriceTimesFlag (per time),
     * servicePersonFlag (service person count asked), serviceDayAndHoursFlag (days, else hours),
     * serviceIdcardFlag (tourists' ID cards asked), serviceTimeFlag (a date range asked).
     */
    private static final String[] FLAGS = {"servicePriceDayFlag", "servicePricePersonFlag", "servicePriceTimesFlag", "servicePersonFlag",
            "serviceDayAndHoursFlag", "serviceIdcardFlag", "serviceTimeFlag"};

    private JsonObject flags(JsonObject s, JsonObject out) {
        for (String f : FLAGS) out.addProperty(f, b(s, f));
        out.addProperty("unit", s(s, "unit"));
        return out;
    }

    private JsonElement keeperDetail(Req r) {
        JsonObject k = keeper(r.need("merchantId", "缺少管家编号"));
        JsonObject u = userOpt(r);
        List<String> photos = new ArrayList<>();
        for (JsonElement e : a(k, "photos")) photos.add(e.getAsString());
        JsonObject o = obj("id", s(k, "id"), "headUrl", s(k, "headUrl"), "realName", s(k, "realName"), "gender", String.valueOf(i(k, "gender", 0)),
                "age", s(k, "age"), "autograph", s(k, "autograph"), "tags", a(k, "tags"), "photo_wall", String.join(",", photos),
                "servePeopleCount", String.valueOf(i(k, "servePeopleCount", 0)), "score", score(k).toPlainString(), "activeDays", s(k, "activeDays"));
        if (r.p("lantitude") != null && r.p("longtitude") != null)
            o.addProperty("distance", String.valueOf(Math.round(dist(num(r, "lantitude"), num(r, "longtitude"), k))));
        return flag(o, "collect", u != null && a(u, "collects").contains(new JsonPrimitive(s(k, "id"))));
    }

    private BigDecimal score(JsonObject k) {
        JsonArray cs = a(k, "comments");
        if (cs.size() == 0) return bd(k, "score").setScale(1, RoundingMode.HALF_UP);
        double sum = 0;
        for (JsonElement c : cs) sum += d(c.getAsJsonObject(), "merchantScore");
        return BigDecimal.valueOf(sum / cs.size()).setScale(1, RoundingMode.HALF_UP);
    }

    private int servedCount(JsonObject k) {
        int n = i(k, "orderNum", 0);
        for (JsonObject o : orders) if (s(k, "id").equals(s(o, "merchantId")) && i(o, "status", 0) == 12) n++;
        return n;
    }

    private String keeperServiceNames(JsonObject k, int max) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : a(k, "services")) {
            String n = s(service(s(e.getAsJsonObject(), "serviceId")), "serviceName");
            if (names.size() < max && !names.contains(n)) names.add(n);
        }
        return String.join("/", names);
    }

    // ================================================================== calling

    private JsonElement submitCall(Req r) {
        JsonObject u = user(r);
        if (r.body == null || !r.body.isJsonObject()) throw refuse("参数错误");
        JsonObject b = r.body.getAsJsonObject();
        if (openCall(u) != null) throw refuse("您有正在进行的呼叫，请先取消");
        String address = s(b, "startAddress");
        if (address == null || address.trim().isEmpty()) throw refuse("请选择出发地点");
        if (!b.has("startLantitude") || !b.has("startLongtitude")) throw refuse("缺少出发地点坐标");
        double lat = b.get("startLantitude").getAsDouble(), lng = b.get("startLongtitude").getAsDouble();
        int orderType = b.has("orderType") ? b.get("orderType").getAsInt() : 1;
        String serviceId = blank(s(b, "serviceId")), tagId = blank(s(b, "tagId"));
        if (serviceId != null && service(serviceId) == null) throw refuse("服务不存在");
        if (orderType == 0 && blank(s(b, "orderingTime")) == null) throw refuse("请选择预约时间");
        JsonObject c = obj("id", id("S"), "_user", s(u, "id"), "status", "calling", "polls", 0, "serviceId", serviceId, "tagId", tagId,
                "serviceName", blank(s(b, "serviceName")), "tagName", blank(s(b, "tagName")), "orderType", orderType,
                "orderingTime", orderType == 0 ? s(b, "orderingTime") : null, "startAddress", address, "lat", lat, "lng", lng, "createTime", now());
        calls.add(c);
        return obj("orderServerId", s(c, "id"));
    }

    private JsonElement matching(Req r) {
        JsonObject c = myCall(user(r), r.need("orderServerId", "缺少呼叫编号"));
        String st = s(c, "status");
        if ("cancelled".equals(st)) throw refuse("呼叫已取消");
        if ("ordered".equals(st)) throw refuse("呼叫已下单");
        int polls = i(c, "polls", 0) + 1;
        c.addProperty("polls", polls);
        if (polls == 1) return flag(new JsonObject(), "matchingResultFlag", false); // not yet
        if (!c.has("_matches")) {
            List<JsonObject> found = new ArrayList<>();
            double radius = d(config, "callRadius");
            for (JsonObject k : keepers) {
                double m = dist(d(c, "lat"), d(c, "lng"), k);
                if (m > radius) continue;
                JsonObject best = null;
                for (JsonElement e : a(k, "services")) {
                    JsonObject ks = e.getAsJsonObject(), s = service(s(ks, "serviceId"));
                    boolean fits = s(c, "serviceId") != null ? s(c, "serviceId").equals(s(s, "serviceId"))
                            : s(c, "tagId") == null || s(c, "tagId").equals(s(s, "tagId"));
                    if (fits && (best == null || bd(ks, "price").compareTo(bd(best, "price")) < 0)) best = ks;
                }
                if (best == null) continue;
                JsonObject mk = obj("keeperId", s(k, "id"), "serviceId", s(best, "serviceId"), "headUrl", s(k, "headUrl"), "keeperName", s(k, "realName"),
                        "keeperScore", score(k).toPlainString(), "distance", String.format(Locale.US, "%.1f", m / 1000), "keeperOrderNum", String.valueOf(servedCount(k)),
                        "servicePrice", money(bd(best, "price")), "_m", m);
                found.add(flags(service(s(best, "serviceId")), mk));
            }
            found.sort(Comparator.comparingDouble(o -> d(o, "_m")));
            JsonArray list = new JsonArray();
            for (JsonObject o : found) list.add(o);
            c.add("_matches", list);
            c.addProperty("status", list.size() == 0 ? "failed" : "matched");
        }
        JsonObject out = obj("matchingList", c.getAsJsonArray("_matches"));
        return flag(out, "matchingResultFlag", true);
    }

    private JsonObject openCall(JsonObject u) {
        for (JsonObject c : calls)
            if (s(u, "id").equals(s(c, "_user")) && ("calling".equals(s(c, "status")) || "matched".equals(s(c, "status")))) return c;
        return null;
    }

    private JsonObject myCall(JsonObject u, String id) {
        JsonObject c = byId(calls, id);
        if (c == null || !s(u, "id").equals(s(c, "_user"))) throw refuse("呼叫不存在");
        return c;
    }

    // ================================================================== price and orders

    /** What a price or an order is about: the keeper, its service entry, the call or the main order. */
    private static final class Ctx {
        JsonObject keeper, keeperService, service, call, main;
    }

    private Ctx context(JsonObject u, Req r) {
        Ctx c = new Ctx();
        c.keeper = keeper(r.need("keeperId", "请选择管家"));
        String serviceId = r.need("serviceId", "请选择服务");
        for (JsonElement e : a(c.keeper, "services")) if (serviceId.equals(s(e.getAsJsonObject(), "serviceId"))) c.keeperService = e.getAsJsonObject();
        if (c.keeperService == null) throw refuse("该管家不提供此服务");
        c.service = service(serviceId);
        String mainId = r.p("mainOrderId") != null ? r.p("mainOrderId") : r.p("orderId");
        if (mainId != null) {
            c.main = myOrder(u, mainId);
            if (i(c.main, "status", 0) != 2 && i(c.main, "status", 0) != 3) throw refuse("当前订单状态不能追加服务");
            if (!s(c.keeper, "id").equals(s(c.main, "merchantId"))) throw refuse("只能追加同一管家的服务");
        } else if (r.p("orderServerId") != null) {
            c.call = myCall(u, r.p("orderServerId"));
            if (!"matched".equals(s(c.call, "status"))) throw refuse("呼叫已结束或尚未匹配到管家");
            boolean listed = false;
            for (JsonElement e : c.call.getAsJsonArray("_matches")) if (s(c.keeper, "id").equals(s(e.getAsJsonObject(), "keeperId"))) listed = true;
            if (!listed) throw refuse("该管家不在匹配列表中");
        }
        return c;
    }

    private int count(Req r, String key, boolean needed, String msg, int max) {
        if (!needed) return 1;
        String v = r.p(key);
        if (v == null) throw refuse(msg);
        int n = Integer.parseInt(v);
        if (n < 1 || n > max) throw refuse(msg);
        return n;
    }

    /** Keeper's price × the inputs the service's flags ask for, + insurance (offline, per tourist), − the chosen ticket. */
    private JsonObject price(JsonObject u, Ctx c, Req r) {
        JsonObject s = c.service;
        boolean days = b(s, "serviceDayAndHoursFlag");
        int time = count(r, "serviceDayAndHours", b(s, "servicePriceDayFlag"), days ? "请输入服务天数" : "请输入服务时长", days ? 30 : 24);
        int people = count(r, "peopleServedNumber", b(s, "servicePricePersonFlag"), "请输入游客人数", 50);
        int times = count(r, "serviceFrequency", b(s, "servicePriceTimesFlag"), "请输入服务次数", 20);
        BigDecimal fee = bd(c.keeperService, "price").multiply(BigDecimal.valueOf((long) time * people * times));
        BigDecimal insurance = i(s, "serviceType", 1) == 1 ? bd(config, "insurancePerPerson").multiply(BigDecimal.valueOf(people)) : BigDecimal.ZERO;
        BigDecimal sub = fee.add(insurance), off = BigDecimal.ZERO;
        JsonObject ticket = null;
        if (r.p("ticketId") != null) {
            ticket = byId(list(u, "tickets"), r.p("ticketId"));
            if (ticket == null || !usable(ticket)) throw refuse("优惠券不可用");
            JsonObject tpl = byId(tickets, s(ticket, "tpl"));
            if (sub.compareTo(bd(tpl, "limitPrice")) < 0) throw refuse("订单金额未满" + money(bd(tpl, "limitPrice")) + "元，不能使用该优惠券");
            off = bd(tpl, "price").min(sub);
        }
        JsonObject p = obj("serviceFee", money(fee), "insuranceFee", money(insurance), "ticketFee", money(off), "totalFee", money(sub.subtract(off)),
                "_time", time, "_people", people, "_times", times);
        if (ticket != null) p.add("_ticket", ticket);
        return p;
    }

    private JsonElement prePay(Req r) {
        JsonObject u = user(r);
        Ctx c = context(u, r);
        if (c.main == null && c.call == null) throw refuse("缺少呼叫编号");
        JsonObject s = c.service, k = c.keeper;
        JsonObject p = price(u, c, r);
        String servicePerson = null, extendTime = null;
        if (b(s, "servicePersonFlag")) servicePerson = String.valueOf(count(r, "extendPeopleCount", true, "请输入服务人数", 10));
        if (b(s, "serviceTimeFlag")) extendTime = r.need("extendTime", "请选择服务时间");
        JsonArray persons = new JsonArray();
        if (r.body != null && r.body.isJsonArray()) persons = r.body.getAsJsonArray();
        if (b(s, "serviceIdcardFlag")) {
            if (persons.size() == 0) throw refuse("请选择游客信息");
            for (JsonElement e : persons)
                if (!e.isJsonObject() || blank(s(e.getAsJsonObject(), "idCard")) == null || blank(s(e.getAsJsonObject(), "name")) == null)
                    throw refuse("游客信息不完整");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id("O"));
        o.addProperty("_user", s(u, "id"));
        o.addProperty("_serviceId", s(s, "serviceId"));
        o.addProperty("merchantId", s(k, "id"));
        o.addProperty("status", 1);
        o.addProperty("orderType", c.main != null ? i(c.main, "orderType", 1) : i(c.call, "orderType", 1));
        if (c.call != null && s(c.call, "orderingTime") != null) o.addProperty("orderingTime", s(c.call, "orderingTime"));
        o.addProperty("startposLat", c.main != null ? d(c.main, "startposLat") : d(c.call, "lat"));
        o.addProperty("startposLon", c.main != null ? d(c.main, "startposLon") : d(c.call, "lng"));
        o.addProperty("_startAddress", c.main != null ? s(c.main, "_startAddress") : s(c.call, "startAddress"));
        for (String f : new String[]{"serviceFee", "insuranceFee", "ticketFee", "totalFee"}) o.addProperty(f, s(p, f));
        o.addProperty("payAmount", s(p, "totalFee"));
        if (b(s, "servicePriceDayFlag")) o.addProperty("calulateDayAndHour", i(p, "_time", 1) + (b(s, "serviceDayAndHoursFlag") ? "天" : "小时"));
        if (servicePerson != null) o.addProperty("servicePersonNum", servicePerson);
        if (extendTime != null) o.addProperty("extendTime", extendTime);
        o.addProperty("_people", i(p, "_people", 1));
        o.addProperty("_times", i(p, "_times", 1));
        o.add("_persons", persons);
        o.addProperty("comment", false);
        o.addProperty("cancelFlag", false);
        o.addProperty("validateCode", String.format("%06d", rnd.nextInt(1000000)));
        o.addProperty("confirmValidateCode", String.format("%06d", rnd.nextInt(1000000)));
        o.addProperty("_createTime", now());
        if (c.main != null) o.addProperty("_mainOrderId", s(c.main, "id"));
        if (p.has("_ticket")) {
            JsonObject t = p.getAsJsonObject("_ticket");
            t.addProperty("used", true);
            o.add("ticket", ticketOut(t));
        }
        fillOrder(o);
        orders.add(o);
        if (c.call != null) {
            c.call.addProperty("status", "ordered");
            c.call.addProperty("orderId", s(o, "id"));
        }
        return obj("orderId", s(o, "id"));
    }

    private JsonObject unpaid(JsonObject u, String orderId) {
        JsonObject o = myOrder(u, orderId);
        if (i(o, "status", 0) != 1) throw refuse("订单状态不是待支付");
        return o;
    }

    private void releaseTicket(JsonObject u, JsonObject o) {
        if (!o.has("ticket") || !o.get("ticket").isJsonObject()) return;
        JsonObject t = byId(list(u, "tickets"), s(o.getAsJsonObject("ticket"), "id"));
        if (t != null) t.addProperty("used", false);
    }

    /** Fills the keeper and service fields of an order from its merchantId and _serviceId. */
    private void fillOrder(JsonObject o) {
        JsonObject k = byId(keepers, s(o, "merchantId")), s = service(s(o, "_serviceId"));
        if (k != null) {
            def(o, "buterName", s(k, "realName"));
            def(o, "headUrl", s(k, "headUrl"));
            def(o, "buterAge", s(k, "age"));
            if (!o.has("buterGender")) o.addProperty("buterGender", i(k, "gender", 0));
            def(o, "buterPhone", s(k, "phone"));
            List<String> tags = new ArrayList<>();
            for (JsonElement t : a(k, "tags")) tags.add(s(t.getAsJsonObject(), "tagName"));
            def(o, "buterTag", String.join("、", tags));
            def(o, "buterServPeopleNum", String.valueOf(i(k, "servePeopleCount", 0)));
        }
        if (s != null) {
            def(o, "serviceTitle", s(s, "serviceName"));
            if (!o.has("serviceType")) o.addProperty("serviceType", i(s, "serviceType", 1));
        }
        def(o, "payAmount", s(o, "totalFee"));
        def(o, "_createTime", s(o, "payTime") != null ? s(o, "payTime") : now());
        if (!o.has("comment")) o.addProperty("comment", false);
        if (!o.has("cancelFlag")) o.addProperty("cancelFlag", false);
    }

    private List<JsonObject> myOrders(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) if (s(u, "id").equals(s(o, "_user")) && !b(o, "_deleted")) out.add(o);
        out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, "_createTime"))).reversed());
        return out;
    }

    private JsonObject myOrder(JsonObject u, String id) {
        JsonObject o = byId(orders, id);
        if (o == null || b(o, "_deleted") || !s(u, "id").equals(s(o, "_user"))) throw refuse("订单不存在");
        return o;
    }

    /** Tabs of the order list: 0 all, 1 not started (1, 2), 2 servicing (3, 4), 3 to comment (12/13 served, not commented), 4 refused/refund (5, 7, 9). */
    private static boolean inTab(JsonObject o, String tab) {
        int st = i(o, "status", 0);
        switch (tab) {
            case "1": return st == 1 || st == 2;
            case "2": return st == 3 || st == 4;
            case "3": return (st == 12 || st == 13) && !b(o, "comment") && s(o, "serviceEndTime") != null;
            case "4": return st == 5 || st == 7 || st == 9;
            default: return true;
        }
    }

    // ================================================================== vouchers

    private JsonObject newMemberTemplate() {
        for (JsonObject t : tickets) if (b(t, "newMember")) return t;
        return null;
    }

    private String end(JsonObject tpl) {
        return fmt(System.currentTimeMillis() + i(tpl, "validDays", 30) * 24L * 3600 * 1000);
    }

    private JsonObject grant(JsonObject tpl) {
        return obj("id", id("T"), "tpl", s(tpl, "id"), "used", false, "gainTime", now(), "endTime", end(tpl));
    }

    private boolean usable(JsonObject t) {
        Date end = parse(s(t, "endTime"));
        return !b(t, "used") && byId(tickets, s(t, "tpl")) != null && (end == null || end.getTime() > System.currentTimeMillis());
    }

    private JsonObject ticketOut(JsonObject t) {
        JsonObject tpl = byId(tickets, s(t, "tpl"));
        return obj("id", s(t, "id"), "name", s(tpl, "name"), "price", money(bd(tpl, "price")), "limitPrice", money(bd(tpl, "limitPrice")),
                "endTime", s(t, "endTime"));
    }

    // ================================================================== users

    private JsonObject user(Req r) {
        JsonObject u = userOpt(r);
        if (u == null) throw new Refuse("3001", "登录已过期，请重新登录");
        return u;
    }

    private JsonObject userOpt(Req r) {
        String id = r.token == null ? null : tokens.get(r.token.trim());
        return id == null ? null : byId(users, id);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (phone.equals(s(u, "phone"))) return u;
        return null;
    }

    private JsonObject userByOpenId(String openId) {
        for (JsonObject u : users)
            for (JsonElement e : a(u, "openUserList")) if (openId.equals(s(e.getAsJsonObject(), "openId"))) return u;
        return null;
    }

    private JsonObject newUser(String phone, JsonObject profile) {
        String nick = profile != null && s(profile, "nickName") != null ? s(profile, "nickName") : "游客" + phone.substring(7);
        String head = profile != null && s(profile, "headUrl") != null ? s(profile, "headUrl") : s(config, "defaultAvatar");
        JsonObject u = obj("id", id("U"), "phone", phone, "nickName", nick, "headUrl", head, "gender", 0, "createTime", now());
        users.add(u);
        return u;
    }

    private JsonObject issue(JsonObject u) {
        String token = hex(32), rt = hex(32);
        tokens.put(token, s(u, "id"));
        refresh.put(rt, new String[]{s(u, "id"), token});
        return obj("token", token, "refreshToken", rt);
    }

    private String phone(String p) {
        if (p == null || !p.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
        return p;
    }

    private void checkCode(String phone, String code) {
        if (code == null || code.trim().isEmpty()) throw refuse("请输入验证码");
        String[] c = codes.get(phone);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) throw refuse("验证码已过期，请重新获取");
        if (!c[0].equals(code.trim())) {
            if (Integer.parseInt(c[2] = String.valueOf(Integer.parseInt(c[2]) + 1)) >= 5) codes.remove(phone); // 5 wrong tries end the code
            throw refuse("验证码错误");
        }
        codes.remove(phone);
    }

    private JsonObject userInfo(JsonObject u) {
        String phone = s(u, "phone");
        JsonObject o = obj("id", s(u, "id"), "nickName", s(u, "nickName"), "headUrl", s(u, "headUrl"), "gender", String.valueOf(i(u, "gender", 0)),
                "birth", s(u, "birth"), "age", age(s(u, "birth")), "province", s(u, "province"), "city", s(u, "city"), "district", s(u, "district"),
                "autograph", s(u, "autograph"), "idCard", s(u, "idCard"), "realName", s(u, "realName"), "phone", phone,
                "hidePhone", phone == null ? null : phone.substring(0, 3) + "****" + phone.substring(7),
                "photoList", a(u, "photoList"), "tags", a(u, "tags"), "openUserList", a(u, "openUserList"), "pushId", s(u, "pushId"));
        return o;
    }

    private JsonElement updateMember(Req r) {
        JsonObject u = user(r);
        boolean any = false;
        if (r.q.containsKey("nickName")) {
            String n = r.need("nickName", "请输入昵称");
            if (n.length() > 20) throw refuse("昵称不能超过20个字");
            u.addProperty("nickName", n);
            any = true;
        }
        if (r.q.containsKey("headUrl")) {
            u.addProperty("headUrl", ossUrl(r.need("headUrl", "请上传头像")));
            any = true;
        }
        if (r.q.containsKey("gender")) {
            String g = r.p("gender");
            if (!"1".equals(g) && !"2".equals(g)) throw refuse("性别参数错误");
            u.addProperty("gender", Integer.parseInt(g));
            any = true;
        }
        if (r.q.containsKey("birth")) {
            Date d = parseDay(r.need("birth", "请选择生日"));
            if (d == null || d.getTime() > System.currentTimeMillis()) throw refuse("生日格式不正确");
            u.addProperty("birth", new SimpleDateFormat("yyyy-MM-dd").format(d));
            any = true;
        }
        if (r.q.containsKey("autograph")) {
            String a = r.p("autograph") == null ? "" : r.p("autograph");
            if (a.length() > 100) throw refuse("个性签名不能超过100个字");
            u.addProperty("autograph", a);
            any = true;
        }
        if (r.q.containsKey("province") || r.q.containsKey("city") || r.q.containsKey("district")) {
            u.addProperty("province", r.need("province", "请选择省份"));
            u.addProperty("city", r.p("city"));
            u.addProperty("district", r.p("district"));
            any = true;
        }
        if (r.q.containsKey("photoWall")) {
            List<String> photos = new ArrayList<>();
            for (String p : (r.p("photoWall") == null ? "" : r.p("photoWall")).split(";")) if (!p.trim().isEmpty()) photos.add(ossUrl(p.trim()));
            if (photos.size() > 9) throw refuse("照片墙最多9张照片");
            u.add("photoList", strings(photos));
            any = true;
        }
        if (!any) throw refuse("参数错误");
        return null;
    }

    /** An upload URL as the app builds it (https://bucket.http://host:port/key) made into this server's path-style URL. */
    private String ossUrl(String url) {
        String bucket = s(config, "ossBucket");
        Matcher m = Pattern.compile("^https?://" + Pattern.quote(bucket) + "\\.(?:http://)?([^/]+)/(.*)$").matcher(url);
        return m.matches() ? "http://" + m.group(1) + "/" + bucket + "/" + m.group(2) : url;
    }

    // ================================================================== outside services

    /** AMap web geocoder, raw shape: address (a city or district name) to "lng,lat". */
    synchronized JsonObject geocode(Req r) {
        // AMap's geocoder needs a key parameter and resolves any address. Here no key is read, and
        // only a seeded city or district name (a trailing 市, 省, 区 or 县 ignored) or an address
        // containing a city name matches. At most one geocode comes back: the first hit in seed
        // order, with the city's coordinates and level 市 even when a district matched.
        String address = r.p("address");
        if (address == null) return obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        JsonArray out = new JsonArray();
        for (JsonElement pe : seed.getAsJsonArray("provinces")) {
            JsonObject p = pe.getAsJsonObject();
            for (JsonElement ce : p.getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                boolean hit = sameName(address, s(c, "cityName")) || address.contains(s(c, "cityName"));
                for (JsonElement d : a(c, "districts")) hit |= sameName(address, d.getAsString());
                if (hit && out.size() == 0)
                    out.add(obj("formatted_address", s(p, "proName") + s(c, "cityName"), "province", s(p, "proName"), "city", s(c, "cityName"),
                            "citycode", s(c, "cityCode"), "level", "市", "location", d(c, "lng") + "," + d(c, "lat")));
            }
        }
        return obj("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(out.size()), "geocodes", out);
    }

    /** WeChat OAuth: sns/oauth2/access_token (code to openid and token) and sns/userinfo (token to profile). */
    synchronized JsonObject weChat(String path, Req r) {
        JsonArray wx = seed.getAsJsonArray("wechatUsers");
        if (path.equals("sns/oauth2/access_token")) {
            String code = r.p("code");
            // WeChat's code exchange also needs secret and grant_type and checks that the appid is
            // real. Here only a non-empty appid is asked for, and secret and grant_type are not
            // read.
            if (r.p("appid") == null) return obj("errcode", 40013, "errmsg", "invalid appid");
            if (code == null) return obj("errcode", 40029, "errmsg", "invalid code");
            if (wxCodes.containsKey(code)) return obj("errcode", 40163, "errmsg", "code been used");
            // Unlike WeChat, which rejects unknown codes and lets a code lapse after five minutes,
            // this accepts any unused code once, with no expiry. A code starting with a seeded
            // openid and a colon (for example "X:anything" for openid X) picks that user; any
            // other code picks the first seeded user.
            JsonObject who = wx.get(0).getAsJsonObject();
            for (JsonElement e : wx) if (code.startsWith(s(e.getAsJsonObject(), "openid") + ":")) who = e.getAsJsonObject();
            wxCodes.put(code, who);
            String token = hex(32);
            wxTokens.put(token, s(who, "openid"));
            // expires_in says 7200 seconds as WeChat does, but tokens here never lapse. The
            // refresh_token is not stored, and sns/oauth2/refresh_token, which WeChat offers,
            // falls through to the invalid url answer.
            return obj("access_token", token, "expires_in", 7200, "refresh_token", hex(32), "openid", s(who, "openid"),
                    "scope", "snsapi_userinfo", "unionid", s(who, "unionid"));
        }
        if (path.equals("sns/userinfo")) {
            String openid = r.p("access_token") == null ? null : wxTokens.get(r.p("access_token"));
            if (openid == null || !openid.equals(r.p("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
            for (JsonElement e : wx) {
                JsonObject w = e.getAsJsonObject();
                // country is always CN here, whereas WeChat gives the user's own.
                if (openid.equals(s(w, "openid")))
                    return obj("openid", openid, "nickname", s(w, "nickname"), "sex", i(w, "sex", 0), "province", s(w, "province"),
                            "city", s(w, "city"), "country", "CN", "headimgurl", s(w, "headimgurl"), "unionid", s(w, "unionid"));
            }
        }
        return obj("errcode", 40066, "errmsg", "invalid url");
    }

    // ================================================================== small helpers

    private JsonObject keeper(String id) {
        JsonObject k = byId(keepers, id);
        if (k == null) throw refuse("管家不存在");
        return k;
    }

    private JsonObject service(String id) {
        for (JsonObject s : services) if (s(s, "serviceId").equals(id)) return s;
        return null;
    }

    private List<String> dictLabels(String type) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("dictionary"))
            if (type.equals(s(e.getAsJsonObject(), "dictType"))) out.add(s(e.getAsJsonObject(), "dictLabel"));
        return out;
    }

    private static JsonObject page(List<JsonObject> all, Req r) {
        int limit = r.p("limit") == null ? 10 : Math.max(1, Math.min(500, Integer.parseInt(r.p("limit"))));
        int offset = r.p("offset") == null ? 0 : Math.max(0, Integer.parseInt(r.p("offset")));
        JsonArray rows = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) rows.add(all.get(i));
        return obj("rows", rows, "total", all.size());
    }

    private static void removeById(JsonArray list, String id, String msg) {
        for (int i = 0; i < list.size(); i++)
            if (id.equals(s(list.get(i).getAsJsonObject(), "id"))) {
                list.remove(i);
                return;
            }
        throw refuse(msg);
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(rnd.nextInt(16)));
        return sb.toString();
    }

    /** Metres between a point and a keeper (haversine). */
    private static double dist(double lat, double lng, JsonObject k) {
        double r = 6371000, p1 = Math.toRadians(lat), p2 = Math.toRadians(d(k, "lat"));
        double dp = p2 - p1, dl = Math.toRadians(d(k, "lng") - lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double num(Req r, String k) {
        String v = r.p(k);
        if (v == null) throw refuse("缺少位置参数");
        return Double.parseDouble(v);
    }

    private static boolean sameName(String a, String b) {
        if (a == null || b == null) return false;
        String x = a.replaceAll("(市|省|区|县)$", ""), y = b.replaceAll("(市|省|区|县)$", "");
        return !x.isEmpty() && x.equals(y);
    }

    private static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase().contains(needle.toLowerCase());
    }

    private static String blank(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return fmt(System.currentTimeMillis());
    }

    private static String fmt(long t) {
        synchronized (TIME) {
            return TIME.format(new Date(t));
        }
    }

    private static Date parse(String s) {
        if (s == null) return null;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
            try {
                return new SimpleDateFormat(f).parse(s);
            } catch (Exception ignored) {
            }
        return null;
    }

    private static Date parseDay(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(s.replace('/', '-')); // the app's birthday picker sends yyyy/MM/dd
        } catch (Exception e) {
            return null;
        }
    }

    private static String age(String birth) {
        Date d = birth == null ? null : parseDay(birth);
        if (d == null) return null;
        Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
        b.setTime(d);
        int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
        return String.valueOf(Math.max(0, age));
    }

    /** Seed strings "now+25m", "now-2h", "now+1d" become times relative to the start. */
    private static JsonElement relTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(relTimes(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, relTimes(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                long unit = m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
                return new JsonPrimitive(fmt(System.currentTimeMillis() + Long.parseLong(m.group(1)) * unit));
            }
        }
        return e;
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a(o, k)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        if (id == null) return null;
        for (JsonObject o : list) if (id.equals(s(o, "id"))) return o;
        return null;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String k, int def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static BigDecimal bd(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(e.getAsString());
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The array under k, created when absent. */
    static JsonArray a(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static void def(JsonObject o, String k, String v) {
        if (!o.has(k) && v != null) o.addProperty(k, v);
    }

    static JsonObject flag(JsonObject o, String name, boolean v) {
        o.addProperty(name, v);
        return o;
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n + 1 < kv.length; n += 2) {
            Object v = kv[n + 1];
            String k = (String) kv[n];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** Feedback posted so far (for tests). */
    public synchronized List<JsonObject> feedback() {
        return Collections.unmodifiableList(new ArrayList<>(feedback));
    }

    /** Reports sent so far against this keeper (for tests). */
    public synchronized JsonArray reports(String keeperId) {
        JsonArray reports = byId(keepers, keeperId).getAsJsonArray("_reports");
        return reports == null ? new JsonArray() : reports.deepCopy();
    }

    /** A copy of the user with this phone, internal fields (_lat, _lng, _locationTime) included, or null (for tests). */
    public synchronized JsonObject userState(String phone) {
        JsonObject u = userByPhone(phone);
        return u == null ? null : u.deepCopy();
    }
}
