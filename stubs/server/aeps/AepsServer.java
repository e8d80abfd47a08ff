/*
 * Stand-in for the AEPS SDK's API servers (api.sdkhost.example:5043 for the agent check, uat-api.example:5043 and
 * prod-api.example for the partners' transaction contexts), run on this machine only: a small HTTPS server over its
 * own data file (aeps-data.json) that checks agents against their partner's token and the request's checksum, lists
 * the banks and their IINs, verifies the customer's fingerprint (the PID data of the RD service) against the
 * Aadhaar-linked account at the chosen bank, and answers balance enquiries and cash withdrawals, which reduce the
 * account's balance. It listens on 127.0.0.1:5043; prod-api.example, whose URLs name no port, is mapped too but not
 * served, as port 443 is the portal stand-in's. It presents the key pair that the build makes
 * (build-tools/aeps-cert.sh), whose certificate is the app's res/raw/easypay that the SDK pins.
 */
package aeps;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AepsServer {

    static final int PORT = 5043;
    static JsonObject data;
    static long txnNo = 700000;
    private static HttpsServer server;

    /** Starts the server once per JVM on 127.0.0.1:5043 with the build's easypay key pair. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        data = JsonParser.parseReader(new InputStreamReader(new FileInputStream(
                System.getProperty("aeps.data", "stubs/server/aeps/aeps-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("aeps.keystore", "target/aeps-server/easypay.p12"))) {
            keyStore.load(in, "easypay".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "easypay".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AepsServer::handle);
        server.start();
    }

    /** The balance of the account linked to this Aadhaar number at the bank with this IIN, as the server holds it now. */
    public static synchronized BigDecimal balance(String aadhaar, String iin) {
        return account(aadhaar, iin).get("balance").getAsBigDecimal();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            String path = exchange.getRequestURI().getPath();
            JsonObject reply = null;
            int status = 200;
            if (exchange.getRequestHeaders().getFirst("authorization") == null) {
                status = 401;
            } else {
                synchronized (AepsServer.class) {
                    reply = answer(host, path, JsonParser.parseString(body).getAsJsonObject());
                }
                if (reply == null) status = 404;
            }
            byte[] bytes = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static JsonObject answer(String host, String path, JsonObject in) {
        if (path.equals("/web-mpm/guest/android/agentsdklogin") && (host.equals("api.sdkhost.example") || host.equals("prod-api.example"))) {
            return agentLogin(in);
        }
        Matcher m = Pattern.compile("/(paisanikal-aldavia|aepsappctx)/guest/mobileapp/(getallbank|txn/[a-z-]+)").matcher(path);
        if (!m.matches() || !(host.equals("uat-api.example") || host.equals("prod-api.example"))) return null;
        String context = m.group(1);
        switch (m.group(2)) {
            case "getallbank":
                return bankList(in);
            case "txn/aeps-balanceinfo":
                return aeps(context, in, "AEPS", false);
            case "txn/iciciaeps-balanceinfo":
                return aeps(context, in, "ICICIAEPS", false);
            case "txn/aeps-accountwithdrawal":
                return aeps(context, in, "AEPS", true);
            case "txn/iciciaeps-withdrawal":
                return aeps(context, in, "ICICIAEPS", true);
            default:
                return null;
        }
    }

    static JsonObject agentLogin(JsonObject in) {
        String agentCode = text(in, "agentCode");
        JsonObject agent = find("agents", "agentCode", agentCode);
        if (agent == null) return reply(404, "Agent " + agentCode + " is not registered");
        if (!agent.get("active").getAsBoolean()) return reply(403, "Agent " + agentCode + " is not active");
        JsonObject partner = find("partners", "partnerCode", agent.get("partnerCode").getAsString());
        String token = partner.get("token").getAsString();
        if (!token.equals(text(in, "tokenNo"))) return reply(401, "Invalid token");
        String expected = sha256(agentCode + "|" + text(in, "orderId") + "|" + text(in, "mobileNumber") + "|" + text(in, "amount")
                + "|" + text(in, "st") + "|" + text(in, "sscode") + "|" + token);
        if (!expected.equals(text(in, "cs"))) return reply(402, "Checksum mismatch");
        JsonObject reply = reply(200, "Agent verified");
        reply.addProperty("RESPONSE", "SUCCESS");
        JsonObject d = new JsonObject();
        d.addProperty("agentCode", agentCode);
        d.addProperty("agentWstatus", "ACTIVE");
        d.addProperty("amount", new BigDecimal(text(in, "amount").isEmpty() ? "0" : text(in, "amount")).intValue());
        d.addProperty("contactNo", agent.get("contactNo").getAsString());
        d.addProperty("isDist", false);
        d.addProperty("mobileNumber", text(in, "mobileNumber"));
        d.addProperty("OperatorCode", "AEPS");
        d.addProperty("orderId", text(in, "orderId"));
        d.addProperty("partnerCode", partner.get("partnerCode").getAsString());
        d.addProperty("ServiceType", text(in, "st"));
        d.addProperty("token", token);
        d.addProperty("ts", text(in, "sscode"));
        d.addProperty("activeBiller", text(in, "st"));
        reply.add("DATA", d);
        return reply;
    }

    static JsonObject bankList(JsonObject in) {
        JsonObject reply = new JsonObject();
        JsonArray banks = new JsonArray();
        for (JsonElement bank : data.getAsJsonArray("banks")) {
            if (bank.getAsJsonObject().get("status").getAsInt() == 1) banks.add(bank);
        }
        reply.add("DATA", banks);
        reply.add("REQUEST_ID", in.getAsJsonObject("HEADER").get("REQUEST_ID"));
        reply.addProperty("RESP_MSG", banks.size() > 0 ? "Success" : "No bank available");
        return reply;
    }

    /** A balance enquiry or a cash withdrawal for the agent's partner context, authenticated by the customer's finger. */
    static JsonObject aeps(String context, JsonObject in, String op, boolean withdrawal) {
        JsonObject header = in.getAsJsonObject("HEADER");
        JsonObject d = in.getAsJsonObject("DATA");
        JsonObject agent = find("agents", "agentCode", text(header, "AID"));
        if (agent == null || !agent.get("active").getAsBoolean()) return reply(401, "Agent not authorised(401)");
        boolean epdist = agent.get("partnerCode").getAsString().equalsIgnoreCase("epdist");
        if (!context.equals(epdist ? "paisanikal-aldavia" : "aepsappctx")) return reply(403, "Agent not enabled in this context(403)");
        if (!op.equals(text(header, "OP")) || !text(header, "ST").equals(withdrawal ? "WITHDRAWAL" : "BALANCEINFO")) {
            return reply(400, "Invalid operation(400)");
        }
        String aadhaar = text(d, "AadharNumber");
        if (!aadhaar.matches("[0-9]{12}")) return reply(400, "Invalid Aadhaar number(400)");
        JsonObject bank = find("banks", "bank_Iin", text(d, "IIN"));
        if (bank == null) return reply(404, "Unknown bank IIN(404)");
        JsonObject account = account(aadhaar, text(d, "IIN"));
        if (account == null) return reply(305, "No account linked to this Aadhaar at " + bank.get("bankName").getAsString() + "(305)");
        String finger = finger(text(d, "BiometricData"));
        if (finger == null) return reply(310, "Invalid biometric data(310)");
        if (!finger.equals(account.get("finger").getAsString())) return reply(311, "Biometric authentication failed(311)");
        BigDecimal balance = account.get("balance").getAsBigDecimal();
        BigDecimal amount = BigDecimal.ZERO;
        if (withdrawal) {
            try {
                amount = new BigDecimal(text(header, "TXN_AMOUNT")).setScale(2);
            } catch (NumberFormatException e) {
                return reply(400, "Invalid amount(400)");
            }
            if (amount.compareTo(new BigDecimal(100)) < 0 || amount.compareTo(new BigDecimal(10000)) > 0) {
                return reply(400, "Amount must be between 100 and 10000(400)");
            }
            if (amount.compareTo(balance) > 0) return reply(351, "Insufficient balance in account(351)");
            balance = balance.subtract(amount).setScale(2);
            account.addProperty("balance", balance);
        }
        String txnId = "AEPS" + (++txnNo);
        JsonObject reply = reply(300, "Transaction Successful(300)");
        reply.addProperty("RESPONSE", withdrawal ? "WITHDRAWAL" : "BALANCEINFO");
        JsonObject out = new JsonObject();
        out.addProperty("Aadhar", "XXXXXXXX" + aadhaar.substring(8));
        out.addProperty("AccountType", account.get("accountType").getAsString());
        out.addProperty("BalanceAmount", balance.setScale(2).toPlainString());
        out.addProperty("BalanceAmountActual", balance.setScale(2).toPlainString());
        out.addProperty("BalanceAmountLedger", balance.setScale(2).toPlainString());
        out.addProperty("CurrancyCode", "INR");
        out.addProperty("IIN", text(d, "IIN"));
        out.addProperty("paidAmount", amount.toPlainString());
        out.addProperty("TxnAmount", amount.toPlainString());
        out.addProperty("RRN", String.valueOf(100000000000L + txnNo));
        out.addProperty("STAN", String.valueOf(txnNo % 1000000));
        out.addProperty("ResponseCode", "00");
        out.addProperty("RetailerTxnId", txnId);
        out.addProperty("Status", "SUCCESS");
        out.addProperty("TerminalId", agent.get("agentCode").getAsString());
        out.addProperty("txnDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        out.addProperty("UIDAIAuthenticationCode", sha256(txnId + aadhaar).substring(0, 32));
        reply.add("DATA", out);
        return reply;
    }

    /** The finger template in an RD service's PID data, once its capture result and HMAC check out; null otherwise. */
    static String finger(String pidData) {
        Matcher resp = Pattern.compile("<Resp[^>]*errCode=\"([0-9]+)\"").matcher(pidData);
        Matcher block = Pattern.compile("<Data type=\"X\">([^<]+)</Data>").matcher(pidData);
        Matcher hmac = Pattern.compile("<Hmac>([^<]+)</Hmac>").matcher(pidData);
        if (!resp.find() || !resp.group(1).equals("0") || !block.find() || !hmac.find()) return null;
        byte[] pid = Base64.getDecoder().decode(block.group(1));
        if (!Base64.getEncoder().encodeToString(digest(pid)).equals(hmac.group(1))) return null;
        Matcher bio = Pattern.compile("<Bio [^>]*>([^<]+)</Bio>").matcher(new String(pid, StandardCharsets.UTF_8));
        return bio.find() ? bio.group(1) : null;
    }

    static JsonObject account(String aadhaar, String iin) {
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("aadhaar").getAsString().equals(aadhaar) && account.get("iin").getAsString().equals(iin)) return account;
        }
        return null;
    }

    static JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        return String.format("%064x", new BigInteger(1, digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("RESP_CODE", code);
        reply.addProperty("RESP_MSG", message);
        return reply;
    }
}
