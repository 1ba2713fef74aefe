/*
 * Stands in for the meishiappserver database: the live data of the backend stand-in, loaded from
 * seed.json. Plain public fields; callers synchronize on the Store while they read or change it.
 */
package meishiappserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    public static final String SECONDS = "yyyy-MM-dd HH:mm:ss", MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final long PAY_WINDOW_SECONDS = 900;

    /** appKey (the AES app key), base (URL prefix of served files), headImg, wxAppId, wxPartnerId, wxApiKey. */
    public Map<String, String> settings = new HashMap<>();
    public Version version;
    public Map<String, String> cities = new LinkedHashMap<>();
    /** Menu templates by name; each restaurant gets its own copy of one. */
    public Map<String, List<Section>> menus = new HashMap<>();
    public List<User> users = new ArrayList<>();
    public List<Restaurant> restaurants = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Evaluation> evaluations = new ArrayList<>();
    public List<Collect> collects = new ArrayList<>();
    public List<TopUp> topUps = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    /** WeChat prepays handed out: order or top-up number to prepay id. */
    public Map<String, String> prepays = new HashMap<>();
    /** SMS outbox: phone to the codes sent to it, oldest first. */
    public Map<String, List<String>> outbox = new HashMap<>();
    /** Phone to the code of its latest SMS, until a request uses it. */
    public Map<String, String> codes = new HashMap<>();
    /** Counter behind new order and top-up numbers. */
    public int seq;

    public static final class User {
        public String id, phone, passWord, payPassWord, nickname = "";
        public double accountBalance;
        public List<OpenId> openIds = new ArrayList<>();
    }

    public static final class OpenId {
        public String type, openId;
        public OpenId(String type, String openId) { this.type = type; this.openId = openId; }
    }

    public static final class Restaurant {
        public String id, restaurantName, typeName, tel, address, shopHours, personPrice, imgPath, menuTemplate, rowVersion;
        public int cityId;
        public double rate, lat, lng;
        public boolean online = true;
        /** Seat id (the QR code's seat_id) to table name. */
        public Map<String, String> tables = new LinkedHashMap<>();
        public List<Section> menu = new ArrayList<>();
    }

    /** Menu section, dish and choice, in the app's wire format (foodNum/choiceNum always 0). */
    public static final class Section {
        public String sectionTitle;
        public int sectionNum;
        public List<Dish> foodInfo = new ArrayList<>();
    }

    public static final class Dish {
        public String id, foodImage, bigImgPath, foodName, foodDescrip = "";
        public double foodPrice;
        public int foodNum;
        public List<Choice> foodChoice = new ArrayList<>();
    }

    public static final class Choice {
        public String id, choiceName, choiceParentName;
        public double choicePrice;
        public int choiceNum;
    }

    /** payStatus "0" unpaid, "1" paid, "2" cancelled, "3" abnormal; payTypeId 2 Alipay, 3 WeChat, 4 balance. */
    public static final class Order {
        public String id, orderNum, userId, restaurantId, seatId, tableInfo = "", orderRemarks = "", orderTime;
        public String payStatus = "0", evaluateFlag = "0";
        public int payTypeId;
        public double totalMoney;
        public boolean deleted;
        public List<Line> lines = new ArrayList<>();
    }

    /** One ordered dish or choice (foodId is the dish id or choice id that was ordered). */
    public static final class Line {
        public String foodId, foodName, imgPath;
        public double price;
        public int count;
    }

    public static final class Evaluation {
        public String id, restaurantId, orderId, userId, nickname = "", headUrl, evaluateDesc, rowVersion;
        public double levelId;
        public List<String> foodIds = new ArrayList<>();
        public List<FoodImage> foodPath = new ArrayList<>();
    }

    public static final class FoodImage {
        public String imgPath, bigImgPath, foodName;
    }

    public static final class Collect {
        public String userId, restaurantId, collectionTime;
    }

    /** operationType "1" Alipay, "2" WeChat. */
    public static final class TopUp {
        public String no, userId, operationType;
        public double money;
        public boolean credited;
    }

    public static final class Withdrawal {
        public String userId, actualName, bankName, cardNumber, time;
        public double amount;
    }

    public static final class Version {
        public String versionName, versionCode, description, updateTime, downloadUrl, replace, ignore;
    }

    /** Replaces every field with the data of the seed file, so references to this Store stay live. */
    void load(Path seed) throws IOException {
        Store fresh;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            fresh = new Gson().fromJson(in, Store.class); // lenient: the file's leading comment is allowed
        }
        fresh.resolve();
        try {
            for (Field f : Store.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) f.set(this, f.get(fresh));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the seed's short forms into live data: file names into URLs, "-N" times, menus, totals. */
    private void resolve() {
        long now = System.currentTimeMillis();
        Gson gson = new Gson();
        for (Restaurant r : restaurants) {
            r.imgPath = url(r.imgPath);
            r.rowVersion = String.format("%08d", Long.parseLong(r.id));
            Section[] copy = gson.fromJson(gson.toJson(menus.get(r.menuTemplate)), Section[].class);
            r.menu = new ArrayList<>(List.of(copy));
            for (Section s : r.menu) {
                for (Dish d : s.foodInfo) {
                    d.bigImgPath = url(d.foodImage + "_l.png");
                    d.foodImage = url(d.foodImage + ".png");
                    for (Choice c : d.foodChoice) c.choiceParentName = d.foodName;
                }
            }
        }
        for (Order o : orders) {
            o.orderTime = time(o.orderTime, SECONDS, now);
            Restaurant r = restaurant(o.restaurantId);
            o.tableInfo = r.tables.getOrDefault(o.seatId, "");
            double total = 0;
            for (Line l : o.lines) {
                Dish d = dish(r, l.foodId);
                Choice c = choice(d, l.foodId);
                l.foodName = c == null ? d.foodName : d.foodName + " " + c.choiceName;
                l.imgPath = d.foodImage;
                l.price = c == null ? d.foodPrice : c.choicePrice;
                total += l.price * l.count;
            }
            o.totalMoney = money(total);
        }
        int id = 0;
        for (Evaluation e : evaluations) {
            e.id = String.valueOf(++id);
            e.rowVersion = time(e.rowVersion, MILLIS, now);
            e.headUrl = url(settings.get("headImg"));
            e.foodPath = foodPath(restaurant(e.restaurantId), e.foodIds);
        }
        for (Collect c : collects) c.collectionTime = time(c.collectionTime, MILLIS, now);
    }

    // ---- lookups ----

    public User user(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public User userByOpenId(String type, String openId) {
        for (User u : users) for (OpenId o : u.openIds) if (o.type.equals(type) && o.openId.equals(openId)) return u;
        return null;
    }

    public Restaurant restaurant(String id) {
        for (Restaurant r : restaurants) if (r.id.equals(id)) return r;
        return null;
    }

    public Order order(String orderNum) {
        for (Order o : orders) if (o.orderNum.equals(orderNum)) return o;
        return null;
    }

    public Order orderById(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    public TopUp topUp(String no) {
        for (TopUp t : topUps) if (t.no.equals(no)) return t;
        return null;
    }

    /** The dish with this dish id, or the dish owning the choice with this id; null if neither. */
    public static Dish dish(Restaurant r, String id) {
        for (Section s : r.menu) for (Dish d : s.foodInfo) if (d.id.equals(id) || choice(d, id) != null) return d;
        return null;
    }

    public static Choice choice(Dish d, String id) {
        for (Choice c : d.foodChoice) if (c.id.equals(id)) return c;
        return null;
    }

    // ---- helpers for the server ----

    List<FoodImage> foodPath(Restaurant r, List<String> foodIds) {
        List<FoodImage> out = new ArrayList<>();
        for (String id : foodIds) {
            Dish d = dish(r, id);
            if (d == null) continue;
            FoodImage f = new FoodImage();
            f.imgPath = d.foodImage;
            f.bigImgPath = d.bigImgPath;
            f.foodName = d.foodName;
            out.add(f);
        }
        return out;
    }

    /** Unpaid orders past the pay window count as cancelled. */
    void expire() {
        for (Order o : orders) if ("0".equals(o.payStatus) && secondsLeft(o) <= 0) o.payStatus = "2";
    }

    static long secondsLeft(Order o) {
        return PAY_WINDOW_SECONDS - (System.currentTimeMillis() - parse(o.orderTime)) / 1000;
    }

    /** "Now" in the pattern, moved forward (by a second or a millisecond) until no taken value clashes. */
    static String stamp(String pattern, Predicate<String> taken) {
        long t = System.currentTimeMillis();
        String s;
        while (taken.test(s = format(pattern, t))) t += pattern.equals(SECONDS) ? 1000 : 1;
        return s;
    }

    /** A new order or top-up number: 14 digits of time plus 4 of the counter. */
    String newNumber() {
        String n;
        do {
            n = format("yyyyMMddHHmmss", System.currentTimeMillis()) + String.format("%04d", seq++ % 10000);
        } while (order(n) != null || topUp(n) != null);
        return n;
    }

    static String nextId(List<String> ids) {
        long max = 0;
        for (String id : ids) max = Math.max(max, Long.parseLong(id));
        return String.valueOf(max + 1);
    }

    String url(String file) {
        return file.startsWith("http") ? file : settings.get("base") + "upload/" + file;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat(SECONDS).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    private static String time(String seedTime, String pattern, long now) {
        return seedTime.startsWith("-") ? format(pattern, now + Long.parseLong(seedTime) * 60_000) : seedTime;
    }
}
