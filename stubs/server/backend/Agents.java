// Stand-in for the app's backend: agents, promotion links and their order pages, bank cards and withdrawals.
package backend;

import backend.BackendServer.Card;
import backend.BackendServer.Customer;
import backend.BackendServer.Fail;
import backend.BackendServer.Order;
import backend.BackendServer.Req;
import backend.BackendServer.Withdrawal;
import com.google.gson.reflect.TypeToken;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.*;

class Agents {
    static final String[] TYPES = {"detail", "simple", "borrow"}, SUFFIX = {"Detail", "Simple", "Yys"}, NAMES = {"详版", "简版", "运营商"};

    static class Link {
        long id;
        String agent, name, createDate;
        double priceExtendDetail, priceExtendSimple, priceExtendYys;

        double price(String type) {
            return type.equals("detail") ? priceExtendDetail : type.equals("simple") ? priceExtendSimple : priceExtendYys;
        }
    }

    final BackendServer s;
    final Reports reports;
    final Map<Long, Link> links = new ConcurrentHashMap<>();

    Agents(BackendServer s, Reports reports) {
        this.s = s;
        this.reports = reports;
        for (Link l : GSON.<List<Link>>fromJson(s.data.get("links"), new TypeToken<List<Link>>() {}.getType())) links.put(l.id, l);
    }

    /** Cost, lowest and highest price of a report kind for agents. */
    double limit(String type, int i) {
        return s.settings.getAsJsonObject("agentPrice").getAsJsonArray(type).get(i).getAsDouble();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    Map<String, Object> link(Link l) {
        Map<String, Object> out = m("id", l.id, "name", l.name, "url", s.url + "agent/page/" + l.id, "createDate", l.createDate);
        for (int i = 0; i < 3; i++) {
            out.put("priceExtend" + SUFFIX[i], l.price(TYPES[i]));
            out.put("priceCost" + SUFFIX[i], limit(TYPES[i], 0));
            out.put("priceCommission" + SUFFIX[i], round(l.price(TYPES[i]) - limit(TYPES[i], 0)));
            out.put(TYPES[i], reports.price(TYPES[i]));
            out.put(TYPES[i] + "Min", limit(TYPES[i], 1));
            out.put(TYPES[i] + "Max", limit(TYPES[i], 2));
        }
        return out;
    }

    Customer agent(Req r) {
        Customer c = r.login();
        need("agent".equals(c.customerType), "您还不是代理商");
        return c;
    }

    Link mine(Req r, String id) {
        Customer c = agent(r);
        Link l = links.get((long) parse(id, -1));
        need(l != null && l.agent.equals(c.mobile), "链接不存在");
        return l;
    }

    void routes() {
        s.on("POST agent/save", r -> {
            Customer c = r.login();
            need(!"agent".equals(c.customerType), "您已经是代理商");
            need(!r.p("platformType").isEmpty(), "请选择平台类型");
            need(!r.p("platformName").isEmpty(), "请输入平台名称");
            need(!r.p("agentName").isEmpty(), "请输入代理人姓名");
            need(isMobile(r.p("agentPhone")), "请输入正确的手机号码");
            c.customerType = "agent";
            Link l = new Link();
            l.id = s.ids.incrementAndGet();
            l.agent = c.mobile;
            l.name = r.p("platformName");
            l.createDate = date(System.currentTimeMillis());
            l.priceExtendDetail = reports.price("detail");
            l.priceExtendSimple = reports.price("simple");
            l.priceExtendYys = reports.price("borrow");
            links.put(l.id, l);
            return ok(link(l));
        });
        s.on("GET agent/getAgentExtend", r -> {
            Customer c = agent(r);
            List<Object> out = new ArrayList<>();
            for (Link l : new TreeMap<>(links).values()) if (l.agent.equals(c.mobile)) out.add(link(l));
            return ok(out);
        });
        s.on("POST agent/updateAgentExtend", r -> {
            Link l = mine(r, r.p("id"));
            need(!r.p("name").isEmpty(), "请输入链接名称");
            double[] prices = new double[3];
            for (int i = 0; i < 3; i++) {
                try {
                    prices[i] = Double.parseDouble(r.p("priceExtend" + SUFFIX[i]));
                } catch (NumberFormatException e) {
                    throw new Fail("请输入正确的" + NAMES[i] + "定价");
                }
                need(prices[i] >= limit(TYPES[i], 1) && prices[i] <= limit(TYPES[i], 2),
                        NAMES[i] + "定价须在" + limit(TYPES[i], 1) + "至" + limit(TYPES[i], 2) + "元之间");
            }
            l.name = r.p("name");
            l.priceExtendDetail = prices[0];
            l.priceExtendSimple = prices[1];
            l.priceExtendYys = prices[2];
            return ok(link(l));
        });
        s.on("GET agent/delete/*", r -> {
            links.remove(mine(r, r.tail).id);
            return ok("删除成功");
        });
        s.on("GET agent/getAgentPrice", r -> {
            Customer c = agent(r);
            List<Object> out = new ArrayList<>();
            for (Order o : new TreeMap<>(s.orders).descendingMap().values())
                if (c.mobile.equals(o.agent) && Reports.paid(o))
                    out.add(m("id", o.id, "createDate", o.createDate, "type", NAMES[Arrays.asList(TYPES).indexOf(o.type)],
                            "mobile", mask(o.mobile), "priceCommission", o.commission));
            return ok(out);
        });
        s.on("GET agent/page/*", r -> linkPage(r, ""));
        s.on("POST agent/page/*", r -> {
            Link l = links.get((long) parse(r.tail, -1));
            if (l == null) return null;
            try {
                String type = r.p("type");
                Order o = reports.order(r, s.customers.containsKey(r.p("mobile")) ? r.p("mobile") : null, l.price(type));
                o.agent = l.agent;
                o.commission = round(o.price - limit(type, 0));
                return linkPage(r, "订单" + o.code + "已生成，应付" + money(o.price) + "元，请使用微信完成支付");
            } catch (Fail f) {
                return linkPage(r, f.getMessage());
            }
        });
        bankcards();
    }

    /** A promotion link's page, where a visitor orders a report at the link's prices. */
    String linkPage(Req r, String message) {
        Link l = links.get((long) parse(r.tail, -1));
        if (l == null) return null;
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < 3; i++)
            kinds.append("<p><label><input type=\"radio\" name=\"type\" value=\"").append(TYPES[i]).append(i == 0 ? "\" checked>" : "\">")
                    .append(NAMES[i]).append("报告 ").append(money(l.price(TYPES[i]))).append("元</label></p>");
        return html(l.name, "<h3>" + esc(l.name) + "</h3><p>" + esc(message) + "</p><form method=\"post\">" + kinds
                + "<p>姓名 <input name=\"name\"></p><p>身份证号 <input name=\"idCard\"></p><p>手机号 <input name=\"mobile\"></p>"
                + "<p><button type=\"submit\">立即查询</button></p></form>");
    }

