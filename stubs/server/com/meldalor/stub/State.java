/*
 * A replacement for the app's backend, for this machine: what the server replacement keeps. The
 * accounts and the line (sport kinds, sports, events with quotes, games, results, the toto draw)
 * come from the data file stubs/server/line.json; the bets, toto tickets, history operations,
 * tickets, new accounts, payment bills and the mails sent are kept here while the server runs. The
 * methods marked "test switch" change the line the way the bookmaker would (or pay a bill, or answer
 * a ticket), for tests only; no HTTP call reaches them.
 */
package com.meldalor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The server's state. Handlers run one at a time while holding this object's lock, and the test
 * switches take the same lock.
 */
public class State {

    public static final String LIVE_LINE = "live_line";
    public static final String FULL_LINE = "full_line";

    /** Subcategory types, as the app reads them. */
    public static final int HANDICAP = 1;
    public static final int TOTAL = 2;

    /** Total quote name of the over side. */
    public static final String OVER = "Over";

    /** Coupon part results, as BetCouponAdapter reads them. */
    public static final int NOT_CALCULATED = 0;
    public static final int WIN = 1;
    public static final int RETURN = 2;
    public static final int LOOSE = 3;

    /** History item types: 1..4 open a bet coupon, 101..103 a toto ticket. */
    public static final int OP_BET = 1;
    public static final int OP_BET_WIN = 2;
    public static final int OP_TOTO = 101;
    public static final int OP_TOTO_WIN = 102;
    /** History item types of a paid invoice and of an SMS pack bought or returned; they open nothing. */
    public static final int OP_DEPOSIT = 201;
    public static final int OP_SMS = 301;

    /** History filter values (the app's HistoryType). */
    public static final int KIND_STAKES = 0;
    public static final int KIND_DEPOSIT = 1;
    public static final int KIND_OTHER = 4;

    /** Support ticket states. */
    public static final String TICKET_OPEN = "Open";
    public static final String TICKET_ANSWERED = "Answered";
    public static final String TICKET_CLOSED = "Closed";

    public static class Limits {
        public double minSingle;
        public double minExpress;
        public double minVariant;
        public double minSystem;
        public double minToto;
        public double minWin;
    }

    public static class Account {
        public long clientCode;
        public String password;
        public String firstName;
        public String lastName;
        public double balance;
        public String currency;
        public Limits minBet;
        /** Largest stake and largest payout of one coupon. */
        public double maxBet;
        public double maxWin;
        public int fracSize;
        public List<String> restrictions = new ArrayList<>();
        /** What a password reset checks; the registration sets them. */
        public String email;
        public String phone;
        /** The SMS info subscription: phones, topic ids and the SMS left to send. */
        public List<String> infoPhones = new ArrayList<>();
        public List<Integer> infoTopics = new ArrayList<>();
        public int infoSms;
    }

    public static class SportKind {
        public int id;
        public String name;
    }

    public static class Sport {
        public int id;
        public int sportKind;
        public String name;
    }

    public static class Quote {
        public int id;
        public String name;
        /** 0 for a header row, which names the quotes below it. */
        public double value;
        /** The handicap or total line; "" when the quote has none. */
        public String p = "";
        public boolean blocked;
        public boolean withdrawn;

        public boolean isHeader() {
            return value == 0;
        }

        /** The quote as the app shows it, e.g. "2.10". */
        public String text() {
            return money(value);
        }
    }

    public static class Subcategory {
        public int id;
        public String name;
        public int type;
        public List<Quote> quotes = new ArrayList<>();
    }

    public static class Event {
        public int id;
        public int number;
        public int sportId;
        public int parentId;
        /** Set in the data for a child event; "team1 - team2" otherwise. */
        public String name;
        public String team1;
        public String team2;
        /** Minutes from the server's start to the event's start, for a pre-match event. */
        public int startIn;
        /** Minutes played when the server started, for a live event. */
        public int minute;
        public boolean live;
        /** "U" for a clock that runs up, "" for a sport without a clock. */
        public String clock = "U";
        public String score = "";
        public String comment = "";
        public Integer tv;
        public boolean blocked;
        public boolean finished;
        public List<Quote> quotes = new ArrayList<>();
        public List<Subcategory> subcategories = new ArrayList<>();
        /** Start time, in ms. */
        public transient long start;
    }

