/*
 * A replacement for the app's backend, for this machine: the account. Password change and reset (the
 * new password goes to the account's mail, kept in State.mails), registration, payments (QIWI, the
 * mobile operators, card and Yandex: each operator only bills, nothing is paid until a test calls
 * State.payInvoice; a card or Yandex bill is a page on this server), balance and bet history, and
 * the SMS info subscription.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Every handler is static and stateless apart from the shared random: it reads and changes the
 * State carried by the request. A refusal is returned as a StubServer.error object with a code and
 * message, and success with nothing to report is an empty JsonObject.
 */
public class AccountHandlers {

    /**
     * Error code sent by changePass and resetPass when the client code is unknown or the mail (or,
     * for a reset, the phone) does not match that account.
     */
    static final int NO_SUCH_USER = 2;
    /**
     * Sent as the error code when the history period is empty or longer than HISTORY_MAX_DAYS
     * allows.
     */
    static final int HISTORY_MAX_DEPTH = 10;

    /**
     * Checked only for passwords chosen in changePass; generated passwords are always 8
     * characters.
     */
    static final int PASSWORD_MIN_LENGTH = 6;
    /**
     * Operations per history page: page n covers entries (n-1)*20 up to n*20 of the filtered list.
     */
    static final int HISTORY_PAGE = 20;
    /**
     * Compared with the span from the start day to the end of the last day, which is why history
     * adds one day to both "to" and this limit.
     */
    static final int HISTORY_MAX_DAYS = 15;
    /** Limit id of card and Yandex payments. */
    static final int CARD_LIMIT = -1;
    /**
     * With SMS_COST, a pack costs 50 * 2 = 100 of the balance, and each unused SMS is paid back at
     * 2.
     */
    static final int SMS_PACK = 50;
    static final double SMS_COST = 2;

    /** Currency by the registration's code ("1".."20"); null where no currency has that code. */
    private static final String[] CURRENCIES = {null, "RUB", "USD", null, "GBP", "CHF", "UAH", "BYR", "NOK", "DKK",
            "KGS", "SEK", "MDL", "GOLOS", "AMD", "GEL", "AUD", "TJS", "CAD", "EUR", "KZT"};

    private static final SecureRandom random = new SecureRandom();

    /**
     * Binds each path to its handler. payChronopay is given the server so its bill link can carry
     * the port, and both histories share one method, told apart by the onlyBets flag.
     */
    static void register(StubServer server) {
        server.route("/change_pass", AccountHandlers::changePass);
        server.route("/reset_pass", AccountHandlers::resetPass);
        server.route("/registration", AccountHandlers::registration);
        server.route("/pay_qiwi", AccountHandlers::payQiwi);
        server.route("/pay_chronopay", request -> payChronopay(request, server));
        server.route("/balance_history", request -> history(request, false));
        server.route("/bet_history", request -> history(request, true));
        server.route("/info_subscription", AccountHandlers::infoSubscription);
        server.route("/info_subscription_change", AccountHandlers::infoSubscriptionChange);
    }

    /**
     * The bill page is served as HTML outside the JSON routes, so payChronopay's url can be opened
     * like a real operator's page.
     */
    static void registerPages(HttpServer server, State state) {
        VideoHandlers.serve(server, state, "/payment", "text/html", AccountHandlers::paymentPage);
    }

    /**
     * Eight characters drawn from a 32-symbol alphabet that leaves out l, o, 0 and 1; used for
     * resets and for new registrations.
     */
    private static String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Nothing is sent: the mail is appended to state.mails, where tests read the text, such as a
     * reset password.
     */
    private static void mail(State state, String to, String text) {
        State.Mail mail = new State.Mail();
        mail.to = to;
        mail.text = text;
        state.mails.add(mail);
    }

