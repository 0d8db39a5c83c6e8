/*
 * 车队服务器的替身（stubs/）：真正的服务器在这里连不上。这是一个小而能用的替代品，
 * 用 JDK 自带的 HTTP 服务器监听 127.0.0.1，数据来自旁边的种子文件 fleet-seed.json，
 * 每个回答都由这些数据和请求算出。可单独运行（main），也可在测试的 JVM 里启动。
 */
package fleet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FleetServer {

    public static final String MOBILE = "/webapi/v2.5/rest/ptgps/mobile/";
    public static final String VERSION = "/webapi/ptgps/v1.0/ver/index.ashx";
    public static final int SIGN_ERROR = 3;
    private static final int STATE_PAGE = 20;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;
    /** 每个用户当前的 code（每次登录换新） */
    private final Map<String, String> codes = new HashMap<>();
    /** 收到的查岗回复：msgid → 内容 */
    private final Map<String, String> replies = new HashMap<>();

    public FleetServer(String seedFile, int port) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static FleetServer start(String seedFile, int port) throws IOException {
        FleetServer server = new FleetServer(seedFile, port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String seed = args.length > 1 ? args[1] : "stubs/server/fleet/fleet-seed.json";
        FleetServer server = start(seed, port);
        System.out.println("车队服务器替身: " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Map<String, String> getReplies() {
        return new HashMap<>(replies);
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            JsonObject answer;
            synchronized (this) {
                if (path.equals(VERSION)) {
                    answer = version();
                } else if (path.startsWith(MOBILE)) {
                    answer = mobile(path.substring(MOBILE.length()), p);
                } else {
                    answer = fail("未知的接口");
                }
            }
            body = gson.toJson(answer);
        } catch (RuntimeException e) {
            body = gson.toJson(fail("服务器错误: " + e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // ------------------------------------------------------------ 接口

    private JsonObject mobile(String action, Map<String, String> p) {
        if (action.equals("login")) {
            return login(p.get("username"), p.get("password"));
        }
        JsonObject user = signedUser(p);
        if (user == null) {
            JsonObject o = fail("签名错误");
            o.addProperty("errCode", SIGN_ERROR);
            return o;
        }
        switch (action) {
            case "password": return password(user, p);
            case "online": return online(user);
            case "suggest": return suggest(user, p.get("keyword"));
            case "position": return position(user, p.get("type"), p.get("ids"));
            case "pressure/instant": return pressureInstant(user, p.get("ids"));
            case "pressure": return pressure(user, p.get("type"), p.get("ids"));
            case "state": return state(user, p.get("lastId"));
            case "level": return level(user);
            case "vehicle": return vehicle(user, p.get("unitId"));
            case "info": return info(user, p.get("ids"));
            case "track": return track(user, p);
            case "alarm/get": return alarmFlag(user);
            case "alarm/set":
                user.addProperty("alarmFlag", Integer.parseInt(p.get("flag")));
                return alarmFlag(user);
            case "govmsg/platefind.ashx":
                if (!"unitrsp".equals(p.get("action")) || p.get("msgid") == null) {
                    return fail("参数错误");
                }
                replies.put(p.get("msgid"), p.get("content"));
                return ok();
            default:
                return fail("未知的接口");
        }
    }

    /** 登录：密码为大写 MD5；每次登录给这个用户一个新的 code */
    public synchronized JsonObject login(String username, String password) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equals(username)) {
                if (!str(u, "password").equalsIgnoreCase(password == null ? "" : password)) {
                    return fail("用户名或密码错误");
                }
                String code = UUID.randomUUID().toString().replace("-", "");
                codes.put(str(u, "userId"), code);
                JsonObject o = ok();
                o.addProperty("code", code);
                o.addProperty("userId", str(u, "userId"));
                o.addProperty("unitId", str(u, "unitId"));
                o.addProperty("userType", str(u, "userType"));
                o.addProperty("company", str(u, "company"));
                return o;
            }
        }
        return fail("用户名或密码错误");
    }

    /** sign = 大写 MD5(code + timestamp)，code 为该用户最近一次登录所得 */
    private JsonObject signedUser(Map<String, String> p) {
        String sign = p.get("sign");
        String timestamp = p.get("timestamp");
        if (sign == null || timestamp == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String code = codes.get(str(u, "userId"));
            if (code != null && md5(code + timestamp).equalsIgnoreCase(sign)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject password(JsonObject user, Map<String, String> p) {
        if (!str(user, "password").equalsIgnoreCase(p.get("oripwd"))) {
            return fail("原密码错误");
        }
        user.addProperty("password", p.get("newpwd").toUpperCase());
        return ok();
    }

    private JsonObject online(JsonObject user) {
        int online = 0;
        int offline = 0;
        for (JsonObject car : cars(user)) {
            if (car.get("online").getAsBoolean()) {
                online++;
            } else {
                offline++;
            }
        }
        JsonObject o = ok();
        o.addProperty("online", online);
        o.addProperty("offline", offline);
        return o;
    }

    private JsonObject suggest(JsonObject user, String keyword) {
        JsonArray list = new JsonArray();
        for (JsonObject car : cars(user)) {
            if (keyword != null && !keyword.isEmpty() && str(car, "vehicleNo").contains(keyword)) {
                list.add(pick(car, "vehicleNo", "vehicleColor", "vehicleId"));
            }
        }
        JsonObject o = ok();
        o.add("vehicle", list);
        return o;
    }

    private JsonObject position(JsonObject user, String type, String ids) {
        JsonArray list = new JsonArray();
        List<String> wanted = ids == null ? new ArrayList<>() : Arrays.asList(ids.split(","));
        for (JsonObject car : cars(user)) {
            boolean match = "2".equals(type) ? str(car, "vehicleNo").equals(ids) : wanted.contains(str(car, "vehicleId"));
            if (match) {
                JsonObject info = pick(car, "vehicleId", "vehicleNo", "lat", "lng", "speed", "direct", "state", "time",
                        "driveName", "phone", "oilbox");
                info.addProperty("isGps", car.get("online").getAsBoolean() ? "1" : "0");
                list.add(info);
            }
        }
        JsonObject o = ok();
        o.add("vehicles", list);
        return o;
    }

    /** 每个 id 一个状态：0 无胎压数据，1 报警，2 正常 */
    private JsonObject pressureInstant(JsonObject user, String ids) {
        JsonArray list = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject car = car(user, id);
            List<JsonObject> sensors = car == null ? new ArrayList<>() : sensors(id, null);
            if (sensors.isEmpty()) {
                list.add(0);
            } else {
                boolean alarm = false;
                for (JsonObject s : sensors) {
                    alarm |= warning(car, s) != null;
                }
                list.add(alarm ? 1 : 2);
            }
        }
        JsonObject o = ok();
        o.add("vehicles", list);
        return o;
    }

    /** 类型 1：ids 为车辆 id；类型 3：ids 为胎压报警记录 id，用记录里的读数 */
    private JsonObject pressure(JsonObject user, String type, String ids) {
        JsonObject car = null;
        JsonObject alarmRecord = null;
        if ("3".equals(type)) {
            for (JsonElement e : data.getAsJsonArray("tyreAlarms")) {
                if (str(e.getAsJsonObject(), "id").equals(ids)) {
                    alarmRecord = e.getAsJsonObject();
                    car = car(user, str(alarmRecord, "vehicleId"));
                }
            }
        } else if ("1".equals(type)) {
            car = car(user, ids);
        }
        if (car == null) {
            return fail("没有胎压数据");
        }
        List<JsonObject> sensors = sensors(str(car, "vehicleId"), alarmRecord);
        JsonObject vehicle = pick(car, "vehicleId", "vehicleNo", "tempLimit");
        vehicle.addProperty("tyreNum", sensors.size());
        JsonArray sensorList = new JsonArray();
        boolean alarm = false;
        for (JsonObject s : sensors) {
            JsonObject sensor = s.deepCopy();
            String warn = warning(car, s);
            sensor.addProperty("warnFlag", warn == null ? 0 : 1);
            if (warn != null) {
                sensor.addProperty("warnDesc", warn);
                alarm = true;
            }
            sensorList.add(sensor);
        }
        vehicle.addProperty("alarm", alarm);
        vehicle.add("sensorList", sensorList);
        JsonArray vehicles = new JsonArray();
        vehicles.add(vehicle);
        JsonObject o = ok();
        o.add("vehicles", vehicles);
        return o;
    }

    private String warning(JsonObject car, JsonObject sensor) {
        double pressure = Double.parseDouble(str(sensor, "pressure"));
        double temp = Double.parseDouble(str(sensor, "temp"));
        if (pressure > sensor.get("pHLimit").getAsDouble()) {
            return "压力过高";
        }
        if (pressure < sensor.get("pLLimit").getAsDouble()) {
            return "压力过低";
        }
        if (temp > car.get("tempLimit").getAsDouble()) {
            return "温度过高";
        }
        return null;
    }

    /** 用户的车辆按 vehicleId 排序，取 lastId 之后的一页 */
    private JsonObject state(JsonObject user, String lastId) {
        List<JsonObject> cars = cars(user);
        cars.sort((a, b) -> str(a, "vehicleId").compareTo(str(b, "vehicleId")));
        JsonArray list = new JsonArray();
        for (JsonObject car : cars) {
            if ((lastId == null || "0".equals(lastId) || str(car, "vehicleId").compareTo(lastId) > 0) && list.size() < STATE_PAGE) {
                JsonObject s = pick(car, "vehicleId", "vehicleNo", "state");
                s.addProperty("gps", car.get("online").getAsBoolean() ? 1 : 0);
                list.add(s);
            }
        }
        JsonObject o = ok();
        o.add("state", list);
        return o;
    }

    /** 用户单位之下的各级单位，和直属于用户单位的车辆 */
    private JsonObject level(JsonObject user) {
        JsonArray units = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (!str(unit, "unitId").equals(str(user, "unitId")) && underUnit(str(unit, "unitId"), str(user, "unitId"))) {
                units.add(pick(unit, "unitId", "parentUnitID", "unitName"));
            }
        }
        JsonObject o = vehicle(user, str(user, "unitId"));
        o.addProperty("userType", str(user, "userType"));
        o.add("level", units);
        return o;
    }

    private JsonObject vehicle(JsonObject user, String unitId) {
        JsonArray list = new JsonArray();
        for (JsonObject car : cars(user)) {
            if (str(car, "unitId").equals(unitId)) {
                list.add(pick(car, "vehicleId", "vehicleNo", "vehicleColor"));
            }
        }
        JsonObject o = ok();
        o.add("vehicle", list);
        return o;
    }

    private JsonObject info(JsonObject user, String ids) {
        JsonArray list = new JsonArray();
        List<String> wanted = ids == null ? new ArrayList<>() : Arrays.asList(ids.split(","));
        for (JsonObject car : cars(user)) {
            if (wanted.contains(str(car, "vehicleId"))) {
                JsonObject detail = pick(car, "vehicleId", "vehicleNo", "status", "driveName", "drivePhone", "drive2Name",
                        "drive2Phone", "brand");
                detail.addProperty("company", str(user, "company"));
                list.add(detail);
            }
        }
        JsonObject o = ok();
        o.add("vehicles", list);
        return o;
    }

    /** 时间段内的轨迹点；相邻的停车点并成一个停车点（beginTime..endTime），其余点按间隔(秒)抽稀 */
    private JsonObject track(JsonObject user, Map<String, String> p) {
        JsonObject car = car(user, p.get("vehicleId"));
        if (car == null) {
            return fail("没有这辆车");
        }
        long start;
        long end;
        try {
            SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            start = minute.parse(p.get("startTime")).getTime();
            end = minute.parse(p.get("endTime")).getTime() + 59999;
        } catch (ParseException | NullPointerException e) {
            return fail("时间格式错误");
        }
        long interval = p.get("interval") == null || p.get("interval").isEmpty() ? 0 : Long.parseLong(p.get("interval")) * 1000;
        JsonArray track = new JsonArray();
        JsonObject stop = null;
        long lastKept = -1;
        for (JsonElement e : data.getAsJsonArray("tracks")) {
            JsonObject pt = e.getAsJsonObject();
            long t = time(str(pt, "gpsTime"));
            if (!str(pt, "vehicleId").equals(str(car, "vehicleId")) || t < start || t > end) {
                continue;
            }
            if (Double.parseDouble(str(pt, "speed")) == 0) {
                if (stop == null) {
                    stop = pick(pt, "lat", "lng", "speed", "direct", "gpsTime");
                    stop.addProperty("stop", true);
                    stop.addProperty("beginTime", str(pt, "gpsTime"));
                    track.add(stop);
                    lastKept = t;
                }
                stop.addProperty("endTime", str(pt, "gpsTime"));
                continue;
            }
            stop = null;
            if (lastKept < 0 || t - lastKept >= interval) {
                JsonObject point = pick(pt, "lat", "lng", "speed", "direct", "gpsTime");
                point.addProperty("stop", false);
                track.add(point);
                lastKept = t;
            }
        }
        JsonObject o = ok();
        o.add("track", track);
        return o;
    }

    private JsonObject alarmFlag(JsonObject user) {
        JsonObject o = ok();
        o.addProperty("flag", user.get("alarmFlag").getAsInt());
        return o;
    }

    private JsonObject version() {
        JsonObject o = data.getAsJsonObject("version").deepCopy();
        o.addProperty("r", true);
        return o;
    }

    // ------------------------------------------------------------ 数据

    /** 用户单位及其下级单位的车辆 */
    private List<JsonObject> cars(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            if (underUnit(str(car, "unitId"), str(user, "unitId"))) {
                list.add(car);
            }
        }
        return list;
    }

    private JsonObject car(JsonObject user, String vehicleId) {
        for (JsonObject car : cars(user)) {
            if (str(car, "vehicleId").equals(vehicleId)) {
                return car;
            }
        }
        return null;
    }

    /** 车辆的胎压传感器；给了报警记录时用记录里的读数 */
    private List<JsonObject> sensors(String vehicleId, JsonObject alarmRecord) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sensors")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "vehicleId").equals(vehicleId)) {
                JsonObject sensor = s.deepCopy();
                sensor.remove("vehicleId");
                if (alarmRecord != null) {
                    for (JsonElement r : alarmRecord.getAsJsonArray("readings")) {
                        JsonObject reading = r.getAsJsonObject();
                        if (str(reading, "sensorId").equals(str(s, "sensorId"))) {
                            sensor.addProperty("pressure", str(reading, "pressure"));
                            sensor.addProperty("temp", str(reading, "temp"));
                        }
                    }
                }
                list.add(sensor);
            }
        }
        return list;
    }

    /** unitId 是否为 ancestorId 本身或其下级 */
    private boolean underUnit(String unitId, String ancestorId) {
        for (int guard = 0; unitId != null && guard < 100; guard++) {
            if (unitId.equals(ancestorId)) {
                return true;
            }
            String parent = null;
            for (JsonElement e : data.getAsJsonArray("units")) {
                if (str(e.getAsJsonObject(), "unitId").equals(unitId)) {
                    parent = str(e.getAsJsonObject(), "parentUnitID");
                }
            }
            unitId = parent;
        }
        return false;
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject pick(JsonObject src, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) {
            if (src.has(n)) {
                o.add(n, src.get(n));
            }
        }
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("r", true);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("r", false);
        o.addProperty("e", message);
        return o;
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