    public static class Team {
        public int id;
        public String name;
    }

    public static class Country {
        public int id;
        public String name;
        /** Shown among the current countries rather than the others. */
        public boolean current;
    }

    public static class Championship {
        public int id;
        public String name;
        public int sportKind;
        public int countryId;
    }

    public static class Game {
        public int champId;
        /** dd.MM.yyyy */
        public String date;
        public int team1;
        public int team2;
        public int score1;
        public int score2;
        /** Decided in overtime or a shoot-out (a tie-break set in volleyball). */
        public boolean overtime;
    }

    public static class Goal {
        public String team;
    }

    /** A finished event, in the shape of the app's ResultEvent. */
    public static class Result {
        public String name;
        public String team1;
        public String team2;
        public String score;
        public List<String> extScores = new ArrayList<>();
        public List<Goal> goals = new ArrayList<>();
        public String date;
        /** 0 inactive, 1 active, 2 ended, 3 interrupted, 4 cancelled. */
        public int state;
        public int sportKind;
        public String sportName;
        public Integer parent;
    }

    public static class TotoEvent {
        public String name;
        public String sport;
        public int startIn;
        /** "a:b" once the draw is settled. */
        public String score;
        public transient long start;
    }

    public static class TotoDraw {
        public int number;
        public double pool;
        public double jackPot;
        public boolean settled;
        public List<TotoEvent> events = new ArrayList<>();
    }

    public static class PaymentOperator {
        public int id;
        public String name;
    }

    public static class PaymentLimit {
        public int id;
        public String currency;
        public double minAmount;
        public double maxAmount;
    }

    public static class AppVersion {
        public int code;
        public String message;
    }

    /** One bet of a coupon, with the quote the bet was accepted at. */
    public static class Part {
        public int eventId;
        public int quoteId;
        public String date;
        public String eventName;
        public String betName;
        public String quoteName;
        public int subType;
        public String p;
        public String quote;
        public double value;
        public String score = "";
        public int result = NOT_CALCULATED;
    }

    public static class Coupon {
        public long couponId;
        public String marker;
        public long clientCode;
        public double sum;
        public long time;
        public String registrationTime;
        /** 0 for a single or express bet, k for a system k/n. */
        public int system;
        public double finalK;
        public double betPerVariant;
        public List<Part> parts = new ArrayList<>();
        public String calcTime;
        public double winSum;
    }

    public static class TotoPick {
        public int number;
        public String bet;
        public String score;
        public boolean won;
    }

    public static class TotoTicket {
        public long number;
        public String marker;
        public long clientCode;
        public int drawNumber;
        public double sum;
        public String regTime;
        public List<TotoPick> picks = new ArrayList<>();
        public String calcTime;
        public double winSum;
        public String won;
    }

    /** One line of an account's history, in the shape of the app's HistoryItem. */
    public static class Operation {
        public long clientCode;
        public long at;
        /** A HistoryType value, for the history filter. */
        public int kind;
        public int type;
        public String marker;
        public String time;
        public String message;
        public double change;
        /** null until a bet is settled, then the win ("0.0" for none). */
        public String winChange;
        public String balance;
    }

    /** A topic of the SMS info subscription. */
    public static class InfoTopic {
        public int id;
        public String name;
    }

    /** A support ticket type with its themes; a theme's fields are kept as the app's Field JSON. */
    public static class TicketType {
        public int code;
        public String name;
        public List<TicketTheme> themes = new ArrayList<>();
    }

    public static class TicketTheme {
        public String code;
        public String name;
        public List<JsonObject> fields = new ArrayList<>();
    }

