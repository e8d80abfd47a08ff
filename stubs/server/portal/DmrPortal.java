/*
 * Stand-in for the retailer portal's money-transfer (DMR) relay and its report pages (dmr-api.example/PortalApp/DmrApi/),
 * served by PortalServer on this machine only, over its own data file (dmr-data.json): it finds remitters by mobile
 * number with their beneficiaries, sends transfers (charged to the member's wallet through PortalServer.charge, within
 * the remitter's monthly limit), issues and checks the OTPs that delete a beneficiary (its "SMS" to the remitter is kept
 * in an outbox and printed), and computes each member's DMR report, transaction history, wallet ledger and down-line
 * members from its records. PortalServer.charge records every wallet charge here, so recharges and bill payments show
 * in the history and the ledger too.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmrPortal {

    static final JsonObject data = PortalServer.load("dmr");
    static final Map<String, String> otps = new HashMap<>();
    static final Map<String, String> sms = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static long bankRef = 400100000000L;

    /** The last SMS the relay sent to this mobile number (the OTPs go to the remitter). */
    public static String smsTo(String mobile) {
        synchronized (PortalServer.class) {
            return sms.get(mobile);
        }
    }

    static void handle(HttpExchange exchange) {
        try {
            Map<String, String> in = PortalServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String page = exchange.getRequestURI().getPath();
            JsonElement reply;
            synchronized (PortalServer.class) {
                reply = answer(page.substring(page.lastIndexOf('/') + 1), in);
            }
            PortalServer.send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static JsonElement answer(String page, Map<String, String> in) {
        String memberId = in.getOrDefault("Memberid", "");
        JsonArray list = new JsonArray();
        switch (page) {
            case "DmrService.aspx":
                return relay(in.getOrDefault("OPERATIONNAME", ""), in);
            case "DmrReport.aspx":
                for (JsonElement t : data.getAsJsonArray("transfers")) {
                    if (t.getAsJsonObject().get("MemberID").getAsString().equalsIgnoreCase(memberId)) list.add(t);
                }
                return PortalServer.withList("Data", newestFirst(list));
            case "TransactionHistory.aspx":
                for (JsonObject entry : ledgerOf(memberId)) {
                    String what = entry.get("Narration").getAsString();
                    int of = what.lastIndexOf(" of ");
                    JsonObject row = new JsonObject();
                    row.addProperty("operator", of < 0 ? what : what.substring(0, of));
                    row.addProperty("cutomerNumber", of < 0 ? "" : what.substring(of + 4));
                    row.addProperty("baseAmount", entry.get("Amount").getAsBigDecimal().toPlainString());
                    row.addProperty("transactionID", entry.get("TxnId").getAsString());
                    row.addProperty("memberID", entry.get("MemberID").getAsString());
                    row.addProperty("date", entry.get("CreateDate").getAsString());
                    row.addProperty("aadhar", "");
                    row.addProperty("status", "Success");
                    list.add(row);
                }
                return PortalServer.withList("Data", newestFirst(list));
            case "WalletLedger.aspx":
                for (JsonObject entry : ledgerOf(memberId)) list.add(entry);
                return PortalServer.withList("Data", newestFirst(list));
            case "MemberList.aspx":
                for (JsonElement m : data.getAsJsonArray("downline")) {
                    JsonObject member = m.getAsJsonObject();
                    if (!member.get("ParentID").getAsString().equalsIgnoreCase(memberId)) continue;
                    JsonObject row = new JsonObject();
                    row.add("membertype", member.get("MemberType"));
                    row.add("memberid", member.get("MemberID"));
                    row.add("name", member.get("Name"));
                    row.add("email", member.get("Email"));
                    row.add("mobile", member.get("Mobile"));
                    row.addProperty("status", member.get("IsActive").getAsBoolean() ? "Active" : "Inactive");
                    row.add("address", member.get("Address"));
                    list.add(row);
                }
                return PortalServer.withList("Data", list);
            default:
                return null;
        }
    }

    static JsonObject relay(String operation, Map<String, String> in) {
        JsonObject beneficiary = find("beneficiaries", "id", in.get("beniid"));
        if (beneficiary != null && !beneficiary.get("remitid").getAsString().equals(in.get("remitid"))) beneficiary = null;
        switch (operation) {
            case "search": {
                String mobile = in.getOrDefault("mobile", "");
                JsonObject remitter = find("remitters", "Mobile", mobile);
                JsonObject search = new JsonObject();
                JsonArray beneficiaries = new JsonArray();
                if (remitter == null) {
                    search.addProperty("RESP_CODE", "224");
                    search.addProperty("RESPONSE", "FAILURE");
                    search.addProperty("RESP_MSG", "Remitter with mobile " + mobile + " is not registered");
                } else {
                    search.addProperty("RESP_CODE", "300");
                    search.addProperty("RESPONSE", "SUCCESS");
                    search.addProperty("RESP_MSG", "Remitter found");
                    JsonObject sender = new JsonObject();
                    sender.add("SENDER_TITLE", remitter.get("Title"));
                    sender.add("SEDNER_FNAME", remitter.get("FirstName"));
                    sender.add("SENDER_LNAME", remitter.get("LastName"));
                    sender.add("SEDNER_GENDER", remitter.get("Gender"));
                    sender.add("SENDER_EMAIL", remitter.get("Email"));
                    sender.addProperty("SENDER_MOBILENO", Long.parseLong(mobile));
                    sender.add("SENDER_ADDRESS1", remitter.get("Address"));
                    sender.add("STATE", remitter.get("State"));
                    sender.add("CITY", remitter.get("City"));
                    sender.add("PINCODE", remitter.get("Pincode"));
                    sender.add("SENDER_KYCSTATUS", remitter.get("KycStatus"));
                    sender.add("SENDER_REGISTERDATE", remitter.get("RegisterDate"));
                    sender.addProperty("SENDER_MONTHLYBAL", limitLeft(remitter));
                    sender.addProperty("SENDER_AVAILBAL", limitLeft(remitter));
                    search.add("DATA", sender);
                    for (JsonElement b : data.getAsJsonArray("beneficiaries")) {
                        if (b.getAsJsonObject().get("remitid").equals(remitter.get("RemitId"))) beneficiaries.add(b);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("search", search);
                reply.add("beneficiaries", beneficiaries);
                return reply;
            }
            case "transfer": {
                if (beneficiary == null) return status(operation, "ERR", "Invalid Beneficiary");
                JsonObject remitter = find("remitters", "RemitId", in.get("remitid"));
                BigDecimal amount = PortalServer.amount(in.get("amount"));
                if (amount != null && amount.compareTo(limitLeft(remitter)) > 0) {
                    return status(operation, "ERR", "Remitter's monthly limit left is Rs " + limitLeft(remitter).toPlainString());
                }
                JsonObject charged = PortalServer.charge(in.get("mcode"), in.get("amount"), "Money transfer to "
                        + beneficiary.get("name").getAsString() + " of " + beneficiary.get("accnt_nmber").getAsString());
                if (!charged.get("Status").getAsString().equals("1")) return status(operation, "ERR", charged.get("Message").getAsString());
                JsonObject transfer = new JsonObject();
                transfer.addProperty("Id", data.getAsJsonArray("transfers").size() + 1);
                transfer.add("MemberID", PortalServer.member(in.get("mcode")).get("MemberID"));
                transfer.add("BeneAC", beneficiary.get("accnt_nmber"));
                transfer.add("Ifsc", beneficiary.get("ifsc_code"));
                transfer.addProperty("Amount", amount);
                transfer.addProperty("RRNNO", String.valueOf(++bankRef));
                transfer.addProperty("BankTxnId", "IMPS" + bankRef);
                transfer.add("AgentOrderId", charged.get("TxnId"));
                transfer.addProperty("Status", "SUCCESS");
                transfer.addProperty("statusCode", "TXN");
                transfer.addProperty("Createdate", now());
                transfer.add("RemitId", remitter.get("RemitId"));
                transfer.add("BeniId", beneficiary.get("id"));
                data.getAsJsonArray("transfers").add(transfer);
                JsonObject reply = status(operation, "TXN", charged.get("Message").getAsString() + ", RRN " + bankRef);
                reply.getAsJsonObject(operation).add("txnid", charged.get("TxnId"));
                return reply;
            }
            case "benidel": {
                if (beneficiary == null) return status(operation, "ERR", "Invalid Beneficiary");
                String otp = String.format("%06d", random.nextInt(1000000));
                String mobile = find("remitters", "RemitId", in.get("remitid")).get("Mobile").getAsString();
                otps.put(beneficiary.get("id").getAsString(), otp);
                sms.put(mobile, otp + " is the OTP to delete beneficiary " + beneficiary.get("name").getAsString());
                System.out.println("SMS to " + mobile + ": " + sms.get(mobile));
                return status(operation, "TXN", "OTP sent to remitter's mobile XXXXXX" + mobile.substring(6));
            }
            case "benidelvel": {
                if (beneficiary == null) return status(operation, "ERR", "Invalid Beneficiary");
                String id = beneficiary.get("id").getAsString();
                if (!otps.containsKey(id) || !otps.get(id).equals(in.get("otp"))) return status(operation, "ERR", "Invalid OTP");
                otps.remove(id);
                data.getAsJsonArray("beneficiaries").remove(beneficiary);
                return status(operation, "TXN", "Beneficiary " + beneficiary.get("name").getAsString() + " deleted");
            }
            default:
                return status(operation, "ERR", "Invalid OPERATIONNAME");
        }
    }

    /** Called by PortalServer for every charge (Dr) and refund (Cr) it makes: the member's ledger and transaction history. */
    static void charged(String memberId, String txnId, BigDecimal amount, BigDecimal balance, String factor, String what) {
        JsonObject entry = new JsonObject();
        entry.addProperty("MemberID", memberId);
        entry.addProperty("TxnId", txnId);
        entry.addProperty("CreateDate", now());
        entry.addProperty("Amount", amount);
        entry.addProperty("Factor", factor);
        entry.addProperty("Balance", balance);
        entry.addProperty("Narration", what);
        data.getAsJsonArray("ledger").add(entry);
    }

    static BigDecimal limitLeft(JsonObject remitter) {
        BigDecimal left = remitter.get("MonthlyLimit").getAsBigDecimal();
        String month = now().substring(3, 10);
        for (JsonElement t : data.getAsJsonArray("transfers")) {
            JsonObject transfer = t.getAsJsonObject();
            if (transfer.get("RemitId").equals(remitter.get("RemitId")) && transfer.get("Createdate").getAsString().substring(3, 10).equals(month)) {
                left = left.subtract(transfer.get("Amount").getAsBigDecimal());
            }
        }
        return left.setScale(2);
    }

    static Iterable<JsonObject> ledgerOf(String memberId) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ledger")) {
            if (e.getAsJsonObject().get("MemberID").getAsString().equalsIgnoreCase(memberId)) entries.add(e.getAsJsonObject());
        }
        return entries;
    }

    static JsonArray newestFirst(JsonArray list) {
        JsonArray reversed = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) reversed.add(list.get(i));
        return reversed;
    }

    static JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject status(String operation, String statuscode, String status) {
        JsonObject inner = new JsonObject();
        inner.addProperty("statuscode", statuscode);
        inner.addProperty("status", status);
        JsonObject reply = new JsonObject();
        reply.add(operation, inner);
        return reply;
    }

    static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }
}
