/*
 * Backend stand-in: the wallet (coins bought and gifted, trade and gift records), album purchases
 * with coins, orders for downloads (signed), VIP stream meals and download packs, and payment.
 * Payment services answer unpaid: orders are created but never paid, so nothing is credited. No
 * coupon code is valid. Every account starts with an empty wallet, no VIP and no purchases.
 */
package backend;

import backend.Accounts.Account;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Catalogue.Album;
import backend.Catalogue.Track;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.esc;
import static backend.BackendServer.m;
import static backend.BackendServer.newestFirst;

final class Money {
    static final class Present {
        float coin, left;
        long time;
        LocalDate expires;
        String extra;
    }

    private final BackendServer server;
    private final Catalogue cat;
    private final Map<Long, Map<String, Object>> payOrders = new LinkedHashMap<>();
    private long nextOrder = 70001;

    Money(BackendServer server) {
        this.server = server;
        this.cat = server.cat;
    }

    void register(Map<String, Route> routes) {
        routes.put("/api/wallet/info", this::walletInfo);
        routes.put("/api/wallet/products", r -> Reply.json(m("productList", cat.d.coinProducts)));
        routes.put("/api/wallet/trades", this::trades);
        routes.put("/api/wallet/presents", this::presents);
        routes.put("/api/wallet/ticket", this::ticket);
        routes.put("/api/wallet/buy", this::buyWithCoins);
        routes.put("/api/service/info", r -> Reply.json(m("img", server.abs(cat.d.customerService.get("img")),
                "name", cat.d.customerService.get("name"), "comment", server.deepLink(cat.d.customerService.get("comment")))));
        routes.put("/api/pay/alipay", r -> payOrder(r, "alipay"));
        routes.put("/api/pay/wx", r -> payOrder(r, "wx"));
        routes.put("/web/pay/alipay", this::payPage);
        routes.put("/web/pay/wx", this::payPage);
        routes.put("/api/vip/products", r -> Reply.json(streamMeal(server.accounts.find(r.accountNo()))));
        routes.put("/api/vip/downloadpacks", r -> Reply.json(downloadMeal(server.accounts.find(r.accountNo()))));
        routes.put("/api/vip/monthly", r -> signed(r, a -> streamMeal(a)));
        routes.put("/api/vip/download", r -> signed(r, a -> downloadMeal(a)));
        routes.put("/api/wallet/balance", r -> signed(r, a -> m("balance", a == null ? 0f : balance(a))));
        routes.put("/api/order", this::order);
    }

    // ---------------------------------------------------------------- wallet records

    /** Gifted coins past their expiry date are taken off the balance. */
    private static void expire(Account a) {
        LocalDate today = LocalDate.now();
        for (Present p : a.presents) {
            if (p.expires != null && today.isAfter(p.expires) && p.left > 0) {
                a.gift -= p.left;
                p.left = 0;
            }
        }
    }

    float balance(Account a) {
        expire(a);
        return a.coin + a.gift;
    }

    static void trade(Account a, String name, float price, String tradeType) {
        a.trades.add(m("name", name, "lastupdate", System.currentTimeMillis(), "dealPrice", price, "tradeType", tradeType));
    }

    /** Spends gifted coins first (oldest first), then bought ones; false if the balance is short. */
    private boolean pay(Account a, float price) {
        if (balance(a) + 1e-4 < price) {
            return false;
        }
        float due = price;
        for (Present p : a.presents) {
            float take = Math.min(p.left, due);
            p.left -= take;
            a.gift -= take;
            due -= take;
        }
        a.coin -= due;
        return true;
    }

    static boolean vip(Account a) {
        return a != null && a.vipUntil != null && !LocalDate.now().isAfter(a.vipUntil);
    }

    private static boolean packActive(Account a) {
        return a != null && a.packUntil != null && !LocalDate.now().isAfter(a.packUntil);
    }

    void recordPurchase(Account a, Album album) {
        a.purchases.put(album.id, System.currentTimeMillis());
    }

    private Reply walletInfo(Req r) {
        Account a = server.accounts.find(r.accountNo());
        float balance = a == null ? 0 : balance(a);
        return Reply.json(m("count", balance, "coin", a == null ? 0f : a.coin, "coin_gift", a == null ? 0f : a.gift));
    }

