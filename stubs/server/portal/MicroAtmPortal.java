/*
 * Stand-in for the MicroATM server of the eldevex SDK (microatm.example/eldevex/api/), served by PortalServer on this
 * machine only, over its own data file (microatm-data.json). It issues each reader's keys by serial number (main key
 * under the reader's KEK, or in the clear for an AF reader, with its check value; DUKPT IPEK and KSN; working keys under
 * the main key), verifies the check value a reader computed for its IPEK, hands out EMV parameters and AIDs, gives
 * limits with an auth token, and runs the card transactions: it unwraps the request's session key with its RSA key,
 * decrypts and hash-checks the body, checks the PIN block against the card's PIN under the reader's keys (three wrong
 * PINs block the card until a PIN reset), and moves the card account's balance (withdrawal, deposit), reports it
 * (balance enquiry, mini statement), or changes the PIN (PIN change, PIN reset, card activation). Every answer carries
 * the session's token and JSESSIONID cookie; calls after the key request must bring them back as HttpRequest does.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MicroAtmPortal {

    static final JsonObject data = PortalServer.load("microatm");
    static final Map<String, String> sessions = new HashMap<>();      // JSESSIONID -> token
    static final Map<String, Integer> authTokens = new HashMap<>();   // auth token -> merchant id
    static final SecureRandom random = new SecureRandom();
    static final HexFormat HEX = HexFormat.of().withUpperCase();
    static long rrn = 634500000000L;

    static void handle(HttpExchange exchange) {
        try {
            Headers in = exchange.getRequestHeaders();
            String page = exchange.getRequestURI().getPath().substring("/eldevex/api/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonObject reply;
            String session;
            int code = 200;
            synchronized (MicroAtmPortal.class) {
                session = in.getFirst("JSESSIONID");
                boolean live = session != null && sessions.containsKey(session) && sessions.get(session).equals(in.getFirst("token"));
                boolean keyRequest = page.startsWith("mpos/keys/") && !page.equals("mpos/keys/verify");
                if (keyRequest && !live) {
                    session = token();
                    sessions.put(session, token());
                    live = true;
                }
                JsonObject request = null;
                try {
                    if (body.length > 0) request = decrypt(in, new String(body, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    code = 400;
                }
                if (code != 200) {
                    reply = null;
                } else if (!data.getAsJsonArray("superMerchants").contains(JsonParser.parseString('"' + in.getFirst("superMerchantId") + '"'))) {
                    reply = reply(false, "Unknown super merchant");
                } else if (!live) {
                    reply = reply(false, "Session expired, please log in again");
                    reply.addProperty("statusCode", 10006);
                } else if (request == null && !keyRequest) {
                    reply = reply(false, "Empty request");
                } else {
                    reply = answer(page, request);
                }
            }
            Headers out = exchange.getResponseHeaders();
            if (sessions.containsKey(session)) {
                out.set("token", sessions.get(session));
                out.set("Set-Cookie", "JSESSIONID=" + session + "; Path=/eldevex; HttpOnly");
            }
            byte[] bytes = (reply == null ? "Bad Request" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            out.set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? code : 200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** Unwraps the session key (eskey) with the server's RSA key, decrypts the body and checks its SHA-256 (hash). */
    static JsonObject decrypt(Headers in, String body) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(data.get("serverKey").getAsString())));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] sessionKey = rsa.doFinal(Base64.getDecoder().decode(in.getFirst("eskey")));
        byte[] sealed = Base64.getDecoder().decode(body);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        byte[] plain = aes.doFinal(sealed, 12, sealed.length - 12);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(plain);
        if (!Base64.getEncoder().encodeToString(hash).equals(in.getFirst("hash"))) throw new SecurityException("hash");
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static JsonObject answer(String page, JsonObject in) {
        if (in == null) return keys(page.substring("mpos/keys/".length()));
        switch (page) {
            case "mpos/keys/verify": {
                JsonObject reader = reader(in.get("mposSerialNumber").getAsString());
                if (reader == null || !reader.has("ipek")) return reply(false, "Unknown device");
                String ipek = reader.get("ipek").getAsString();
                String kcv = HEX.formatHex(des3(true, hex(ipek), new byte[8])).substring(0, 8);
                if (!ipek.equals(in.get("ipek").getAsString()) || !kcv.equals(in.get("ipekKcv").getAsString())) {
                    return reply(false, "Key check value does not match, please inject the keys again");
                }
                reader.addProperty("verified", true);
                return reply(true, "Keys verified");
            }
            case "mpos/emv": {
                if (!merchant(in)) return reply(false, "Unknown merchant");
                JsonObject emv = new JsonObject();
                emv.add("emvParams", data.get("emvParams"));
                emv.add("aids", data.get("aids"));
                return withData(reply(true, "EMV parameters"), emv);
            }
            case "microatm/limits": {
                if (!merchant(in)) return reply(false, "Unknown merchant");
                String service = in.get("service").getAsString();
                JsonArray range = data.getAsJsonObject("limits").getAsJsonArray(service);
                if (range == null) return reply(false, "Service not allowed: " + service);
                String token = token();
                authTokens.put(token, in.get("merchantId").getAsInt());
                JsonObject limits = new JsonObject();
                limits.addProperty("authToken", token);
                limits.addProperty("service", service);
                limits.add("minAmount", range.get(0));
                limits.add("maxAmount", range.get(1));
                return withData(reply(true, "Limits"), limits);
            }
            default:
                if (page.startsWith("microatm/")) return transaction(page.substring("microatm/".length()), in);
                return reply(false, "Not found");
        }
    }

    static JsonObject keys(String serial) {
        JsonObject reader = reader(serial);
        if (reader == null) return reply(false, "Device " + serial + " is not registered");
        byte[] tmk = hex(reader.get("tmk").getAsString());
        String kcv = HEX.formatHex(des3(true, tmk, new byte[8])).substring(0, 6);
        JsonObject keys = new JsonObject();
        keys.addProperty("tmk", HEX.formatHex(reader.has("kek") ? des3(true, hex(reader.get("kek").getAsString()), tmk) : tmk) + kcv);
        if (reader.has("ipek")) {
            keys.add("ipek", reader.get("ipek"));
            keys.add("ipekKsn", reader.get("ipekKsn"));
        }
        for (String k : new String[] {"pinKey", "macKey", "desKey"}) {
            keys.addProperty(k, HEX.formatHex(des3(true, tmk, hex(reader.get(k).getAsString()))));
        }
        return withData(reply(true, "Keys"), keys);
    }

    static JsonObject transaction(String service, JsonObject in) {
        JsonArray range = data.getAsJsonObject("limits").getAsJsonArray(service);
        if (range == null) return reply(false, "Service not allowed: " + service);
        if (in.has("authToken") && !authTokens.containsKey(in.get("authToken").getAsString())) return reply(false, "Invalid auth token");
        JsonObject reader = in.has("mposSerialNumber") ? reader(in.get("mposSerialNumber").getAsString()) : null;
        if (reader == null) return reply(false, "Device is not registered");
        JsonObject details = in.getAsJsonObject("cardDetails");
        JsonObject card = card(details.get("cardNumber").getAsString());
        if (card == null) return reply(false, "Invalid card");
        boolean activation = service.equals("ca");
        if (card.get("active").getAsBoolean() == activation) return reply(false, activation ? "Card is already active" : "Card is not active");
        if (card.get("wrongTries").getAsInt() >= 3 && !service.equals("rp")) return reply(false, "PIN tries exceeded, please reset the PIN");
        String pan = card.get("pan").getAsString();
        boolean change = service.equals("pc") || service.equals("rp");
        if (!ksnOf(reader, in, "pinKsn") || change && !ksnOf(reader, in, "newPinKsn")) {
            return reply(false, "PIN block without a KSN of this device");
        }
        if (!details.has("pin") || !card.get("pin").getAsString().equals(pin(reader, details.get("pin").getAsString(), pan))) {
            card.addProperty("wrongTries", card.get("wrongTries").getAsInt() + 1);
            return reply(false, "Incorrect PIN");
        }
        card.addProperty("wrongTries", 0);
        double amount = details.has("amount") ? details.get("amount").getAsDouble() : 0;
        double balance = card.get("balance").getAsDouble();
        JsonArray statement = card.getAsJsonArray("statement");
        String message;
        switch (service) {
            case "cw":
            case "cd":
                if (amount < range.get(0).getAsDouble() || amount > range.get(1).getAsDouble()) {
                    return reply(false, "Amount must be between Rs " + range.get(0) + " and Rs " + range.get(1));
                }
                if (service.equals("cw") && amount > balance) return reply(false, "Insufficient funds");
                balance += service.equals("cw") ? -amount : amount;
                card.addProperty("balance", balance);
                JsonObject row = new JsonObject();
                row.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                row.addProperty("narration", service.equals("cw") ? "MICROATM WDL" : "MICROATM DEP");
                row.addProperty("txnType", service.equals("cw") ? "Dr" : "Cr");
                row.addProperty("amount", amount);
                statement.add(row);
                message = service.equals("cw") ? "Cash withdrawal successful" : "Cash deposit successful";
                break;
            case "pc":
            case "rp": {
                String newPin = details.has("newPin") ? pin(reader, details.get("newPin").getAsString(), pan) : null;
                if (newPin == null) return reply(false, "New PIN missing");
                card.addProperty("pin", newPin);
                message = service.equals("pc") ? "PIN changed successfully" : "PIN reset successfully";
                break;
            }
            case "ca":
                card.addProperty("active", true);
                message = "Card activated successfully";
                break;
            default:
                message = service.equals("bi") ? "Balance enquiry successful" : "Mini statement";
        }
        JsonObject print = new JsonObject();
        print.addProperty("transactionAmount", service.equals("cw") || service.equals("cd") ? amount : 0);
        print.addProperty("balanceAmount", balance);
        print.addProperty("bankRRN", String.valueOf(++rrn));
        print.addProperty("transactionType", service.toUpperCase());
        print.addProperty("fpTransactionId", "FP" + rrn);
        if (service.equals("ms")) {
            JsonArray last = new JsonArray();
            for (int i = Math.max(0, statement.size() - 5); i < statement.size(); i++) last.add(statement.get(i));
            print.add("miniStatementStructureModel", last);
        }
        JsonObject reply = reply(true, message);
        reply.addProperty("statusCode", 0);
        return withData(reply, print);
    }

    /** The PIN in an ISO 9564 format 0 block under the reader's PIN key (an AF reader's PIN key, a MoreFun reader's IPEK). */
    static String pin(JsonObject reader, String blockHex, String pan) {
        try {
            byte[] key = hex(reader.get(reader.has("ipek") ? "ipek" : "pinKey").getAsString());
            byte[] clear = des3(false, key, hex(blockHex));
            byte[] panField = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
            for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
            String field = HEX.formatHex(clear);
            int len = Integer.parseInt(field.substring(0, 2));
            return len < 4 || len > 12 ? null : field.substring(2, 2 + len);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the request's KSN is one of the reader's (the same key serial, whatever its counter); only a reader with DUKPT keys has one. */
    static boolean ksnOf(JsonObject reader, JsonObject in, String name) {
        if (!reader.has("ipekKsn")) return true;
        JsonObject keyInfo = in.getAsJsonObject("keyInfo");
        String ksn = reader.get("ipekKsn").getAsString();
        return keyInfo != null && keyInfo.has(name) && keyInfo.get(name).getAsString().startsWith(ksn.substring(0, 14));
    }

    static boolean merchant(JsonObject in) {
        return in != null && in.has("merchantId") && data.getAsJsonObject("merchants").has(in.get("merchantId").getAsString());
    }

    static JsonObject reader(String serial) {
        for (JsonElement r : data.getAsJsonArray("readers")) {
            if (r.getAsJsonObject().get("serial").getAsString().equals(serial)) return r.getAsJsonObject();
        }
        return null;
    }

    /** The card with this number, as the server holds it now (PIN, state, balance, statement). */
    public static synchronized JsonObject card(String pan) {
        for (JsonElement c : data.getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("pan").getAsString().equals(pan)) return c.getAsJsonObject();
        }
        return null;
    }

    static byte[] des3(boolean encrypt, byte[] key16, byte[] in) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            byte[] k = Arrays.copyOf(key16, 24);
            System.arraycopy(key16, 0, k, 16, 8);
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hex(String s) {
        return HEX.parseHex(s);
    }

    static String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HEX.formatHex(b);
    }

    static JsonObject reply(boolean status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject withData(JsonObject reply, JsonElement data) {
        reply.add("data", data);
        return reply;
    }
}