    public static class FieldValue {
        public String name;
        public String value;
    }

    public static class TicketComment {
        public String commentDate;
        public String text;
        public String commentator;
    }

    /** A support ticket of an account, with the values sent and the comments. */
    public static class Ticket {
        public int id;
        public long clientCode;
        public String typeName;
        public String themeName;
        public String status;
        public String postDate;
        public List<FieldValue> values = new ArrayList<>();
        public List<TicketComment> comments = new ArrayList<>();
    }

    /** A payment operator's bill: unpaid until a test switch pays it. */
    public static class Invoice {
        public long id;
        public long clientCode;
        public String operator;
        public double amount;
        public String currency;
        /** The wallet or mobile phone billed; null for a card or Yandex payment. */
        public String phone;
        public String time;
        public boolean paid;
    }

    /** A mail the server "sent" (password change or reset). */
    public static class Mail {
        public String to;
        public String text;
    }

    /** The video provider's partner and the seed of its keys. */
    public static class VideoPartner {
        public String id;
        public String seed;
    }

    /** The data file's layout. */
    private static class Data {
        List<Account> accounts;
        List<SportKind> sportKinds;
        List<Sport> sports;
        List<Event> events;
        List<Team> teams;
        List<Country> countries;
        List<Championship> championships;
        List<Game> games;
        List<Result> results;
        TotoDraw toto;
        List<PaymentOperator> operators;
        List<PaymentLimit> limits;
        AppVersion appVersion;
        Account newAccount;
        List<InfoTopic> infoTopics;
        List<TicketType> ticketTypes;
        VideoPartner videoPartner;
    }

    public final long loadTime = System.currentTimeMillis();

    public final List<Account> accounts;
    public final List<SportKind> sportKinds;
    public final List<Sport> sports;
    public final List<Event> events;
    public final List<Team> teams;
    public final List<Country> countries;
    public final List<Championship> championships;
    public final List<Game> games;
    public final List<Result> results;
    public final TotoDraw toto;
    public final List<PaymentOperator> operators;
    public final List<PaymentLimit> limits;
    public final AppVersion appVersion;
    /** The limits a registered account starts with. */
    public final Account newAccount;
    public final List<InfoTopic> infoTopics;
    public final List<TicketType> ticketTypes;
    public final VideoPartner videoPartner;

    public final List<Coupon> coupons = new ArrayList<>();
    public final List<TotoTicket> totoTickets = new ArrayList<>();
    public final List<Operation> operations = new ArrayList<>();
    /** Support tickets, for the tickets handlers. */
    public final List<Ticket> tickets = new ArrayList<>();
    public final List<Invoice> invoices = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();

    private long nextCouponId = 100001;
    private long nextTotoTicket = 5001;
    private long nextInvoice = 70001;
    private int nextTicket = 501;

    /** Reads the data file: the system property stub.data, else stubs/server/line.json. */
    public static State load() {
        Path path = Paths.get(System.getProperty("stub.data", "stubs/server/line.json"));
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new State(new Gson().fromJson(reader, Data.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path.toAbsolutePath(), e);
        }
    }

    private State(Data data) {
        accounts = data.accounts;
        sportKinds = data.sportKinds;
        sports = data.sports;
        events = data.events;
        teams = data.teams;
        countries = data.countries;
        championships = data.championships;
        games = data.games;
        results = data.results;
        toto = data.toto;
        operators = data.operators;
        limits = data.limits;
        appVersion = data.appVersion;
        newAccount = data.newAccount;
        infoTopics = data.infoTopics;
        ticketTypes = data.ticketTypes;
        videoPartner = data.videoPartner;
        for (Event e : events) {
            e.start = e.live ? loadTime - e.minute * 60000L : loadTime + e.startIn * 60000L;
            // Quote ids run through the event: main quotes first, then each subcategory's.
            int id = 1;
            for (Quote q : e.quotes) {
                q.id = id++;
            }
            for (Subcategory sc : e.subcategories) {
                for (Quote q : sc.quotes) {
                    q.id = id++;
                }
            }
        }
        for (TotoEvent te : toto.events) {
            te.start = loadTime + te.startIn * 60000L;
        }
    }

