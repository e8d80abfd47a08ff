/*
 * Stand-in for the bus booking servers (bus-api.example/App/BusApi/, travel-portal.example/PortalApp/BusApi/), served by
 * PortalServer's HTTPS server: over its own data file (bus-data.json) it hands out tokens, lists cities, searches the buses
 * between two cities on a date with their seats, fares (GST added), boarding, dropping points and cancellation policy,
 * blocks seats for a search, books them for a member (charging the wallet through PortalServer.charge), lists a member's
 * bookings and cancels them (freeing the seats and refunding the fare less the policy's charge).
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusPortal {

    static final String[] PATHS = {"/App/BusApi/", "/PortalApp/BusApi/"};
    static JsonObject data;
    static final Set<String> tokens = new HashSet<>();
    static final Map<String, JsonObject> traces = new HashMap<>();
    /** bus|date|seat -> the trace holding it (blocked) or the booking id having it (booked) */
    static final Map<String, String> holds = new HashMap<>();
    static final Map<String, String> booked = new HashMap<>();
    static final JsonArray bookings = new JsonArray();
    static int counter = 5000;

    /** The member's bookings as the portal holds them now: "id status bus journey-date seats amount" each. */
    public static List<String> bookings(String memberId) {
        synchronized (PortalServer.class) {
            List<String> list = new ArrayList<>();
            for (JsonElement b : bookings) {
                JsonObject o = b.getAsJsonObject();
                if (!o.get("MemberID").getAsString().equalsIgnoreCase(memberId)) continue;
                List<String> seats = new ArrayList<>();
                for (JsonElement seat : o.getAsJsonArray("Seats")) seats.add(seat.getAsString());
                list.add(String.join(" ", o.get("booking_id").getAsString(), o.get("bookingstatus").getAsString(), o.get("BusId").getAsString(),
                        o.get("JourneyDate").getAsString(), String.join(",", seats), o.get("amount").getAsString()));
            }
            return list;
        }
    }

    static void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Object reply;
            synchronized (PortalServer.class) {
                if (data == null) {
                    data = PortalServer.load("bus");
                }
                reply = answer(path.substring(path.lastIndexOf('/') + 1), PortalServer.form(query == null ? "" : query), body);
            }
            PortalServer.send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static Object answer(String page, Map<String, String> query, String body) {
        switch (page) {
            case "BusAuthenticate.aspx": {
                String token = "BT" + (++counter) + Long.toHexString(System.nanoTime());
                tokens.add(token);
                return token;
            }
            case "BusCityList.aspx": {
                JsonObject reply = PortalServer.reply("1", "Success");
                reply.add("BusCities", data.getAsJsonArray("cities"));
                return reply;
            }
            case "BusSearch.aspx":
                return search(PortalServer.form(body));
            case "BusSeatLayout.aspx":
                return seatLayout(PortalServer.form(body));
            case "Block.aspx":
                return wrap("BlockResult", block(query, body));
            case "Book.aspx":
                return wrap("BookResult", book(query, body));
            case "BusBookingList.aspx":
                return bookingList(PortalServer.form(body));
            case "BusCancel.aspx":
                return cancel(PortalServer.form(body));
            default:
                return null;
        }
    }

    static JsonObject search(Map<String, String> in) {
        if (!tokens.contains(in.get("TokenId"))) return PortalServer.reply("0", "Invalid Token, please search again");
        LocalDate date;
        try {
            date = LocalDate.parse(in.getOrDefault("DateOfJourney", ""));
        } catch (Exception e) {
            return PortalServer.reply("0", "Invalid journey date");
        }
        if (date.isBefore(LocalDate.now())) return PortalServer.reply("0", "Journey date " + date + " has passed");
        JsonArray ids = new JsonArray();
        JsonArray results = new JsonArray();
        String traceId = "TR" + (++counter);
        for (JsonElement b : data.getAsJsonArray("buses")) {
            JsonObject bus = b.getAsJsonObject();
            if (!bus.get("Origin").getAsString().equals(in.get("OriginId"))
                    || !bus.get("Destination").getAsString().equals(in.get("DestinationId"))) continue;
            BigDecimal lowest = null;
            int free = 0;
            for (String seat : seats(bus)) {
                if (taken(bus, date, seat, traceId)) continue;
                free++;
                BigDecimal price = published(fare(bus, seat));
                if (lowest == null || price.compareTo(lowest) < 0) lowest = price;
            }
            JsonObject r = new JsonObject();
            r.addProperty("ResultIndex", String.valueOf(ids.size()));
            r.addProperty("TravelName", bus.get("TravelName").getAsString());
            r.addProperty("BusType", bus.get("BusType").getAsString());
            r.addProperty("DepartureTime", date + "T" + bus.get("DepartureTime").getAsString());
            r.addProperty("ArrivalTime", arrival(bus, date).toString());
            r.addProperty("AvailableSeats", String.valueOf(free));
            r.addProperty("CurrencyCode", "INR");
            r.addProperty("PublishedPrice", lowest == null ? "0" : lowest.toPlainString());
            r.add("BoardingPoints", bus.get("BoardingPoints"));
            r.add("DroppingPoints", bus.get("DroppingPoints"));
            r.add("CancellationPolicies", policies(bus, date));
            results.add(r);
            ids.add(bus.get("BusId").getAsString());
        }
        if (results.size() == 0) {
            return PortalServer.reply("0", "No bus found from " + cityName(in.get("OriginId")) + " to " + cityName(in.get("DestinationId")) + " on " + date);
        }
        JsonObject trace = new JsonObject();
        trace.addProperty("Date", date.toString());
        trace.add("Buses", ids);
        traces.put(traceId, trace);
        JsonObject reply = PortalServer.reply("1", "Success");
        reply.addProperty("TraceId", traceId);
        reply.add("BusResults", results);
        return reply;
    }

    static JsonObject seatLayout(Map<String, String> in) {
        JsonObject bus = bus(in.get("TokenId"), in.get("TraceId"), in.get("ResultIndex"));
        if (bus == null) return PortalServer.reply("0", "Invalid search, please search again");
        LocalDate date = LocalDate.parse(traces.get(in.get("TraceId")).get("Date").getAsString());
        JsonArray list = new JsonArray();
        for (String seat : seats(bus)) {
            JsonObject s = seatDetails(bus, seat);
            s.addProperty("SeatStatus", taken(bus, date, seat, in.get("TraceId")) ? "false" : "true");
            list.add(s);
        }
        JsonObject reply = PortalServer.reply("1", "Success");
        reply.add("Seats", list);
        reply.add("BoardingPoints", bus.get("BoardingPoints"));
        reply.add("DroppingPoints", bus.get("DroppingPoints"));
        return reply;
    }

    /** Checks the request against the search and the seat layout; on success returns null and fills seatNames. */
    static JsonObject check(Map<String, String> q, JsonArray passengers, List<String> seatNames) {
        JsonObject bus = bus(q.get("tokenId"), q.get("traceId"), q.get("resultIndex"));
        if (bus == null) return error("0", "Invalid search, please search again");
        if (!hasPoint(bus, "BoardingPoints", q.get("boardingPointId"))) return error("0", "Please select a boarding point of this bus");
        if (!hasPoint(bus, "DroppingPoints", q.get("dropingPointId"))) return error("0", "Please select a dropping point of this bus");
        if (passengers == null || passengers.size() == 0) return error("2", "No passenger");
        LocalDate date = LocalDate.parse(traces.get(q.get("traceId")).get("Date").getAsString());
        for (JsonElement p : passengers) {
            JsonObject passenger = p.getAsJsonObject();
            for (String field : new String[]{"FirstName", "LastName", "Phoneno"}) {
                if (!passenger.has(field) || passenger.get(field).getAsString().trim().isEmpty()) return error("2", "Passenger " + field + " is missing");
            }
            if (!passenger.has("Age") || passenger.get("Age").getAsInt() <= 0) return error("2", "Invalid age of " + passenger.get("FirstName").getAsString());
            JsonObject seat = passenger.getAsJsonObject("Seat");
            String name = seat == null ? "" : seat.get("SeatName").getAsString();
            if (!seats(bus).contains(name) || seatNames.contains(name)) return error("3", "Invalid seat " + name);
            if (taken(bus, date, name, q.get("traceId"))) return error("3", "Seat " + name + " is not available");
            JsonObject layout = seatDetails(bus, name);
            JsonObject price = seat.getAsJsonObject("Price");
            JsonObject gst = price == null ? null : price.getAsJsonObject("GST");
            if (gst == null || seat.get("IsUpper").getAsBoolean() != layout.get("IsUpper").getAsBoolean()
                    || differs(seat, layout, "SeatFare") || differs(price, layout, "PublishedPrice")
                    || differs(gst, layout, "CGSTRate") || differs(gst, layout, "SGSTRate") || differs(gst, layout, "CessRate")) {
                return error("3", "Seat " + name + " details do not match the seat layout");
            }
            seatNames.add(name);
        }
        return null;
    }

    static JsonObject block(Map<String, String> q, String body) {
        List<String> seatNames = new ArrayList<>();
        JsonObject error = check(q, JsonParser.parseString(body).getAsJsonArray(), seatNames);
        if (error != null) return error;
        String traceId = q.get("traceId");
        JsonObject bus = bus(q.get("tokenId"), traceId, q.get("resultIndex"));
        String date = traces.get(traceId).get("Date").getAsString();
        holds.values().removeIf(traceId::equals);
        for (String seat : seatNames) holds.put(key(bus, date, seat), traceId);
        JsonObject result = error("1", "");
        result.addProperty("TraceId", traceId);
        return result;
    }

    static JsonObject book(Map<String, String> q, String body) {
        List<String> seatNames = new ArrayList<>();
        JsonArray passengers = JsonParser.parseString(body).getAsJsonArray();
        JsonObject error = check(q, passengers, seatNames);
        if (error != null) return error;
        String traceId = q.get("traceId");
        JsonObject bus = bus(q.get("tokenId"), traceId, q.get("resultIndex"));
        String date = traces.get(traceId).get("Date").getAsString();
        BigDecimal fare = BigDecimal.ZERO.setScale(2);
        for (String seat : seatNames) {
            if (!traceId.equals(holds.get(key(bus, date, seat)))) return error("2", "Seat " + seat + " is not blocked, please block it first");
            fare = fare.add(published(fare(bus, seat)));
        }
        BigDecimal sent = PortalServer.amount(q.get("publishedFee"));
        if (sent == null || sent.compareTo(fare) != 0) return error("2", "Fare has changed, the fare is Rs " + fare);
        String route = cityName(bus.get("Origin").getAsString()) + " to " + cityName(bus.get("Destination").getAsString());
        JsonObject charged = PortalServer.charge(q.get("memberId"), fare.toPlainString(), "Bus ticket " + route + " on " + date + " (" + String.join(", ", seatNames) + ")");
        if (!charged.get("Status").getAsString().equals("1")) return error("0", charged.get("Message").getAsString());
        String bookingId = "BB" + (++counter);
        JsonObject booking = new JsonObject();
        booking.addProperty("id", String.valueOf(bookings.size() + 1));
        booking.addProperty("booking_id", bookingId);
        booking.addProperty("bookingstatus", "Confirmed");
        booking.addProperty("pnrno", "PNR" + bus.get("BusId").getAsString() + counter);
        booking.addProperty("transactionid", q.get("transId"));
        booking.addProperty("amount", fare.toPlainString());
        booking.addProperty("MemberID", q.get("memberId"));
        booking.addProperty("BookingDate", LocalDate.now().toString());
        booking.addProperty("JourneyDate", date);
        booking.addProperty("BusId", bus.get("BusId").getAsString());
        booking.addProperty("WalletTxnId", charged.get("TxnId").getAsString());
        booking.addProperty("BoardingPointId", q.get("boardingPointId"));
        booking.addProperty("DroppingPointId", q.get("dropingPointId"));
        JsonArray seats = new JsonArray();
        for (String seat : seatNames) {
            seats.add(seat);
            holds.remove(key(bus, date, seat));
            booked.put(key(bus, date, seat), bookingId);
        }
        booking.add("Seats", seats);
        booking.add("Passengers", passengers);
        bookings.add(booking);
        JsonObject result = error("1", "");
        result.addProperty("BookingId", bookingId);
        result.addProperty("PNR", booking.get("pnrno").getAsString());
        result.addProperty("InvoiceAmount", fare.toPlainString());
        result.addProperty("BusBookingStatus", "Confirmed");
        return result;
    }

    static JsonObject bookingList(Map<String, String> in) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(in.getOrDefault("FromDate", ""));
            to = LocalDate.parse(in.getOrDefault("ToDate", ""));
        } catch (Exception e) {
            return PortalServer.reply("0", "Invalid date");
        }
        JsonArray list = new JsonArray();
        for (JsonElement b : bookings) {
            JsonObject booking = b.getAsJsonObject();
            LocalDate on = LocalDate.parse(booking.get("BookingDate").getAsString());
            if (booking.get("MemberID").getAsString().equalsIgnoreCase(String.valueOf(in.get("MemberId")))
                    && !on.isBefore(from) && !on.isAfter(to)) list.add(booking);
        }
        return PortalServer.withList("Bookings", list);
    }

    static JsonObject cancel(Map<String, String> in) {
        JsonObject booking = null;
        for (JsonElement b : bookings) {
            JsonObject o = b.getAsJsonObject();
            if (o.get("booking_id").getAsString().equals(in.get("BookingId"))
                    && o.get("MemberID").getAsString().equalsIgnoreCase(String.valueOf(in.get("MemberId")))) booking = o;
        }
        if (booking == null) return PortalServer.reply("0", "No such booking");
        if (booking.get("bookingstatus").getAsString().equals("Cancelled")) return PortalServer.reply("0", "Booking " + in.get("BookingId") + " is already cancelled");
        JsonObject bus = null;
        for (JsonElement b : data.getAsJsonArray("buses")) {
            if (b.getAsJsonObject().get("BusId").getAsString().equals(booking.get("BusId").getAsString())) bus = b.getAsJsonObject();
        }
        LocalDate date = LocalDate.parse(booking.get("JourneyDate").getAsString());
        long hours = Duration.between(LocalDateTime.now(), date.atTime(LocalTime.parse(bus.get("DepartureTime").getAsString()))).toHours();
        if (hours < 0) return PortalServer.reply("0", "The bus has already left");
        int percent = 100;
        for (JsonElement p : bus.getAsJsonArray("CancellationPolicies")) {
            JsonObject policy = p.getAsJsonObject();
            int to = policy.get("HoursTo").getAsInt();
            if (hours >= policy.get("HoursFrom").getAsInt() && (to < 0 || hours < to)) percent = policy.get("Percent").getAsInt();
        }
        BigDecimal amount = booking.get("amount").getAsBigDecimal();
        BigDecimal charge = amount.multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal refund = amount.subtract(charge);
        JsonObject member = PortalServer.member(booking.get("MemberID").getAsString());
        BigDecimal balance = PortalServer.credit(member, refund, "Bus booking refund of " + in.get("BookingId"));
        for (JsonElement seat : booking.getAsJsonArray("Seats")) booked.remove(key(bus, date.toString(), seat.getAsString()));
        booking.addProperty("bookingstatus", "Cancelled");
        booking.addProperty("Refund", refund.toPlainString());
        return PortalServer.reply("1", "Booking " + in.get("BookingId") + " cancelled, Rs " + refund + " refunded (cancellation charge Rs " + charge + "), balance Rs " + balance);
    }

    static JsonObject bus(String token, String traceId, String resultIndex) {
        JsonObject trace = traceId == null ? null : traces.get(traceId);
        if (!tokens.contains(token) || trace == null) return null;
        JsonArray ids = trace.getAsJsonArray("Buses");
        int index;
        try {
            index = Integer.parseInt(resultIndex);
        } catch (Exception e) {
            return null;
        }
        if (index < 0 || index >= ids.size()) return null;
        for (JsonElement b : data.getAsJsonArray("buses")) {
            if (b.getAsJsonObject().get("BusId").getAsString().equals(ids.get(index).getAsString())) return b.getAsJsonObject();
        }
        return null;
    }

    static List<String> seats(JsonObject bus) {
        return List.of(bus.get("Seats").getAsString().split(","));
    }

    static String key(JsonObject bus, Object date, String seat) {
        return bus.get("BusId").getAsString() + "|" + date + "|" + seat;
    }

    /** A seat is taken when booked, or blocked by another search than this one. */
    static boolean taken(JsonObject bus, LocalDate date, String seat, String traceId) {
        String holder = holds.get(key(bus, date, seat));
        return booked.containsKey(key(bus, date, seat)) || holder != null && !holder.equals(traceId);
    }

    static BigDecimal fare(JsonObject bus, String seat) {
        return bus.get(seat.startsWith("U") ? "UpperFare" : "LowerFare").getAsBigDecimal().setScale(2);
    }

    static BigDecimal gstRate() {
        return data.get("gstPercent").getAsBigDecimal();
    }

    static BigDecimal published(BigDecimal base) {
        return base.add(base.multiply(gstRate()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
    }

    /** The seat as the layout reply gives it: the BusSeatBean fields, all as text. */
    static JsonObject seatDetails(JsonObject bus, String seat) {
        List<String> all = seats(bus);
        int index = all.indexOf(seat);
        BigDecimal base = fare(bus, seat);
        BigDecimal gst = published(base).subtract(base);
        BigDecimal half = gst.divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP);
        BigDecimal halfRate = gstRate().divide(BigDecimal.valueOf(2));
        JsonObject s = new JsonObject();
        s.addProperty("SeatName", seat);
        s.addProperty("SeatIndex", String.valueOf(index + 1));
        s.addProperty("RowNo", String.format("%03d", index / 2));
        s.addProperty("ColumnNo", String.format("%03d", index % 2));
        s.addProperty("IsUpper", String.valueOf(seat.startsWith("U")));
        s.addProperty("IsLadiesSeat", String.valueOf(List.of(bus.get("LadiesSeats").getAsString().split(",")).contains(seat)));
        s.addProperty("IsMalesSeat", "false");
        s.addProperty("SeatType", bus.get("SeatType").getAsString());
        s.addProperty("Height", bus.get("SeatType").getAsString());
        s.addProperty("Width", "1");
        s.addProperty("SeatFare", base.add(gst).toPlainString());
        s.addProperty("CurrencyCode", "INR");
        s.addProperty("BasePrice", base.toPlainString());
        s.addProperty("Tax", gst.toPlainString());
        s.addProperty("OtherCharges", "0");
        s.addProperty("Discount", "0");
        s.addProperty("PublishedPrice", base.add(gst).toPlainString());
        s.addProperty("PublishedPriceRoundedOff", base.add(gst).setScale(0, RoundingMode.HALF_UP).toPlainString());
        s.addProperty("OfferedPrice", base.add(gst).toPlainString());
        s.addProperty("OfferedPriceRoundedOff", base.add(gst).setScale(0, RoundingMode.HALF_UP).toPlainString());
        s.addProperty("AgentCommission", "0");
        s.addProperty("AgentMarkUp", "0");
        s.addProperty("TDS", "0");
        s.addProperty("CGSTAmount", half.toPlainString());
        s.addProperty("CGSTRate", halfRate.toPlainString());
        s.addProperty("SGSTAmount", gst.subtract(half).toPlainString());
        s.addProperty("SGSTRate", halfRate.toPlainString());
        s.addProperty("IGSTAmount", "0");
        s.addProperty("IGSTRate", "0");
        s.addProperty("CessAmount", "0");
        s.addProperty("CessRate", "0");
        s.addProperty("TaxableAmount", base.toPlainString());
        return s;
    }

    static boolean differs(JsonObject sent, JsonObject layout, String field) {
        try {
            return sent.get(field).getAsBigDecimal().compareTo(layout.get(field).getAsBigDecimal()) != 0;
        } catch (Exception e) {
            return true;
        }
    }

    static LocalDateTime arrival(JsonObject bus, LocalDate date) {
        LocalTime dep = LocalTime.parse(bus.get("DepartureTime").getAsString());
        LocalTime arr = LocalTime.parse(bus.get("ArrivalTime").getAsString());
        return (arr.isBefore(dep) ? date.plusDays(1) : date).atTime(arr);
    }

    static JsonArray policies(JsonObject bus, LocalDate date) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
        LocalDateTime departure = date.atTime(LocalTime.parse(bus.get("DepartureTime").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonElement p : bus.getAsJsonArray("CancellationPolicies")) {
            JsonObject policy = p.getAsJsonObject();
            int from = policy.get("HoursFrom").getAsInt();
            int to = policy.get("HoursTo").getAsInt();
            JsonObject c = new JsonObject();
            c.addProperty("CancellationCharge", policy.get("Percent").getAsString());
            c.addProperty("CancellationChargeType", "%");
            c.addProperty("PolicyString", to < 0 ? "More than " + from + " hours before departure"
                    : "Between " + from + " and " + to + " hours before departure");
            c.addProperty("TimeBeforeDept", to < 0 ? from + " hrs or more" : from + " to " + to + " hrs");
            c.addProperty("FromDate", to < 0 ? "" : departure.minusHours(to).format(format));
            c.addProperty("ToDate", departure.minusHours(from).format(format));
            list.add(c);
        }
        return list;
    }

    static boolean hasPoint(JsonObject bus, String list, String id) {
        for (JsonElement p : bus.getAsJsonArray(list)) {
            if (p.getAsJsonObject().get("CityPointIndex").getAsString().equals(id)) return true;
        }
        return false;
    }

    static String cityName(String id) {
        for (JsonElement c : data.getAsJsonArray("cities")) {
            if (c.getAsJsonObject().get("CityId").getAsString().equals(id)) return c.getAsJsonObject().get("CityName").getAsString();
        }
        return String.valueOf(id);
    }

    static JsonObject error(String status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", status.equals("1") ? 0 : 1);
        error.addProperty("ErrorMessage", message);
        JsonObject result = new JsonObject();
        result.addProperty("ResponseStatus", status);
        result.add("Error", error);
        return result;
    }

    static JsonObject wrap(String name, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.add(name, result);
        return reply;
    }
}
