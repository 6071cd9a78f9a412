// A replacement of the app's backend for running the app here: stored data and the calls the app makes.
package runner.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Envelope: state 0 ok, 1 no session, 2 not verified, 3 auto-login failed, 4 not found, -1 refused (msg), -2 bad request. */
final class Backend {

    final Map<String, JsonObject> postmen = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();   // single orders
    final Map<String, JsonObject> batches = new LinkedHashMap<>();  // batches, sub-orders inline under "orders"
    final Map<String, JsonObject> business = new LinkedHashMap<>(); // service orders, state an int
    final List<JsonObject> notices, categories, bills, points, referrals, suggestions;
    final List<JsonObject> refusals = new ArrayList<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();     // "path/fileName" -> bytes
    final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>(), sessions = new HashMap<>();
    final Set<String> loggedIn = new HashSet<>();
    private final JsonObject version, newPostman;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<RunnerServer.Req, Reply>> calls = new HashMap<>();
    private int nextId;
    boolean printCodes; // command-line runs show each code as the SMS would

    private static final Set<String> RUNNING = Set.of("3", "4", "6"), DONE = Set.of("5", "7");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    Backend(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("postmen")) put(postmen, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("orders")) put(orders, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("batches")) put(batches, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("business")) put(business, e.getAsJsonObject());
        notices = list(seed, "notices");
        categories = list(seed, "categories");
        bills = list(seed, "bills");
        points = list(seed, "points");
        referrals = list(seed, "referrals");
        suggestions = list(seed, "suggestions");
        version = seed.getAsJsonObject("version");
        newPostman = seed.getAsJsonObject("newPostman");
        for (JsonObject s : suggestions) nextId = Math.max(nextId, Integer.parseInt(s(s, "sid")));