    // ---- bank cards and withdrawals

    static String maskCard(String number) {
        return number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4);
    }

    static boolean luhn(String n) {
        if (!n.matches("\\d{16,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    void bankcards() {
        s.on("GET bankcard", r -> {
            List<Object> out = new ArrayList<>();
            for (Card c : r.login().cards)
                out.add(m("id", c.id, "name", c.name, "number", c.number.substring(c.number.length() - 4), "bankName", c.bankName));
            return ok(out);
        });
        s.on("POST bankcard/bind", r -> {
            Customer c = r.login();
            String number = r.p("bankcardNum").replace(" ", ""), idCard = r.p("idCardNum").toUpperCase();
            need(luhn(number), "请输入正确的银行卡号");
            need(isMobile(r.p("mobile")), "请输入正确的手机号码");
            need(isName(r.p("name")), "姓名格式不正确");
            need(isIdCard(idCard), "请输入正确的身份证号码");
            need(c.idCard == null || c.idCard.isEmpty() || c.idCard.equalsIgnoreCase(idCard), "身份证号与账户实名信息不一致");
            need(c.name == null || c.name.isEmpty() || c.name.equals(r.p("name")), "持卡人姓名与账户实名信息不一致");
            need(c.cards.size() < 4, "最多绑定4张银行卡");
            for (Card k : c.cards) need(!k.number.equals(number), "该银行卡已绑定");
            String bank = null;
            for (Map.Entry<String, com.google.gson.JsonElement> e : s.data.getAsJsonObject("banks").entrySet())
                if (number.startsWith(e.getKey())) bank = e.getValue().getAsString();
            need(bank != null, "暂不支持该银行的银行卡");
            Card card = new Card();
            card.id = s.ids.incrementAndGet();
            card.name = c.name = r.p("name");
            c.idCard = idCard;
            card.number = number;
            card.mobile = r.p("mobile");
            card.bankName = bank;
            c.cards.add(card);
            return ok(m("id", card.id, "bankName", bank));
        });
        s.on("POST withdrawal/save", r -> {
            Customer c = r.login();
            need(r.p("money").matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(r.p("money")) > 0, "请输入正确的提现金额");
            double money = Double.parseDouble(r.p("money")), fee = s.setting("withdrawalFee");
            Card card = null;
            for (Card k : c.cards) if (String.valueOf(k.id).equals(r.p("bankId"))) card = k;
            need(card != null, "请选择到账的银行卡");
            long now = System.currentTimeMillis();
            Withdrawal last = c.withdrawals.isEmpty() ? null : c.withdrawals.get(c.withdrawals.size() - 1);
            need(last == null || last.money != money || last.bankId != card.id || now - last.time >= s.setting("repeatSeconds") * 1000,
                    "疑似重复提交订单，请稍后再试");
            need(money + fee <= s.balance(c), "可提现余额不足（每笔手续费" + money(fee) + "元）");
            Withdrawal w = new Withdrawal();
            w.bankId = card.id;
            w.time = now;
            w.createDate = date(now);
            w.bankCard = maskCard(card.number);
            w.money = money;
            w.fee = fee;
            c.withdrawals.add(w);
            return ok(m("createDate", w.createDate, "money", money(money), "fee", money(fee), "moneyBlance", money(s.balance(c))));
        });
        s.on("GET withdrawal", r -> {
            Customer c = r.login();
            double success = 0, process = 0;
            List<Object> records = new ArrayList<>();
            for (Withdrawal w : c.withdrawals) {
                if ("已到账".equals(w.tranStatus)) success += w.money;
                else if ("处理中".equals(w.tranStatus)) process += w.money;
                records.add(0, m("createDate", w.createDate, "bankCard", w.bankCard, "money", money(w.money), "tranStatus", w.tranStatus));
            }
            return ok(m("moneySuccess", round(success), "moneyProcess", round(process), "page", page(records, r)));
        });
    }
}
