/*
 * Stand-in for the retailer portal's servers (portal.example, kyc-service.example), run on this machine only:
 * a small HTTPS server over its own data file (portal-data.json) that logs members in, answers their KYC status,
 * lists operators, circles, plans, billers and bills, and charges each member's wallet for recharges and bill payments.
 * The JVM that runs the app maps the portal's host names to 127.0.0.1 (stubs/server/hosts) and trusts this server's
 * certificate, which is made afresh by keytool at each start.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PortalServer {

    static final String HOSTS = "portal.example,kyc-service.example,dmr-api.example,flights.example,images.example,bus-api.example,travel-portal.example,microatm.example";
    static JsonObject data;
    static int txnNo = 100000;
    private static HttpsServer server;

    /** Starts the server once per JVM on 127.0.0.1:443 and makes this JVM's HTTPS connections trust it. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        data = load("portal");
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PortalServer::handle);
        server.createContext("/PortalApp/DmrApi/", DmrPortal::handle);
        server.createContext("/App/FlightApi/", FlightPortal::handle);
        server.createContext("/flight/Images/", FlightPortal::handle);
        for (String path : BusPortal.PATHS) server.createContext(path, BusPortal::handle);
        server.createContext("/eldevex/api/", MicroAtmPortal::handle);
        server.start();
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private static SSLContext sslContext() throws Exception {
        File dir = Files.createTempDirectory("portal").toFile();
        File store = new File(dir, "portal.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : HOSTS.split(",")) san.append(",dns:").append(host);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=portal.example",
                "-ext", san.toString(), "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "portal")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "portal".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "portal".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    /** The member's wallet balance, as the portal holds it now. */
    public static synchronized BigDecimal balance(String memberId) {
        return member(memberId).get("Balance").getAsBigDecimal();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String page = exchange.getRequestURI().getPath();
            JsonElement reply;
            synchronized (PortalServer.class) {
                reply = page.endsWith("/CheckStatus") ? kycStatus(JsonParser.parseString(body).getAsJsonObject())
                        : answer(page.substring(page.lastIndexOf('/') + 1), form(body));
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** Reads a stand-in's data file, stubs/server/portal/NAME-data.json (or the file the property NAME.data names). */
    static JsonObject load(String name) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(
                System.getProperty(name + ".data", "stubs/server/portal/" + name + "-data.json")), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name + "-data.json", e);
        }
    }

    /** Writes the reply as JSON (bytes as a GIF image), or 404 when there is none. */
    static void send(HttpExchange exchange, Object reply) throws IOException {
        boolean image = reply instanceof byte[];
        byte[] bytes = image ? (byte[]) reply : (reply == null ? "Not Found" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image ? "image/gif" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    static JsonElement answer(String page, Map<String, String> in) {
        switch (page) {
            case "Login.aspx":
                return login(in.get("MemberID"), in.get("Password"));
            case "OperatorList.aspx": {
                JsonArray list = new JsonArray();
                String type = in.getOrDefault("ServiceType", "");
                for (JsonElement op : data.getAsJsonArray("operators")) {
                    String opType = op.getAsJsonObject().get("ServiceType").getAsString();
                    if (opType.equals(type) || type.equals("mobile") && (opType.equals("prepaid") || opType.equals("postpaid"))) {
                        list.add(op);
                    }
                }
                return withList("Operators", list);
            }
            case "CircleList.aspx":
                return withList("Circles", data.getAsJsonArray("circles"));
            case "BrowsePlan.aspx": {
                JsonArray topup = new JsonArray();
                for (JsonElement plan : data.getAsJsonArray("plans")) {
                    JsonObject p = plan.getAsJsonObject();
                    if (p.get("OperatorCode").getAsString().equals(in.get("OperatorCode"))
                            && p.get("CircleCode").getAsString().equals(in.get("CircleCode"))) {
                        topup.add(p);
                    }
                }
                JsonObject records = new JsonObject();
                records.add("TOPUP", topup);
                JsonObject reply = new JsonObject();
                reply.add("records", records);
                return reply;
            }
            case "Recharge.aspx":
                return recharge(in);
            case "BbpsCategory.aspx": {
                JsonArray list = new JsonArray();
                for (JsonElement category : data.getAsJsonArray("billerCategories")) {
                    JsonObject c = new JsonObject();
                    c.add("biller_category", category);
                    list.add(c);
                }
                return list;
            }
            case "BbpsBillers.aspx": {
                JsonArray list = new JsonArray();
                for (JsonElement biller : data.getAsJsonArray("billers")) {
                    if (biller.getAsJsonObject().get("BillerCategory").getAsString().equals(in.get("BillerCategory"))) {
                        list.add(biller);
                    }
                }
                return list;
            }
            case "BbpsFetchBill.aspx": {
                JsonObject bill = bill(in.get("BillerId"), in.get("Value"));
                if (bill == null) return reply("0", "No bill due for " + in.get("Value"));
                JsonObject reply = reply("1", "Bill of " + bill.get("CustomerName").getAsString() + " due on " + bill.get("DueDate").getAsString());
                reply.add("Amount", bill.get("Amount"));
                reply.add("CustomerName", bill.get("CustomerName"));
                return reply;
            }
            case "BbpsPay.aspx":
                return payBill(in);
            default:
                return null;
        }
    }

    static JsonObject login(String memberId, String password) {
        JsonObject member = member(memberId);
        JsonObject reply;
        JsonArray list = new JsonArray();
        if (member == null || !member.get("Password").getAsString().equals(password)) {
            reply = reply("0", "Invalid Member Id or Password");
        } else if (!member.get("IsActive").getAsBoolean()) {
            reply = reply("0", "Your account is not active");
        } else {
            reply = reply("1", "Login Successful");
            list.add(member);
        }
        // the login bean reads lower-case status and message
        JsonObject login = new JsonObject();
        login.add("status", reply.get("Status"));
        login.add("message", reply.get("Message"));
        login.add("data", list);
        return login;
    }

    static JsonObject kycStatus(JsonObject in) {
        JsonObject member = member(in.has("memberid") ? in.get("memberid").getAsString() : null);
        boolean done = member != null && in.has("msrno") && member.get("MsrNo").getAsString().equals(in.get("msrno").getAsString())
                && member.get("VideoKYC").getAsBoolean();
        JsonObject reply = new JsonObject();
        reply.addProperty("status", done ? "true" : "false");
        reply.addProperty("message", done ? "Video KYC completed" : "Please complete your Video KYC to use this service");
        return reply;
    }

    static JsonObject recharge(Map<String, String> in) {
        JsonObject operator = null;
        for (JsonElement op : data.getAsJsonArray("operators")) {
            JsonObject o = op.getAsJsonObject();
            if (o.get("OperatorCode").getAsString().equals(in.get("OperatorCode"))
                    && o.get("ServiceType").getAsString().equals(in.get("ServiceType"))) {
                operator = o;
            }
        }
        String number = in.getOrDefault("Number", "");
        if (operator == null) return reply("0", "Invalid Operator");
        boolean mobile = in.get("ServiceType").equals("prepaid") || in.get("ServiceType").equals("postpaid");
        if (mobile ? !number.matches("[6-9][0-9]{9}") : !number.matches("[0-9A-Za-z]{6,16}")) {
            return reply("0", "Invalid Number " + number);
        }
        return charge(in.get("Memberid"), in.get("Amount"), operator.get("OperatorName").getAsString() + " recharge of " + number);
    }

    static JsonObject payBill(Map<String, String> in) {
        JsonObject biller = null;
        for (JsonElement b : data.getAsJsonArray("billers")) {
            if (b.getAsJsonObject().get("BillerId").getAsString().equals(in.get("BillerId"))) biller = b.getAsJsonObject();
        }
        String value = in.getOrDefault("Value", "");
        if (biller == null) return reply("0", "Invalid Biller");
        if (!value.matches(biller.get("validationexp").getAsString())) {
            return reply("0", "Invalid " + biller.get("displayname").getAsString());
        }
        JsonObject bill = bill(biller.get("BillerId").getAsString(), value);
        if (biller.get("isbillfetch").getAsString().equals("true")
                && (bill == null || bill.get("Amount").getAsBigDecimal().compareTo(amount(in.get("Amount"))) != 0)) {
            return reply("0", "Amount does not match the bill due");
        }
        JsonObject reply = charge(in.get("Memberid"), in.get("Amount"), biller.get("BillerName").getAsString() + " bill of " + value);
        if (reply.get("Status").getAsString().equals("1") && bill != null) {
            data.getAsJsonArray("bills").remove(bill);
        }
        return reply;
    }

    /** Takes the amount from the member's wallet, or says why not. */
    static JsonObject charge(String memberId, String amountText, String what) {
        JsonObject member = member(memberId);
        BigDecimal amount = amount(amountText);
        if (member == null) return reply("0", "Please login again");
        if (amount == null || amount.signum() <= 0) return reply("0", "Invalid Amount");
        BigDecimal balance = member.get("Balance").getAsBigDecimal();
        if (balance.compareTo(amount) < 0) return reply("0", "Insufficient wallet balance: Rs " + balance);
        balance = balance.subtract(amount);
        member.addProperty("Balance", balance);
        String txnId = "TXN" + (++txnNo);
        DmrPortal.charged(member.get("MemberID").getAsString(), txnId, amount, balance, "Dr", what);
        JsonObject reply = reply("1", what + " of Rs " + amount + " successful, Txn Id " + txnId + ", balance Rs " + balance);
        reply.addProperty("TxnId", txnId);
        reply.addProperty("Balance", balance.toPlainString());
        return reply;
    }

    /** Puts a refund back in the member's wallet, recorded as a credit; returns the new balance. */
    static BigDecimal credit(JsonObject member, BigDecimal amount, String what) {
        BigDecimal balance = member.get("Balance").getAsBigDecimal().add(amount);
        member.addProperty("Balance", balance);
        DmrPortal.charged(member.get("MemberID").getAsString(), "TXN" + (++txnNo), amount, balance, "Cr", what);
        return balance;
    }

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text).setScale(2);
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject member(String memberId) {
        for (JsonElement m : data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("MemberID").getAsString().equalsIgnoreCase(String.valueOf(memberId))) return m.getAsJsonObject();
        }
        return null;
    }

    static JsonObject bill(String billerId, String value) {
        for (JsonElement b : data.getAsJsonArray("bills")) {
            JsonObject bill = b.getAsJsonObject();
            if (bill.get("BillerId").getAsString().equals(billerId) && bill.get("Value").getAsString().equals(value)) return bill;
        }
        return null;
    }

    static JsonObject withList(String name, JsonArray list) {
        JsonObject reply = reply(list.size() > 0 ? "1" : "0", list.size() > 0 ? "Success" : "No Record Found");
        reply.add(name, list);
        return reply;
    }

    static JsonObject reply(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        reply.addProperty("Message", message);
        return reply;
    }
}