        calls.put("code", this::code);
        calls.put("login", this::login);
        calls.put("profile", this::profile);
        calls.put("android/check", this::check);
        calls.put("order/list", this::openOrders);
        calls.put("order/detail", this::orderDetail);
        calls.put("order/batch/detail", this::batchDetail);
        calls.put("business/detail", this::businessDetail);
        calls.put("business/category/list", r -> ok().add2("categorys", page(categories, r)));
        calls.put("notice", r -> ok().add2("notices", page(sorted(notices), r)));
        calls.put("refer/phone", this::referPhone);
        calls.put("img/upload", this::upload);
        calls.put("postman/setup", this::setup);
        calls.put("postman/position", this::position);
        calls.put("postman/order/refuse", this::refuse);
        calls.put("postman/order/catch", this::catchOrder);
        calls.put("postman/order/batch/catch", this::catchBatch);
        calls.put("postman/business/catch", this::catchBusiness);
        calls.put("postman/order/list", this::myOrders);
        calls.put("postman/business/list", this::myBusiness);
        calls.put("postman/business/cancel", this::cancelBusiness);
        calls.put("postman/business/choose", this::choose);
        calls.put("postman/verify", r -> ok().add2("verify", s(me(r), "password") != null && s(me(r), "password").equals(r.p("password"))));
        calls.put("postman/modify", this::modify);
        calls.put("postman/withdraw", this::withdraw);
        calls.put("postman/bill", r -> ok().add2("bill", page(sorted(mine(bills, r)), r)));
        calls.put("postman/points", r -> ok().add2("points", page(sorted(mine(points, r)), r)));
        calls.put("postman/situation", this::situation);
        calls.put("postman/refer/list", this::referList);
        calls.put("postman/suggestion/list", this::suggestionList);
        calls.put("postman/suggestion", this::suggest);
    }

    /** Null for an unknown path. */
    Reply handle(RunnerServer.Req r) {
        Function<RunnerServer.Req, Reply> call = calls.get(r.path);
        if (call == null) return null;
        if (r.badBody) return fail(-2, "请求数据有误");
        if (r.path.startsWith("postman/") && (r.postmanId == null || !postmen.containsKey(r.postmanId))) return fail(1, "未登录");
        return call.apply(r);
    }

    // ---- login and account

    private Reply code(RunnerServer.Req r) {
        String phone = r.p("phone");
        if (blank(phone)) return fail(-2, "手机号为空");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        sent.put(phone, code);
        if (printCodes) System.out.println("code for " + phone + ": " + code);
        return ok();
    }

    private Reply login(RunnerServer.Req r) {
        JsonObject info = r.body.has("loginInfo") && r.body.get("loginInfo").isJsonObject() ? r.body.getAsJsonObject("loginInfo") : new JsonObject();
        String phone = s(info, "phone");
        if (blank(phone)) return fail(-2, "手机号为空");
        if ("1".equals(s(r.body, "dev"))) {
            if (!loggedIn.contains(phone)) return fail(3, "自动登录失败");
        } else {
            String code = codes.get(phone);
            if (code == null || !code.equals(s(info, "smsCode"))) return fail(-1, "验证码错误");
            codes.remove(phone);
        }
        JsonObject p = byPhone(phone);
        if (p == null) {
            p = newPostman.deepCopy();
            p.addProperty("id", String.valueOf(postmen.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1));
            p.addProperty("phone", phone);
            p.addProperty("account", phone);
            postmen.put(s(p, "id"), p);
        }
        if (r.body.has("position")) p.add("position", r.body.get("position").deepCopy());
        loggedIn.add(phone);
        String token = new java.math.BigInteger(128, random).toString(16);
        sessions.put(token, s(p, "id"));
        r.setCookie = RunnerServer.COOKIE + "=" + token + "; Path=/; HttpOnly";
        return ok().add2("postman", out(p));
    }

    private Reply profile(RunnerServer.Req r) {
        JsonObject p = postmen.get(r.p("id"));
        return p == null ? fail(4, "用户不存在") : ok().add2("postman", out(p));
    }

    private Reply check(RunnerServer.Req r) {
        int have;
        try {
            have = Integer.parseInt(r.p("id"));
        } catch (NumberFormatException e) {
            return fail(-2, "版本号有误");
        }
        if (version.get("code").getAsInt() <= have) return fail(-1, "已是最新版本");
        JsonObject v = new JsonObject();
        v.addProperty("name", s(version, "name"));
        v.addProperty("version", s(version, "version"));
        v.addProperty("apk", s(version, "apk"));
        return ok().add2("version", v);
    }

    private Reply setup(RunnerServer.Req r) {
        JsonObject p = me(r);
        String work = r.p("work");
        if (!"1".equals(work) && !"2".equals(work)) return fail(-2, "参数有误");
        if (!verified(p)) return fail(2, "跑男未认证");
        p.addProperty("state", "1".equals(work) ? "3" : "2");
        return ok();
    }

    private Reply position(RunnerServer.Req r) {
        JsonObject pos = new JsonObject();
        for (String k : new String[] {"longitude", "latitude", "cityCode", "mapType"}) pos.addProperty(k, r.p(k));
        pos.addProperty("at", now());
        me(r).add("position", pos);
        return ok();
    }

    /** Copies every field sent; the verification form (it has "identity") puts an unverified postman under review. */
    private Reply modify(RunnerServer.Req r) {
        JsonObject p = me(r);
        if (r.body.size() == 0) return fail(-2, "没有修改内容");
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (!e.getKey().equals("id") && !e.getValue().isJsonNull()) p.add(e.getKey(), e.getValue().deepCopy());
        }
        if (r.body.has("identity") && "0".equals(s(p, "state"))) p.addProperty("state", "1");
        return ok();
    }

    private Reply withdraw(RunnerServer.Req r) {
        JsonObject p = me(r);
        String pw = r.p("password");
        if (pw == null || !pw.equals(s(p, "password"))) return fail(-1, "密码错误");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.p("amount").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return fail(-2, "提现金额有误");
        }
        BigDecimal balance = new BigDecimal(s(p, "balance"));
        if (amount.signum() <= 0) return fail(-2, "提现金额有误");
        if (amount.compareTo(balance) > 0) return fail(-1, "余额不足");
        p.addProperty("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject bill = new JsonObject();
        bill.addProperty("postmanId", r.postmanId);
        bill.addProperty("createAt", now());
        bill.addProperty("remark", "提现");
        bill.addProperty("type", "3");
        bill.addProperty("amount", amount.toPlainString());
        bills.add(bill);
        return ok();
    }

    private Reply choose(RunnerServer.Req r) {
        JsonElement sentIds = r.body.get("category");
        if (sentIds == null || !sentIds.isJsonArray() || sentIds.getAsJsonArray().size() == 0) return fail(-2, "请选择服务类别");
        Set<String> known = new HashSet<>();
        for (JsonObject c : categories)
            for (JsonElement group : c.getAsJsonArray("items"))
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) known.add(s(item.getAsJsonObject(), "id"));
        for (JsonElement id : sentIds.getAsJsonArray()) if (!known.contains(id.getAsString())) return fail(-2, "服务类别有误");
        me(r).add("category", sentIds.deepCopy());
        return ok();
    }

    // ---- orders

    private Reply openOrders(RunnerServer.Req r) {
        Set<String> refused = new HashSet<>();
        for (JsonObject f : refusals) if (s(f, "postmanId").equals(r.postmanId)) refused.add(s(f, "id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders.values()) if (open(o) && !refused.contains(s(o, "id"))) rows.add(o.deepCopy());
        for (JsonObject b : batches.values()) if (open(b) && !refused.contains(s(b, "id"))) rows.add(batchRow(b));
        rows = sorted(rows);
        try {
            double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
            rows.sort(Comparator.comparingDouble(o -> km(lat, lng, Double.parseDouble(s(o, "startLatitude")), Double.parseDouble(s(o, "startLongitude")))));
        } catch (RuntimeException e) {
            // no position given: newest first
        }
        return ok().add2("orders", page(rows, r));
    }

    private Reply orderDetail(RunnerServer.Req r) {
        String id = r.p("id");
        JsonObject o = orders.get(id);
        if (o == null) {
            for (JsonObject b : batches.values())
                for (JsonElement e : b.getAsJsonArray("orders")) if (id != null && id.equals(s(e.getAsJsonObject(), "id"))) o = e.getAsJsonObject();
        }
        return o == null ? fail(4, "订单不存在") : ok().add2("order", o.deepCopy());
    }

    /** Under "batch" (the popup reads it) and "order" (the notification reads it). */
    private Reply batchDetail(RunnerServer.Req r) {
        JsonObject b = batches.get(r.p("id"));
        if (b == null) return fail(4, "订单不存在");
        JsonObject out = b.deepCopy();
        out.addProperty("batch", s(b, "type"));
        out.addProperty("batchCnt", String.valueOf(b.getAsJsonArray("orders").size()));
        out.addProperty("batchMileage", s(b, "mileage"));
        return ok().add2("batch", out).add2("order", out.deepCopy());
    }

    private Reply businessDetail(RunnerServer.Req r) {
        JsonObject b = business.get(r.p("id"));
        return b == null ? fail(4, "订单不存在") : ok().add2("business", b.deepCopy());
    }

    private Reply refuse(RunnerServer.Req r) {
        if (blank(r.p("id"))) return fail(-2, "订单号为空");
        JsonObject f = new JsonObject();
        f.addProperty("postmanId", r.postmanId);
        f.addProperty("id", r.p("id"));
        f.addProperty("createAt", now());
        refusals.add(f);
        return ok();
    }

    private Reply catchOrder(RunnerServer.Req r) {
        JsonObject o = orders.get(r.p("id"));
        if (o == null) return fail(4, "订单不存在");
        Reply refusal = grabCheck(r, open(o));
        if (refusal != null) return refusal;
        take(o, r.postmanId);
        return ok().add2("msg", "抢单成功");
    }

    private Reply catchBatch(RunnerServer.Req r) {
        JsonObject b = batches.get(r.p("id"));
        if (b == null) return fail(4, "订单不存在");
        Reply refusal = grabCheck(r, open(b));
        if (refusal != null) return refusal;
        take(b, r.postmanId);
        for (JsonElement e : b.getAsJsonArray("orders")) take(e.getAsJsonObject(), r.postmanId);
        return ok().add2("msg", "抢单成功");
    }

    private Reply catchBusiness(RunnerServer.Req r) {
        JsonObject b = business.get(r.p("id"));
        if (b == null) return fail(4, "订单不存在");
        Reply refusal = grabCheck(r, b.get("state").getAsInt() == 2 && !b.has("postmanId"));
        if (refusal != null) return refusal;
        b.addProperty("state", 3);
        b.addProperty("postmanId", r.postmanId);
        b.addProperty("catchAt", now());
        return ok().add2("msg", "抢单成功");
    }

    private Reply grabCheck(RunnerServer.Req r, boolean open) {
        if (!verified(me(r))) return fail(2, "跑男未认证");
        return open ? null : fail(-1, "手慢了，订单已被抢");
    }

    private void take(JsonObject o, String postmanId) {
        o.addProperty("state", "3");
        o.addProperty("postmanId", postmanId);
        o.addProperty("catchAt", now());
    }

    /** state "1": in progress, "2": finished or cancelled. */
    private Reply myOrders(RunnerServer.Req r) {
        String st = r.p("state");
        Set<String> wanted = "1".equals(st) ? RUNNING : "2".equals(st) ? DONE : null;
        if (wanted == null) return fail(-2, "参数有误");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders.values()) if (r.postmanId.equals(s(o, "postmanId")) && wanted.contains(s(o, "state"))) rows.add(o.deepCopy());
        for (JsonObject b : batches.values()) if (r.postmanId.equals(s(b, "postmanId")) && wanted.contains(s(b, "state"))) rows.add(batchRow(b));
        return ok().add2("orders", page(sorted(rows), r));
    }

    /** type "2": waiting for confirmation (state 3); type "1": all of the caller's. */
    private Reply myBusiness(RunnerServer.Req r) {
        String type = r.p("type");
        if (!"1".equals(type) && !"2".equals(type)) return fail(-2, "参数有误");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : business.values()) {
            if (r.postmanId.equals(s(b, "postmanId")) && ("1".equals(type) || b.get("state").getAsInt() == 3)) rows.add(b.deepCopy());
        }
        return ok().add2("business", page(sorted(rows), r));
    }

    /** The postman hands a grabbed service order back: it is open again (state 2). */
    private Reply cancelBusiness(RunnerServer.Req r) {
        JsonObject b = business.get(r.p("id"));
        if (b == null) return fail(4, "订单不存在");
        int st = b.get("state").getAsInt();
        if (!r.postmanId.equals(s(b, "postmanId")) || (st != 3 && st != 4)) return fail(-1, "该订单不能取消");
        b.addProperty("state", 2);
        b.remove("postmanId");
        b.addProperty("cancelReason", r.p("reason"));
        return ok();
    }

    /** Month figures of the caller's orders created in [from, to): from/to as "2016-5-1". */
    private Reply situation(RunnerServer.Req r) {
        String from, to;
        try {
            DateTimeFormatter d = DateTimeFormatter.ofPattern("yyyy-M-d");
            from = LocalDate.parse(r.p("from").trim(), d).atStartOfDay().format(TIME);
            to = LocalDate.parse(r.p("to").trim(), d).atStartOfDay().format(TIME);
        } catch (RuntimeException e) {
            return fail(-2, "日期有误");
        }
        int done = 0, cancels = 0, takeout = 0, pushs = 0;
        BigDecimal km = BigDecimal.ZERO, subsidy = BigDecimal.ZERO;
        List<JsonObject> all = new ArrayList<>(orders.values());
        all.addAll(batches.values());
        for (JsonObject o : all) {
            if (!r.postmanId.equals(s(o, "postmanId")) || !in(o, from, to)) continue;
            if ("5".equals(s(o, "state"))) {
                done += o.has("orders") ? o.getAsJsonArray("orders").size() : 1;
                km = km.add(new BigDecimal(s(o, "mileage")));
                if ("2".equals(s(o, "type")) && !o.has("orders")) takeout++;
            } else if ("7".equals(s(o, "state"))) {
                cancels++;
            }
        }
        for (JsonObject f : refusals) if (r.postmanId.equals(s(f, "postmanId")) && in(f, from, to)) pushs++;
        for (JsonObject b : mine(bills, r)) if ("6".equals(s(b, "type")) && in(b, from, to)) subsidy = subsidy.add(new BigDecimal(s(b, "amount")));
        return ok().add2("orders", String.valueOf(done)).add2("mileages", km.setScale(1, RoundingMode.HALF_UP).toPlainString())
                .add2("pushs", String.valueOf(pushs)).add2("cancels", String.valueOf(cancels))
                .add2("takeout", String.valueOf(takeout)).add2("subsidy", subsidy.toPlainString());
    }

    // ---- referrals, suggestions, uploads

    /** Invites a phone that is neither a postman nor invited yet; kept as the caller's postman referral. */
    private Reply referPhone(RunnerServer.Req r) {
        String phone = r.p("phone");
        if (blank(phone)) return fail(-2, "手机号为空");
        if (r.postmanId == null || !postmen.containsKey(r.postmanId)) return fail(1, "未登录");
        boolean fresh = phone.matches("1\\d{10}") && byPhone(phone) == null
                && referrals.stream().noneMatch(x -> phone.equals(s(x, "phone")));
        if (fresh) {
            JsonObject x = new JsonObject();
            x.addProperty("postmanId", r.postmanId);
            x.addProperty("type", "0");
            x.addProperty("phone", phone);
            x.addProperty("createAt", now());
            referrals.add(x);
        }
        return ok().add2("result", fresh);
    }

    /** type "0": postmen under "postmans", "1": users under "users"; both totals. */
    private Reply referList(RunnerServer.Req r) {
        String type = r.p("type");
        if (!"0".equals(type) && !"1".equals(type)) return fail(-2, "参数有误");
        List<JsonObject> rows = new ArrayList<>();
        int postmanTotal = 0, userTotal = 0;
        for (JsonObject x : mine(referrals, r)) {
            if ("0".equals(s(x, "type"))) postmanTotal++;
            else userTotal++;
            if (type.equals(s(x, "type"))) rows.add(x);
        }
        return ok().add2(type.equals("0") ? "postmans" : "users", page(sorted(rows), r))
                .add2("postmanTotal", postmanTotal).add2("userTotal", userTotal);
    }

    private Reply suggestionList(RunnerServer.Req r) {
        JsonObject p = me(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : suggestions) {
            if (!r.postmanId.equals(s(x, "postman"))) continue;
            JsonObject o = x.deepCopy();
            o.addProperty("postmanName", s(p, "name"));
            o.addProperty("postmanPhone", s(p, "phone"));
            o.addProperty("postmanIcon", s(p, "icon"));
            rows.add(o);
        }
        return ok().add2("suggestions", page(sorted(rows), r));
    }

    private Reply suggest(RunnerServer.Req r) {
        JsonObject x = new JsonObject();
        x.addProperty("sid", String.valueOf(++nextId));
        x.addProperty("postman", r.postmanId);
        for (String k : new String[] {"validation", "touch", "distance", "other", "proposal"}) x.addProperty(k, r.p(k) == null ? "" : r.p(k));
        x.addProperty("createAt", now());
        x.addProperty("answer", "");
        x.addProperty("answerAt", "");
        suggestions.add(x);
        return ok();
    }

    /** Multipart: "path" plus file parts; each file is kept as path/fileName (served back by GET img/path/fileName). */
    private Reply upload(RunnerServer.Req r) {
        String path = r.fields.get("path");
        if (blank(path) || r.files.isEmpty()) return fail(-2, "没有文件");
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) uploads.put(path + "/" + f.getKey(), f.getValue());
        return ok().add2("count", r.files.size());
    }

    // ---- helpers

    /** The postman as the app stores it: no password, currentOrders counted. */
    private JsonObject out(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("password");
        String id = s(p, "id");
        long n = orders.values().stream().filter(x -> id.equals(s(x, "postmanId")) && RUNNING.contains(s(x, "state"))).count()
                + batches.values().stream().filter(x -> id.equals(s(x, "postmanId")) && RUNNING.contains(s(x, "state"))).count()
                + business.values().stream().filter(x -> id.equals(s(x, "postmanId")) && (x.get("state").getAsInt() == 3 || x.get("state").getAsInt() == 4)).count();
        o.addProperty("currentOrders", String.valueOf(n));
        return o;
    }

    /** A batch as one row of an order list: its first sub-order's places, the batch's id, kind, count and mileage. */
    private JsonObject batchRow(JsonObject b) {
        JsonArray subs = b.getAsJsonArray("orders");
        JsonObject row = subs.size() > 0 ? subs.get(0).getAsJsonObject().deepCopy() : new JsonObject();
        for (String k : new String[] {"id", "state", "remark", "createAt", "sku", "evaluation", "mileage", "postmanId"}) {
            if (b.has(k)) row.add(k, b.get(k).deepCopy());
        }
        row.addProperty("batch", s(b, "type"));
        row.addProperty("batchCnt", String.valueOf(subs.size()));
        row.addProperty("batchMileage", s(b, "mileage"));
        return row;
    }

    private JsonObject me(RunnerServer.Req r) {
        return postmen.get(r.postmanId);
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject p : postmen.values()) if (phone.equals(s(p, "phone"))) return p;
        return null;
    }

    private static boolean verified(JsonObject p) {
        return "2".equals(s(p, "state")) || "3".equals(s(p, "state"));
    }

    private static boolean open(JsonObject o) {
        return "2".equals(s(o, "state")) && !o.has("postmanId");
    }

    private static boolean in(JsonObject o, String from, String to) {
        String at = s(o, "createAt");
        return at != null && at.compareTo(from) >= 0 && at.compareTo(to) < 0;
    }

    private static List<JsonObject> mine(List<JsonObject> all, RunnerServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : all) if (r.postmanId.equals(s(x, "postmanId"))) rows.add(x);
        return rows;
    }

    /** Newest first (createAt "yyyy-MM-dd HH:mm:ss"). */
    private static List<JsonObject> sorted(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, "createAt"))).reversed());
        return out;
    }

    /** page from 1; limit <= 0 or missing means all. */
    private static JsonArray page(List<JsonObject> rows, RunnerServer.Req r) {
        int page = 1, limit = 0;
        try {
            page = Math.max(1, Integer.parseInt(r.p("page")));
            limit = Integer.parseInt(r.p("limit"));
        } catch (RuntimeException e) {
            // defaults
        }
        int from = limit <= 0 ? 0 : Math.min(rows.size(), (page - 1) * limit);
        int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
        JsonArray a = new JsonArray();
        for (JsonObject o : rows.subList(from, to)) a.add(o.deepCopy());
        return a;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void put(Map<String, JsonObject> map, JsonObject o) {
        map.put(s(o, "id"), o);
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static Reply ok() {
        return new Reply(0, null);
    }

    static Reply fail(int state, String msg) {
        return new Reply(state, msg);
    }

    /** A reply in the app's envelope, with chained adds. */
    static final class Reply {
        final JsonObject json = new JsonObject();

        Reply(int state, String msg) {
            json.addProperty("state", state);
            if (msg != null) json.addProperty("msg", msg);
        }

        Reply add2(String key, Object value) {
            if (value instanceof JsonElement) json.add(key, (JsonElement) value);
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else if (value instanceof Boolean) json.addProperty(key, (Boolean) value);
            else json.addProperty(key, (String) value);
            return this;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