    /** Pages count from 1. */
    private Reply trades(Req r) {
        Account a = server.accounts.find(r.accountNo());
        List<Map<String, Object>> list = a == null ? new ArrayList<>() : newestFirst(a.trades);
        return Reply.json(m("list", BackendServer.page(list, r.i("page", 1), r.i("size", 20), 1)));
    }

    private Reply presents(Req r) {
        Account a = server.accounts.find(r.accountNo());
        List<Map<String, Object>> list = new ArrayList<>();
        if (a != null) {
            expire(a);
            for (Present p : newestFirst(a.presents)) {
                list.add(m("extra", p.extra, "expiredDate", p.expires == null ? "" : p.expires.toString(),
                        "tradeTime", p.time, "coin", p.coin));
            }
        }
        return Reply.json(m("coinPresentList", BackendServer.page(list, r.i("page", 1), r.i("size", 20), 1)));
    }

    /** No music-ticket (coupon) code is valid here. */
    private Reply ticket(Req r) {
        String code = r.p("musicTicketNo", "").trim();
        if (server.accounts.find(r.accountNo()) == null) {
            return Reply.json(m("result", 2, "errMsg", "请先登录"));
        }
        return Reply.json(m("result", 1, "errMsg", code.isEmpty() ? "请输入兑换码" : "兑换码无效或已被使用"));
    }

    private static Map<String, Object> resultcode(int code, String message) {
        return m("resultcode", code, "result", code == 5 || code == 30 ? "0" : message, "msg", message);
    }

    /** Buys an album with coins: 5 bought now, 30 bought before, 10 not on sale, 11 balance short, 15 no user. */
    private Reply buyWithCoins(Req r) {
        Account a = server.accounts.find(r.accountNo());
        Album album = cat.album(r.l("contentId", -1));
        if (a == null) {
            return Reply.json(resultcode(15, "请先登录"));
        }
        if (album == null || !album.published || album.price <= 0) {
            return Reply.json(resultcode(10, "不是在售的商品"));
        }
        if (a.purchases.containsKey(album.id)) {
            return Reply.json(resultcode(30, "已购买"));
        }
        float price = vip(a) && album.minPrice > 0 ? album.minPrice : album.price;
        if (!pay(a, price)) {
            return Reply.json(resultcode(11, String.format("余额不足，需要%.2f嗨贝，余额%.2f嗨贝", price, balance(a))));
        }
        trade(a, album.cn_name, price, "walletPay");
        recordPurchase(a, album);
        return Reply.json(resultcode(5, "购买成功"));
    }

    // ---------------------------------------------------------------- payment (unpaid)

    private Map<String, Object> product(long id) {
        for (Catalogue.CoinProduct p : cat.d.coinProducts) {
            if (p.productId == id) {
                return m("name", p.marketPrice + "嗨贝", "price", p.shopPrice);
            }
        }
        List<Catalogue.Meal> meals = new ArrayList<>(cat.d.vipProducts);
        meals.addAll(cat.d.downloadPacks);
        for (Catalogue.Meal meal : meals) {
            if (meal.productid == id) {
                return m("name", meal.name, "price", meal.price);
            }
        }
        return null;
    }

    /** Creates an order for the product; it stays unpaid, as no payment service answers here. */
    private Reply payOrder(Req r, String way) {
        Account a = server.accounts.find(r.accountNo());
        Map<String, Object> product = product(r.l("productId", -1));
        if (a == null || product == null) {
            return Reply.json(400, m("result", -1, "msg", a == null ? "请先登录" : "商品不存在"));
        }
        long id = nextOrder++;
        Map<String, Object> order = m("id", id, "account", a.no, "way", way, "paid", false);
        order.putAll(product);
        payOrders.put(id, order);
        String page = server.abs("/web/pay/" + way + "?order=" + id);
        return Reply.json("wx".equals(way) ? m("url", page, "referer", server.getBaseUrl()) : m("orderInfo", page));
    }

