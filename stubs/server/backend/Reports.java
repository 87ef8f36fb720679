// Stand-in for the app's backend (report orders, payment, credit and carrier reports) and the carrier-data service.
package backend;

import backend.BackendServer.Customer;
import backend.BackendServer.Order;
import backend.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.*;

class Reports {
    static final String[] CATEGORIES = "ctyh wslsyh cpxd cpwlxd cpxfjr cpqcjr cprzzl p2pjg xdjg xjd xfl dcl qt".split(" ");
    static final String[] PLATFORMS = ("yhxfjrgs ybxffqpt p2pwd dxxfjrgs xykzx xedkgs cxbx csqcjr O2O wsyh hlwjrmh dsffwf yhgryw dsjjr"
            + " rzzl xxzj db sbzl yhxwdk zxyh lcjg fdcjr").split(" ");
    static final Map<String, Object> MSG = m("initialize", "待支付", "payFailure", "支付失败", "success", "已支付", "reported", "已出报告",
            "waitAuthen", "待认证", "authening", "认证中", "reportFailure", "出报告失败");

    static class Task {
        String id, phone, state = "login";
        int polls, wrong;
    }

    final BackendServer s;
    final Map<String, Task> tasks = new ConcurrentHashMap<>();
    final String secret;

    Reports(BackendServer s) {
        this.s = s;
        secret = Long.toHexString(s.random.nextLong());
    }

    static boolean paid(Order o) {
        return !"initialize".equals(o.status) && !"payFailure".equals(o.status);
    }

    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    /** A new unpaid order from the form fields name, idCard, mobile and type. */
    Order order(Req r, String customer, double price) {
        need(s.settings.getAsJsonObject("prices").has(r.p("type")), "报告类型错误");
        need(isName(r.p("name")), "姓名格式不正确");
        need(isIdCard(r.p("idCard")), "身份证号码不正确");
        need(isMobile(r.p("mobile")), "请输入正确的手机号码");
        Order o = new Order();
        o.id = s.ids.incrementAndGet();
        o.type = r.p("type");
        o.name = r.p("name");
        o.idCard = r.p("idCard").toUpperCase();
        o.mobile = r.p("mobile");
        o.customer = customer;
        o.price = price;
        o.createDate = date(System.currentTimeMillis());
        o.code = "SD" + o.createDate.substring(0, 10).replace("-", "") + o.id;
        s.orders.put(o.id, o);
        return o;
    }

    double price(String type) {
        return s.settings.getAsJsonObject("prices").get(type).getAsDouble();
    }

    /** A paid order gets its report; a carrier report is ready some time after yys/save. */
    void refresh(Order o) {
        if (paid(o) && o.report == null) {
            o.report = report(o);
            o.status = "reported";
            o.expiryDate = date(System.currentTimeMillis() + (long) s.setting("validDays") * 86400000L);
        }
        if ("authening".equals(o.yysStatus) && System.currentTimeMillis() >= o.yysAt + s.yysMillis) {
            o.yys = carrier(o.task);
            o.yysStatus = o.yys == null ? "reportFailure" : "reported";
        }
    }

    Order own(Req r, String id) {
        Customer c = r.login();
        Order o = s.orders.get((long) parse(id, -1));
        need(o != null && c.mobile.equals(o.customer), "订单不存在");
        refresh(o);
        return o;
    }

    Map<String, Object> summary(Order o) {
        return m("id", o.id, "code", o.code, "type", o.type, "status", o.status, "statusMsg", MSG.get(o.status), "yysStatus", o.yysStatus,
                "yysStatusMsg", MSG.get(o.yysStatus), "createDate", o.createDate, "expiryDate", o.expiryDate, "name", o.name,
                "idCard", o.idCard, "mobile", o.mobile, "price", money(o.price));
    }

