/*
 * Stand-in for the market data server, which the project can't have. It uses no class of the app: it speaks the
 * app's market protocol from its own code on 127.0.0.1 (frames [len i32, header included][proto u16][33-byte
 * session][fields], little-endian; replies [proto u16][session 33][the request's fields echoed][state i32][data];
 * zero-padded UTF-8 strings) and answers from stubs/data/market.txt (format at the top of that file). Searches,
 * rankings, index breadth, minute charts, week bars and tick directions are computed from that data. Several ports
 * may run at once; they share the data and the logged-in users, so a second login of a user on any port sends the
 * first connection 30004. After 11005 a code's subscribers get its changes (11011, 11040, 11041, 11018); a daemon
 * timer moves a subscribed code's price every pushIntervalMs, at most MAX_MOVES times, and move(code) does one step.
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;

public class MarketServer {
    public static volatile long pushIntervalMs = 3000;
    public static final int MAX_MOVES = 20;
    static final Map<Integer, MarketServer> RUNNING = new ConcurrentHashMap<>();
    static final Map<String, Conn> LOGINS = new ConcurrentHashMap<>();
    static final Object LOCK = new Object();
    static ScheduledExecutorService timer;
    static long lastMove;

    static String[] proxy, guest = {"", ""};
    static Map<String, String[]> users, brokers;
    static Map<String, String> versions;
    static Map<Integer, List<String>> connect;
    static Map<Character, int[]> markets;
    static Map<String, Q> quotes;
    static Map<String, List<String[]>> f10;
    static List<String[]> cats, news;

    public final int port;
    final ServerSocket server;
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** What the server received: protocol numbers in order, the last frame of each (length included), 15047 properties. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    public final Map<Integer, byte[]> lastFrame = new ConcurrentHashMap<>();
    public final Map<String, String> properties = new ConcurrentHashMap<>();
    public volatile String lastLoginId;
    public volatile int lastLoginCode = Integer.MIN_VALUE;

    static final class Q {
        String code, names, cur, msg = "";
        char type, group;
        int acc, lot, moves;
        double pc, open, hi, lo, last, share, turnover, pe, lb;
        double[] bp = new double[10], bv = new double[10], ap = new double[10], av = new double[10];
        int[] bn = new int[10], an = new int[10], bq = new int[40], aq = new int[40];
        boolean queue;
        final List<double[]> days = new ArrayList<>();
        final List<double[]> ticks = new ArrayList<>(); // time, price, share, broker, type char, direction
    }

    public static synchronized MarketServer start(int port) throws IOException {
        MarketServer s = RUNNING.get(port);
        if (s != null) return s;
        if (RUNNING.isEmpty()) load(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "market.txt"));
        s = new MarketServer(port);
        RUNNING.put(port, s);
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "market-push"));
            timer.scheduleWithFixedDelay(MarketServer::timerTick, 250, 250, TimeUnit.MILLISECONDS);
        }
        return s;
    }

    MarketServer(int port) throws IOException {
        this.port = port;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    daemon(c, "market-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "market-accept").start();
    }

    public synchronized void stop() {
        RUNNING.remove(port, this);
        try { server.close(); } catch (IOException ignored) { }
        for (Conn c : conns) c.close();
    }

    public static void setVersion(String softType, String version) { versions.put(softType, version); }

    /** Reads the data file again: the moves made so far are dropped; versions given by setVersion stay. */
    public static void reload() throws IOException {
        synchronized (LOCK) {
            Map<String, String> v = versions;
            load(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "market.txt"));
            versions = v;
        }
    }

    /** True while some connection of this server is subscribed to the code. */
    public boolean subscribed(String code) {
        for (Conn c : conns) if (c.subs.containsKey(code)) return true;
        return false;
    }

    /** A second client: preLogin and login (15002) with id and password on this port; returns the login code. */
    public static int loginAs(int port, String id, String pwd) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            out.write(new Out().i32(54).u16(15000).str("ThirdPartyProxy", 20).f64(0.01).rev(proxy[2], 10).rev(proxy[3], 10).bytes());
            byte[] b = read(in);
            if (i32(b, b.length - 4) != 0) return -100;
            out.write(new Out().i32(86).u16(15002).str("Mobile", 10).f64(0.01).rev(id, 20).rev(pwd, 20).u16(0).str("", 20).bytes());
            return i32(read(in), 42);
        }
    }
    private static byte[] read(DataInputStream in) throws IOException {
        byte[] h = new byte[4];
        in.readFully(h);
        byte[] b = new byte[i32(h, 0) - 4];
        in.readFully(b);
        return b;
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    final class Conn implements Runnable {
        final Socket sk;
        byte[] session = new byte[33];
        String user, pkgs = "";
        int lan;
        boolean loggedIn;
        final Map<String, Set<Integer>> subs = new ConcurrentHashMap<>();

        Conn(Socket sk) { this.sk = sk; }

        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(sk.getInputStream()))) {
                byte[] h = new byte[4];
                while (true) {
                    in.readFully(h);
                    int len = i32(h, 0);
                    if (len < 6 || len > (1 << 20)) break;
                    byte[] f = Arrays.copyOf(h, len);
                    in.readFully(f, 4, len - 4);
                    int p = u16(f, 4);
                    received.add(p);
                    lastFrame.put(p, f);
                    try {
                        synchronized (LOCK) { handle(this, p, f); }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        synchronized void send(byte[] body) {
            try {
                OutputStream o = sk.getOutputStream();
                o.write(new Out().i32(body.length + 4).bytes());
                o.write(body);
                o.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            if (user != null) LOGINS.remove(user, this);
            try { sk.close(); } catch (IOException ignored) { }
        }
    }

    void handle(Conn c, int p, byte[] f) {
        switch (p) {
        case 15000:
            boolean ok = proxy[1].equals(str(f, 6, 20)) && proxy[2].equals(rstr(f, 34, 10)) && proxy[3].equals(rstr(f, 44, 10));
            c.send(new Out().u16(15001).zeros(33).i32(ok ? 0 : -1).bytes());
            return;
        case 15002: case 15073: case 15074: case 15059: case 11051:
            login(c, p, f);
            return;
        case 10012:
            c.send(new Out().u16(10013).raw(f, 6, 4).bytes());
            return;
        case 11005:
            String code = str(f, 6, 11);
            int ch = i32(f, 18);
            if (f[17] == 1) c.subs.computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet()).add(ch);
            else if (c.subs.containsKey(code) && c.subs.get(code).remove(ch) && c.subs.get(code).isEmpty()) c.subs.remove(code);
            return;
        case 10006:
            Q m = quotes.get(str(f, 14, 10));
            c.send(new Out().u16(11024).str(str(f, 14, 10), 11).str(m == null ? "" : pick(m.msg, c.lan), 38).bytes());
            return;
        case 15082:
            int flag = f[6];
            List<String> list = connect.getOrDefault(flag, List.of());
            CRC32 crc = new CRC32();
            crc.update(String.join(",", list).getBytes(StandardCharsets.UTF_8));
            long sum = crc.getValue() & 0x7fffffff;
            boolean fresh = sum != (i32(f, 7) & 0xffffffffL | (long) i32(f, 11) << 32);
            Out h = new Out().u16(15083).u8(flag).i32((int) sum).i32(0).i32(fresh ? 1 : 0).i32(fresh ? list.size() : 0);
            if (fresh) for (String s : list) h.str(s, 11);
            c.send(h.bytes());
            return;
        }
        if (!c.loggedIn) return;
        switch (p) {
        case 30002:
            LOGINS.remove(c.user, c);
            c.loggedIn = false;
            return;
        case 30009: case 30067:
            String[] pk = c.pkgs.isEmpty() ? new String[0] : c.pkgs.split(",");
            Out o = new Out().u16(p + 1).raw(c.session, 0, 4).str(c.user, 30).u16(0).u16(pk.length);
            for (String s : pk) o.i32(Integer.parseInt(s.trim())).zeros(8);
            c.send(o.bytes());
            return;
        case 15047:
            for (int i = 0, at = 43, n = u16(f, 41); i < n; i++) {
                int nl = u16(f, at), vl = u16(f, at + 2 + nl);
                properties.put(str(f, at + 2, nl), str(f, at + 4 + nl, vl));
                at += 4 + nl + vl;
            }
            return;
        case 15053:
            int l = u16(f, 41);
            String ver = versions.getOrDefault(str(f, 43, l), versions.get("*"));
            Out v = reply(c, 15054, f, 43 + l).i32(ver == null ? -1 : 0).i32(0);
            c.send((ver == null ? v.u16(0) : v.vstr(ver)).bytes());
            return;
        }
        byte[] r = query(c, p, f);
        if (r != null) c.send(r);
    }

    void login(Conn c, int p, byte[] f) {
        boolean rev = p != 11051;
        String id = rev ? rstr(f, 24, 20) : str(f, 24, 20), pwd = rev ? rstr(f, 44, 20) : str(f, 44, 20);
        String[] u = users.get(id);
        if (u == null && id.indexOf('.') == 3) u = users.get(id.substring(4));
        int code = 0;
        if (id.isEmpty()) u = guest;
        else if (u == null) code = -4;
        else if (p == 15059 ? !md5(u[0]).equalsIgnoreCase(str(f, 86, 32)) : !u[0].equals(pwd)) code = -3;
        lastLoginId = id;
        lastLoginCode = code;
        if (code == 0) {
            c.session = Arrays.copyOf(UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.US_ASCII), 33);
            c.user = id;
            c.pkgs = u[1];
            c.lan = p == 11051 ? 0 : u16(f, 64);
            c.loggedIn = true;
            Conn old = id.isEmpty() ? null : LOGINS.put(id, c);
            if (old != null && old != c) old.send(new Out().u16(30004).str(id, 30).str("127.0.0.1", 20).i32(1).bytes()); // reason 1: logged in elsewhere
        }
        byte[] s = code == 0 ? c.session : new byte[33];
        c.send(new Out().u16(p + 1).raw(s, 0, 33).zeros(7).i32(code).raw(s, 0, 33).bytes());
    }

    byte[] query(Conn c, int p, byte[] f) {
        int lan;
        Q q;
        Out o;
        switch (p) {
        case 15004: case 15037:
            lan = u16(f, 52);
            String key = str(f, 39, 11).toLowerCase(), mk = p == 15037 ? str(f, 54, 20) : "";
            int max = u16(f, 50) > 0 ? u16(f, 50) : Integer.MAX_VALUE;
            o = reply(c, p + 1, f, p == 15004 ? 54 : 74).i32(0);
            for (Q x : quotes.values()) {
                if (max == 0) break;
                if (!mk.isEmpty() && mk.indexOf(x.code.charAt(0)) < 0) continue;
                String cd = x.code.toLowerCase().substring(1);
                boolean hit = x.code.toLowerCase().startsWith(key) || cd.startsWith(key) || cd.replaceFirst("^0+(?=.)", "").startsWith(key);
                for (String n : x.names.split("~")) hit |= n.toLowerCase().startsWith(key);
                if (hit) {
                    o.str(x.code, 11).str(pick(x.names, lan), 32).u8(x.acc).u8(x.type);
                    max--;
                }
            }
            return o.bytes();
        case 15006:
            q = quotes.get(str(f, 39, 11));
            if (q == null) return new Out().u16(15064).raw(c.session, 0, 33).i32(-1).bytes();
            o = new Out().u16(q.type == 'I' ? 15008 : 15064).raw(c.session, 0, 33).i32(0);
            int[] mt = markets.get(q.code.charAt(0));
            o.i32(mt[0]).i32(mt[1]).str(q.code, 11).str(pick(q.names, u16(f, 52)), 32).u8(q.acc)
                    .f32(q.pc).f32(q.open).f32(q.hi).f32(q.lo).f32(q.last).f32(q.share).f32(q.turnover);
            if (q.type == 'I') {
                int[] b = new int[3];
                for (Q x : quotes.values())
                    if (x.type == 'S' && x.code.charAt(0) == q.code.charAt(0)) b[x.last > x.pc ? 0 : x.last == x.pc ? 1 : 2]++;
                return o.i32(b[0]).i32(b[1]).i32(b[2]).f32(q.lb).bytes();
            }
            for (double[] a : new double[][] {q.bp, q.bv, q.ap, q.av}) for (double d : a) o.f32(d);
            o.i32((int) inOut(q, 1)).i32((int) inOut(q, 2));
            for (int[] a : new int[][] {q.bn, q.an}) for (int d : a) o.u16(d);
            return o.i32(q.ticks.size()).u8(q.type).f32(q.pe).f32(q.lb).i32(q.lot).bytes();
        case 15069:
            q = quotes.get(str(f, 39, 11));
            o = reply(c, 15070, f, 54).i32(q == null ? -1 : 0);
            if (q == null) return o.bytes();
            List<double[]> t = q.ticks;
            for (double[] k : t.subList(Math.max(0, t.size() - u16(f, 50)), t.size()))
                o.i32((int) k[0]).u8((int) k[4]).f32(k[1]).f32(k[2]).f32(k[1] * k[2]).u8((int) k[5]).u16((int) k[3]);
            return o.f32(q.pc).bytes();
        case 15012:
            q = quotes.get(str(f, 39, 11));
            int type = u16(f, 50);
            if (type == 7) {
                List<double[]> mins = new ArrayList<>();
                for (double[] k : q == null ? List.<double[]>of() : q.ticks) {
                    double[] last = mins.isEmpty() ? null : mins.get(mins.size() - 1);
                    int minute = (int) k[0] / 100 * 100;
                    if (last == null || last[0] != minute) mins.add(last = new double[] {minute, 0, 0, 0, 0});
                    last[1] = k[1];
                    last[2] += k[2];
                    last[3] += k[1] * k[2];
                }
                o = new Out().u16(15013).raw(c.session, 0, 33).raw(f, 39, 15).u16(mins.size()).i32(q == null ? -1 : 0);
                if (q == null) return o.bytes();
                double prev = q.pc;
                for (double[] a : mins) {
                    o.i32((int) a[0]).f32(a[1]).f32(a[2]).f32(a[3]).u8(a[1] > prev ? 2 : a[1] < prev ? 1 : 0);
                    prev = a[1];
                }
                int[] mk2 = markets.get(q.code.charAt(0));
                o.f32(q.pc).i32(mk2[0]).i32(mk2[1]).u16((mk2.length - 2) / 2);
                for (int i = 2; i < mk2.length; i++) o.i32(mk2[i]);
                return o.bytes();
            }
            List<double[]> bars = q == null ? null : type == 3 ? days(q) : type == 4 ? weeks(days(q)) : null;
            o = reply(c, 15015, f, 56).i32(bars == null ? -1 : 0);
            if (bars != null)
                for (double[] b : bars.subList(Math.max(0, bars.size() - u16(f, 54)), bars.size())) {
                    o.i32((int) b[0]);
                    for (int i = 1; i < 7; i++) o.f32(b[i]);
                }
            return o.bytes();
        case 15016:
            lan = u16(f, 39);
            char mkt = (char) f[41], grp = (char) f[42];
            int sort = f[43];
            List<Q> rank = new ArrayList<>();
            for (Q x : quotes.values())
                if ((mkt == (char) -1 ? "AB".indexOf(x.code.charAt(0)) >= 0 : x.code.charAt(0) == mkt) && (x.type == 'S' || x.type == 'W') && (grp == 'A' || x.group == grp)) rank.add(x);
            Comparator<Q> by = Comparator.comparingDouble(x -> indicator(x, sort));
            rank.sort(sort == 3 || sort == 4 || sort == 5 ? by : by.reversed());
            o = reply(c, 15017, f, 46).i32(0);
            for (Q x : rank.subList(0, Math.min(rank.size(), u16(f, 44))))
                o.str(x.code, 11).str(pick(x.names, lan), 32).u8(x.acc).u8(x.type).f32(x.pc).f32(x.last).f32(indicator(x, sort));
            return o.bytes();
        case 15033: case 15035:
            lan = u16(f, 39);
            o = reply(c, p + 1, f, f.length).i32(0);
            for (int i = 43; i + 11 <= f.length; i += 11) {
                Q x = quotes.get(str(f, i, 11));
                if (x == null) o.zeros(p == 15033 ? 34 : 68);
                else if (p == 15033) o.str(pick(x.names, lan), 32).u8(x.acc).u8(x.type);
                else o.f32(x.pc).f32(x.open).f32(x.hi).f32(x.lo).f32(x.last).f32(x.share).f32(x.turnover)
                        .f32(x.bp[0]).f32(x.bv[0]).f32(x.ap[0]).f32(x.av[0]).i32((int) inOut(x, 1)).i32((int) inOut(x, 2))
                        .u16(x.bn[0]).u16(x.an[0]).i32(x.ticks.size()).f32(x.pe).f32(x.lb);
            }
            return o.bytes();
        case 15039:
            lan = u16(f, 39);
            o = reply(c, 15040, f, 41).i32(0).u16(cats.size());
            for (String[] a : cats) o.i32(Integer.parseInt(a[1])).vstr(pick(a[2], lan));
            return o.bytes();
        case 15041: case 15045:
            lan = u16(f, 39);
            List<String[]> all = new ArrayList<>();
            for (String[] a : news)
                if (p == 15041 ? i32(f, 41) == -1 || a[2].equals(String.valueOf(i32(f, 41))) : Arrays.asList(a[6].split(",")).contains(str(f, 41, 11))) all.add(a);
            int from = Math.max(0, Math.min(all.size(), i32(f, p == 15041 ? 45 : 53)));
            List<String[]> page = all.subList(from, Math.min(all.size(), from + u16(f, p == 15041 ? 49 : 57)));
            o = reply(c, p + 1, f, p == 15041 ? 51 : 59).i32(0).i32(all.size()).i32(from).u16(page.size());
            for (String[] a : page)
                o.i32(Integer.parseInt(a[1])).i32(Integer.parseInt(a[3])).u16(Integer.parseInt(a[4])).vstr(pick(a[5], lan)).vstr(pick(a[7], lan));
            return o.bytes();
        case 15043:
            for (String[] a : news)
                if (Integer.parseInt(a[1]) == i32(f, 41) && Integer.parseInt(a[3]) == i32(f, 45))
                    return reply(c, 15044, f, 49).i32(0).lstr(pick(a[8], u16(f, 39))).bytes();
            return reply(c, 15044, f, 49).i32(-1).i32(0).bytes();
        case 15055: case 15057:
            List<String[]> secs = f10.get(str(f, 41, 11));
            int sid = p == 15057 ? u16(f, 52) : 0;
            o = reply(c, p + 1, f, p == 15055 ? 52 : 54).i32(secs == null || sid >= secs.size() ? -1 : 0);
            if (secs == null || sid >= secs.size()) return o.bytes();
            if (p == 15057) return o.lstr(pick(secs.get(sid)[1], u16(f, 39))).bytes();
            o.u16(secs.size());
            for (String[] a : secs) o.vstr(pick(a[0], u16(f, 39)));
            return o.bytes();
        case 15029:
            q = quotes.get(str(f, 39, 11));
            o = reply(c, 15030, f, 54).i32(q == null ? -1 : 0);
            return q == null ? o.bytes() : o.str(pick(q.names, u16(f, 52)), 32).str(q.cur, 10).u8(q.acc).u8(q.type).i32(q.lot)
                    .f32(q.last).f32(q.bp[0]).f32(q.ap[0]).bytes();
        case 15049:
            q = quotes.get(str(f, 41, 11));
            lan = u16(f, 39) == 0xffff ? 0 : u16(f, 39);
            o = reply(c, 15050, f, 52).i32(q == null || !q.queue ? -1 : 0);
            if (q == null || !q.queue) return o.bytes();
            for (int b : q.bq) o.u16(b);
            for (int b : q.aq) o.u16(b);
            for (int[] side : new int[][] {q.bq, q.aq}) for (int b : side) o.vstr(brokerName(b, 0, lan));
            return o.bytes();
        case 15051:
            int n = u16(f, 42), full = f[41];
            o = reply(c, 15052, f, 44 + 2 * n).i32(0);
            for (int i = 0; i < n; i++) o.vstr(brokerName(u16(f, 44 + 2 * i), full == 1 ? 1 : 0, u16(f, 39)));
            return o.bytes();
        }
        return null;
    }

    static Out reply(Conn c, int proto, byte[] f, int echoEnd) {
        return new Out().u16(proto).raw(c.session, 0, 33).raw(f, 39, echoEnd - 39);
    }

    static String brokerName(int code, int which, int lan) {
        String[] b = brokers.get(String.valueOf(code));
        return code == 0 || b == null ? "" : pick(b[which], lan);
    }

    static double inOut(Q q, int dir) {
        double s = 0;
        for (double[] t : q.ticks) if (t[5] == dir) s += t[2];
        return s;
    }

    static double indicator(Q q, int sort) {
        double ch = q.last - q.pc, b = 0, a = 0;
        for (int i = 0; i < 10; i++) { b += q.bv[i]; a += q.av[i]; }
        switch (sort) {
        case 0: case 3: return q.pc == 0 ? 0 : ch * 100 / q.pc;
        case 1: case 4: return ch;
        case 2: case 5: return a + b == 0 ? 0 : (b - a) * 100 / (a + b);
        case 6: return q.pc == 0 ? 0 : (q.hi - q.lo) * 100 / q.pc;
        case 7: return q.lb;
        default: return q.turnover;
        }
    }

    static List<double[]> days(Q q) {
        List<double[]> d = new ArrayList<>(q.days);
        int today = markets.get(q.code.charAt(0))[0];
        if (q.open > 0 && (d.isEmpty() || d.get(d.size() - 1)[0] != today))
            d.add(new double[] {today, q.open, q.hi, q.lo, q.last, q.share, q.turnover});
        return d;
    }

    static List<double[]> weeks(List<double[]> days) {
        List<double[]> w = new ArrayList<>();
        LocalDate week = null;
        for (double[] d : days) {
            int v = (int) d[0];
            LocalDate monday = LocalDate.of(v / 10000, v / 100 % 100, v % 100).with(DayOfWeek.MONDAY);
            if (!monday.equals(week)) {
                w.add(d.clone());
                week = monday;
                continue;
            }
            double[] b = w.get(w.size() - 1);
            b[0] = d[0];
            b[2] = Math.max(b[2], d[2]);
            b[3] = Math.min(b[3], d[3]);
            b[4] = d[4];
            b[5] += d[5];
            b[6] += d[6];
        }
        return w;
    }

    /** One price step of a code (up on even moves, down on odd ones), pushed to its subscribers; false for an unknown code. */
    public static boolean move(String code) {
        synchronized (LOCK) {
            Q q = quotes.get(code);
            if (q == null) return false;
            double step = q.type != 'S' && q.type != 'W' ? 1 : code.charAt(0) != 'E' ? 0.01 : hkStep(q.last);
            double d = q.moves++ % 2 == 0 ? step : -step;
            q.last = Math.round((q.last + d) * 1000) / 1000.0;
            q.hi = Math.max(q.hi, q.last);
            q.lo = Math.min(q.lo, q.last);
            for (int i = 0; i < 10; i++) {
                if (q.bp[i] > 0) q.bp[i] = Math.round((q.bp[i] + d) * 1000) / 1000.0;
                if (q.ap[i] > 0) q.ap[i] = Math.round((q.ap[i] + d) * 1000) / 1000.0;
            }
            double[] prev = q.ticks.isEmpty() ? null : q.ticks.get(q.ticks.size() - 1);
            int t = prev == null ? markets.get(code.charAt(0))[1] : (int) prev[0];
            int s = (t / 10000 * 3600 + t / 100 % 100 * 60 + t % 100) + 30;
            int[] side = d > 0 ? q.aq : q.bq;
            double share = q.type == 'I' ? 0 : Math.max(1, q.lot) * (1 + q.moves % 3);
            double[] tick = {s / 3600 * 10000 + s / 60 % 60 * 100 + s % 60, q.last, share, side[0], ' ', d > 0 ? 2 : 1};
            q.ticks.add(tick);
            q.share += share;
            q.turnover += share * q.last;
            rotate(q.bq);
            rotate(q.aq);
            int[] mt = markets.get(code.charAt(0));
            int two = (int) tick[0] / 10000 * 1800 + (int) tick[0] / 100 % 100 * 30 + (int) tick[0] % 100 / 2;
            byte[] last = new Out().u16(11011).i32(mt[0]).i32((int) tick[0]).str(code, 11).f32(q.last).f32(q.share).f32(q.turnover).bytes();
            byte[] tk = new Out().u16(11040).i32(mt[0]).u16(two).str(code, 11).u8(' ').f32(q.last).i32((int) share)
                    .f32(share * q.last).zeros(2).u8((int) tick[5]).u16((int) tick[3]).bytes();
            Out dp = new Out().u16(11041).i32(mt[0]).i32((int) tick[0]).str(code, 11);
            for (double[] a : new double[][] {q.bp, q.bv, q.ap, q.av}) for (double v : a) dp.f32(a == q.bv || a == q.av ? v / 100 : v);
            for (int[] a : new int[][] {q.bn, q.an}) for (int v : a) dp.u16(v);
            for (MarketServer m : RUNNING.values())
                for (Conn c : m.conns) {
                    Set<Integer> ch = c.subs.get(code);
                    if (ch == null) continue;
                    if (ch.contains(1) || ch.contains(8)) { c.send(last); c.send(tk); }
                    if (ch.contains(8)) c.send(dp.bytes());
                    if (ch.contains(2) && q.queue)
                        for (int sd = 1; sd >= 0; sd--) {
                            Out b = new Out().u16(11018).i32(mt[0]).u16(two).str(code, 11).u8(sd);
                            for (int v : sd == 1 ? q.bq : q.aq) b.u16(v);
                            c.send(b.bytes());
                        }
                }
            return true;
        }
    }

    static void rotate(int[] a) {
        int n = 0;
        while (n < a.length && a[n] != 0) n++;
        if (n > 1) { int x = a[0]; System.arraycopy(a, 1, a, 0, n - 1); a[n - 1] = x; }
    }

    static double hkStep(double p) {
        double[][] t = {{0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05}, {200, 0.1}, {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}};
        for (double[] r : t) if (p < r[0]) return r[1];
        return 5;
    }

    static void timerTick() {
        long now = System.currentTimeMillis();
        if (pushIntervalMs <= 0 || now - lastMove < pushIntervalMs) return;
        lastMove = now;
        Set<String> codes = new TreeSet<>();
        for (MarketServer m : RUNNING.values()) for (Conn c : m.conns) codes.addAll(c.subs.keySet());
        for (String code : codes) {
            Q q = quotes.get(code);
            if (q != null && q.moves < MAX_MOVES) move(code);
        }
    }

    static void load(Path file) throws IOException {
        users = new HashMap<>(); brokers = new HashMap<>(); versions = new ConcurrentHashMap<>(); connect = new HashMap<>();
        markets = new HashMap<>(); quotes = new LinkedHashMap<>(); f10 = new HashMap<>(); cats = new ArrayList<>(); news = new ArrayList<>();
        List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
        lines.sort(Comparator.comparing(l -> !l.startsWith("q|")));
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] a = line.split("\\|", -1);
            Q q = a.length > 1 ? quotes.get(a[1]) : null;
            switch (a[0]) {
            case "proxy": proxy = a; break;
            case "user": users.put(a[1], new String[] {a[2], a[3]}); break;
            case "guest": guest = new String[] {"", a[1]}; break;
            case "version": versions.put(a[1], a[2]); break;
            case "connect": connect.put(Integer.parseInt(a[1]), List.of(a[2].split(","))); break;
            case "market":
                List<Integer> m = new ArrayList<>(List.of(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                for (String s : a[4].split("[,-]")) m.add(Integer.parseInt(s));
                markets.put(a[1].charAt(0), m.stream().mapToInt(Integer::intValue).toArray());
                break;
            case "q":
                q = new Q();
                q.code = a[1]; q.type = a[2].charAt(0); q.group = a[3].charAt(0); q.acc = Integer.parseInt(a[4]);
                q.lot = Integer.parseInt(a[5]); q.cur = a[6]; q.names = a[7];
                double[] v = nums(a, 8);
                q.pc = v[0]; q.open = v[1]; q.hi = v[2]; q.lo = v[3]; q.last = v[4]; q.share = v[5]; q.turnover = v[6]; q.pe = v[7]; q.lb = v[8];
                quotes.put(q.code, q);
                break;
            case "day": q.days.add(nums(a, 2)); break;
            case "tick":
                double[] t = nums(Arrays.copyOf(a, 6), 2);
                double prev = q.ticks.isEmpty() ? q.pc : q.ticks.get(q.ticks.size() - 1)[1];
                q.ticks.add(new double[] {t[0], t[1], t[2], t[3], a[6].isEmpty() ? ' ' : a[6].charAt(0), t[1] > prev ? 2 : t[1] < prev ? 1 : 0});
                break;
            case "bid": case "ask":
                String[] lv = a[2].split(",");
                for (int i = 0; i < lv.length && i < 10; i++) {
                    String[] x = lv[i].split(":");
                    (a[0].equals("bid") ? q.bp : q.ap)[i] = Double.parseDouble(x[0]);
                    (a[0].equals("bid") ? q.bv : q.av)[i] = Double.parseDouble(x[1]);
                    (a[0].equals("bid") ? q.bn : q.an)[i] = Integer.parseInt(x[2]);
                }
                break;
            case "queue":
                q.queue = true;
                for (int s = 0; s < 2; s++) {
                    String[] x = a[2 + s].split(",");
                    for (int i = 0; i < x.length && i < 40; i++) (s == 0 ? q.bq : q.aq)[i] = Integer.parseInt(x[i]);
                }
                break;
            case "msg": q.msg = a[2]; break;
            case "broker": brokers.put(a[1], new String[] {a[2], a[3]}); break;
            case "cat": cats.add(a); break;
            case "news": news.add(a); break;
            case "f10": f10.computeIfAbsent(a[1], k -> new ArrayList<>()).add(new String[] {a[2], a[3]}); break;
            default: throw new IOException("market.txt: unknown record " + a[0]);
            }
        }
    }

    static double[] nums(String[] a, int from) {
        double[] v = new double[a.length - from];
        for (int i = 0; i < v.length; i++) v[i] = a[from + i].isEmpty() ? 0 : Double.parseDouble(a[from + i]);
        return v;
    }

    static String pick(String s, int lan) {
        String[] v = s.split("~", -1);
        return v[lan >= 0 && lan < v.length ? lan : 0].replace("\\n", "\n").replace("{http}", HttpServerStandIn.base());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int u16(byte[] f, int o) { return (f[o] & 255) | (f[o + 1] & 255) << 8; }

    static int i32(byte[] f, int o) { return u16(f, o) | u16(f, o + 2) << 16; }

    static String str(byte[] f, int o, int n) {
        int e = o;
        while (e < o + n && e < f.length && f[e] != 0) e++;
        return new String(f, o, e - o, StandardCharsets.UTF_8);
    }

    static String rstr(byte[] f, int o, int n) {
        byte[] r = new byte[n];
        for (int i = 0; i < n; i++) r[i] = f[o + n - 1 - i];
        return str(r, 0, n);
    }

    /** Little-endian body builder. */
    static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        Out u8(int v) { b.write(v); return this; }
        Out u16(int v) { b.write(v); b.write(v >> 8); return this; }
        Out i32(int v) { return u16(v).u16(v >> 16); }
        Out f32(double v) { return i32(Float.floatToIntBits((float) v)); }
        Out f64(double v) { long x = Double.doubleToLongBits(v); return i32((int) x).i32((int) (x >> 32)); }
        Out zeros(int n) { return raw(new byte[n], 0, n); }
        Out raw(byte[] x, int off, int n) { b.write(x, off, n); return this; }
        Out str(String s, int n) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            int k = Math.min(n, x.length);
            while (k < x.length && k > 0 && (x[k] & 0xc0) == 0x80) k--;
            return raw(x, 0, k).zeros(n - k);
        }
        Out rev(String s, int n) {
            byte[] x = new Out().str(s, n).bytes();
            for (int i = n - 1; i >= 0; i--) b.write(x[i]);
            return this;
        }
        Out vstr(String s) { byte[] x = s.getBytes(StandardCharsets.UTF_8); return u16(x.length).raw(x, 0, x.length); }
        Out lstr(String s) { byte[] x = s.getBytes(StandardCharsets.UTF_8); return i32(x.length).raw(x, 0, x.length); }
        byte[] bytes() { return b.toByteArray(); }
    }
}