    private Reply payPage(Req r) {
        Map<String, Object> order = payOrders.get(r.l("order", -1));
        if (order == null) {
            return Reply.html("支付", "<p>订单不存在。</p>");
        }
        return Reply.html("订单 " + order.get("id"), "<p>商品：" + esc(String.valueOf(order.get("name"))) + "</p><p>金额：￥"
                + order.get("price") + "</p><p>状态：未支付。此处没有支付服务，订单不会完成。</p>");
    }

    // ---------------------------------------------------------------- VIP meals

    private static List<Map<String, Object>> productSet(List<Catalogue.Meal> meals) {
        List<Map<String, Object>> list = new ArrayList<>();
        meals.forEach(meal -> list.add(m("productid", meal.productid, "price", meal.price, "name", meal.name)));
        return list;
    }

    /** bean.streammealinfo.NewStreamMealInfo. */
    Map<String, Object> streamMeal(Account a) {
        boolean vip = vip(a);
        return m("newMonthlySet", productSet(cat.d.vipProducts), "curdate", LocalDate.now().toString(),
                "endDate", vip ? a.vipUntil.toString() : "", "valid", vip, "leftCount", vip ? a.vipLeft : 0,
                "validTotal", vip ? a.vipTotal : 0, "inService", vip ? "Y" : "N");
    }

    /** bean.streammealinfo.DownloadMealInfo; a new pack can be bought when none is running or it is used up. */
    Map<String, Object> downloadMeal(Account a) {
        boolean active = packActive(a);
        return m("downloadSet", productSet(cat.d.downloadPacks), "leftCount", active ? a.packLeft : 0,
                "canBuy", !active || a.packLeft == 0, "endDate", active ? a.packUntil.toString() : "",
                "validTotal", active ? a.packTotal : 0);
    }

    private Reply signed(Req r, java.util.function.Function<Account, Map<String, Object>> view) {
        if (!r.signedOk()) {
            return Reply.json(403, m("result", -1, "msg", "签名无效"));
        }
        return Reply.json(view.apply(server.accounts.find(r.query.get("accountNo"))));
    }

    // ---------------------------------------------------------------- download orders

    /**
     * A signed order for a track's download (the app sends ordertype 5). Answers 5 (ordered now)
     * or 30 (already allowed) when the records allow it, else 10 not on sale, 11 no right, 15 bad
     * user or signature, 512 a VIP is needed.
     */
    private Reply order(Req r) {
        if (!r.signedOk()) {
            return Reply.json(m("resultcode", 15, "result", "签名无效"));
        }
        String accountNo = r.query.get("accountNo");
        Account a = server.accounts.find(accountNo);
        String password = r.params.get("password");
        if (a == null || !accountNo.equals(r.params.get("username"))
                || (password != null && !password.equals(BackendServer.deviceKey(accountNo)))) {
            return Reply.json(m("resultcode", 15, "result", "绑定用户无效"));
        }
        Track t = cat.track(r.l("contentid", -1));
        boolean bought = t != null && a.purchases.containsKey(t.album.id);
        if (t == null || (!Catalogue.published(t) && !bought)) {
            return Reply.json(m("resultcode", 10, "result", "不是在售的商品"));
        }
        int best = Catalogue.best(t);
        if (bought || a.grants.contains(t.id)) {
            server.accounts.recordDownload(a, t, best);
            return Reply.json(m("resultcode", 30, "result", "已购买"));
        }
        if (best == 4 && t.album.price > 0) {
            return Reply.json(m("resultcode", 11, "result", "没有权限或者过期，请先购买专辑"));
        }
        if (best == 2) {
            if (vip(a) && a.vipLeft > 0) {
                a.vipLeft--;
            } else if (packActive(a) && a.packLeft > 0) {
                a.packLeft--;
            } else if (vip(a)) {
                return Reply.json(m("resultcode", 11, "result", "本月下载次数已用完"));
            } else {
                return Reply.json(m("resultcode", 512, "result", "开通会员后可下载无损音质"));
            }
        }
        a.grants.add(t.id);
        server.accounts.recordDownload(a, t, best);
        return Reply.json(m("resultcode", 5, "result", "下单成功"));
    }
}
