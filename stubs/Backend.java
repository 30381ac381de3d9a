// A stand-in for the app's web backend, which can't be had: for tests and tries only.
// Answers the calls listed in shared/backend-api.md over HTTPS on 127.0.0.1:443, keeping its state
// in memory, seeded from a data file, and serves the images that the data names from the folder
// "images" beside that file. Run from the repo root (stubs/backend.sh does it):
//   java -cp <gson jar> stubs/Backend.java <keystore.p12> <storepass> <data.json>

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    record Option(int id, String title, int price) {}

    record Choice(int id, String title, String alias, String isMultiple, List<Option> options) {}

    record Item(int id, String name, int price, String description, String isJain, String isNonveg,
                List<Choice> choices) {}

    record Category(String categoryName, List<Item> items) {}

    record Restaurant(int id, String name, String cuisines, int isVeg, String logo, String background,
                      String address, String area, String contactNumber, String openingTime, String closingTime,
                      int rating, int reviews, String taxAmt, List<Category> menu) {}

    record Coupon(String code, String kind, double value, double maxAmt, String validTill, String title,
                  String description) {}

    record Address(int addressId, String name, String address) {}

    record SeedLine(int restId, int itemId, int qty, List<Integer> options) {}

    record SeedOrder(int orderId, int userId, String orderDate, String orderTime, String orderType, String status,
                     String isPaid, String paymentType, double deliveryFee, String couponCode, String address,
                     Map<String, String> feedback, List<SeedLine> lines) {}

    record Seed(Map<String, String> settings, int kitchenId, List<Restaurant> restaurants, List<Coupon> coupons,
                List<User> users, List<SeedOrder> orders) {}

    static class User {
        int userId;
        String fullName, email, contactNumber = "", address = "", gender = "", dob = "", referral = "",
                alternateNumber = "";
        boolean verified;
        double balance;
        List<Address> addresses = new ArrayList<>();
        transient String otp;
    }

    record Picked(Choice choice, Option option) {}

    record Line(Restaurant rest, Item item, int qty, List<Picked> options) {
        int unit() {
            return item.price() + options.stream().mapToInt(p -> p.option().price()).sum();
        }

        int total() {
            return unit() * qty;
        }
    }

    static class Order {
        int id, userId;
        String date, time, type, status = "Placed", paymentType, address, remarks = "", swipe = "0", couponCode = "";
        boolean paid;
        double discount, redeem, deliveryFee;
        List<Line> lines = new ArrayList<>();
        String feedbackRating, feedbackText;

        double subtotal() {
            return lines.stream().mapToInt(Line::total).sum();
        }

        Map<Restaurant, Double> taxes() {
            Map<Restaurant, Double> taxes = new LinkedHashMap<>();
            for (Line l : lines)
                taxes.merge(l.rest(), l.total() * Double.parseDouble(l.rest().taxAmt()) / 100, Double::sum);
            return taxes;
        }

        double tax() {
            return taxes().values().stream().mapToDouble(Double::doubleValue).sum();
        }

        double total() {
            return Math.max(0, round2(subtotal() + tax() + deliveryFee - discount - redeem));
        }

        Set<Restaurant> restaurants() {
            return lines.stream().map(Line::rest).collect(Collectors.toCollection(LinkedHashSet::new));
        }
    }

    static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final DateTimeFormatter HOURS = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("hh:mm a").toFormatter(Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    static final Pattern INVOICE = Pattern.compile(".*/pdf/([^/]+)/?");
    static final Pattern IMAGE = Pattern.compile("/images/([\\w-]+\\.(png|jpg))");
    static final SecureRandom RANDOM = new SecureRandom();

    static Path images;
    static Map<String, String> settings;
    static int kitchenId;
    static final Map<Integer, Restaurant> restaurants = new LinkedHashMap<>();
    static final Map<Integer, Item> items = new HashMap<>();
    static final Map<Integer, Restaurant> restaurantOfItem = new HashMap<>();
    static final Map<Integer, Choice> choiceOfOption = new HashMap<>();
    static final Map<String, Coupon> coupons = new LinkedHashMap<>();
    static final Map<String, User> usersByEmail = new HashMap<>();
    static final Map<Integer, User> users = new HashMap<>();
    static final TreeMap<Integer, Order> orders = new TreeMap<>();
    static final Set<String> couponUses = new HashSet<>();
    static int nextUserId = 1, nextAddressId = 1, nextOrderId = 1;

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java -cp <gson jar> stubs/Backend.java <keystore.p12> <storepass> <data.json>");
            System.exit(2);
        }
        images = Paths.get(args[2]).resolveSibling("images");
        try (Reader r = new FileReader(args[2], StandardCharsets.UTF_8)) {
            load(GSON.fromJson(r, Seed.class));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, args[1].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, args[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:443 with " + restaurants.size()
                + " restaurants, " + users.size() + " users, " + orders.size() + " orders");
    }

    static void load(Seed seed) throws BadRequest {
        settings = seed.settings();
        kitchenId = seed.kitchenId();
        for (Restaurant r : seed.restaurants()) {
            restaurants.put(r.id(), r);
            for (Category c : r.menu())
                for (Item i : c.items()) {
                    Item listed = items.put(i.id(), i);
                    if (listed != null) {
                        // an item may stand under two categories of its own restaurant
                        if (!listed.equals(i) || restaurantOfItem.get(i.id()) != r)
                            throw new IllegalStateException("item id used twice: " + i.id());
                        continue;
                    }
                    restaurantOfItem.put(i.id(), r);
                    for (Choice ch : i.choices())
                        for (Option o : ch.options())
                            if (choiceOfOption.put(o.id(), ch) != null)
                                throw new IllegalStateException("option id used twice: " + o.id());
                }
        }
        for (Coupon c : seed.coupons())
            coupons.put(c.code().toUpperCase(Locale.ROOT), c);
        for (User u : seed.users()) {
            addUser(u);
            for (Address a : u.addresses)
                nextAddressId = Math.max(nextAddressId, a.addressId() + 1);
        }
        for (SeedOrder s : seed.orders()) {
            Order order = new Order();
            order.id = s.orderId();
            order.userId = s.userId();
            order.date = s.orderDate();
            order.time = s.orderTime();
            order.type = s.orderType();
            order.status = s.status();
            order.paid = "1".equals(s.isPaid());
            order.paymentType = s.paymentType();
            order.address = s.address();
            order.deliveryFee = s.deliveryFee();
            for (SeedLine l : s.lines())
                order.lines.add(line(l.restId(), l.itemId(), l.qty(), l.options()));
            if (s.couponCode() != null) {
                Coupon c = coupons.get(s.couponCode().toUpperCase(Locale.ROOT));
                order.couponCode = c.code();
                order.discount = discount(c, order);
                couponUses.add(order.userId + "|" + c.code().toUpperCase(Locale.ROOT));
            }
            if (s.feedback() != null) {
                order.feedbackRating = s.feedback().get("rating");
                order.feedbackText = s.feedback().get("description");
            }
            orders.put(order.id, order);
            nextOrderId = Math.max(nextOrderId, order.id + 1);
        }
    }

    static void addUser(User user) {
        users.put(user.userId, user);
        usersByEmail.put(user.email.toLowerCase(Locale.ROOT), user);
        nextUserId = Math.max(nextUserId, user.userId + 1);
    }

    static Line line(int restId, int itemId, int qty, List<Integer> optionIds) throws BadRequest {
        Restaurant rest = restaurants.get(restId);
        Item item = items.get(itemId);
        if (rest == null || item == null || restaurantOfItem.get(itemId) != rest)
            throw new BadRequest("Item " + itemId + " is not on the menu of restaurant " + restId);
        if (qty < 1)
            throw new BadRequest("Quantity of " + item.name() + " must be at least 1");
        List<Picked> picked = new ArrayList<>();
        for (int optionId : new LinkedHashSet<>(optionIds)) {
            Choice choice = choiceOfOption.get(optionId);
            if (choice == null || !item.choices().contains(choice))
                throw new BadRequest("Option " + optionId + " is not offered with " + item.name());
            if (!multiple(choice) && picked.stream().anyMatch(p -> p.choice() == choice))
                throw new BadRequest("Only one option of " + choice.title() + " can be chosen");
            picked.add(new Picked(choice, choice.options().stream().filter(o -> o.id() == optionId).findFirst().get()));
        }
        picked.sort(Comparator.comparingInt((Picked p) -> item.choices().indexOf(p.choice()))
                .thenComparingInt(p -> p.choice().options().indexOf(p.option())));
        return new Line(rest, item, qty, picked);
    }

    static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        try {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Matcher invoice = INVOICE.matcher(path), image = IMAGE.matcher(path);
            Path file = image.matches() ? images.resolve(image.group(1)) : null;
            String html = null;
            JsonObject json = null;
            synchronized (Backend.class) {
                if (invoice.matches())
                    html = invoice(invoice.group(1));
                else if (file == null)
                    json = route(path.substring(path.lastIndexOf('/') + 1), form);
            }
            if (file != null && Files.isRegularFile(file))
                send(ex, 200, image.group(2).equals("png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
            else if (html != null)
                send(ex, 200, "text/html; charset=utf-8", html);
            else if (json != null)
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json));
            else
                send(ex, status = 404, "text/plain; charset=utf-8", "Not found: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, status = 500, "text/plain; charset=utf-8", "Server error: " + e);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
        System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Host") + path + " -> " + status);
    }

    static JsonObject route(String name, Map<String, String> f) {
        switch (name) {
            case "login.php": return login(f);
            case "insertphone.php": return insertPhone(f);
            case "mostordered.php": return mostOrdered(f);
            case "getkitchen.php": return kitchen();
            case "getallrestaurants.php": return allRestaurants();
            case "getrestaurantdetails.php": return restaurantDetails(f);
            case "checkcoupon.php": return checkCoupon(f);
            case "getuseraddress.php": return userAddresses(f);
            case "checkout.php": return checkout(f);
            case "moneyhash.php": return moneyHash(f);
            case "getmyorders.php": return myOrders(f);
            case "getorderdetails.php": return orderDetails(f);
            case "reorder.php": return reorder(f);
            case "insert_feedback.php": return feedback(f);
            case "getoffers.php": return offers();
            case "insertuseraddress.php": return insertAddress(f);
            default: return null;
        }
    }

    static JsonObject login(Map<String, String> f) {
        String name = f.get("full_name"), email = f.get("email");
        if (blank(name) || blank(email))
            return result(101, "Must give a name and an email");
        User user = usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            user.userId = nextUserId;
            user.fullName = name.trim();
            user.email = email.trim();
            user.balance = Double.parseDouble(settings.get("new_user_balance"));
            addUser(user);
        }
        return result(100, (isNew ? "Welcome, " : "Welcome back, ") + user.fullName,
                "user_id", String.valueOf(user.userId), "full_name", user.fullName, "email", user.email,
                "is_verified", user.verified ? "1" : "0", "contact_number", user.contactNumber,
                "balance", money(user.balance));
    }

    static JsonObject insertPhone(Map<String, String> f) {
        User user = user(f.get("user_id"));
        if (user == null)
            return result(101, "Unknown user");
        String number = f.get("contact_number");
        if (number == null || !number.trim().matches("\\d{10}"))
            return result(101, "Must enter a 10 digit contact number");
        user.contactNumber = number.trim();
        user.address = orEmpty(f.get("address"));
        user.gender = orEmpty(f.get("gender"));
        user.dob = orEmpty(f.get("dob"));
        user.referral = orEmpty(f.get("referralCode"));
        user.alternateNumber = orEmpty(f.get("alternate_contact_number"));
        user.verified = true;
        int low = (int) Math.pow(10, 3 + RANDOM.nextInt(3));
        user.otp = String.valueOf(low + RANDOM.nextInt(9 * low));
        return result(100, "A one-time code has been sent to " + user.contactNumber, "otp", user.otp);
    }

    static JsonObject mostOrdered(Map<String, String> f) {
        boolean old = toInt(f.get("isUpdate")) < Integer.parseInt(settings.get("version"));
        JsonObject o = old ? result(101, "A new version of the app is out. Please update it to go on ordering.")
                : result(100, "Success");
        Map<Restaurant, Integer> counts = new HashMap<>();
        for (Order order : orders.values())
            for (Restaurant r : order.restaurants())
                if (r.id() != kitchenId)
                    counts.merge(r, 1, Integer::sum);
        JsonArray ranked = new JsonArray();
        counts.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<Restaurant, Integer> e) -> -e.getValue())
                        .thenComparing(e -> e.getKey().id()))
                .forEach(e -> ranked.add(summary(e.getKey())));
        o.add("most_ordered", ranked);
        Set<String> values = new LinkedHashSet<>();
        listed().forEach(r -> values.add(r.name()));
        for (Restaurant r : listed())
            for (String c : r.cuisines().split(","))
                if (!c.isBlank())
                    values.add(c.trim());
        JsonArray suggestions = new JsonArray();
        values.forEach(v -> suggestions.add(obj("value", v)));
        o.add("suggestions", suggestions);
        for (String key : List.of("merchant_id", "merchant_key", "link"))
            o.addProperty(key, settings.get(key));
        return o;
    }

    static JsonObject kitchen() {
        Restaurant k = restaurants.get(kitchenId);
        return result(100, "Success", "id", k.id(), "name", k.name(), "opening_time", k.openingTime(),
                "closing_time", k.closingTime(), "status", isOpen(k) ? "open" : "close");
    }

    static JsonObject allRestaurants() {
        JsonArray list = new JsonArray();
        for (Restaurant r : listed()) {
            JsonObject s = summary(r);
            s.addProperty("review", String.valueOf(r.reviews() + reviews(r).size()));
            s.addProperty("status", isOpen(r) ? "open" : "close");
            s.addProperty("whole_time", blank(r.openingTime()) ? "" : r.openingTime() + " to " + r.closingTime());
            list.add(s);
        }
        return result(100, "Success", "restaurants", list);
    }

    static JsonObject restaurantDetails(Map<String, String> f) {
        Restaurant r = restaurants.get(toInt(f.get("rest_id")));
        if (r == null)
            return result(101, "No such restaurant");
        JsonArray menu = new JsonArray();
        for (Category c : r.menu()) {
            JsonArray list = new JsonArray();
            for (Item i : c.items())
                list.add(obj("rest_item_id", String.valueOf(i.id()), "item_name", i.name(),
                        "item_price", String.valueOf(i.price()), "description", orEmpty(i.description()),
                        "is_jain", i.isJain(), "is_nonveg", i.isNonveg(), "choices", choicesJson(i.choices())));
            menu.add(obj("category_name", c.categoryName(), "items", list));
        }
        return result(100, "Success", "rest_id", String.valueOf(r.id()), "name", r.name(), "logo", r.logo(),
                "background", r.background(), "tax_amt", r.taxAmt(), "opening_time", r.openingTime(),
                "closing_time", r.closingTime(), "menu", menu);
    }

    static JsonObject checkCoupon(Map<String, String> f) {
        User user = user(f.get("user_id"));
        if (user == null)
            return result(102, "Must sign in to use a promo code");
        Coupon c;
        try {
            c = usableCoupon(user, f.get("coupon_code"));
        } catch (BadRequest e) {
            return result(102, e.getMessage());
        }
        String message = "Promo code " + c.code() + " applied";
        switch (c.kind()) {
            case "flat": return result(100, message, "value", (int) c.value());
            case "percent": return result(101, message, "value", (int) c.value(), "max_amt", (int) c.maxAmt());
            case "delivery_flat": return result(103, message, "value", (int) c.value());
            default: return result(104, message, "value", (int) c.value());
        }
    }

    static JsonObject userAddresses(Map<String, String> f) {
        User user = user(f.get("user_id"));
        if (user == null)
            return result(101, "Unknown user");
        if (user.addresses.isEmpty())
            return result(101, "No saved addresses yet");
        JsonArray list = new JsonArray();
        for (Address a : user.addresses)
            list.add(obj("address_id", String.valueOf(a.addressId()), "name", a.name(), "address", a.address()));
        return result(100, "Success", "address", list);
    }

    static JsonObject checkout(Map<String, String> f) {
        try {
            JsonObject d;
            try {
                d = JsonParser.parseString(orEmpty(f.get("details"))).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BadRequest("The order details could not be read");
            }
            User user = user(text(d, "userId"));
            if (user == null)
                throw new BadRequest("Must sign in before placing an order");
            Order order = new Order();
            order.userId = user.userId;
            for (JsonObject it : flatten(d.get("itemArray"))) {
                List<Integer> optionIds = new ArrayList<>();
                try {
                    for (JsonObject op : flatten(it.get("optionsArray")))
                        optionIds.add(op.get("optionId").getAsInt());
                    order.lines.add(line(it.get("restId").getAsInt(), it.get("itemId").getAsInt(),
                            it.get("itemQty").getAsInt(), optionIds));
                } catch (RuntimeException e) {
                    throw new BadRequest("A cart item could not be read: " + it);
                }
            }
            if (order.lines.isEmpty())
                throw new BadRequest("Your cart is empty");
            order.address = text(d, "address");
            if (blank(order.address))
                throw new BadRequest("Must select an address");
            order.paymentType = orEmpty(text(d, "paymentType")).toLowerCase(Locale.ROOT);
            if (!order.paymentType.equals("cod") && !order.paymentType.equals("online"))
                throw new BadRequest("Unknown payment type");
            order.type = "1".equals(text(d, "orderType")) ? "1" : "0";
            LocalDateTime now = LocalDateTime.now();
            order.date = now.format(DAY);
            order.time = now.format(HOURS);
            if (order.type.equals("1")) {
                if (blank(text(d, "orderDate")) || blank(text(d, "orderTime")))
                    throw new BadRequest("Must select a date and time for a pre-order");
                order.date = text(d, "orderDate");
                order.time = text(d, "orderTime");
            }
            order.remarks = orEmpty(text(d, "remarks"));
            order.swipe = "1".equals(text(d, "isSwipe")) ? "1" : "0";
            order.deliveryFee = Math.max(0, number(text(d, "deliveryFee")));
            Coupon coupon = null;
            if ("1".equals(text(d, "isCoupon"))) {
                coupon = usableCoupon(user, text(d, "couponCode"));
                order.couponCode = coupon.code();
                order.discount = discount(coupon, order);
            }
            if ("1".equals(text(d, "isRedeem"))) {
                order.redeem = round2(number(text(d, "redeemDiscount")));
                if (order.redeem <= 0)
                    throw new BadRequest("Nothing to redeem from the wallet");
                if (order.redeem > user.balance + 0.005)
                    throw new BadRequest("Your wallet holds only " + money(user.balance));
            }
            if (Math.abs(number(text(d, "totalPrice")) - order.total()) > 0.01)
                System.out.println("checkout: the app shows " + text(d, "totalPrice") + ", the order totals "
                        + money(order.total()));
            order.id = nextOrderId++;
            orders.put(order.id, order);
            if (coupon != null)
                couponUses.add(user.userId + "|" + coupon.code().toUpperCase(Locale.ROOT));
            user.balance = round2(user.balance - order.redeem);
            return result(100, "Your order #" + order.id + " has been placed", "order_id", order.id);
        } catch (BadRequest e) {
            return result(101, e.getMessage());
        }
    }

    static JsonObject moneyHash(Map<String, String> f) {
        List<String> fields = List.of("key", "txnid", "amount", "productinfo", "firstname", "email");
        for (String field : fields)
            if (blank(f.get(field)))
                return obj("status", "0", "result", "Missing payment field: " + field);
        if (!f.get("key").equals(settings.get("merchant_key")))
            return obj("status", "0", "result", "Invalid merchant key");
        StringBuilder s = new StringBuilder();
        for (String field : fields)
            s.append(f.get(field)).append('|');
        for (int i = 1; i <= 5; i++)
            s.append(orEmpty(f.get("udf" + i))).append('|');
        s.append("|||||").append(settings.get("merchant_salt"));
        return obj("status", "1", "result", sha512(s.toString()));
    }

    static JsonObject myOrders(Map<String, String> f) {
        User user = user(f.get("user_id"));
        JsonArray list = new JsonArray();
        for (Order o : orders.descendingMap().values())
            if (user != null && o.userId == user.userId)
                list.add(obj("order_id", String.valueOf(o.id), "order_status", o.status, "order_type", o.type,
                        "order_date", o.date, "order_time", o.time, "total_price", money(o.total()),
                        "restaurant_list", o.restaurants().stream().map(Restaurant::name).collect(Collectors.joining(",")),
                        "item_list", o.lines.stream().map(l -> l.item().name() + " x " + l.qty())
                                .collect(Collectors.joining(", ")),
                        "isPaid", o.paid ? "1" : "0", "isCancel", o.status.equals("Cancelled") ? "1" : "0"));
        return user == null ? result(101, "Unknown user", "orders", list) : result(100, "Success", "orders", list);
    }

    static JsonObject orderDetails(Map<String, String> f) {
        Order o = orders.get(toInt(f.get("order_id")));
        if (o == null)
            return result(101, "No such order");
        JsonArray tax = new JsonArray();
        o.taxes().forEach((r, amount) -> tax.add(obj("restaurant_name", r.name(), "restaurant_tax", r.taxAmt(),
                "tax_amt", money(amount))));
        JsonArray list = new JsonArray();
        for (Line l : o.lines)
            list.add(obj("restaurant_logo", l.rest().logo(), "restaurant_name", l.rest().name(), "name", l.item().name(),
                    "qty", String.valueOf(l.qty()), "baseprice", String.valueOf(l.unit()),
                    "total", String.valueOf(l.total()), "string", optionsText(l)));
        return result(100, "Success", "order_id", String.valueOf(o.id), "order_status", o.status,
                "payment_type", o.paymentType, "isPaid", o.paid ? "1" : "0", "paidamount", money(o.total()),
                "subtotal", money(o.subtotal()), "discount", money(o.discount + o.redeem), "coupon_code", o.couponCode,
                "redeem", money(o.redeem), "delivery_fee", money(o.deliveryFee), "total_tax", money(o.tax()),
                "tax", tax, "is_feedback", o.feedbackRating == null ? "0" : "1", "items", list);
    }

    static JsonObject reorder(Map<String, String> f) {
        Order order = orders.get(toInt(f.get("order_id")));
        if (order == null)
            return result(101, "No such order", "items", new JsonArray());
        JsonArray list = new JsonArray();
        for (Line l : order.lines) {
            Item item = items.get(l.item().id());
            Restaurant r = restaurantOfItem.get(l.item().id());
            if (item == null || r.id() != l.rest().id())
                continue;
            Map<Choice, List<Option>> grouped = new LinkedHashMap<>();
            for (Picked p : l.options())
                if (item.choices().contains(p.choice()) && p.choice().options().contains(p.option()))
                    grouped.computeIfAbsent(p.choice(), c -> new ArrayList<>()).add(p.option());
            JsonArray selected = new JsonArray();
            grouped.forEach((c, options) -> selected.add(choiceJson(c, options)));
            list.add(obj("restaurant_id", String.valueOf(r.id()), "restaurant_name", r.name(),
                    "restaurant_logo_image_url", r.logo(), "tax_amt", r.taxAmt(), "opening_time", r.openingTime(),
                    "closing_time", r.closingTime(), "choices", choicesJson(item.choices()),
                    "selected_choices", selected, "rest_item_id", String.valueOf(item.id()),
                    "added_quantity", String.valueOf(l.qty()), "item_price", String.valueOf(item.price()),
                    "item_name", item.name()));
        }
        return list.isEmpty() ? result(101, "None of the items of this order are on the menu now", "items", list)
                : result(100, "Success", "items", list);
    }

    static JsonObject feedback(Map<String, String> f) {
        User user = user(f.get("user_id"));
        Order order = orders.get(toInt(f.get("order_id")));
        if (user == null || order == null || order.userId != user.userId)
            return result(101, "This order is not yours");
        if (order.feedbackRating != null)
            return result(101, "Feedback has already been given for this order");
        double rating = number(f.get("rating"));
        if (rating <= 0 || rating > 5)
            return result(101, "Must give a rating from 1 to 5");
        order.feedbackRating = f.get("rating");
        order.feedbackText = orEmpty(f.get("description"));
        return result(100, "Thank you for your feedback");
    }

    static JsonObject offers() {
        JsonArray list = new JsonArray();
        for (Coupon c : coupons.values())
            list.add(obj("coupon_code", c.code(),
                    "validity", blank(c.validTill()) ? "" : LocalDate.parse(c.validTill()).format(SHOWN_DATE),
                    "coupon_title", c.title(), "coupon_description", c.description(), "is_valid", expired(c) ? "0" : "1"));
        return result(100, "Success", "coupons", list);
    }

    static JsonObject insertAddress(Map<String, String> f) {
        User user = user(f.get("user_id"));
        if (user == null)
            return result(101, "Unknown user");
        if (blank(f.get("name")) || blank(f.get("address")))
            return result(101, "Must give a name and an address");
        user.addresses.add(new Address(nextAddressId++, f.get("name").trim(), f.get("address").trim()));
        return result(100, "The address has been saved");
    }

    static String invoice(String id) {
        Order o = orders.get(toInt(id));
        if (o == null)
            return null;
        User user = users.get(o.userId);
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Invoice #")
                .append(o.id).append("</title></head><body>\n<h1>Invoice #").append(o.id).append("</h1>\n<p>")
                .append(esc(o.date + " " + o.time)).append(o.type.equals("1") ? " (pre-order)" : "")
                .append("<br>").append(esc(user == null ? "" : user.fullName)).append("<br>").append(esc(o.address))
                .append("<br>Status: ").append(esc(o.status)).append("</p>\n");
        for (Restaurant r : o.restaurants()) {
            h.append("<h2>").append(esc(r.name())).append("</h2>\n<table border=\"1\" cellpadding=\"4\">\n")
                    .append("<tr><th>Item</th><th>Qty</th><th>Price</th><th>Total</th></tr>\n");
            for (Line l : o.lines)
                if (l.rest() == r)
                    h.append("<tr><td>").append(esc(l.item().name()))
                            .append(l.options().isEmpty() ? "" : "<br><small>" + esc(optionsText(l)).replace("\n", "<br>") + "</small>")
                            .append("</td><td>").append(l.qty()).append("</td><td>").append(money(l.unit()))
                            .append("</td><td>").append(money(l.total())).append("</td></tr>\n");
            h.append("</table>\n");
        }
        h.append("<table cellpadding=\"4\">\n");
        row(h, "Items", money(o.subtotal()));
        o.taxes().forEach((r, amount) -> row(h, "Tax, " + r.name() + " (" + r.taxAmt() + "%)", money(amount)));
        row(h, "Delivery fee", money(o.deliveryFee));
        if (o.discount > 0)
            row(h, "Discount (" + o.couponCode + ")", "- " + money(o.discount));
        if (o.redeem > 0)
            row(h, "Redeemed from wallet", "- " + money(o.redeem));
        row(h, "Total", money(o.total()));
        row(h, "Payment", (o.paymentType.equals("cod") ? "Cash on delivery" : "Online") + (o.paid ? ", paid" : ", not paid yet"));
        return h.append("</table>\n</body></html>\n").toString();
    }

    static void row(StringBuilder h, String label, String value) {
        h.append("<tr><td>").append(esc(label)).append("</td><td>").append(esc(value)).append("</td></tr>\n");
    }

    static List<Restaurant> listed() {
        return restaurants.values().stream().filter(r -> r.id() != kitchenId).collect(Collectors.toList());
    }

    static List<Double> reviews(Restaurant r) {
        return orders.values().stream().filter(o -> o.feedbackRating != null && o.restaurants().contains(r))
                .map(o -> number(o.feedbackRating)).collect(Collectors.toList());
    }

    static JsonObject summary(Restaurant r) {
        List<Double> ratings = reviews(r);
        double sum = r.rating() * (double) r.reviews() + ratings.stream().mapToDouble(Double::doubleValue).sum();
        int count = r.reviews() + ratings.size();
        return obj("rest_id", String.valueOf(r.id()), "name", r.name(), "logo", r.logo(), "address", r.address(),
                "area", r.area(), "contact_number", r.contactNumber(), "is_veg", String.valueOf(r.isVeg()),
                "opening_time", r.openingTime(), "closing_time", r.closingTime(),
                "rating", String.valueOf(count == 0 ? 0 : Math.round(sum / count)), "cuisines", r.cuisines());
    }

    static boolean isOpen(Restaurant r) {
        if (blank(r.openingTime()) || blank(r.closingTime()))
            return true;
        int open = minutes(LocalTime.parse(r.openingTime(), HOURS));
        int close = minutes(LocalTime.parse(r.closingTime(), HOURS));
        if (close == 23 * 60 + 59)
            close = 24 * 60;
        int now = minutes(LocalTime.now());
        if (open == close)
            return true;
        return open < close ? now >= open && now < close : now >= open || now < close;
    }

    static int minutes(LocalTime t) {
        return t.getHour() * 60 + t.getMinute();
    }

    static boolean multiple(Choice c) {
        return "1".equals(c.isMultiple());
    }

    static JsonArray choicesJson(List<Choice> choices) {
        JsonArray list = new JsonArray();
        choices.forEach(c -> list.add(choiceJson(c, c.options())));
        return list;
    }

    static JsonObject choiceJson(Choice c, List<Option> options) {
        JsonArray list = new JsonArray();
        options.forEach(o -> list.add(obj("option_id", String.valueOf(o.id()), "title", o.title(),
                "price", String.valueOf(o.price()))));
        return obj("choice_id", String.valueOf(c.id()), "title", c.title(), "alias", c.alias(),
                "is_multiple", multiple(c) ? "1" : "0", "options", list);
    }

    static String optionsText(Line l) {
        return l.options().stream().map(p -> "- " + p.choice().alias() + " : " + p.option().title())
                .collect(Collectors.joining("\n"));
    }

    static boolean expired(Coupon c) {
        return !blank(c.validTill()) && LocalDate.now().isAfter(LocalDate.parse(c.validTill()));
    }

    static Coupon usableCoupon(User user, String code) throws BadRequest {
        Coupon c = blank(code) ? null : coupons.get(code.trim().toUpperCase(Locale.ROOT));
        if (c == null)
            throw new BadRequest("Invalid promo code");
        if (expired(c))
            throw new BadRequest("Promo code " + c.code() + " has expired");
        if (couponUses.contains(user.userId + "|" + c.code().toUpperCase(Locale.ROOT)))
            throw new BadRequest("You have already used promo code " + c.code());
        return c;
    }

    static double discount(Coupon c, Order order) {
        double goods = order.subtotal() + order.tax();
        switch (c.kind()) {
            case "flat": return round2(Math.min(c.value(), goods));
            case "percent": return round2(Math.min(goods * c.value() / 100, c.maxAmt()));
            case "delivery_flat": return round2(Math.min(c.value(), order.deliveryFee));
            case "delivery_percent": return round2(order.deliveryFee * c.value() / 100);
            default: throw new IllegalStateException("unknown coupon kind " + c.kind());
        }
    }

    static List<JsonObject> flatten(JsonElement e) {
        List<JsonObject> list = new ArrayList<>();
        if (e != null && e.isJsonObject())
            list.add(e.getAsJsonObject());
        else if (e != null && e.isJsonArray())
            e.getAsJsonArray().forEach(x -> list.addAll(flatten(x)));
        return list;
    }

    static User user(String id) {
        return users.get(toInt(id));
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement)
                o.add(key, (JsonElement) value);
            else if (value instanceof Number)
                o.addProperty(key, (Number) value);
            else
                o.addProperty(key, value == null ? "" : value.toString());
        }
        return o;
    }

    static JsonObject result(int code, String message, Object... more) {
        JsonObject o = obj("code", code, "message", message);
        obj(more).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty())
                continue;
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.equals("null"))
                form.put(key, value);
        }
        return form;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int toInt(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String sha512(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
