/*
 * STAND-IN for the broker's trade server, which the project can't have. It uses no class of the app: it speaks
 * the trade wire format from its own code and keeps the accounts of stubs/data/trade.txt (cash, positions,
 * orders, fills, cash and stock movements) in memory; orders change that state.
 *
 * Protocol shared with the app (com.fennoto.cjs.trade.rsaservice):
 * - Integers little-endian. Packet = [len i32, counting the whole packet][func u16][body].
 * - str = u16 byte length (0xFFFF = null) + GBK bytes.
 *   Domain bytes = str(type) str(name) u16 n, then n times str(key) str(value).
 *   Table bytes  = str(type) u16 nFields, nFields str, u16 nValues, nValues str (record j = values j*nFields..).
 * - DES = DESede/ECB/PKCS5Padding. Fixed 24-byte key FIXED_KEY (the app's DES.keyBytes).
 * - Handshake: client 31300 with 32 challenge bytes C; server answers plain 31301 with DES(FIXED_KEY, P),
 *   P = C + session key K (24 bytes, so K = P[32..56)); client sends 31302 with DES(K, P), which is checked
 *   and not answered. Every later packet, both ways (except plain ping 10012 / pong 10013), is the envelope
 *   [len][31303][DES(K, [len][func][body])].
 * - Login 31000: body str(loginId) str(password). Replies: records T (CR MC LR SR TF UN), T (UDPI=0: the
 *   trading password is asked separately), A (TS), CB with CO (name = account number), then 31002
 *   [i32 isFirstLogin (0 = first login: the password must be changed)][i32 mdf_type][GBK 20 market user]
 *   [GBK 20 market password], then QTO unless it is a first login (that 31002 itself ends the client's wait).
 * - Errors: 31003 [u16 code]; the app shows code n as ErrorMap key "-n" (3 invalid password, 4 account not
 *   found, 69 no trade session, 66 bad request, 102-112 order errors, 202 kicked out by a repeated login, 209 bad
 *   password change). 31003 with code 0 means done (the password change). 31010 = order accepted. 31001 is not used.
 * - A login ends the older sessions of the same account: their next request gets 31003 code 202.
 * - Records go one by one in 31200 [Domain]; QTO ends a batch. Tables: 31018 (CM, cash movements) and 31021
 *   (SM, stock movements) = str(account) + Table; 31027 = account in 12 zero-padded bytes + Table NEWCURR.
 * - Requests (Domain RRI unless noted): 31409 -> CB; 31411 -> SRI.., QTO; 31415 (FD, TD ddMMyyyy) -> LOI..,
 *   QTO; 31416 (OR) -> LDI.., QTO; 31417 (FD, TD) -> THI.., QTO; 31413 -> 31018 CM; 31414 -> 31021 SM;
 *   31420 -> 31027 NEWCURR; 31008 (OR: OAT 1 new / 2 modify / 3 cancel, OID, SC, OS 1 buy / 2 sell, OP, OTP
 *   ("O" = at auction, no price), TPW, IB odd lot, OQ, EC) -> 31010 or 31003, then pushes LOI, CB, SRI;
 *   31009 (CP: OLPW/NLPW login password or OTPW/NTPW trading password) -> 31003.
 * - Order status: 1 working, 3 filled, 4 cancelled. A buy fills at the last price when its price reaches it
 *   (a sell when its price is at or below it); an auction order fills at once. Only HKG codes trade.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer {
    static final byte[] FIXED_KEY = "cjs-trade-session-key-24".getBytes(Charset.forName("US-ASCII"));
    static final Charset GBK = Charset.forName("GBK");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd"), DMY = DateTimeFormatter.ofPattern("ddMMyyyy"),
            HMS = DateTimeFormatter.ofPattern("HHmmss");

    /** A request as received: its func and, for Domain requests, the Domain (31000 gives props ID and PWD). */
    public static class Req {
        public final int func;
        public final String type, name;
        public final Map<String, String> props = new LinkedHashMap<>();
        Req(int func, String type, String name) { this.func = func; this.type = type; this.name = name; }
        public String toString() { return func + " " + type + "[" + name + "] " + props; }
    }

    static class Pos { long qty; double avg; }
    static class Order {
        String id, time, code, side, type, ot = "1", status = "1";
        LocalDate date; double price, avg; long qty, filled;
        long os() { return "1".equals(status) ? qty - filled : 0; }
    }
    static class Fill { Order o; int seq; LocalDate date; String time; long qty; double price; }
    static class Account {
        String login, pwd, tpwd, no, name, mdfUser, mdfPass; boolean first;
        Map<String, Double> cash = new LinkedHashMap<>();
        Map<String, Pos> pos = new TreeMap<>();
        List<Order> orders = new ArrayList<>();
        List<Fill> fills = new ArrayList<>();
        List<String[]> cashMoves = new ArrayList<>(), stockMoves = new ArrayList<>();
    }

    private static ServerSocket server;
    private static final List<Conn> conns = new ArrayList<>();
    private static final List<Req> received = new ArrayList<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, double[]> stocks = new TreeMap<>(); // code -> {lot, last}
    private static final Map<String, Double> rates = new LinkedHashMap<>();
    private static String[] fees;
    private static int nextId;

    /**
     * Loads stubs/data/trade.txt (under the system property stubs.dir, default "stubs") and listens on 127.0.0.1.
     * Started again on the same port, it keeps listening (a port just closed may not bind at once), drops its
     * clients and reloads the data.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null && server.getLocalPort() != port) stop();
        for (Conn c : conns) c.close();
        conns.clear();
        load(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "trade.txt").toString());
        if (server != null) return;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket ss = server;
        daemon(() -> {
            try {
                while (true) { Conn c = new Conn(ss.accept()); synchronized (TradeServer.class) { conns.add(c); } daemon(c::run); }
            } catch (IOException e) { /* closed */ }
        });
    }

    public static synchronized void stop() {
        try { if (server != null) server.close(); } catch (IOException e) { }
        server = null;
        for (Conn c : conns) c.close();
        conns.clear();
    }

    public static synchronized List<Req> received() { return new ArrayList<>(received); }

    public static synchronized void clearReceived() { received.clear(); }

    /** Moves a stock's last price; working orders it now meets are filled and pushed to their account's clients. */
    public static synchronized void setLastPrice(String code, double price) {
        stocks.get(code)[1] = price;
        for (Account a : accounts.values())
            for (Order o : new ArrayList<>(a.orders))
                if (o.code.equals(code) && tryFill(a, o)) push(a, o);
    }

    /** Logs the account in as a second client (another phone) would; returns 0, or the code of the 31003 refusal. */
    public static int loginAs(int port, String id, String pwd) throws IOException {
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] challenge = new byte[32];
            new SecureRandom().nextBytes(challenge);
            out.write(frame(31300, challenge));
            byte[] p = des(Cipher.DECRYPT_MODE, FIXED_KEY, body(readFrame(in)));
            byte[] key = Arrays.copyOfRange(p, 32, 56);
            out.write(frame(31302, des(Cipher.ENCRYPT_MODE, key, p)));
            ByteArrayOutputStream login = new ByteArrayOutputStream();
            str(login, id);
            str(login, pwd);
            out.write(frame(31303, des(Cipher.ENCRYPT_MODE, key, frame(31000, login.toByteArray()))));
            while (true) {
                byte[] reply = des(Cipher.DECRYPT_MODE, key, body(readFrame(in)));
                if (le(reply, 4, 2) == 31002) return 0;
                if (le(reply, 4, 2) == 31003) return le(reply, 6, 2);
            }
        }
    }

    /** The next packet, whole: [len][func][body]. */
    static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[6];
        in.readFully(head);
        byte[] frame = Arrays.copyOf(head, le(head, 0, 4));
        in.readFully(frame, 6, frame.length - 6);
        return frame;
    }

    static byte[] frame(int func, byte[] body) { return cat(i32(body.length + 6), u16(func), body); }

    static byte[] body(byte[] frame) { return Arrays.copyOfRange(frame, 6, frame.length); }

    static void daemon(Runnable r) { Thread t = new Thread(r, "trade-standin"); t.setDaemon(true); t.start(); }

    static void load(String file) throws IOException {
        accounts.clear(); stocks.clear(); rates.clear(); received.clear(); nextId = 1000;
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(Paths.get(file), Charset.forName("UTF-8"))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            Account a = f.length > 1 ? accounts.get(f[1]) : null;
            switch (f[0]) {
                case "F": fees = Arrays.copyOfRange(f, 1, 6); break;
                case "X": rates.put(f[1], Double.valueOf(f[2])); break;
                case "S": stocks.put(f[1], new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]) }); break;
                case "A":
                    a = new Account();
                    a.login = f[1]; a.pwd = f[2]; a.tpwd = f[3]; a.first = "1".equals(f[4]); a.no = f[5]; a.name = f[6];
                    a.mdfUser = f[7]; a.mdfPass = f[8];
                    for (String c : f[9].split(";")) a.cash.put(c.split("=")[0], Double.valueOf(c.split("=")[1]));
                    accounts.put(a.login, a);
                    break;
                case "P": { Pos p = new Pos(); p.qty = Long.parseLong(f[3]); p.avg = Double.parseDouble(f[4]); a.pos.put(f[2], p); break; }
                case "O": {
                    Order o = new Order();
                    o.id = f[2]; o.date = today.minusDays(Integer.parseInt(f[3])); o.time = f[4]; o.code = f[5]; o.side = f[6];
                    o.type = f[7]; o.price = Double.parseDouble(f[8]); o.qty = Long.parseLong(f[9]); o.status = f[10];
                    if ("3".equals(o.status)) { o.filled = o.qty; o.avg = o.price; addFill(a, o, o.date, o.time, o.qty, o.price); }
                    a.orders.add(o);
                    nextId = Math.max(nextId, Integer.parseInt(o.id) + 1);
                    break;
                }
                case "C": a.cashMoves.add(new String[] { ymd(today.minusDays(Integer.parseInt(f[2]))), f[3] }); break;
                case "M": a.stockMoves.add(new String[] { ymd(today.minusDays(Integer.parseInt(f[2]))), f[3], f[4] }); break;
                default: throw new IOException("bad line: " + line);
            }
        }
    }

    // ---------------------------------------------------------------- state rules

    static String ymd(LocalDate d) { return d.format(YMD); }

    static String num(double v) { return BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    static double last(String code) { return stocks.get(code)[1]; }

    static double orderPrice(Order o) { return "O".equals(o.type) ? last(o.code) : o.price; }

    /** Cash held for working buy orders (one order left out, for a modify). */
    static double cashOnHold(Account a, Order skip) {
        double sum = 0;
        for (Order o : a.orders) if (o != skip && "1".equals(o.side)) sum += o.os() * orderPrice(o);
        return sum;
    }

    static long qtyOnHold(Account a, String code, Order skip) {
        long sum = 0;
        for (Order o : a.orders) if (o != skip && "2".equals(o.side) && o.code.equals(code)) sum += o.os();
        return sum;
    }

    static double hkd(Account a) { return a.cash.getOrDefault("HKD", 0.0); }

    static void addFill(Account a, Order o, LocalDate date, String time, long qty, double price) {
        Fill f = new Fill();
        f.o = o; f.date = date; f.time = time; f.qty = qty; f.price = price;
        for (Fill g : a.fills) if (g.o == o) f.seq++;
        f.seq++;
        a.fills.add(f);
    }

    /** Fills a working order that meets the last price, moving cash and stock. */
    static boolean tryFill(Account a, Order o) {
        double last = last(o.code);
        boolean buy = "1".equals(o.side);
        if (!"1".equals(o.status) || !("O".equals(o.type) || (buy ? o.price >= last : o.price <= last))) return false;
        long q = o.os();
        Pos p = a.pos.computeIfAbsent(o.code, k -> new Pos());
        if (buy) {
            p.avg = (p.qty * p.avg + q * last) / (p.qty + q);
            p.qty += q;
        } else {
            p.qty -= q;
        }
        a.cash.put("HKD", Math.round((hkd(a) + (buy ? -1 : 1) * q * last) * 100) / 100.0);
        o.avg = (o.filled * o.avg + q * last) / (o.filled + q);
        o.filled += q;
        o.status = "3";
        addFill(a, o, LocalDate.now(), LocalTime.now().format(HMS), q, last);
        return true;
    }

    /** 31008: returns 0 or an error code. */
    static int order(Account a, Map<String, String> p, Order[] changed) {
        String oat = p.getOrDefault("OAT", "");
        if (!a.tpwd.equals(p.get("TPW"))) return 106;
        Order o;
        if ("1".equals(oat)) {
            o = new Order();
            String sc = p.get("SC");
            if (sc == null || sc.trim().isEmpty()) return 102;
            o.code = String.format("%5s", sc.trim()).replace(' ', '0');
            o.side = p.get("OS");
            if (!stocks.containsKey(o.code) || !"HKG".equals(p.get("EC"))) return 104;
            if (!"1".equals(o.side) && !"2".equals(o.side)) return 66;
        } else {
            o = null;
            for (Order x : a.orders) if (x.id.equals(p.get("OID"))) o = x;
            if (o == null) return 109;
            if (!"1".equals(o.status)) return 112;
            if ("3".equals(oat)) {
                o.status = "4"; o.ot = "3"; o.time = LocalTime.now().format(HMS);
                changed[0] = o;
                return 0;
            }
            if (!"2".equals(oat)) return 66;
        }
        long qty;
        double price;
        try {
            qty = (long) Double.parseDouble(p.get("OQ"));
            price = Double.parseDouble(p.get("OP"));
        } catch (Exception e) {
            return 66;
        }
        String type = p.get("OTP") != null ? p.get("OTP") : o.type;
        if (qty <= 0) return 103;
        if (price <= 0 && !"O".equals(type)) return 105;
        long lot = (long) stocks.get(o.code)[0];
        boolean odd = "1".equals(p.get("IB"));
        if (odd ? ("1".equals(o.side) || qty >= lot) : qty % lot != 0) return 110;
        if (qty < o.filled) return 110;
        double amount = (qty - o.filled) * ("O".equals(type) ? last(o.code) : price);
        if ("1".equals(o.side) && amount > hkd(a) - cashOnHold(a, o)) return 107;
        if ("2".equals(o.side)) {
            Pos pos = a.pos.get(o.code);
            if (pos == null || pos.qty == 0) return 111;
            if (qty - o.filled > pos.qty - qtyOnHold(a, o.code, o)) return 108;
        }
        o.qty = qty; o.price = "O".equals(type) ? 0 : price; o.type = type;
        o.date = LocalDate.now(); o.time = LocalTime.now().format(HMS);
        if ("1".equals(oat)) { o.id = String.valueOf(nextId++); a.orders.add(o); } else o.ot = "2";
        tryFill(a, o);
        changed[0] = o;
        return 0;
    }

    // ---------------------------------------------------------------- records

    static byte[] u16(int v) { return new byte[] { (byte) v, (byte) (v >> 8) }; }

    static byte[] i32(int v) { return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) }; }

    static int le(byte[] b, int off, int len) { int v = 0; for (int i = 0; i < len; i++) v |= (b[off + i] & 0xff) << (8 * i); return v; }

    static void str(ByteArrayOutputStream out, String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(GBK);
        out.write(u16(s == null ? 0xFFFF : b.length), 0, 2);
        out.write(b, 0, b.length);
    }

    static byte[] fixed(String s, int len) { return Arrays.copyOf(s.getBytes(GBK), len); }

    static String readStr(byte[] b, int[] pos) {
        int len = le(b, pos[0], 2);
        pos[0] += 2;
        if (len == 0xFFFF) return null;
        pos[0] += len;
        return new String(b, pos[0] - len, len, GBK);
    }

    static byte[] domain(String type, String name, String... kv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        str(out, type); str(out, name);
        out.write(u16(kv.length / 2), 0, 2);
        for (String s : kv) str(out, s);
        return out.toByteArray();
    }

    static byte[] table(String type, String[] fields, List<String[]> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        str(out, type);
        out.write(u16(fields.length), 0, 2);
        for (String s : fields) str(out, s);
        out.write(u16(rows.size() * fields.length), 0, 2);
        for (String[] r : rows) for (String s : r) str(out, s);
        return out.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : parts) out.write(b, 0, b.length);
        return out.toByteArray();
    }

    static byte[] cb(Account a) {
        double coh = cashOnHold(a, null);
        return domain("CB", a.no, "AB", num(hkd(a)), "PP", num(hkd(a) - coh), "COH", num(coh), "MV", "0", "CL", "0",
                "ME", "0", "TI", "1", "OTA", "YYYYY");
    }

    static byte[] sri(Account a, String code) {
        Pos p = a.pos.getOrDefault(code, new Pos());
        return domain("SRI", a.no, "SC", code, "EX", "HKG", "CCY", "HKD", "AP", num(p.avg), "QOH",
                String.valueOf(qtyOnHold(a, code, null)), "QTY", String.valueOf(p.qty), "QTY_T_1", "0", "QTY_T_2", "0",
                "FZQTY", "0", "DTQTY", "0");
    }

    static byte[] loi(Account a, Order o) {
        return domain("LOI", o.id, "OID", o.id, "AID", a.no, "DT", ymd(o.date), "TM", o.time, "EC", "HKG", "SC", o.code,
                "OT", o.ot, "OS", o.side, "OP", num(o.price), "HKE", o.type, "FQ", String.valueOf(o.filled), "AV", num(o.avg),
                "OSQ", String.valueOf(o.os()), "OQ", String.valueOf(o.qty), "OSS", o.status, "HT", "");
    }

    static void push(Account a, Order o) {
        for (Conn c : conns)
            if (c.account == a) { c.send(31200, loi(a, o)); c.send(31200, cb(a)); c.send(31200, sri(a, o.code)); }
    }

    static boolean inRange(LocalDate d, Map<String, String> p) {
        String fd = p.get("FD"), td = p.get("TD");
        return (fd == null || fd.isEmpty() || !d.isBefore(LocalDate.parse(fd, DMY)))
                && (td == null || td.isEmpty() || !d.isAfter(LocalDate.parse(td, DMY)));
    }

    // ---------------------------------------------------------------- connection

    static class Conn {
        final Socket socket;
        OutputStream out;
        byte[] key, challenge;
        boolean ready, kicked;
        Account account;

        Conn(Socket s) { socket = s; }

        void close() { try { socket.close(); } catch (IOException e) { } }

        void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = readFrame(in), body = body(frame);
                    int func = le(frame, 4, 2);
                    if (func == 31300) {
                        key = new byte[24];
                        new SecureRandom().nextBytes(key);
                        challenge = cat(Arrays.copyOf(body, 32), key);
                        record(new Req(31300, null, null));
                        plain(31301, des(Cipher.ENCRYPT_MODE, FIXED_KEY, challenge));
                    } else if (func == 31302 && key != null) {
                        ready = Arrays.equals(challenge, des(Cipher.DECRYPT_MODE, key, body));
                        record(new Req(31302, null, null));
                        if (!ready) break;
                    } else if (func == 10012) {
                        plain(10013, new byte[0]);
                    } else if (func == 31303 && ready) {
                        byte[] inner = des(Cipher.DECRYPT_MODE, key, body);
                        handle(le(inner, 4, 2), Arrays.copyOfRange(inner, 6, le(inner, 0, 4)));
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // client gone or bad packet: drop the connection
            } finally {
                close();
                synchronized (TradeServer.class) { conns.remove(this); }
            }
        }

        void record(Req r) { synchronized (TradeServer.class) { received.add(r); } }

        void handle(int func, byte[] body) throws InterruptedException {
            int[] pos = { 0 };
            Req r;
            if (func == 31000) {
                r = new Req(func, null, null);
                r.props.put("ID", readStr(body, pos));
                r.props.put("PWD", readStr(body, pos));
            } else {
                r = new Req(func, readStr(body, pos), readStr(body, pos));
                pos[0] += 2;
                for (int n = le(body, pos[0] - 2, 2); n > 0; n--) r.props.put(readStr(body, pos), readStr(body, pos));
            }
            record(r);
            Account a;
            Order[] changed = { null };
            synchronized (TradeServer.class) {
                a = account;
                Map<String, String> p = r.props;
                if (func == 31000) {
                    login(p.get("ID"), p.get("PWD"));
                    return;
                }
                if (a == null) { send(31003, u16(kicked ? 202 : 69)); return; }
                switch (func) {
                    case 31409: send(31200, cb(a)); break;
                    case 31411:
                        for (String code : a.pos.keySet()) if (a.pos.get(code).qty > 0) send(31200, sri(a, code));
                        qto();
                        break;
                    case 31415:
                        for (int i = a.orders.size() - 1; i >= 0; i--) if (inRange(a.orders.get(i).date, p)) send(31200, loi(a, a.orders.get(i)));
                        qto();
                        break;
                    case 31416:
                        for (Fill f : a.fills) if (f.o.id.equals(p.get("OR"))) send(31200, domain("LDI", f.o.id, "AID", a.no,
                                "DT", ymd(f.date), "FQ", String.valueOf(f.qty), "HT", "", "OID", f.o.id, "OP", num(f.price),
                                "OQ", String.valueOf(f.o.qty), "OS", f.o.side, "OSS", f.o.status, "OSQ", String.valueOf(f.o.os()),
                                "EXC", "HKG", "SC", f.o.code, "TM", f.time, "QSP", String.valueOf(f.seq)));
                        qto();
                        break;
                    case 31417:
                        for (int i = a.fills.size() - 1; i >= 0; i--) {
                            Fill f = a.fills.get(i);
                            if (inRange(f.date, p)) send(31200, domain("THI", f.o.id, "OID", f.o.id, "AID", a.no, "DT", ymd(f.date),
                                    "TM", f.time, "EXC", "HKG", "SC", f.o.code, "OS", f.o.side, "FQ", String.valueOf(f.qty), "OP", num(f.price)));
                        }
                        qto();
                        break;
                    case 31413: {
                        List<String[]> rows = new ArrayList<>();
                        for (String[] m : a.cashMoves) rows.add(new String[] { m[1], m[0], m[0], m[0] });
                        send(31018, cat(accountStr(a), table("CM", new String[] { "AT", "DT", "TD", "VD" }, rows)));
                        break;
                    }
                    case 31414: {
                        List<String[]> rows = new ArrayList<>();
                        for (String[] m : a.stockMoves) rows.add(new String[] { "HKG", m[1], m[2], m[0], m[0], m[0] });
                        send(31021, cat(accountStr(a), table("SM", new String[] { "EC", "SC", "QT", "DT", "TD", "VD" }, rows)));
                        break;
                    }
                    case 31420: {
                        List<String[]> rows = new ArrayList<>();
                        for (String ccy : rates.keySet()) rows.add(new String[] { ccy, num(rates.get(ccy)), num(a.cash.getOrDefault(ccy, 0.0)),
                                "0", "0", "HKD".equals(ccy) ? num(cashOnHold(a, null)) : "0" });
                        send(31027, cat(fixed(a.no, 12), table("NEWCURR", new String[] { "CC", "ER", "T1B", "TB", "TS", "COH" }, rows)));
                        break;
                    }
                    case 31008: {
                        int code = order(a, p, changed);
                        if (code != 0) send(31003, u16(code)); else send(31010, new byte[0]);
                        break;
                    }
                    case 31009: send(31003, u16(password(a, p))); break;
                    default: send(31003, u16(66));
                }
            }
            if (changed[0] != null) {
                Thread.sleep(150); // the pushes come after the client has taken the reply and gone idle
                synchronized (TradeServer.class) { push(a, changed[0]); }
            }
        }

        void login(String id, String pwd) {
            Account a = accounts.get(id);
            if (a == null) { send(31003, u16(4)); return; }
            if (!a.pwd.equals(pwd)) { send(31003, u16(3)); return; }
            for (Conn c : conns) if (c != this && c.account == a) { c.account = null; c.kicked = true; }
            account = a;
            send(31200, domain("T", a.no, "CR", fees[0], "MC", fees[1], "LR", fees[2], "SR", fees[3], "TF", fees[4], "UN", a.name));
            send(31200, domain("T", a.no, "UDPI", "0"));
            send(31200, domain("A", a.no, "TS", ymd(LocalDate.now())));
            send(31200, domain("CB", a.no, "CO", "1", "TI", "1", "OTA", "YYYYY"));
            send(31002, cat(i32(a.first ? 0 : 1), i32(0), fixed(a.mdfUser, 20), fixed(a.mdfPass, 20)));
            if (!a.first) qto();
        }

        int password(Account a, Map<String, String> p) {
            boolean login = p.get("NLPW") != null;
            String old = login ? p.get("OLPW") : p.get("OTPW"), now = login ? p.get("NLPW") : p.get("NTPW");
            if (now == null || now.trim().isEmpty()) return 209;
            if (!(login ? a.pwd : a.tpwd).equals(old)) return login ? 3 : 106;
            if (login) { a.pwd = now; a.first = false; } else a.tpwd = now;
            return 0;
        }

        byte[] accountStr(Account a) { ByteArrayOutputStream out = new ByteArrayOutputStream(); str(out, a.no); return out.toByteArray(); }

        void qto() { send(31200, domain("QTO", null)); }

        void send(int func, byte[] body) { plain(31303, des(Cipher.ENCRYPT_MODE, key, frame(func, body))); }

        void plain(int func, byte[] body) {
            synchronized (this) {
                try { out.write(frame(func, body)); out.flush(); } catch (IOException e) { close(); }
            }
        }
    }

    static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