    // ---- look-ups ----

    /** The account with this client code and password, or null. */
    public Account login(long clientCode, String password) {
        Account account = account(clientCode);
        return account != null && account.password.equals(password) ? account : null;
    }

    public Account account(long clientCode) {
        for (Account a : accounts) {
            if (a.clientCode == clientCode) {
                return a;
            }
        }
        return null;
    }

    public SportKind sportKind(int id) {
        for (SportKind sk : sportKinds) {
            if (sk.id == id) {
                return sk;
            }
        }
        return null;
    }

    public Sport sport(int id) {
        for (Sport s : sports) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public Event event(int id) {
        for (Event e : events) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** The event in the line (not finished) with this number, or null. */
    public Event eventByNumber(int number) {
        for (Event e : events) {
            if (e.number == number && !e.finished) {
                return e;
            }
        }
        return null;
    }

    public Team team(int id) {
        for (Team t : teams) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** The quote with this id among the event's main and subcategory quotes, or null. */
    public static Quote quote(Event e, int quoteId) {
        for (Quote q : e.quotes) {
            if (q.id == quoteId) {
                return q;
            }
        }
        Subcategory sc = subcategoryOf(e, quoteId);
        if (sc != null) {
            for (Quote q : sc.quotes) {
                if (q.id == quoteId) {
                    return q;
                }
            }
        }
        return null;
    }

    /** The subcategory holding this quote, or null for a main quote. */
    public static Subcategory subcategoryOf(Event e, int quoteId) {
        for (Subcategory sc : e.subcategories) {
            for (Quote q : sc.quotes) {
                if (q.id == quoteId) {
                    return sc;
                }
            }
        }
        return null;
    }

    /** The event's first subcategory of this type, or null. */
    public static Subcategory subcategory(Event e, int type) {
        for (Subcategory sc : e.subcategories) {
            if (sc.type == type) {
                return sc;
            }
        }
        return null;
    }

    public Coupon coupon(long clientCode, String marker) {
        for (Coupon c : coupons) {
            if (c.clientCode == clientCode && c.marker.equals(marker)) {
                return c;
            }
        }
        return null;
    }

    public TotoTicket totoTicket(long clientCode, String marker) {
        for (TotoTicket t : totoTickets) {
            if (t.clientCode == clientCode && t.marker.equals(marker)) {
                return t;
            }
        }
        return null;
    }

    public Ticket ticket(long clientCode, int id) {
        for (Ticket t : tickets) {
            if (t.clientCode == clientCode && t.id == id) {
                return t;
            }
        }
        return null;
    }

    public Invoice invoice(long id) {
        for (Invoice i : invoices) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    /** The account's operations, oldest first. */
    public List<Operation> operations(long clientCode) {
        List<Operation> list = new ArrayList<>();
        for (Operation o : operations) {
            if (o.clientCode == clientCode) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- derived values ----

    public String lineType(Event e) {
        return e.live ? LIVE_LINE : FULL_LINE;
    }

    /** Whether the event is in the line of this type ("live_line", or any other for pre-match). */
    public boolean inLine(Event e, String lineType) {
        return !e.finished && e.live == LIVE_LINE.equals(lineType);
    }

    public String eventName(Event e) {
        return e.name != null ? e.name : e.team1 + " - " + e.team2;
    }

    /** Minutes to the start; 0 once started. */
    public int minutesToStart(Event e) {
        return e.live ? 0 : (int) Math.max(0, (e.start - System.currentTimeMillis()) / 60000L);
    }

    /** "U-mm:ss" from the minutes played, or "" for a sport without a clock. */
    public String timer(Event e) {
        if (!e.live || e.clock.isEmpty()) {
            return "";
        }
        long seconds = (System.currentTimeMillis() - e.start) / 1000L;
        return String.format(Locale.US, "%s-%02d:%02d", e.clock, seconds / 60, seconds % 60);
    }

    /** The name the cart shows for the quote: a total carries its line. */
    public static String cartQuoteName(Subcategory sc, Quote q) {
        return sc != null && sc.type == TOTAL && !q.p.isEmpty() ? q.name + " " + q.p : q.name;
    }

    public static String date(long time) {
        return new SimpleDateFormat("dd.MM HH:mm", Locale.US).format(new Date(time));
    }

    public static String dateTime(long time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // ---- what the app sends ----

    /** Debits the account and records the coupon and its history line. */
    public Coupon placeCoupon(Account account, double sum, int system, List<Part> parts, double finalK,
                              double betPerVariant) {
        long now = System.currentTimeMillis();
        Coupon c = new Coupon();
        c.couponId = nextCouponId++;
        c.marker = Long.toString(c.couponId);
        c.clientCode = account.clientCode;
        c.sum = sum;
        c.time = now;
        c.registrationTime = dateTime(now);
        c.system = system;
        c.parts = parts;
        c.finalK = finalK;
        c.betPerVariant = betPerVariant;
        coupons.add(c);
        account.balance -= sum;
        String kind = system > 0 ? "System " + system + "/" + parts.size() : parts.size() > 1 ? "Express" : "Single";
        addOperation(account, KIND_STAKES, OP_BET, c.marker, kind + " bet, coupon " + c.couponId, -sum);
        return c;
    }

    /** Debits the account and records the toto ticket and its history line. */
    public TotoTicket placeToto(Account account, double sum, List<TotoPick> picks) {
        long now = System.currentTimeMillis();
        TotoTicket t = new TotoTicket();
        t.number = nextTotoTicket++;
        t.marker = "T" + t.number;
        t.clientCode = account.clientCode;
        t.drawNumber = toto.number;
        t.sum = sum;
        t.regTime = dateTime(now);
        t.picks = picks;
        totoTickets.add(t);
        account.balance -= sum;
        toto.pool += sum;
        addOperation(account, KIND_STAKES, OP_TOTO, t.marker, "Toto, draw " + toto.number + ", ticket " + t.number,
                -sum);
        return t;
    }

    /** An operator's bill for the account; it stays unpaid and the balance stays as it is. */
    public Invoice addInvoice(Account account, String operator, double amount, String currency, String phone) {
        Invoice i = new Invoice();
        i.id = nextInvoice++;
        i.clientCode = account.clientCode;
        i.operator = operator;
        i.amount = amount;
        i.currency = currency;
        i.phone = phone;
        i.time = dateTime(System.currentTimeMillis());
        invoices.add(i);
        return i;
    }

    public Ticket addTicket(Account account, TicketType type, TicketTheme theme, List<FieldValue> values) {
        Ticket t = new Ticket();
        t.id = nextTicket++;
        t.clientCode = account.clientCode;
        t.typeName = type.name;
        t.themeName = theme.name;
        t.status = TICKET_OPEN;
        t.postDate = dateTime(System.currentTimeMillis());
        t.values = values;
        tickets.add(t);
        return t;
    }

    public Operation addOperation(Account account, int kind, int type, String marker, String message, double change) {
        long now = System.currentTimeMillis();
        Operation o = new Operation();
        o.clientCode = account.clientCode;
        o.at = now;
        o.kind = kind;
        o.type = type;
        o.marker = marker;
        o.time = dateTime(now);
        o.message = message;
        o.change = change;
        o.balance = money(account.balance);
        operations.add(o);
        return o;
    }

    // ---- test switches ----

    /** Test switch: moves a quote to a new value. */
    public synchronized void setQuote(int eventId, int quoteId, double value) {
        quote(event(eventId), quoteId).value = value;
    }

    /** Test switch: moves a quote's handicap or total line. */
    public synchronized void setParam(int eventId, int quoteId, String p) {
        quote(event(eventId), quoteId).p = p;
    }

    /** Test switch: withdraws a quote from the line. */
    public synchronized void withdrawQuote(int eventId, int quoteId) {
        quote(event(eventId), quoteId).withdrawn = true;
    }

    /** Test switch: blocks or unblocks an event. */
    public synchronized void setBlocked(int eventId, boolean blocked) {
        event(eventId).blocked = blocked;
    }

    /** Test switch: a pre-match event starts and moves to the live line with score 0:0. */
    public synchronized void startEvent(int eventId) {
        Event e = event(eventId);
        e.live = true;
        e.start = System.currentTimeMillis();
        e.score = "0:0";
    }

    /** Test switch: a pre-match event is put off or brought forward to start in this many minutes. */
    public synchronized void setStartIn(int eventId, int minutes) {
        event(eventId).start = System.currentTimeMillis() + minutes * 60000L;
    }

    /** Test switch: sets the score of a live event. */
    public synchronized void setScore(int eventId, String score) {
        event(eventId).score = score;
    }

    /** Test switch: sets an account's balance. */
    public synchronized void setBalance(long clientCode, double balance) {
        account(clientCode).balance = balance;
    }

    /** Test switch: the operator reports the invoice paid; the account is credited and the deposit recorded. */
    public synchronized void payInvoice(long id) {
        Invoice i = invoice(id);
        Account account = account(i.clientCode);
        i.paid = true;
        account.balance += i.amount;
        addOperation(account, KIND_DEPOSIT, OP_DEPOSIT, Long.toString(i.id), "Deposit, " + i.operator, i.amount);
    }

    /** Test switch: support answers a ticket. */
    public synchronized void answerTicket(int id, String text) {
        for (Ticket t : tickets) {
            if (t.id == id) {
                TicketComment c = new TicketComment();
                c.commentDate = dateTime(System.currentTimeMillis());
                c.text = text;
                c.commentator = "Support";
                t.comments.add(c);
                t.status = TICKET_ANSWERED;
            }
        }
    }

    /** Test switch: sets the app version the server knows of. */
    public synchronized void setAppVersion(int code, String message) {
        appVersion.code = code;
        appVersion.message = message;
    }

    /**
     * Test switch: the event ends with this score ("a:b"). It leaves the line, joins the results,
     * and every coupon part on it is settled; a coupon whose parts are all settled is paid.
     */
    public synchronized void finishEvent(int eventId, String score) {
        Event e = event(eventId);
        e.finished = true;
        e.score = score;
        Sport sport = sport(e.sportId);
        Result r = new Result();
        r.name = eventName(e);
        r.team1 = e.team1;
        r.team2 = e.team2;
        r.score = score;
        r.date = date(e.start);
        r.state = 2;
        r.sportKind = sport.sportKind;
        r.sportName = sport.name;
        r.parent = e.parentId;
        results.add(r);
        String[] goals = score.split(":");
        int s1 = Integer.parseInt(goals[0].trim());
        int s2 = Integer.parseInt(goals[1].trim());
        for (Coupon c : coupons) {
            for (Part part : c.parts) {
                if (part.eventId == eventId) {
                    part.score = score;
                    part.result = outcome(part, s1, s2);
                }
            }
            settle(c);
        }
    }

    /** WIN, RETURN or LOOSE for one bet on a final score. */
    private static int outcome(Part part, int s1, int s2) {
        double diff;
        if (part.subType == HANDICAP) {
            double own = part.quoteName.endsWith("2") ? s2 - s1 : s1 - s2;
            diff = own + Double.parseDouble(part.p);
        } else if (part.subType == TOTAL) {
            double over = s1 + s2 - Double.parseDouble(part.p);
            diff = OVER.equals(part.quoteName) ? over : -over;
        } else {
            boolean won;
            switch (part.quoteName) {
                case "1": won = s1 > s2; break;
                case "X": won = s1 == s2; break;
                case "2": won = s1 < s2; break;
                case "1X": won = s1 >= s2; break;
                case "12": won = s1 != s2; break;
                default: won = s1 <= s2; break;
            }
            return won ? WIN : LOOSE;
        }
        return diff > 0 ? WIN : diff == 0 ? RETURN : LOOSE;
    }

    /** Pays a coupon once all its parts are settled: a won part counts its quote, a return 1. */
    private void settle(Coupon c) {
        if (c.calcTime != null) {
            return;
        }
        double[] factors = new double[c.parts.size()];
        for (int i = 0; i < factors.length; i++) {
            Part part = c.parts.get(i);
            if (part.result == NOT_CALCULATED) {
                return;
            }
            factors[i] = part.result == WIN ? part.value : part.result == RETURN ? 1 : 0;
        }
        double win = 0;
        if (c.system == 0) {
            win = c.sum;
            for (double f : factors) {
                win *= f;
            }
        } else {
            for (int[] variant : variants(factors.length, c.system)) {
                double k = c.betPerVariant;
                for (int i : variant) {
                    k *= factors[i];
                }
                win += k;
            }
        }
        c.winSum = Math.round(win * 100) / 100.0;
        c.calcTime = dateTime(System.currentTimeMillis());
        Account account = account(c.clientCode);
        for (Operation o : operations) {
            if (o.type == OP_BET && o.marker.equals(c.marker)) {
                o.winChange = Double.toString(c.winSum);
            }
        }
        if (c.winSum > 0) {
            account.balance += c.winSum;
            addOperation(account, KIND_STAKES, OP_BET_WIN, c.marker, "Win, coupon " + c.couponId, c.winSum);
        }
    }

    /**
     * Test switch: the toto draw ends with these scores, one per event in order. A ticket wins the
     * jackpot when every event's outcome is among its picks.
     */
    public synchronized void settleToto(String... scores) {
        for (int i = 0; i < scores.length; i++) {
            toto.events.get(i).score = scores[i];
        }
        toto.settled = true;
        for (TotoTicket t : totoTickets) {
            if (t.drawNumber != toto.number) {
                continue;
            }
            int right = 0;
            for (TotoPick pick : t.picks) {
                String[] goals = scores[pick.number - 1].split(":");
                int s1 = Integer.parseInt(goals[0].trim());
                int s2 = Integer.parseInt(goals[1].trim());
                String outcome = s1 > s2 ? "1" : s1 == s2 ? "X" : "2";
                pick.score = scores[pick.number - 1];
                pick.won = pick.bet.contains(outcome);
                if (pick.won) {
                    right++;
                }
            }
            t.won = right + "/" + t.picks.size();
            t.winSum = right == t.picks.size() ? toto.jackPot : 0;
            t.calcTime = dateTime(System.currentTimeMillis());
            Account account = account(t.clientCode);
            for (Operation o : operations) {
                if (o.type == OP_TOTO && o.marker.equals(t.marker)) {
                    o.winChange = Double.toString(t.winSum);
                }
            }
            if (t.winSum > 0) {
                account.balance += t.winSum;
                addOperation(account, KIND_STAKES, OP_TOTO_WIN, t.marker, "Toto win, ticket " + t.number, t.winSum);
            }
        }
    }

    /** Every k-subset of 0..n-1, as index arrays in lexical order. */
    public static List<int[]> variants(int n, int k) {
        List<int[]> list = new ArrayList<>();
        int[] idx = new int[k];
        for (int i = 0; i < k; i++) {
            idx[i] = i;
        }
        while (true) {
            list.add(idx.clone());
            int i = k - 1;
            while (i >= 0 && idx[i] == n - k + i) {
                i--;
            }
            if (i < 0) {
                return list;
            }
            idx[i]++;
            for (int j = i + 1; j < k; j++) {
                idx[j] = idx[j - 1] + 1;
            }
        }
    }
}
