/*
 * Stand-in for the app's backend server (Users/Bikes/Warning/Sys .ashx), run beside the app in the test JVM.
 * Listens on ports 80 and 443 of the address "api.example" resolves to (hosts file ../../hosts, given with
 * -Djdk.net.hosts.file); the API (/Api/) answers over HTTPS alone (403 over plain HTTP). HTTPS uses server.p12 (class path resource, else stubs/host/standin/ from the project root),
 * which the run's JVM trusts by -Djavax.net.ssl.trustStore (pom.xml's surefire argLine).
 * State is kept in memory.
 * The data file (JSON) holds what taillights reported: {"<device id>": {"msgs": [{Status, Lat, Lng, CreateDate,
 * Remark}], "gps": [{lat, lng, time}]}}; messages get ID, DeviceId and GpsStatus (1 when Lat is given) here.
 *
 * POST, form (updatebikepic: multipart with file part pfile); every answer is JSON {status, message, ...}.
 * Calls marked * take token: status -1 when it is unknown or expired; status 0 = refused, with a message.
 * Users.ashx   register      mobile, password                        -> {status, message}
 *              login         mobile, password                        -> {status, message, token, expiretime (ms),
 *                            contactcount, result: {userid, nickname, mobile, avatar, bikecount}}
 *              resetpwd      mobile, password                        -> {status, message}
 *              savecontact*  typ (1 main, 2 secondary), id (0 = new), nickname, phone -> {status, message}
 *                            (a user has one contact per typ; empty nickname and phone remove it)
 * Bikes.ashx   getbikes*                                             -> {status, message, result: [{ID, DeviceId,
 *                            TheftModel, BikePic, BikeName, BikeVer, ContactNickName, ContactPhone}]}
 *              bind*         mac (the 20-character device id)        -> {status, message, bikeid, bikename, theftmodel}
 *              updatemac*    bikeid, mac (new device id)             -> {status, message}
 *              updatebikename* bikeid, name (at most 16 characters)  -> {status, message}
 *              updatebikepic*  bikeid, pfile                         -> {status, message, path (URL served here)}
 *              settheftmodel*  bikeid, theftmodel                    -> {status, message, theftmodel}
 *              unbind*       bikeid                                  -> {status, message}
 *              getbikecontacts* bikeid                               -> {status, message, result: [{id, typ, nickname,
 *                            phone}]} (the bike owner's contacts)
 *              getmsg*       bikeid (0 = all the user's bikes)       -> {status, message, result: [{ID, DeviceId,
 *                            Status, GpsStatus, Lat, Lng, CreateDate, Remark}]}
 *              delmsg*       ids (",1,2")                            -> {status, message}
 * Warning.ashx getgpslist*   bikeid                                  -> {status, message, result: [{lat, lng, time}]}
 * Sys.ashx     getversion*   bikeid                                  -> {status, message, version (fwVersion),
 *                            file: http://api.example/files/fw.zip}
 * GET /files/<name> serves the firmware zip and uploaded pictures; GET /weideng/index.html the instructions page.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
    public static long lifetime = 7 * 24 * 3600 * 1000L; // login lifetime in ms; a test may shorten it before logging in
    public static String fwVersion = "1.1";
    static final String PASS = "standin", HOST = "http://api.example/files/";
    static BackendServer inst;

    static class User { int userid, bikecount; String nickname, mobile, avatar = ""; transient String password; }
    static class Bike { int ID, TheftModel = 1; String DeviceId, BikePic = "", BikeName = "我的爱车", BikeVer = "1.0",
            ContactNickName, ContactPhone; transient String owner; }
    static class Contact { int id, typ; String nickname, phone; transient String owner; }
    static class Msg { int ID, Status, GpsStatus; String DeviceId, Lat, Lng, CreateDate, Remark; }
    static class Dev { List<Msg> msgs = new ArrayList<>(); List<JsonObject> gps = new ArrayList<>(); }

    final Gson gson = new Gson();
    final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, Long> expires = new HashMap<>();
    final Map<Integer, Bike> bikes = new LinkedHashMap<>();
    final List<Contact> contacts = new ArrayList<>();
    Map<String, Dev> devs = new HashMap<>();
    Map<String, String> p;
    File dir;
    int seq;

    /** Starts the server once (later calls return it). */
    public static synchronized BackendServer start(File dataFile) throws Exception {
        if (inst == null) { (inst = new BackendServer()).open(); inst.load(dataFile); }
        return inst;
    }

    synchronized void load(File f) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(f), UTF_8)) {
            devs = gson.fromJson(r, new TypeToken<Map<String, Dev>>() {}.getType());
        }
        for (Map.Entry<String, Dev> e : devs.entrySet())
            for (Msg m : e.getValue().msgs) { m.ID = ++seq; m.DeviceId = e.getKey(); m.GpsStatus = m.Lat != null ? 1 : 0; }
    }

    void open() throws Exception {
        dir = Files.createTempDirectory("standin").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "fw.zip")))) {
            String[] e = {"manifest.json", "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}",
                    "app.bin", "stand-in firmware " + fwVersion, "app.dat", "init packet"};
            for (int i = 0; i < e.length; i += 2) { z.putNextEntry(new ZipEntry(e[i])); z.write(e[i + 1].getBytes(UTF_8)); }
        }
        InputStream in = BackendServer.class.getResourceAsStream("server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(in != null ? in : new FileInputStream("stubs/host/standin/server.p12"), PASS.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);

        InetAddress a = InetAddress.getByName("api.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(a, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(a, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sc));
        for (HttpServer h : new HttpServer[]{http, https}) { h.createContext("/", this); h.start(); }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int code = 200;
        if (path.startsWith("/Api/") && !(ex instanceof HttpsExchange)) {
            out = new byte[0];
            code = 403;
        } else if (path.startsWith("/Api/")) {
            out = gson.toJson(api(path.substring(5).replace(".ashx", "") + "." + params(ex))).getBytes(UTF_8);
        } else if (path.equals("/weideng/index.html")) {
            type = "text/html; charset=utf-8";
            out = ("<html><head><meta charset=\"utf-8\"><title>产品说明</title></head><body><h3>智能尾灯使用说明</h3>"
                    + "<p>1. 长按尾灯按键开机，打开手机蓝牙。</p><p>2. 输入或扫描尾灯上的20位激活码，绑定尾灯。</p>"
                    + "<p>3. 在首页连接尾灯，设置防盗模式，查看告警消息和车辆位置。</p></body></html>").getBytes(UTF_8);
        } else {
            File f = new File(dir, new File(path).getName());
            type = "application/octet-stream";
            code = path.startsWith("/files/") && f.isFile() ? 200 : 404;
            out = code == 200 ? Files.readAllBytes(f.toPath()) : new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Reads the form (or multipart form: file parts kept as ISO-8859-1 text) into p; returns the action. */
    String params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        String s = new String(bo.toByteArray(), ISO_8859_1), ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        p = new HashMap<>();
        if (ct.startsWith("multipart/")) {
            for (String part : s.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String v = part.substring(h + 4, part.length() - 2);
                p.put(m.group(1), part.substring(0, h).contains("filename=") ? v : new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        } else for (String kv : s.split("&")) {
            String[] k = kv.split("=", 2);
            if (k.length == 2) p.put(URLDecoder.decode(k[0], "UTF-8"), URLDecoder.decode(k[1], "UTF-8"));
        }
        return p.get("action");
    }

    String q(String k) { return p.containsKey(k) ? p.get(k) : ""; }

    int n(String k) {
        try { return Integer.parseInt(q(k)); } catch (NumberFormatException e) { return 0; }
    }

    static Map<String, Object> r(int status, String message, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Contact contact(String owner, int typ) {
        for (Contact c : contacts) if (c.owner.equals(owner) && c.typ == typ) return c;
        return null;
    }

    Bike device(String id) {
        for (Bike b : bikes.values()) if (b.DeviceId.equals(id)) return b;
        return null;
    }

    Dev dev(String id) { return devs.containsKey(id) ? devs.get(id) : new Dev(); }

    Map<String, Object> api(String call) throws IOException {
        User u = users.get(q("mobile"));
        switch (call) {
            case "Users.register":
                if (q("mobile").isEmpty() || q("password").isEmpty()) return r(0, "手机号和密码不能为空");
                if (u != null) return r(0, "该手机号已注册");
                u = new User();
                u.userid = ++seq;
                u.nickname = u.mobile = q("mobile");
                u.password = q("password");
                users.put(u.mobile, u);
                return r(1, "注册成功");
            case "Users.login":
                if (u == null) return r(0, "该手机号未注册");
                if (!u.password.equals(q("password"))) return r(0, "密码错误");
                String tok = UUID.randomUUID().toString();
                tokens.put(tok, u);
                expires.put(tok, System.currentTimeMillis() + lifetime);
                u.bikecount = 0;
                for (Bike b : bikes.values()) if (b.owner.equals(u.mobile)) u.bikecount++;
                int cc = (contact(u.mobile, 1) != null ? 1 : 0) + (contact(u.mobile, 2) != null ? 1 : 0);
                return r(1, "登录成功", "token", tok, "expiretime", expires.get(tok), "contactcount", cc, "result", u);
            case "Users.resetpwd":
                if (u == null) return r(0, "该手机号未注册");
                if (q("password").isEmpty()) return r(0, "密码不能为空");
                u.password = q("password");
                return r(1, "密码已重置");
        }
        Long exp = expires.get(q("token"));
        if (exp == null || exp < System.currentTimeMillis()) return r(-1, "登录已过期，请重新登录");
        u = tokens.get(q("token"));
        Bike b = bikes.get(n("bikeid"));
        if (b != null && !b.owner.equals(u.mobile)) b = null;
        List<Object> list = new ArrayList<>();
        switch (call) {
            case "Users.savecontact":
                Contact c = contact(u.mobile, n("typ"));
                for (Contact o : contacts) if (o.owner.equals(u.mobile) && o.id == n("id")) c = o;
                if (q("nickname").isEmpty() && q("phone").isEmpty()) {
                    contacts.remove(c);
                    return r(1, "联系人已删除");
                }
                if (c == null) {
                    contacts.add(c = new Contact());
                    c.id = ++seq;
                    c.owner = u.mobile;
                }
                c.typ = n("typ");
                c.nickname = q("nickname");
                c.phone = q("phone");
                return r(1, "联系人已保存");
            case "Bikes.getbikes":
                Contact main = contact(u.mobile, 1);
                for (Bike o : bikes.values()) {
                    if (!o.owner.equals(u.mobile)) continue;
                    o.ContactNickName = main != null ? main.nickname : "";
                    o.ContactPhone = main != null ? main.phone : "";
                    list.add(o);
                }
                return r(1, "加载成功", "result", list);
            case "Bikes.bind":
                if (q("mac").length() != 20) return r(0, "激活码有误");
                if (device(q("mac")) != null) return r(0, "该设备已被绑定");
                b = new Bike();
                b.ID = ++seq;
                b.DeviceId = q("mac");
                b.owner = u.mobile;
                bikes.put(b.ID, b);
                return r(1, "绑定成功", "bikeid", b.ID, "bikename", b.BikeName, "theftmodel", b.TheftModel);
            case "Bikes.getmsg":
                for (Bike o : bikes.values())
                    if (o.owner.equals(u.mobile) && (n("bikeid") == 0 || o == b)) list.addAll(dev(o.DeviceId).msgs);
                return r(1, "加载成功", "result", list);
            case "Bikes.delmsg":
                List<String> ids = Arrays.asList(q("ids").split(","));
                for (Bike o : bikes.values())
                    if (o.owner.equals(u.mobile)) dev(o.DeviceId).msgs.removeIf(m -> ids.contains("" + m.ID));
                return r(1, "删除成功");
        }
        if (b == null) return r(0, "车辆不存在");
        switch (call) {
            case "Bikes.updatemac":
                if (q("mac").length() != 20) return r(0, "激活码有误");
                if (device(q("mac")) != null) return r(0, "该设备已被绑定");
                b.DeviceId = q("mac");
                return r(1, "更换设备成功");
            case "Bikes.updatebikename":
                if (q("name").length() > 16) return r(0, "车辆昵称不能超过16个字");
                b.BikeName = q("name");
                return r(1, "车辆昵称已保存");
            case "Bikes.updatebikepic":
                String name = "pic" + (++seq) + ".jpg";
                Files.write(new File(dir, name).toPath(), q("pfile").getBytes(ISO_8859_1));
                return r(1, "车辆图片已保存", "path", b.BikePic = HOST + name);
            case "Bikes.settheftmodel":
                b.TheftModel = n("theftmodel");
                return r(1, "防盗模式已设置", "theftmodel", b.TheftModel);
            case "Bikes.unbind":
                bikes.remove(b.ID);
                return r(1, "解除绑定成功");
            case "Bikes.getbikecontacts":
                for (Contact o : contacts) if (o.owner.equals(b.owner)) list.add(o);
                return r(1, "加载成功", "result", list);
            case "Warning.getgpslist":
                return r(1, "加载成功", "result", dev(b.DeviceId).gps);
            case "Sys.getversion":
                return r(1, "加载成功", "version", fwVersion, "file", HOST + "fw.zip");
        }
        return r(0, "未知的请求");
    }
}
