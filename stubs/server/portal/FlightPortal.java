/*
 * Stand-in for the portal's flight servers (flights.example, and the airline logos on images.example), run on this
 * machine only inside PortalServer's HTTPS server, over its own data file (flight-data.json): airports, airlines and
 * weekly flights with fares and meals. It hands out TokenId/TraceId, searches flights between two airports on a date,
 * lists a result's meals, books (charging the member's wallet through PortalServer.charge and giving a PNR), lists
 * the member's bookings and cancels them with a refund. Replies are one-line JSON, as the app reads them line by line.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class FlightPortal {

    static JsonObject data;
    static final Map<String, String> tokens = new HashMap<>();          // TokenId -> MemberID
    static final Map<String, JsonObject> searches = new HashMap<>();    // TraceId -> the search and its results
    static int bookingNo = 5000;

    static synchronized JsonObject data() throws Exception {
        if (data == null) {
            data = PortalServer.load("flight");
            data.add("bookings", new JsonArray());
        }
        return data;
    }

    /** The member's flight bookings, as the portal holds them now. */
    public static synchronized JsonArray bookings(String memberId) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement b : data().getAsJsonArray("bookings")) {
            if (b.getAsJsonObject().get("MemberID").getAsString().equalsIgnoreCase(memberId)) list.add(b.deepCopy());
        }
        return list;
    }

    static void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> in = PortalServer.form(query == null ? "" : query);
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    in.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                in.putAll(PortalServer.form(body));
            }
            Object reply;
            synchronized (PortalServer.class) {
                reply = path.startsWith("/flight/Images/flight/") ? logo(path.substring(path.lastIndexOf('/') + 1))
                        : answer(path.substring(path.lastIndexOf('/') + 1), in);
            }
            PortalServer.send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static JsonElement answer(String page, Map<String, String> in) throws Exception {
        switch (page) {
            case "Authenticate.aspx": {
                if (PortalServer.member(in.get("memberid")) == null) return PortalServer.reply("0", "Please login again");
                JsonObject reply = PortalServer.reply("1", "Success");
                String token = UUID.randomUUID().toString();
                tokens.put(token, in.get("memberid"));
                reply.addProperty("TokenId", token);
                reply.addProperty("TraceId", UUID.randomUUID().toString());
                return reply;
            }
            case "FlightSearch.aspx":
                return search(in);
            case "SSR.aspx": {
                JsonObject result = result(in);
                if (result == null) return PortalServer.reply("0", "Your session has expired, please search again");
                JsonObject reply = PortalServer.reply("1", "Success");
                reply.add("Meals", result.get("flight").getAsJsonObject().get("Meals"));
                return reply;
            }
            case "Book.aspx":
                return book(in);
            case "TicketList.aspx": {
                JsonArray list = bookings(in.getOrDefault("memberid", ""));
                for (JsonElement b : list) b.getAsJsonObject().remove("PassengerList");
                return PortalServer.withList("Tickets", list);
            }
            case "Cancel.aspx":
                return cancel(in);
            default:
                return null;
        }
    }

    static JsonObject search(Map<String, String> in) throws Exception {
        JsonObject response = new JsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("StatusCode", "400");   // what the app takes for a readable reply
        JsonObject result = new JsonObject();
        result.add("Response", response);
        reply.add("Result", result);
        String member = tokens.get(in.get("TokenId"));
        if (member == null || !member.equalsIgnoreCase(in.get("memberid"))) return failed(reply, "3", "Invalid Token, please authenticate again");
        JsonObject segment = JsonParser.parseString(in.getOrDefault("Segments", "[{}]")).getAsJsonArray().get(0).getAsJsonObject();
        String origin = text(segment, "Origin"), destination = text(segment, "Destination"), cabin = text(segment, "FlightCabinClass");
        int adults = count(in.get("AdultCount")), children = count(in.get("ChildCount")), infants = count(in.get("InfantCount"));
        LocalDate date;
        try {
            date = LocalDate.parse(text(segment, "PreferredDepartureTime").substring(0, 10));
        } catch (Exception e) {
            return failed(reply, "3", "Invalid PreferredDepartureTime");
        }
        if (adults < 1 || children < 0 || infants < 0 || infants > adults) return failed(reply, "3", "Invalid passenger count");
        String traceId = in.getOrDefault("TraceId", "").isEmpty() ? UUID.randomUUID().toString() : in.get("TraceId");
        JsonArray results = new JsonArray();
        JsonObject search = new JsonObject();
        search.addProperty("MemberID", member);
        search.addProperty("Date", date.toString());
        search.addProperty("AdultCount", adults);
        search.addProperty("ChildCount", children);
        search.addProperty("InfantCount", infants);
        JsonObject byIndex = new JsonObject();
        search.add("Results", byIndex);
        for (JsonElement f : data().getAsJsonArray("flights")) {
            JsonObject flight = f.getAsJsonObject();
            if (!flight.get("Origin").getAsString().equalsIgnoreCase(origin) || !flight.get("Destination").getAsString().equalsIgnoreCase(destination)
                    || !flight.get("Days").toString().matches(".*\\b" + date.getDayOfWeek().getValue() + "\\b.*")
                    || !(cabin.equals("1") || cabin.equals(flight.get("Cabin").getAsString()))) {
                continue;
            }
            JsonObject airline = find("airlines", "AirlineCode", flight.get("AirlineCode").getAsString());
            BigDecimal base = flight.get("AdultFare").getAsBigDecimal().multiply(BigDecimal.valueOf(adults))
                    .add(flight.get("ChildFare").getAsBigDecimal().multiply(BigDecimal.valueOf(children)))
                    .add(flight.get("InfantFare").getAsBigDecimal().multiply(BigDecimal.valueOf(infants)));
            BigDecimal tax = flight.get("Tax").getAsBigDecimal().multiply(BigDecimal.valueOf(adults + children));
            JsonObject fare = new JsonObject();
            fare.addProperty("Currency", "INR");
            fare.addProperty("BaseFare", base.toPlainString());
            fare.addProperty("Tax", tax.toPlainString());
            fare.addProperty("PublishedFare", base.add(tax).toPlainString());
            JsonObject seg = new JsonObject();
            JsonObject segAirline = new JsonObject();
            segAirline.add("AirlineCode", airline.get("AirlineCode"));
            segAirline.add("AirlineName", airline.get("AirlineName"));
            segAirline.add("FlightNumber", flight.get("FlightNumber"));
            seg.add("Airline", segAirline);
            seg.add("Origin", end("Origin", flight, date + "T" + flight.get("DepTime").getAsString() + ":00", "DepTime"));
            seg.add("Destination", end("Destination", flight, date + "T" + flight.get("ArrTime").getAsString() + ":00", "ArrTime"));
            JsonArray segs = new JsonArray();
            segs.add(seg);
            JsonArray segments = new JsonArray();
            segments.add(segs);
            JsonObject r = new JsonObject();
            String index = "OB" + (results.size() + 1);
            r.addProperty("ResultIndex", index);
            r.addProperty("IsLCC", airline.get("IsLCC").getAsBoolean());
            r.add("GSTAllowed", flight.get("GSTAllowed"));
            r.add("IsGSTMandatory", flight.get("IsGSTMandatory"));
            r.add("AirlineCode", airline.get("AirlineCode"));
            r.add("Fare", fare);
            r.add("Segments", segments);
            results.add(r);
            JsonObject kept = new JsonObject();
            kept.add("flight", flight);
            kept.add("result", r);
            byIndex.add(index, kept);
        }
        if (results.size() == 0) return failed(reply, "2", "No flight found for " + origin + " to " + destination + " on " + date);
        searches.put(traceId, search);
        response.addProperty("ResponseStatus", "1");
        response.addProperty("TraceId", traceId);
        response.addProperty("Origin", origin.toUpperCase());
        response.addProperty("Destination", destination.toUpperCase());
        JsonArray outer = new JsonArray();
        outer.add(results);
        response.add("Results", outer);
        return reply;
    }

    static JsonObject book(Map<String, String> in) throws Exception {
        String member = tokens.get(in.get("TokenId"));
        JsonObject search = searches.get(in.getOrDefault("TraceId", ""));
        JsonObject kept = result(in);
        if (member == null || !member.equalsIgnoreCase(in.get("memberid")) || kept == null) {
            return PortalServer.reply("0", "Your session has expired, please search again");
        }
        JsonObject flight = kept.getAsJsonObject("flight");
        JsonArray passengers = JsonParser.parseString(in.getOrDefault("Passengers", "[]")).getAsJsonArray();
        int[] counts = new int[4];
        BigDecimal meals = BigDecimal.ZERO;
        for (JsonElement p : passengers) {
            JsonObject pax = p.getAsJsonObject();
            if (text(pax, "FirstName").trim().isEmpty() || text(pax, "LastName").trim().isEmpty()) {
                return PortalServer.reply("0", "Passenger name is required");
            }
            int type = count(text(pax, "PaxType"));
            if (type < 1 || type > 3) return PortalServer.reply("0", "Invalid PaxType");
            counts[type]++;
            if (!text(pax, "MealCode").isEmpty()) {
                JsonObject meal = null;
                for (JsonElement m : flight.getAsJsonArray("Meals")) {
                    if (m.getAsJsonObject().get("Code").getAsString().equals(text(pax, "MealCode"))) meal = m.getAsJsonObject();
                }
                if (meal == null) return PortalServer.reply("0", "Meal " + text(pax, "MealCode") + " is not served on this flight");
                meals = meals.add(meal.get("Price").getAsBigDecimal());
            }
        }
        if (counts[1] != search.get("AdultCount").getAsInt() || counts[2] != search.get("ChildCount").getAsInt()
                || counts[3] != search.get("InfantCount").getAsInt()) {
            return PortalServer.reply("0", "Passenger details do not match the search");
        }
        JsonObject result = kept.getAsJsonObject("result");
        BigDecimal amount = result.getAsJsonObject("Fare").get("PublishedFare").getAsBigDecimal().add(meals);
        JsonObject seg = result.getAsJsonArray("Segments").get(0).getAsJsonArray().get(0).getAsJsonObject();
        String flightName = seg.getAsJsonObject("Airline").get("AirlineCode").getAsString() + " " + flight.get("FlightNumber").getAsString();
        JsonObject reply = PortalServer.charge(member, amount.toPlainString(), "Flight " + flightName + " " + flight.get("Origin").getAsString()
                + "-" + flight.get("Destination").getAsString() + " on " + search.get("Date").getAsString());
        if (!reply.get("Status").getAsString().equals("1")) return reply;
        int no = ++bookingNo;
        String pnr = Integer.toString(no * 7919 + 1_000_000, 36).toUpperCase();
        JsonObject booking = new JsonObject();
        booking.addProperty("id", String.valueOf(no));
        booking.addProperty("MemberID", member);
        booking.addProperty("TicketId", String.valueOf(no + 1_000_000));
        booking.addProperty("PNR", pnr);
        booking.addProperty("BookingId", String.valueOf(no));
        booking.addProperty("AirPublishFee", amount.toPlainString());
        booking.addProperty("FlightStatus", "Booked");
        booking.addProperty("amountstatus", "Debited");
        booking.addProperty("addedon", LocalDate.now().toString());
        booking.addProperty("Air_TokenId", in.get("TokenId"));
        booking.addProperty("SourceNumber", flightName);
        booking.addProperty("EndUserIp", in.getOrDefault("EndUserIp", ""));
        booking.addProperty("IsLCC", result.get("IsLCC").getAsBoolean());
        booking.addProperty("Passengers", passengers.size());
        booking.addProperty("CancellationCharge", flight.get("CancellationCharge").getAsBigDecimal()
                .multiply(BigDecimal.valueOf(passengers.size())).toPlainString());
        booking.add("PassengerList", passengers);
        data().getAsJsonArray("bookings").add(booking);
        searches.remove(in.get("TraceId"));
        reply.addProperty("PNR", pnr);
        reply.addProperty("BookingId", booking.get("BookingId").getAsString());
        reply.addProperty("TicketId", booking.get("TicketId").getAsString());
        return reply;
    }

    static JsonObject cancel(Map<String, String> in) throws Exception {
        JsonObject booking = null;
        for (JsonElement b : data().getAsJsonArray("bookings")) {
            JsonObject o = b.getAsJsonObject();
            if (o.get("MemberID").getAsString().equalsIgnoreCase(in.getOrDefault("memberid", ""))
                    && o.get("BookingId").getAsString().equals(in.get("BookingId"))) booking = o;
        }
        if (booking == null) return PortalServer.reply("0", "No such booking");
        if (!booking.get("FlightStatus").getAsString().equals("Booked")) {
            return PortalServer.reply("0", "Booking " + booking.get("PNR").getAsString() + " is " + booking.get("FlightStatus").getAsString());
        }
        BigDecimal refund = booking.get("AirPublishFee").getAsBigDecimal().subtract(booking.get("CancellationCharge").getAsBigDecimal()).max(BigDecimal.ZERO);
        JsonObject member = PortalServer.member(booking.get("MemberID").getAsString());
        BigDecimal balance = PortalServer.credit(member, refund, "Flight refund of " + booking.get("PNR").getAsString());
        booking.addProperty("FlightStatus", "Cancelled");
        booking.addProperty("amountstatus", "Refunded");
        String changeRequestId = "CR" + booking.get("BookingId").getAsString();
        booking.addProperty("ChangeRequestId", changeRequestId);
        JsonObject reply = PortalServer.reply("1", "Ticket " + booking.get("PNR").getAsString() + " cancelled, Rs " + refund.toPlainString()
                + " refunded, balance Rs " + balance.toPlainString());
        for (String key : new String[]{"TicketId", "PNR", "BookingId", "AirPublishFee", "FlightStatus", "amountstatus", "addedon",
                "ChangeRequestId", "Air_TokenId", "EndUserIp"}) {
            reply.add(key, booking.get(key));
        }
        return reply;
    }

    static byte[] logo(String file) throws Exception {
        JsonObject airline = find("airlines", "AirlineCode", file.replace(".gif", ""));
        if (airline == null) return null;
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(airline.get("Colour").getAsString()).getRGB();
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) image.setRGB(x, y, y > 10 && y < 22 && x > 8 && x < 40 ? 0xFFFFFF : rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    static JsonObject result(Map<String, String> in) throws Exception {
        JsonObject search = searches.get(in.getOrDefault("TraceId", ""));
        if (search == null || !search.getAsJsonObject("Results").has(in.getOrDefault("ResultIndex", ""))) return null;
        return search.getAsJsonObject("Results").getAsJsonObject(in.get("ResultIndex"));
    }

    static JsonObject end(String key, JsonObject flight, String time, String timeKey) throws Exception {
        JsonObject end = new JsonObject();
        end.add("Airport", find("airports", "AirportCode", flight.get(key).getAsString()));
        end.addProperty(timeKey, time);
        return end;
    }

    static JsonObject find(String list, String key, String value) throws Exception {
        for (JsonElement e : data().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject failed(JsonObject reply, String status, String message) {
        JsonObject response = reply.getAsJsonObject("Result").getAsJsonObject("Response");
        response.addProperty("ResponseStatus", status);
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", status);
        error.addProperty("ErrorMessage", message);
        response.add("Error", error);
        return reply;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int count(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
