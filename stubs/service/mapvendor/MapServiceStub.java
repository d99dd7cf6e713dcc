/*
 * Stand-in for the vendor's map web service (services.mapvendor.example:8080), which can't be had.
 * It serves every path MapServiceClient calls, plus the city packages and the update file that its
 * replies name, and computes each answer from its own small data: the cities of res/raw/city_db and
 * the places of two of them (Beijing, Guangzhou). Point the app at it with the system property
 * MapServiceClient.SERVICE_PROPERTY set to hostPort(). Like the client, every path takes the
 * longitude before the latitude.
 */
package mapvendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.tordavan.map.response.CollectRequest;
import net.tordavan.map.response.CollectResponse;
import net.tordavan.map.response.DeviceInfo;
import net.tordavan.map.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MapServiceStub {

    /** A row of the offline city list; ids, parents and pinyin as in res/raw/city_db. */
    static final class City {
        final int id, father;
        final String name, pinyin;
        final double lng, lat;
        /** An east-west and a north-south road that routes in this city follow, if it has any. */
        final String[] roads;

        City(int id, int father, String name, String pinyin, double lng, double lat, String... roads) {
            this.id = id;
            this.father = father;
            this.name = name;
            this.pinyin = pinyin;
            this.lng = lng;
            this.lat = lat;
            this.roads = roads;
        }
    }

    static final class Place {
        final int city;
        final String name, address, words;
        final double lng, lat;

        Place(int city, String name, String address, String words, double lng, double lat) {
            this.city = city;
            this.name = name;
            this.address = address;
            this.words = words;
            this.lng = lng;
            this.lat = lat;
        }
    }

    // Id 0 is the national overview package; a father of 0 marks a province (or the overview), a
    // municipality is its own father.
    static final City[] CITIES = {
        new City(0, 0, "全国概要包", "quanguo", 104.195397, 35.861660),
        new City(1, 1, "北京", "beijing", 116.407526, 39.904030, "长安街", "王府井大街"),
        new City(2, 2, "上海", "shanghai", 121.473701, 31.230416),
        new City(3, 3, "天津", "tianjin", 117.200983, 39.084158),
        new City(4, 4, "重庆", "chongqing", 106.551556, 29.563009),
        new City(5, 0, "广东", "guangdong", 113.266531, 23.132191),
        new City(6, 5, "广州", "guangzhou", 113.264385, 23.129112, "天河路", "体育东路"),
        new City(7, 5, "深圳", "shenzhen", 114.057868, 22.543099),
        new City(8, 5, "珠海", "zhuhai", 113.576726, 22.270715),
        new City(9, 0, "浙江", "zhejiang", 120.153576, 30.287459),
        new City(10, 9, "杭州", "hangzhou", 120.155070, 30.274084),
        new City(11, 9, "宁波", "ningbo", 121.550357, 29.874557),
        new City(12, 9, "温州", "wenzhou", 120.699367, 27.994267),
        new City(13, 0, "四川", "sichuan", 104.065735, 30.659462),
        new City(14, 13, "成都", "chengdu", 104.066541, 30.572269),
        new City(15, 13, "绵阳", "mianyang", 104.679114, 31.467459),
    };

    static final Place[] PLACES = {
        new Place(1, "天安门广场", "北京市东城区东长安街", "景点 广场", 116.397755, 39.903179),
        new Place(1, "北京站", "北京市东城区毛家湾胡同甲13号", "火车站 代售点 交通", 116.427287, 39.902842),
        new Place(1, "王府井百货大楼", "北京市东城区王府井大街255号", "商场 购物", 116.410886, 39.914167),
        new Place(1, "北京协和医院", "北京市东城区帅府园1号", "医院", 116.417432, 39.912285),
        new Place(1, "东单公交站", "北京市东城区东单北大街", "公交站 交通", 116.418700, 39.908900),
        new Place(1, "王府井咖啡厅", "北京市东城区王府井大街88号", "咖啡厅 美食", 116.411500, 39.911000),
        new Place(1, "前门烤鸭店", "北京市东城区前门大街30号", "美食 餐厅", 116.397900, 39.897800),
        new Place(1, "东长安街银行", "北京市东城区东长安街1号", "银行 ATM", 116.410200, 39.908600),
        new Place(1, "北京饭店", "北京市东城区东长安街33号", "酒店 住宿", 116.411000, 39.909500),
        new Place(1, "王府井邮局", "北京市东城区王府井大街", "邮局", 116.411900, 39.915500),
        new Place(1, "东单停车场", "北京市东城区东单三条", "停车场", 116.417000, 39.913200),
        new Place(1, "北京西站", "北京市丰台区莲花池东路118号", "火车站 代售点 交通", 116.321592, 39.894912),
        new Place(1, "国贸KTV", "北京市朝阳区建国门外大街1号", "KTV 娱乐", 116.458900, 39.909300),
        new Place(6, "广州塔", "广州市海珠区阅江西路222号", "景点", 113.324520, 23.106460),
        new Place(6, "广州火车站", "广州市越秀区环市西路159号", "火车站 代售点 交通", 113.257800, 23.149300),
        new Place(6, "天河城", "广州市天河区天河路208号", "商场 购物", 113.322800, 23.132500),
        new Place(6, "中山一院", "广州市越秀区中山二路58号", "医院", 113.289100, 23.131300),
        new Place(6, "体育中心公交站", "广州市天河区天河路", "公交站 交通", 113.324000, 23.137000),
        new Place(6, "文昌酒家", "广州市荔湾区文昌南路2号", "美食 餐厅 快餐", 113.245900, 23.120800),
        new Place(6, "花城广场咖啡厅", "广州市天河区花城大道", "咖啡厅 美食", 113.325500, 23.118900),
        new Place(6, "天河路银行", "广州市天河区天河路385号", "银行 ATM", 113.330000, 23.134000),
        new Place(6, "沙面宾馆", "广州市荔湾区沙面南街1号", "酒店 住宿", 113.243200, 23.107300),
        new Place(6, "天河加油站", "广州市天河区天河北路", "加油站", 113.328000, 23.141000),
        new Place(6, "天河电影院", "广州市天河区天河路208号", "电影院 娱乐", 113.322500, 23.132900),
    };

    /** Geodecode names the nearest place no farther than this, in metres. */
    static final double PLACE_REACH = 1000;
    /** A point lies in the nearest city whose centre is no farther than this, in metres. */
    static final double CITY_REACH = 60000;
    /** Device fields a complete report carries besides the required id and resID. */
    static final String[] REPORT_FIELDS = { "manuer", "model", "fingerprint", "version", "osversion", "sdkversion" };

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile int versionCode = 1;
    private volatile String versionName = "1.0";
    private volatile int minVersion = 0;
    private volatile String releaseNote = "";
    private volatile int dataVersion = 1;
    private volatile DeviceInfo lastReport;

    private MapServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the service on 127.0.0.1 at port, or at a free port when port is 0. */
    public static MapServiceStub start(int port) throws IOException {
        return new MapServiceStub(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "127.0.0.1:port", the value for MapServiceClient.SERVICE_PROPERTY. */
    public String hostPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + hostPort();
    }

    /** The version the update check announces (1, "1.0", 0 and "" at start). */
    public void setVersion(int versionCode, String versionName, int minVersion, String releaseNote) {
        this.versionName = versionName;
        this.minVersion = minVersion;
        this.releaseNote = releaseNote;
        this.versionCode = versionCode;
    }

    /** Republishes every city package with new contents, so each md5 and size changes. */
    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    /** The device of the last report that could be decoded, or null. */
    public DeviceInfo lastReport() {
        return lastReport;
    }

    public static void main(String[] args) throws IOException {
        MapServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // split keeps empty parts, so an empty keyword stays in its place. Each part is decoded
            // on its own, as a real server does, so an escaped "/" stays inside its part.
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), "UTF-8");
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            if (path.startsWith("/VendorCommon/client/version/json/")) {
                json(ex, version());
            } else if (path.equals("/mapApp/service/collect/run")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "text/plain", Base64.getEncoder().encode(collect(body).toByteArray()), null);
            } else if (path.startsWith("/files/") && p.length == 2) {
                City c = city(p[1].replaceFirst("\\.zip$", ""));
                if (c == null || !p[1].endsWith(".zip")) {
                    send(ex, 404, "text/plain", new byte[0], null);
                } else {
                    send(ex, 200, "application/zip", cityPackage(c), range);
                }
            } else if (path.equals("/update/" + updateFile())) {
                String text = "versionCode=" + versionCode + "\nversionName=" + versionName + "\n";
                send(ex, 200, "application/vnd.android.package-archive",
                        zip("version.txt", text.getBytes(StandardCharsets.UTF_8)), range);
            } else if (path.startsWith("/MapService/service/") && p.length >= 4) {
                json(ex, mapService(p));
            } else {
                send(ex, 404, "text/plain", new byte[0], null);
            }
        } catch (RuntimeException e) {
            // Numbers that don't parse and paths too short for their service.
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    // p is the path split at "/": MapService, service, then the service's own parts.
    private JSONObject mapService(String[] p) throws Exception {
        String service = p[2] + "/" + p[3];
        JSONObject o = new JSONObject();
        if (service.equals("offline/getCities")) {
            JSONArray list = new JSONArray();
            for (City c : CITIES) {
                byte[] zip = cityPackage(c);
                list.put(new JSONObject().put("pinyin", c.pinyin).put("name", c.name)
                        .put("md5", md5(zip)).put("filesize", String.valueOf(zip.length)));
            }
            return o.put("citylist", list);
        } else if (service.equals("offline/getCity")) {
            City c = city(p[4]);
            if (c == null) {
                return o.put("status", 1);
            }
            byte[] zip = cityPackage(c);
            return o.put("status", 0).put("pinyin", c.pinyin).put("md5", md5(zip))
                    .put("filesize", String.valueOf(zip.length)).put("url", baseUrl() + "/files/" + c.pinyin + ".zip");
        } else if (service.equals("offline/getfileid")) {
            City c = cityAt(Double.parseDouble(p[4]), Double.parseDouble(p[5]));
            return c == null ? o : o.put("pinyin", c.pinyin).put("name", c.name);
        } else if (service.equals("coordinate/geodecode")) {
            double lng = Double.parseDouble(p[4]), lat = Double.parseDouble(p[5]);
            JSONArray pois = new JSONArray();
            List<Place> found = near(search(""), lng, lat, PLACE_REACH);
            if (!found.isEmpty()) {
                pois.put(place(found.get(0), lng, lat));
            }
            return o.put("status", 0).put("pois", pois);
        } else if (service.equals("poi/sbk") && p[4].equals("total")) {
            return page(search(p[5]), Integer.parseInt(p[6]), Integer.parseInt(p[7]), null);
        } else if (service.equals("poi/sbc") && p[4].equals("total")) {
            double lng = Double.parseDouble(p[5]), lat = Double.parseDouble(p[6]);
            List<Place> found = near(search(p[7]), lng, lat, Double.parseDouble(p[8]));
            return page(found, Integer.parseInt(p[9]), Integer.parseInt(p[10]), new double[] { lng, lat });
        } else if (service.equals("nav/searchPathDetail")) {
            return route(p);
        }
        throw new IllegalArgumentException("no such service: " + service);
    }

    private JSONObject version() throws Exception {
        return new JSONObject().put("versioncode", versionCode).put("versionname", versionName)
                .put("minVersion", minVersion).put("releaseNote", releaseNote)
                .put("upgradePath", baseUrl() + "/update/" + updateFile());
    }

    private String updateFile() {
        return "TordavanMap-" + versionCode + ".apk";
    }

    // The form field "request" holds the URL-encoded Base64 of a CollectRequest.
    private CollectResponse collect(String form) {
        int errorNo = 0;
        String message = "ok";
        try {
            String encoded = null;
            for (String field : form.split("&")) {
                if (field.startsWith("request=")) {
                    encoded = URLDecoder.decode(field.substring(8), "UTF-8");
                }
            }
            DeviceInfo device = CollectRequest.parseFrom(Base64.getMimeDecoder().decode(encoded)).getClient();
            lastReport = device;
            StringBuilder missing = new StringBuilder();
            for (String name : REPORT_FIELDS) {
                if (!device.hasField(DeviceInfo.getDescriptor().findFieldByName(name))) {
                    missing.append(' ').append(name);
                }
            }
            if (missing.length() > 0) {
                errorNo = 1;
                message = "incomplete report, missing" + missing;
            }
        } catch (Exception e) {
            errorNo = 2;
            message = "bad request: " + e;
        }
        return CollectResponse.newBuilder()
                .setResponse(Response.newBuilder().setErrorNo(errorNo).setErrorMessage(message).build()).build();
    }

    // Places whose name, address or category words hold the keyword, in any case, in the data's order.
    private static List<Place> search(String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            if ((place.name + "|" + place.address + "|" + place.words).toLowerCase(Locale.ROOT).contains(key)) {
                found.add(place);
            }
        }
        return found;
    }

    // Those of found within radius metres of (lng, lat), nearest first.
    private static List<Place> near(List<Place> found, double lng, double lat, double radius) {
        if (!(radius >= 0)) {
            throw new IllegalArgumentException("radius " + radius);
        }
        found.removeIf(place -> meters(lng, lat, place.lng, place.lat) > radius);
        found.sort(Comparator.comparingDouble(place -> meters(lng, lat, place.lng, place.lat)));
        return found;
    }

    // Page number from 1; status 1 when nothing matches at all, count the rows of this page. With a
    // centre each row has its distance from it.
    private static JSONObject page(List<Place> found, int page, int size, double[] centre) throws Exception {
        if (page < 1 || size < 1) {
            throw new IllegalArgumentException("page and size start at 1");
        }
        JSONArray rows = new JSONArray();
        for (long i = (long) (page - 1) * size; i < Math.min(found.size(), (long) page * size); i++) {
            Place place = found.get((int) i);
            rows.put(centre == null ? place(place) : place(place, centre[0], centre[1]));
        }
        return new JSONObject().put("status", found.isEmpty() ? 1 : 0).put("total", found.size())
                .put("count", rows.length()).put("poi", rows);
    }

    private static JSONObject place(Place place) throws Exception {
        return new JSONObject().put("name", place.name).put("address", place.address).put("x", place.lng)
                .put("y", place.lat);
    }

    private static JSONObject place(Place place, double lng, double lat) throws Exception {
        return place(place).put("distance", Math.round(meters(lng, lat, place.lng, place.lat)));
    }

    // nav/searchPathDetail/{start lng}/{start lat}/{end lng}/{end lat}/{mode 0..2}: first along the
    // east-west road to the end's longitude, then along the north-south road to the end.
    private static JSONObject route(String[] p) throws Exception {
        JSONObject o = new JSONObject();
        double[] v = new double[4];
        int mode;
        try {
            for (int i = 0; i < 4; i++) {
                v[i] = Double.parseDouble(p[4 + i]);
            }
            mode = Integer.parseInt(p[8]);
        } catch (RuntimeException e) {
            return o.put("status", 1);
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(v[i]) || Math.abs(v[i]) > (i % 2 == 0 ? 180 : 90)) {
                return o.put("status", 1);
            }
        }
        if (mode < 0 || mode > 2 || (v[0] == v[2] && v[1] == v[3])) {
            return o.put("status", 1);
        }
        City from = cityAt(v[0], v[1]);
        if (from != cityAt(v[2], v[3])) {
            return o.put("status", 3);
        }
        String[] roads = from == null ? new String[0] : from.roads;
        JSONArray segments = new JSONArray();
        String lastDirection = null;
        double[][] legs = { { v[0], v[1], v[2], v[1] }, { v[2], v[1], v[2], v[3] } };
        for (int i = 0; i < 2; i++) {
            double[] leg = legs[i];
            long length = Math.round(meters(leg[0], leg[1], leg[2], leg[3]));
            if (length == 0) {
                continue;
            }
            String direction = i == 0 ? (leg[2] > leg[0] ? "东" : "西") : (leg[3] > leg[1] ? "北" : "南");
            // Heading east then north, or west then south, turns left.
            String action = lastDirection == null ? "直行"
                    : ("东".equals(lastDirection) == "北".equals(direction)) ? "左转" : "右转";
            String road = roads.length > i ? roads[i] : null;
            String text = ("直行".equals(action) ? "" : action + "，") + (road == null ? "" : "沿" + road)
                    + "向" + direction + "行驶"
                    + (length > 1000 ? String.format(Locale.ROOT, "%.1f公里", length / 1000.0) : length + "米");
            segments.put(new JSONObject()
                    .put("coor", String.format(Locale.ROOT, "%.6f,%.6f,%.6f,%.6f", leg[0], leg[1], leg[2], leg[3]))
                    .put("roadLength", length).put("roadName", road == null ? "无名道路" : road)
                    .put("action", action).put("direction", direction).put("textInfo", text));
            lastDirection = direction;
        }
        return o.put("status", 0).put("segmentList", segments);
    }

    private static City city(String pinyin) {
        for (City c : CITIES) {
            if (c.pinyin.equalsIgnoreCase(pinyin)) {
                return c;
            }
        }
        return null;
    }

    // The city (a municipality or a province's city, not a province) nearest to the point within
    // CITY_REACH, or null.
    private static City cityAt(double lng, double lat) {
        City best = null;
        for (City c : CITIES) {
            if (c.father != 0 && meters(lng, lat, c.lng, c.lat) <= CITY_REACH
                    && (best == null || meters(lng, lat, c.lng, c.lat) < meters(lng, lat, best.lng, best.lat))) {
                best = c;
            }
        }
        return best;
    }

    // Zip of <pinyin>.dat (a header line, then one line per place of the city, of the province's
    // cities, or of all for the overview) and <pinyin>.inx (line count and each line's offset,
    // big-endian ints).
    private byte[] cityPackage(City c) throws IOException {
        StringBuilder dat = new StringBuilder(String.format(Locale.ROOT, "TordavanMap %s %d %s %.6f %.6f %d\n",
                c.pinyin, c.id, c.name, c.lng, c.lat, dataVersion));
        List<Integer> offsets = new ArrayList<>();
        for (Place place : PLACES) {
            City in = CITIES[place.city];
            if (c.id == 0 || in == c || (c.father == 0 && in.father == c.id)) {
                offsets.add(dat.toString().getBytes(StandardCharsets.UTF_8).length);
                dat.append(String.format(Locale.ROOT, "%s\t%s\t%s\t%.6f\t%.6f\n",
                        place.name, place.address, place.words, place.lng, place.lat));
            }
        }
        ByteArrayOutputStream inx = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(inx);
        out.writeInt(offsets.size());
        for (int offset : offsets) {
            out.writeInt(offset);
        }
        return zip(c.pinyin + ".dat", dat.toString().getBytes(StandardCharsets.UTF_8),
                c.pinyin + ".inx", inx.toByteArray());
    }

    // Stored entries with a fixed local time, so the same contents give the same bytes and md5.
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = (byte[]) entries[i + 1];
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry((String) entries[i]);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                entry.setTimeLocal(LocalDateTime.of(2012, 10, 31, 0, 0));
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static double meters(double lng1, double lat1, double lng2, double lat2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    // Non-ASCII text goes out as JSON escapes (backslash, u, four hex digits), so the reply reads
    // the same in any client charset.
    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        StringBuilder s = new StringBuilder();
        for (char ch : o.toString().toCharArray()) {
            if (ch < 0x80) {
                s.append(ch);
            } else {
                s.append(String.format("\\u%04x", (int) ch));
            }
        }
        send(ex, 200, "application/json", s.toString().getBytes(StandardCharsets.US_ASCII), null);
    }

    // Serves body whole (200), or from the first byte that a "bytes=N-" or "bytes=N-M" range asks
    // (206), with its Content-Length either way.
    private static void send(HttpExchange ex, int code, String type, byte[] body, String range) throws IOException {
        int from = 0, to = body.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            from = Integer.parseInt(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(r[1].trim()));
            }
            if (from >= body.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            code = 206;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        int length = to - from + 1;
        ex.sendResponseHeaders(code, length > 0 ? length : -1);
        if (length > 0) {
            ex.getResponseBody().write(body, from, length);
        }
    }
}