    /**
     * Keeps digits only, so "+7 (999) 123-45-67" and "79991234567" compare equal; null gives "",
     * which then fails every length check.
     */
    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** POST clientCode&email&oldPassword&newPassword, form-encoded: the old password stops working. */
    static JsonObject changePass(StubServer.Request post) {
        // The POST body is passed as the new Request's second argument with an empty third one, so
        // that query() reads the form fields of the body.
        StubServer.Request request = new StubServer.Request(post.state(), post.body(), "");
        State state = request.state();
        State.Account account = state.account(Long.parseLong(request.query("clientCode")));
        // Checks run in order: an unknown account or a mail that differs other than in case gives
        // NO_SUCH_USER; a wrong old password gives the auth failure; only then is the new length
        // checked.
        if (account == null || !request.query("email").equalsIgnoreCase(account.email)) {
            return StubServer.error(NO_SUCH_USER, "No such user");
        }
        if (!account.password.equals(request.query("oldPassword"))) {
            return CoreHandlers.authFailed();
        }
        String newPassword = request.query("newPassword");
        if (newPassword.length() < PASSWORD_MIN_LENGTH) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "The new password needs at least " + PASSWORD_MIN_LENGTH
                    + " characters");
        }
        // Set before the mail is recorded; the mail reports the change but never contains the
        // password.
        account.password = newPassword;
        mail(state, account.email, "The password of account " + account.clientCode + " has been changed.");
        return new JsonObject();
    }

    /** GET &clientCode&email&phone: a new password, mailed to the account's address. */
    static JsonObject resetPass(StubServer.Request request) {
        State state = request.state();
        State.Account account = state.account(Long.parseLong(request.query("clientCode")));
        // All three must match the same account, the mail ignoring case and the phone by digits
        // only.
        if (account == null || !request.query("email").equalsIgnoreCase(account.email)
                || !digits(request.query("phone")).equals(digits(account.phone))) {
            return StubServer.error(NO_SUCH_USER, "No such user");
        }
        // The old password stops working at once; the new one is known only through the recorded
        // mail.
        account.password = newPassword();
        mail(state, account.email, "The new password of account " + account.clientCode + ": " + account.password);
        return new JsonObject();
    }

    /** POST RegistrationRequestBody: a new account with the next client code and a new password. */
    static JsonObject registration(StubServer.Request request) {
        State state = request.state();
        JsonObject body = request.json();
        String mail = string(body, "mail");
        String phone = string(body, "phone");
        // The currency is sent as a string code. For example "19" maps to EUR, while "3", "0",
        // "21" or an absent code give null and so the refusal below.
        int code = body.has("currency") ? Integer.parseInt(body.get("currency").getAsString()) : 0;
        String currency = code > 0 && code < CURRENCIES.length ? CURRENCIES[code] : null;
        // Required: non-blank name, surname and mail, a phone with at least 7 digits, a country
        // field and a known currency.
        if (string(body, "surname").isEmpty() || string(body, "name").isEmpty() || mail.isEmpty()
                || digits(phone).length() < 7 || !body.has("country") || currency == null) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "Fill in name, surname, mail, phone, country and currency");
        }
        // One pass refuses a mail already registered (ignoring case) and finds the highest client
        // code. The new account takes max + 1, so the first account of an empty state gets 1.
        long clientCode = 0;
        for (State.Account a : state.accounts) {
            if (mail.equalsIgnoreCase(a.email)) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "An account with the mail " + mail + " exists");
            }
            clientCode = Math.max(clientCode, a.clientCode);
        }
        // A Gson round trip copies the newAccount template, so setting the fields below leaves the
        // template unchanged for later registrations.
        State.Account account = StubServer.GSON.fromJson(StubServer.GSON.toJsonTree(state.newAccount), State.Account.class);
        account.clientCode = clientCode + 1;
        account.password = newPassword();
        account.firstName = string(body, "name");
        account.lastName = string(body, "surname");
        account.currency = currency;
        account.email = mail;
        account.phone = phone;
        state.accounts.add(account);
        JsonObject response = new JsonObject();
        // The login is the client code as text. The generated password is returned here only; no
        // mail is recorded.
        response.addProperty("login", Long.toString(account.clientCode));
        response.addProperty("password", account.password);
        return response;
    }

    /**
     * An absent field reads as "", and values are trimmed, so "  " counts as empty in the checks
     * above.
     */
    private static String string(JsonObject body, String name) {
        return body.has(name) ? body.get(name).getAsString().trim() : "";
    }

    /**
     * Returns the first limit with this id, and with this currency when one is given. With a null
     * currency, as payQiwi passes, the operator's first limit is taken whatever its currency.
     */
    private static State.PaymentLimit limit(State state, int id, String currency) {
        for (State.PaymentLimit l : state.limits) {
            if (l.id == id && (currency == null || l.currency.equals(currency))) {
                return l;
            }
        }
        return null;
    }

    private static JsonObject outOfLimit(State.PaymentLimit limit) {
        return StubServer.error(BetHandlers.BAD_REQUEST, "The amount must be from " + State.money(limit.minAmount)
                + " to " + State.money(limit.maxAmount) + " " + limit.currency);
    }

    /** POST {amount, auth, phone, operatorId}: the operator bills the phone; deposit names the bill. */
    static JsonObject payQiwi(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonObject body = request.json();
        // The loop has no break, so if two operators share an id, the last one is used.
        int operatorId = body.get("operatorId").getAsInt();
        State.PaymentOperator operator = null;
        for (State.PaymentOperator o : state.operators) {
            if (o.id == operatorId) {
                operator = o;
            }
        }
        State.PaymentLimit limit = limit(state, operatorId, null);
        if (operator == null || limit == null) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "No payment operator " + operatorId);
        }
        String phone = string(body, "phone");
        // An operator bill needs at least 10 phone digits, stricter than the 7 that registration
        // accepts.
        if (digits(phone).length() < 10) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "Wrong phone number: " + phone);
        }
        double amount = body.get("amount").getAsDouble();
        // Both bounds are inclusive: an amount equal to minAmount or maxAmount is billed.
        if (amount < limit.minAmount || amount > limit.maxAmount) {
            return outOfLimit(limit);
        }
        // The invoice is billed in the limit's currency and stays unpaid. The reply only names it
        // as amount and currency, with no link.
        State.Invoice invoice = state.addInvoice(account, operator.name, amount, limit.currency, phone);
        JsonObject response = new JsonObject();
        response.addProperty("deposit", State.money(invoice.amount) + " " + invoice.currency);
        return response;
    }

    /** POST {amount, auth, currency, paymentSystem?}: url is the bill's page on this server. */
    static JsonObject payChronopay(StubServer.Request request, StubServer server) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonObject body = request.json();
        String currency = string(body, "currency");
        // Card and Yandex payments share the limit with id CARD_LIMIT, and the currency must match
        // the request's exactly.
        State.PaymentLimit limit = limit(state, CARD_LIMIT, currency);
        if (limit == null) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "Payments in " + currency + " are not taken");
        }
        double amount = body.get("amount").getAsDouble();
        if (amount < limit.minAmount || amount > limit.maxAmount) {
            return outOfLimit(limit);
        }
        // Only the exact value "yandex" selects Yandex.Money; any other or missing paymentSystem
        // is billed as Card.
        String operator = "yandex".equals(string(body, "paymentSystem")) ? "Yandex.Money" : "Card";
        State.Invoice invoice = state.addInvoice(account, operator, amount, currency, null);
        JsonObject response = new JsonObject();
        response.addProperty("url", "http://localhost:" + server.port() + "/payment?invoice=" + invoice.id);
        return response;
    }

    /** The bill's page as the operator shows it: what is billed and whether it has been paid. */
    static String paymentPage(StubServer.Request request, String base) {
        // A missing invoice parameter reads as 0; an id that matches no bill gives the "no such
        // bill" text instead of an error.
        State.Invoice invoice = request.state().invoice(request.queryInt("invoice", 0));
        String text = invoice == null ? "<p>There is no such bill.</p>"
                : "<h3>" + invoice.operator + " payment " + invoice.id + "</h3><p>" + State.money(invoice.amount) + " "
                + invoice.currency + " to account " + invoice.clientCode + ", billed " + invoice.time + ".</p><p>"
                + (invoice.paid ? "Paid." : "Not paid: no money has been taken.") + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Payment</title></head><body>" + text
                + "</body></html>";
    }

    /**
     * POST auth &from&to (dd.MM.yyyy)&page[&type]: the account's operations in the period, newest
     * first, a page at a time; the bet history holds the bets and toto tickets whatever the type.
     */
    static JsonObject history(StubServer.Request request, boolean onlyBets) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        long from;
        long to;
        try {
            from = format.parse(request.query("from")).getTime();
            // "to" is moved to midnight after the end date, so operations on the last day fall
            // inside the half-open range [from, to).
            to = format.parse(request.query("to")).getTime() + 24 * 3600 * 1000L;
        } catch (ParseException e) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "Dates are dd.MM.yyyy");
        }
        // Rejected when the end date precedes the start date; a one-day period (from equal to to)
        // passes.
        if (to <= from || to - from > (HISTORY_MAX_DAYS + 1) * 24 * 3600 * 1000L) {
            return StubServer.error(HISTORY_MAX_DEPTH, "The period must be 1 to " + HISTORY_MAX_DAYS + " days long");
        }
        String type = request.query("type");
        List<State.Operation> found = new ArrayList<>();
        for (State.Operation o : state.operations(account.clientCode)) {
            // The bet history takes every OP_BET and OP_TOTO and ignores type. The balance history
            // compares type with each operation's kind and keeps all of them when type is absent.
            boolean wanted = onlyBets ? o.type == State.OP_BET || o.type == State.OP_TOTO
                    : type == null || o.kind == Integer.parseInt(type);
            if (wanted && o.at >= from && o.at < to) {
                found.add(o);
            }
        }
        // Reverses the order that state.operations gives, so the pages list that order backwards.
        Collections.reverse(found);
        int page = request.queryInt("page", 1);
        // For example, with 45 matches, page 3 gives entries 40 to 44 and lastPage true. A page
        // past the end gives first equal to last: an empty list with lastPage true.
        int first = Math.min((page - 1) * HISTORY_PAGE, found.size());
        int last = Math.min(page * HISTORY_PAGE, found.size());
        JsonArray operations = new JsonArray();
        for (State.Operation o : found.subList(first, last)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", o.type);
            item.addProperty("marker", o.marker);
            item.addProperty("time", o.time);
            item.addProperty("message", o.message);
            item.addProperty("change", o.change);
            item.addProperty("winChange", o.winChange);
            item.addProperty("balance", o.balance);
            operations.add(item);
        }
        JsonObject response = new JsonObject();
        response.addProperty("currency", account.currency);
        response.add("operations", operations);
        response.addProperty("lastPage", last == found.size());
        return response;
    }

    /** POST auth: on when the account has a phone, a topic and SMS left; the phones; every topic. */
    static JsonObject infoSubscription(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonArray topics = new JsonArray();
        for (State.InfoTopic t : state.infoTopics) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", t.id);
            topic.addProperty("name", t.name);
            topic.addProperty("enabled", account.infoTopics.contains(t.id));
            topics.add(topic);
        }
        JsonObject response = new JsonObject();
        // On only when the account has at least one phone, at least one topic and a positive SMS
        // count; each topic's own flag below shows whether the account follows it.
        response.addProperty("enabled", !account.infoPhones.isEmpty() && !account.infoTopics.isEmpty() && account.infoSms > 0);
        response.add("phones", StubServer.GSON.toJsonTree(account.infoPhones));
        response.add("topics", topics);
        return response;
    }

    /**
     * POST {auth, request:{addTopics, removeTopics, addPhones, removePhones, buyPocket, sellSms}}:
     * a pack of SMS is bought from the balance, unused SMS are paid back.
     */
    static JsonObject infoSubscriptionChange(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonObject change = request.json().getAsJsonObject("request");
        // All phones and topics are validated before anything changes. The money checks that
        // follow also come before any change, so any refusal leaves the account as it was.
        for (String phone : strings(change, "addPhones")) {
            // Accepts 10 or 11 digits with an optional leading "+": "+79991234567" passes, "8 999
            // 123" does not.
            if (!phone.matches("\\+?\\d{10,11}")) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "Wrong phone number: " + phone);
            }
        }
        for (String topic : strings(change, "addTopics")) {
            boolean known = false;
            for (State.InfoTopic t : state.infoTopics) {
                // Ids are compared as text, so "07" does not match topic 7.
                known |= Integer.toString(t.id).equals(topic);
            }
            if (!known) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "No topic " + topic);
            }
        }
        if (change.has("buyPocket") && change.get("buyPocket").getAsBoolean()) {
            double cost = SMS_PACK * SMS_COST;
            // The balance must hold the whole 100. The refusal reuses the bet module's
            // ERROR_BET_SUM_OVER code.
            if (account.balance < cost) {
                return StubServer.error(BetHandlers.ERROR_BET_SUM_OVER, "Not enough money: a pack of " + SMS_PACK
                        + " SMS costs " + State.money(cost) + " " + account.currency);
            }
            account.balance -= cost;
            account.infoSms += SMS_PACK;
            state.addOperation(account, State.KIND_OTHER, State.OP_SMS, "", "SMS pack, " + SMS_PACK + " SMS", -cost);
        }
        if (change.has("sellSms") && change.get("sellSms").getAsBoolean()) {
            if (account.infoSms == 0) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "There are no SMS left to return");
            }
            // For example, 13 SMS left refund 26. The count is zeroed only after the operation is
            // logged, so its message still reads "13 SMS returned".
            double refund = account.infoSms * SMS_COST;
            account.balance += refund;
            state.addOperation(account, State.KIND_OTHER, State.OP_SMS, "", account.infoSms + " SMS returned", refund);
            account.infoSms = 0;
        }
        // Removals come before additions, so a phone in both lists ends up subscribed, and an
        // added phone already present is not duplicated.
        account.infoPhones.removeAll(strings(change, "removePhones"));
        for (String phone : strings(change, "addPhones")) {
            if (!account.infoPhones.contains(phone)) {
                account.infoPhones.add(phone);
            }
        }
        for (String topic : strings(change, "removeTopics")) {
            // Boxing matters: remove(Integer) removes the topic id, while remove(int) would remove
            // by list position.
            account.infoTopics.remove(Integer.valueOf(topic));
        }
        for (String topic : strings(change, "addTopics")) {
            if (!account.infoTopics.contains(Integer.valueOf(topic))) {
                account.infoTopics.add(Integer.valueOf(topic));
            }
        }
        return new JsonObject();
    }

    /**
     * An absent field gives an empty list, so each part of the change request is optional.
     */
    private static List<String> strings(JsonObject object, String name) {
        List<String> list = new ArrayList<>();
        if (object.has(name)) {
            for (JsonElement e : object.getAsJsonArray(name)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }
}
