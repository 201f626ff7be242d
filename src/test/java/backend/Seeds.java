/*
 * Test support for the backend stand-in: sets an account's wallet, VIP and purchases directly, which
 * the stand-in itself never does (its payment services answer unpaid), and the device flag it
 * answers for an app version. In package backend to reach the stand-in's state; only tests call it.
 */
package backend;

import backend.Accounts.Account;
import backend.Catalogue.Album;

import java.time.LocalDate;

public final class Seeds {
    private Seeds() {
    }

    /** Adds bought coins to an account's wallet, as a top-up record. */
    public static void balance(BackendServer server, String accountNo, float coins) {
        synchronized (server.lock) {
            Account a = account(server, accountNo);
            a.coin += coins;
            Money.trade(a, "充值" + coins + "嗨贝", coins, "other");
        }
    }

    /** Adds gifted coins that expire after the given days. */
    public static void gift(BackendServer server, String accountNo, float coins, int days) {
        synchronized (server.lock) {
            Account a = account(server, accountNo);
            Money.Present p = new Money.Present();
            p.coin = coins;
            p.left = coins;
            p.time = System.currentTimeMillis();
            p.expires = LocalDate.now().plusDays(days);
            p.extra = "活动赠送";
            a.presents.add(p);
            a.gift += coins;
        }
    }

    /** Makes the account a VIP (stream meal in service) for the given days. */
    public static void vip(BackendServer server, String accountNo, int days) {
        synchronized (server.lock) {
            Account a = account(server, accountNo);
            a.vipUntil = (Money.vip(a) ? a.vipUntil : LocalDate.now()).plusDays(days);
            a.vipLeft = 100;
            a.vipTotal = 100;
        }
    }

    /** Records the album as bought by the account, at its price, without touching the wallet. */
    public static void purchase(BackendServer server, String accountNo, long albumId) {
        synchronized (server.lock) {
            Album album = server.cat.album(albumId);
            if (album == null) {
                throw new IllegalArgumentException("no album " + albumId);
            }
            server.money.recordPurchase(account(server, accountNo), album);
        }
    }

    /** Sets the device flag the stand-in answers for an app version. */
    public static void deviceFlag(BackendServer server, String version, int flag) {
        synchronized (server.lock) {
            server.cat.d.deviceFlags.put(version, flag);
        }
    }

    private static Account account(BackendServer server, String accountNo) {
        Account a = server.accounts.find(accountNo);
        if (a == null) {
            throw new IllegalArgumentException("no account " + accountNo);
        }
        return a;
    }
}