    void routes() {
        s.on("GET order/price", r -> ok(s.settings.get("prices")));
        s.on("POST order/prePay", r -> ok(String.valueOf(order(r, r.login().mobile, price(r.p("type"))).id)));
        s.on("POST order/pay", r -> {
            Order o = own(r, r.p("id"));
            need(!paid(o), "订单已支付");
            JsonObject pay = s.settings.getAsJsonObject("pay");
            String nonce = md5(o.code + s.random.nextLong()).toUpperCase();
            // The prepay id is made up locally from the order's date and an MD5 of its code and
            // price, where a real backend gets it from the payment provider when it places the
            // order there.
            Map<String, Object> p = new TreeMap<>(m("appid", pay.get("appid").getAsString(), "noncestr", nonce, "package", "Sign=WXPay",
                    "partnerid", pay.get("partnerid").getAsString(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "prepayid", "wx" + o.createDate.replaceAll("\\D", "") + md5(o.code + ":" + money(o.price)).substring(0, 16)));
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, Object> e : p.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
            p.put("sign", md5(b + "key=" + pay.get("key").getAsString()).toUpperCase());
            return ok(m("payLoad", p, "orderId", String.valueOf(o.id), "totalFee", String.valueOf(Math.round(o.price * 100))));
        });
        s.on("POST order/status", r -> ok(own(r, r.p("id")).status));
        s.on("GET order/list", r -> {
            Customer c = r.login();
            List<Object> list = new ArrayList<>();
            for (Order o : new TreeMap<>(s.orders).descendingMap().values())
                if (c.mobile.equals(o.customer) && o.type.equals(r.p("type"))) {
                    refresh(o);
                    list.add(summary(o));
                }
            return ok(page(list, r));
        });
        s.on("GET order/list/*", r -> {
            Order o = own(r, r.tail);
            need(o.report != null, "报告尚未生成，请先支付");
            Map<String, Object> out = summary(o);
            out.putAll(o.report);
            if (o.yys != null) out.putAll(o.yys);
            return ok(out);
        });
        s.on("POST customer/tongdunH5/yys", r -> {
            Order o = own(r, r.p("orderId"));
            need(paid(o), "请先支付订单");
            return ok(s.url + "yys/h5/" + o.id);
        });
        s.on("GET yys", r -> ok(secret));
        s.on("POST yys/save", r -> {
            Order o = own(r, r.p("orderId"));
            need(paid(o), "请先支付订单");
            Task t = tasks.get(r.p("taskId"));
            need(t != null && "done".equals(t.state), "运营商认证未完成");
            authening(o, t.phone);
            return ok("提交成功");
        });
        s.on("GET yys/h5/*", r -> h5(r, ""));
        s.on("POST yys/h5/*", r -> {
            Order o = s.orders.get((long) parse(r.tail, -1));
            JsonObject a = account(r.p("phone"));
            if (o == null) return null;
            if (a == null || !a.get("pass").getAsString().equals(r.p("pass"))) return h5(r, "手机号或服务密码错误");
            if (a.get("sms").getAsBoolean() && r.p("code").isEmpty()) {
                s.sendCode(r.p("phone"));
                return h5(r, "短信验证码已发送");
            }
            if (a.get("sms").getAsBoolean() && !r.p("code").equals(s.sms.remove(r.p("phone")))) return h5(r, "验证码错误，请重新获取");
            authening(o, r.p("phone"));
            return h5(r, "认证成功，报告生成中");
        });
        carrierService();
    }

    void authening(Order o, String phone) {
        o.task = phone;
        o.yysStatus = "authening";
        o.yysAt = System.currentTimeMillis();
    }

    /** The carrier authentication web page of an order. */
    String h5(Req r, String message) {
        Order o = s.orders.get((long) parse(r.tail, -1));
        if (o == null) return null;
        return html("运营商认证", "<h3>运营商认证</h3><p>" + esc(o.name) + " 订单 " + o.code + "</p><p>" + message + "</p>"
                + "<form method=\"post\"><p>手机号 <input name=\"phone\" value=\"" + esc(r.p("phone").isEmpty() ? o.mobile : r.p("phone"))
                + "\"></p><p>服务密码 <input name=\"pass\" type=\"password\" value=\"" + esc(r.p("pass")) + "\"></p>"
                + "<p>短信验证码 <input name=\"code\"></p><p><button type=\"submit\">提交认证</button></p></form>");
    }

    // ---- credit report, from the records the data file holds for the ID card

    class Records {
        List<List<Object>> apps = new ArrayList<>();
        List<Map<String, String>> court = new ArrayList<>();

        Records(String idCard) {
            JsonObject all = s.data.getAsJsonObject("records");
            if (!all.has(idCard)) return;
            apps = rows(all.getAsJsonObject(idCard).get("apps"));
            court = GSON.fromJson(all.getAsJsonObject(idCard).get("court"), new TypeToken<List<Map<String, String>>>() {}.getType());
        }

        int n(List<Object> app, int i) {
            return ((Number) app.get(i)).intValue();
        }

        /** One line per record that a rule field counts within the last months (0 = ever); "orgs" lists distinct institutions. */
        List<String> hits(String field, int months) {
            List<String> out = new ArrayList<>();
            if (field.equals("court")) {
                for (Map<String, String> c : court) out.add(c.get("kind") + " " + c.get("ex_bad_casenum") + " " + c.get("ex_bad_court"));
                return out;
            }
            for (List<Object> a : apps) {
                int days = n(a, 0), overdue = n(a, 4);
                boolean debt = n(a, 3) > 0 && n(a, 5) == 0;
                if (months > 0 && days > months * 30) continue;
                if (field.equals("overdue") && overdue == 0 || field.equals("overdue30") && overdue <= 30 || field.equals("debt") && !debt) continue;
                String line = field.equals("orgs") ? (String) a.get(2) : day(days) + " " + a.get(2) + (n(a, 3) > 0 ? " 借款" + n(a, 3) + "元" : " 申请")
                        + (overdue > 0 ? " 逾期" + overdue + "天" : "");
                if (!out.contains(line)) out.add(line);
            }
            return out;
        }

        int count(List<?> rule) {
            return hits((String) rule.get(0), ((Number) rule.get(1)).intValue()).size();
        }

        /** Applications (or distinct institutions) per category within the last days. */
        Map<String, Object> counts(int days, boolean institutions, String[] keys, JsonObject mapping) {
            Map<String, Object> out = m("sum", 0);
            for (String k : keys) out.put(k, 0);
            Set<String> seen = new HashSet<>();
            for (List<Object> a : apps) {
                String key = mapping == null ? (String) a.get(1) : mapping.get((String) a.get(1)).getAsString();
                if (n(a, 0) > days || institutions && !seen.add(key + a.get(2))) continue;
                out.put(key, (int) out.get(key) + 1);
                out.put("sum", (int) out.get("sum") + 1);
            }
            if (mapping == null) {
                out.put("bankSum", (int) out.get("ctyh") + (int) out.get("wslsyh"));
                out.put("notBankSum", (int) out.get("sum") - (int) out.get("bankSum"));
            }
            return out;
        }
    }

    static List<List<Object>> rows(JsonElement e) {
        return GSON.fromJson(e, new TypeToken<List<List<Object>>>() {}.getType());
    }

    Map<String, Object> report(Order o) {
        Records rec = new Records(o.idCard);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("gender", (o.idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        r.put("age", Period.between(LocalDate.parse(o.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears());
        String address = "";
        JsonObject regions = s.data.getAsJsonObject("regions");
        for (int len = 6; len > 0 && address.isEmpty(); len -= 2)
            if (regions.has(o.idCard.substring(0, len))) address = regions.get(o.idCard.substring(0, len)).getAsString();
        r.put("base", m("address_detect", m("id_card_address", address)));
        int score = 0;
        for (List<Object> w : rows(s.data.get("score"))) score += rec.count(w) * ((Number) w.get(2)).intValue();
        score = Math.min(100, score);
        r.put("final_score", score);
        Map<String, Object> actions = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("actions").entrySet()) {
            int n = rec.count(GSON.fromJson(e.getValue(), List.class));
            actions.put(e.getKey(), e.getKey().equals("xyp_cpl0031") ? (n > 0 ? "是" : "否") : n == 0 ? "未命中" : n + " 个");
        }
        r.put("actions", actions);
        Map<String, Object> rules = new LinkedHashMap<>();
        List<Object> risks = new ArrayList<>(), items = new ArrayList<>(), suspicious = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("rules").entrySet()) {
            List<?> rule = GSON.fromJson(e.getValue(), List.class);
            List<String> hits = rec.hits((String) rule.get(0), ((Number) rule.get(1)).intValue());
            boolean hit = hits.size() >= ((Number) rule.get(2)).intValue();
            rules.put(e.getKey(), hit ? "命中" : "未命中");
            if (!hit) continue;
            risks.add(Collections.singletonList("●" + rule.get(3)));
            items.add(m("risk_detail", hits));
        }
        r.put("rule", rules);
        r.put("risks", risks);
        r.put("risk_items", items);
        for (String line : rec.hits("overdue", 0)) suspicious.add(Collections.singletonList("●" + line));
        for (String line : rec.hits("court", 0)) suspicious.add(Collections.singletonList("●" + line));
        r.put("suspiciousBehavior", suspicious);
        boolean dishonest = false, executed = false, byName = false;
        for (Map<String, String> c : rec.court) {
            dishonest |= "失信".equals(c.get("kind"));
            executed |= "被执行".equals(c.get("kind"));
            byName |= o.name.equals(c.get("ex_bad_name"));
        }
        String level = score >= 60 ? "gfx" : score >= 30 ? "zfx" : score > 0 ? "ybfx" : "";
        Map<String, Object> risk = new LinkedHashMap<>();
        for (String k : new String[]{"fysxr", "fybzxr", "ybfx", "zfx", "gfx"}) {
            boolean hit = k.equals("fysxr") ? dishonest : k.equals("fybzxr") ? executed : k.equals(level);
            risk.put(k + "Id", hit ? "命中" : "未命中");
            risk.put(k, hit && (byName || !k.startsWith("fy")) ? "命中" : "未命中");
        }
        r.put("risk", risk);
        JsonObject platformOf = s.data.getAsJsonObject("platformOf");
        for (int months : new int[]{1, 3, 6}) {
            r.put("allnum" + months, rec.counts(months * 30, false, CATEGORIES, null));
            r.put("orgnum" + months, rec.counts(months * 30, true, CATEGORIES, null));
        }
        r.put("platforms7day", rec.counts(7, false, PLATFORMS, platformOf));
        r.put("platforms1month", rec.counts(30, false, PLATFORMS, platformOf));
        r.put("platforms3month", rec.counts(90, false, PLATFORMS, platformOf));
        List<Object> fysx = new ArrayList<>();
        for (Map<String, String> c : rec.court) {
            Map<String, String> f = new LinkedHashMap<>(c);
            f.remove("kind");
            fysx.add(f);
        }
        r.put("fysx", fysx);
        r.put("borrow", borrow(o, rec, score));
        return r;
    }

    /** The loan-behaviour section: loans, repayments and overdue records. */
    Map<String, Object> borrow(Order o, Records rec, int score) {
        int loans = 0, repaid = 0, debts = 0, over30 = 0, overdueDays = 0;
        long amount = 0, overdueAmount = 0, currentOverdue = 0;
        String visit = "", lastOverdue = "", firstOverdue = "", lastRepay = "";
        for (List<Object> a : rec.apps) {
            int days = rec.n(a, 0), amt = rec.n(a, 3), over = rec.n(a, 4);
            boolean back = rec.n(a, 5) == 1;
            if (visit.isEmpty() || day(days).compareTo(visit) > 0) visit = day(days);
            if (amt > 0) {
                loans++;
                amount += amt;
            }
            if (back) {
                repaid++;
                if (lastRepay.isEmpty() || day(days).compareTo(lastRepay) > 0) lastRepay = day(days);
            } else if (amt > 0) debts++;
            if (over > 0) {
                overdueAmount += amt;
                if (over > 30) over30++;
                if (lastOverdue.isEmpty() || day(days).compareTo(lastOverdue) > 0) lastOverdue = day(days);
                if (firstOverdue.isEmpty() || day(days).compareTo(firstOverdue) < 0) firstOverdue = day(days);
                if (!back) {
                    currentOverdue += amt;
                    overdueDays = Math.max(overdueDays, over);
                }
            }
        }
        return m("name", o.name, "last_visit_dt", visit, "is_high_risk_user", score >= 60 ? "是" : "否", "o30d_overdue_cnt", "" + over30,
                "total_in_order_cnt", "" + loans, "last_overdue_dt", lastOverdue, "curr_overdue_amt", "" + currentOverdue,
                "curr_overdue_days", "" + overdueDays, "first_overdue_dt", firstOverdue, "last_repay_tm", lastRepay, "repay_times", "" + repaid,
                "curr_debt_product_cnt", "" + debts, "total_in_order_amt", "" + amount, "his_overdue_amt", "" + overdueAmount);
    }

    // ---- carrier report, from the carrier account's call, bill and location records

    JsonObject account(String phone) {
        for (JsonElement e : s.data.getAsJsonArray("carriers"))
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        return null;
    }

    /** Top contacts of the last month, consumption per month and trips between cities; null without records. */
    Map<String, Object> carrier(String phone) {
        JsonObject a = account(phone);
        List<List<Object>> calls = rows(a.get("calls")), bills = rows(a.get("bills")), places = rows(a.get("trips"));
        if (calls.isEmpty() && bills.isEmpty() && places.isEmpty()) return null;
        Map<String, int[]> contacts = new LinkedHashMap<>();
        Map<String, String> areas = new HashMap<>();
        for (List<Object> c : calls) {
            if (((Number) c.get(2)).intValue() > 30) continue;
            int[] v = contacts.computeIfAbsent((String) c.get(0), k -> new int[2]);
            v[0]++;
            v[1] += ((Number) c.get(3)).intValue();
            areas.put((String) c.get(0), (String) c.get(1));
        }
        List<Map.Entry<String, int[]>> top = new ArrayList<>(contacts.entrySet());
        top.sort((x, y) -> y.getValue()[0] != x.getValue()[0] ? y.getValue()[0] - x.getValue()[0] : y.getValue()[1] - x.getValue()[1]);
        List<Object> contactRows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : top.subList(0, Math.min(10, top.size())))
            contactRows.add(m("contact_number", e.getKey(), "contact_area", areas.get(e.getKey()), "call_count_1month", "" + e.getValue()[0],
                    "call_time_1month", "" + e.getValue()[1]));
        TreeMap<String, long[]> months = new TreeMap<>(Comparator.reverseOrder());
        for (List<Object> b : bills) {
            long[] v = months.computeIfAbsent(day(((Number) b.get(0)).intValue()).substring(0, 7), k -> new long[3]);
            long cents = ((Number) b.get(2)).longValue();
            if ("c".equals(b.get(1))) v[0] += cents;
            else {
                v[1]++;
                v[2] += cents;
            }
        }
        List<Object> monthRows = new ArrayList<>();
        for (Map.Entry<String, long[]> e : months.entrySet())
            monthRows.add(m("month", e.getKey(), "consume_amount", "" + e.getValue()[0], "recharge_count", "" + e.getValue()[1],
                    "recharge_amount", "" + e.getValue()[2]));
        places.sort((x, y) -> ((Number) y.get(0)).intValue() - ((Number) x.get(0)).intValue());
        List<Object> trips = new ArrayList<>();
        for (int i = 1; i < places.size(); i++) {
            List<Object> from = places.get(i - 1), to = places.get(i);
            if (!from.get(1).equals(to.get(1)))
                trips.add(m("leave_city", from.get(1), "leave_day", day(((Number) from.get(0)).intValue()), "arrive_city", to.get(1),
                        "arrive_day", day(((Number) to.get(0)).intValue())));
        }
        return m("top10_contact_detail_month", contactRows, "carrier_consumption_stats_per_month", monthRows,
                "travel_track_analysis_per_city", trips);
    }

    // ---- the carrier-data service: {"errorCode", "errorMsg", "data"}

    static Map<String, Object> op(int code, String message, Object data) {
        return m("errorCode", code, "errorMsg", message, "data", data);
    }

    /** The secret comes as a header, or as a form field in querySubmitInfos. */
    boolean secretOk(Req r) {
        String header = r.x.getRequestHeaders().getFirst("secret");
        return secret.equals(header != null ? header : r.p("secret"));
    }

    /** Where a task stands: the SMS-code step, done (with its task_id), or failed. */
    Map<String, Object> state(Task t) {
        if ("checking".equals(t.state)) t.state = "done";
        if ("done".equals(t.state)) return op(200, "认证成功", m("task_id", t.id, "code", "0"));
        if ("failed".equals(t.state)) return op(303, "验证码错误次数过多，请稍后重新认证", null);
        return op(203, "短信验证码已发送至" + mask(t.phone), null);
    }

    void carrierService() {
        s.on("POST operator/createTask", r -> {
            if (!secretOk(r)) return op(403, "secret无效", null);
            JsonObject a = account(r.p("userPhoneNo"));
            if (a == null) return op(204, "该手机号暂不支持认证", null);
            if (!a.get("pass").getAsString().equals(r.p("pass"))) return op(204, "服务密码错误", null);
            Task t = new Task();
            t.id = "T" + s.ids.incrementAndGet();
            t.phone = r.p("userPhoneNo");
            tasks.put(t.id, t);
            return op(200, "任务已创建", m("taskId", t.id));
        });
        s.on("POST operator/querySubmitInfos", r -> {
            Task t = tasks.get(r.p("taskId"));
            if (!secretOk(r)) return op(403, "secret无效", null);
            if (t == null) return op(204, "任务不存在", null);
            if (t.polls++ == 0) return op(201, "正在登录运营商", null);
            if ("login".equals(t.state)) {
                t.state = account(t.phone).get("sms").getAsBoolean() ? "code" : "done";
                if ("code".equals(t.state)) s.sendCode(t.phone);
            }
            return state(t);
        });
        s.on("POST operator/getNewPhoneCode", r -> {
            Task t = tasks.get(r.p("taskId"));
            if (!secretOk(r)) return op(403, "secret无效", null);
            if (t == null || !"code".equals(t.state)) return op(204, "当前无需验证码", null);
            s.sendCode(t.phone);
            return op(200, "发送成功", null);
        });
        s.on("POST operator/submitPhoneCode", r -> {
            Task t = tasks.get(r.p("taskId"));
            if (!secretOk(r)) return op(403, "secret无效", null);
            if (t == null) return op(204, "任务不存在", null);
            if (!"code".equals(t.state)) return state(t);
            if (r.p("code").equals(s.sms.get(t.phone))) {
                s.sms.remove(t.phone);
                t.state = "checking";
                return op(201, "验证中", null);
            }
            if (++t.wrong < 3) return op(204, "验证码错误", null);
            t.state = "failed";
            return state(t);
        });
        s.on("POST operator/queryPhoneCodeInfos", r -> {
            Task t = tasks.get(r.p("taskId"));
            if (!secretOk(r)) return op(403, "secret无效", null);
            return t == null ? op(204, "任务不存在", null) : state(t);
        });
    }
}
