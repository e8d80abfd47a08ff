/*
 * Stand-in for the AEPS SDK's API servers (api.sdkhost.example:5043 for the agent check, uat-api.example:5043 and
 * prod-api.example for the partners' transaction contexts), run on this machine only: a small HTTPS server over its
 * own data file (aeps-data.json) that checks agents against their partner's token and the request's checksum, lists
 * the banks and their IINs, verifies the customer's fingerprint (the PID data of the RD service) against the
 * Aadhaar-linked account at the chosen bank, and answers balance enquiries and cash withdrawals, which reduce the
 * account's balance. For the Fino AEPS and micro-ATM services it hands out the request encrypted for Fino's SDK (AES under
 * the partner's Fino client key, its header under Fino's SDK key) and carries out what the SDK sends back for it: the
 * customer's Aadhaar, bank and finger, or the card and PIN the micro-ATM reader took. It listens on 127.0.0.1:5043; prod-api.example, whose URLs name no port, is mapped too but not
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
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AepsServer {

    static final int PORT = 5043;
    static JsonObject data;
    static long txnNo = 700000;
    /** Fino requests handed out and not yet carried out, by REQUEST_ID. */
    static final Map<Long, JsonObject> finoRequests = new HashMap<>();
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
        if (path.equals("/finosdk/transaction")) return finoTransaction(in);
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
            case "txn/finoaeps-balnceinfo":
                return finoRequest(host, context, in, "FINOAEPS", false);
            case "txn/finoaeps-withdrawal":
                return finoRequest(host, context, in, "FINOAEPS", true);
            case "txn/finomicroatm-balanceinfo":
                return finoRequest(host, context, in, "MICROATM", false);
            case "txn/finomicroatm-withdrawal":
                return finoRequest(host, context, in, "MICROATM", true);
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
        JsonObject refused = refused(agent, context, header, op, withdrawal);
        if (refused != null) return refused;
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
            amount = amount(header);
            if (amount == null) return reply(400, "Amount must be between 100 and 10000(400)");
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

    /** Why the agent may not run this operation in this partner context; null when it may. */
    static JsonObject refused(JsonObject agent, String context, JsonObject header, String op, boolean withdrawal) {
        if (agent == null || !agent.get("active").getAsBoolean()) return reply(401, "Agent not authorised(401)");
        boolean epdist = agent.get("partnerCode").getAsString().equalsIgnoreCase("epdist");
        if (!context.equals(epdist ? "paisanikal-aldavia" : "aepsappctx")) return reply(403, "Agent not enabled in this context(403)");
        if (!op.equals(text(header, "OP")) || !text(header, "ST").equals(withdrawal ? "WITHDRAWAL" : "BALANCEINFO")) {
            return reply(400, "Invalid operation(400)");
        }
        return null;
    }

    /** The header's withdrawal amount when it is a number from 100 to 10000; null otherwise. */
    static BigDecimal amount(JsonObject header) {
        try {
            BigDecimal amount = new BigDecimal(text(header, "TXN_AMOUNT")).setScale(2);
            return amount.compareTo(new BigDecimal(100)) < 0 || amount.compareTo(new BigDecimal(10000)) > 0 ? null : amount;
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /**
     * A Fino AEPS or micro-ATM request for Fino's SDK (RESP_CODE 301): encData is the request encrypted under the
     * partner's Fino client key, HEADER names the partner, its key and where the SDK carries the request out, encrypted
     * under Fino's SDK key.
     */
    static JsonObject finoRequest(String host, String context, JsonObject in, String op, boolean withdrawal) {
        JsonObject header = in.getAsJsonObject("HEADER");
        JsonObject d = in.getAsJsonObject("DATA");
        JsonObject agent = find("agents", "agentCode", text(header, "AID"));
        JsonObject refused = refused(agent, context, header, op, withdrawal);
        if (refused != null) return refused;
        BigDecimal amount = withdrawal ? amount(header) : BigDecimal.ZERO;
        if (amount == null) return reply(400, "Amount must be between 100 and 10000(400)");
        JsonObject partner = find("partners", "partnerCode", agent.get("partnerCode").getAsString());
        long requestId = ++txnNo;
        JsonObject request = new JsonObject();
        request.addProperty("RequestId", requestId);
        request.addProperty("Op", op);
        request.addProperty("ServiceType", withdrawal ? "WITHDRAWAL" : "BALANCEINFO");
        request.addProperty("Amount", amount.toPlainString());
        request.addProperty("AgentId", agent.get("agentCode").getAsString());
        request.addProperty("CustomerMobile", text(d, "mobileNumber"));
        request.addProperty("OrderId", text(d, "ORDER_ID"));
        finoRequests.put(requestId, request);
        String returnUrl = "https://" + host + ":" + PORT + "/finosdk/transaction";
        JsonObject finoHeader = new JsonObject();
        finoHeader.addProperty("ClientId", partner.get("partnerCode").getAsString());
        finoHeader.addProperty("AuthKey", partner.get("finoClientKey").getAsString());
        finoHeader.addProperty("ReturnURL", returnUrl);
        JsonObject reply = new JsonObject();
        reply.addProperty("RESP_CODE", "301");
        reply.addProperty("RESP_MSG", "Request generated for Fino");
        reply.addProperty("encData", encrypt(request.toString(), partner.get("finoClientKey").getAsString()));
        reply.addProperty("HEADER", encrypt(finoHeader.toString(), data.get("finoSdkKey").getAsString()));
        reply.addProperty("REQUEST_ID", requestId);
        reply.addProperty("RETURNURL", returnUrl);
        reply.addProperty("Status", "PENDING");
        reply.addProperty("UDID", text(header, "UDID"));
        return reply;
    }

    /**
     * Carries out a Fino request that Fino's SDK sends back with the customer's Aadhaar, bank IIN and PID data (FINOAEPS)
     * or the card number and PIN (MICROATM); once only. DATA is what the SDK returns to the app as ClientResponse.
     */
    static JsonObject finoTransaction(JsonObject in) {
        JsonObject request = finoRequests.remove(in.has("RequestId") ? in.get("RequestId").getAsLong() : -1);
        if (request == null) return reply(404, "Unknown or used request(404)");
        JsonObject agent = find("agents", "agentCode", text(request, "AgentId"));
        if (!agent.get("partnerCode").getAsString().equals(text(in, "ClientId"))) return reply(401, "Client not authorised(401)");
        boolean atm = text(request, "Op").equals("MICROATM");
        JsonObject account;
        if (atm) {
            JsonObject card = find("cards", "cardNumber", text(in, "CardNumber"));
            if (card == null) return reply(314, "Card not recognised(314)");
            if (!card.get("pin").getAsString().equals(text(in, "Pin"))) return reply(355, "Incorrect PIN(355)");
            account = account(card.get("aadhaar").getAsString(), card.get("iin").getAsString());
        } else {
            JsonObject bank = find("banks", "bank_Iin", text(in, "IIN"));
            if (bank == null) return reply(404, "Unknown bank IIN(404)");
            account = account(text(in, "AadharNumber"), text(in, "IIN"));
            if (account == null) return reply(305, "No account linked to this Aadhaar at " + bank.get("bankName").getAsString() + "(305)");
            String finger = finger(text(in, "BiometricData"));
            if (finger == null) return reply(310, "Invalid biometric data(310)");
            if (!finger.equals(account.get("finger").getAsString())) return reply(311, "Biometric authentication failed(311)");
        }
        BigDecimal balance = account.get("balance").getAsBigDecimal().setScale(2);
        BigDecimal amount = new BigDecimal(text(request, "Amount")).setScale(2);
        if (amount.compareTo(balance) > 0) return reply(351, "Insufficient balance in account(351)");
        balance = balance.subtract(amount);
        account.addProperty("balance", balance);
        String rrn = String.valueOf(200000000000L + request.get("RequestId").getAsLong());
        Date now = new Date();
        JsonObject out = new JsonObject();
        if (atm) {
            String cardNumber = text(in, "CardNumber");
            out.addProperty("AvailableBalance", balance.toPlainString());
            out.addProperty("CardNumber", "XXXXXXXXXXXX" + cardNumber.substring(cardNumber.length() - 4));
            out.addProperty("RRN", rrn);
            out.addProperty("TerminalID", "FINO" + agent.get("agentCode").getAsString());
            out.addProperty("TransactionDatetime", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now));
            out.addProperty("TxnAmt", amount.toPlainString());
            out.addProperty("TxnStatus", "SUCCESS");
        } else {
            String aadhaar = text(in, "AadharNumber");
            out.addProperty("AvailableBalance", balance.toPlainString());
            out.addProperty("Amount", amount.toPlainString());
            out.addProperty("AdhaarNo", "XXXXXXXX" + aadhaar.substring(8));
            out.addProperty("TxnTime", new SimpleDateFormat("HH:mm:ss").format(now));
            out.addProperty("TxnDate", new SimpleDateFormat("dd/MM/yyyy").format(now));
            out.addProperty("BankName", find("banks", "bank_Iin", text(in, "IIN")).get("bankName").getAsString());
            out.addProperty("RRN", rrn);
            out.addProperty("Status", "SUCCESS");
            out.addProperty("CustomerMobile", text(request, "CustomerMobile"));
            out.addProperty("LedgerBalance", balance.toPlainString());
        }
        JsonObject reply = reply(200, "Transaction Successful");
        reply.add("DATA", out);
        return reply;
    }

    /** AES-256 (CBC, PKCS#5 padding, a random IV before the cipher text) of the text under the key, in base64. */
    static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The finger template in an RD service's PID data, once its capture result and HMAC check out; null otherwise. */
    static String finger(String pidData) {
        Matcher resp = Pattern.compile("<Resp[^>]*errCode=\"([0-9]+)\"").matcher(pidData);
        Matcher block = Pattern.compile("<Data type=\"X\">([^<]+)</Data>").matcher(pidData);
        Matcher hmac = Pattern.compile("<Hmac>([^<]+)</Hmac>").matcher(pidData);
        if (!resp.find() || !resp.group(1).equals("0") || !block.find() || !hmac.find()) return null;
        // The Data block is read as plain base64 of the Pid XML, and the Hmac is checked as a bare
        // SHA-256 of those bytes. In the UIDAI PID format, the Pid block is AES-encrypted under a
        // session key that Skey carries, and the Hmac is the SHA-256 of the Pid encrypted under
        // that same key. Here the Skey is never read, and no decryption takes place.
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
