/*
 * Stand-in for the railway enquiry service (POST /crisns/AppServAnd). The request's jsonIn is the
 * AES query string; a TrainsAtStationJson query is answered from stubs/running.csv, whose times
 * count from now, with the trains due at that station within nHr hours. The answer's jsonIn is
 * the hex of the Base64 AES text; any other request gets an empty jsonIn.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnquiryStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer = "";
        try {
            Map<String, String> query = new HashMap<>();
            String encrypted = new JSONObject(HttpsStandIn.body(exchange)).getString("jsonIn");
            for (String pair : new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            if ("TrainsAtStationJson".equals(query.get("subService"))) {
                String text = trainsAt(query.get("jStation"), Integer.parseInt(query.get("nHr"))).toString();
                StringBuilder hex = new StringBuilder();
                for (byte b : Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)))) {
                    hex.append(String.format("%02x", b));
                }
                answer = hex.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpsStandIn.answer(exchange, "application/json", ("{\"jsonIn\":\"" + answer + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf("KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf("IV_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 16)));
        return cipher;
    }

    static JSONObject trainsAt(String station, int hours) throws Exception {
        JSONArray trains = new JSONArray();
        LocalTime now = LocalTime.now();
        for (String[] row : HttpsStandIn.rows("running.csv")) {
            int minutes = Integer.parseInt(row[5]), delay = Integer.parseInt(row[6]);
            if (!row[0].equals(station) || minutes > hours * 60) continue;
            LocalTime due = now.plusMinutes(minutes), expected = due.plusMinutes(delay);
            String late = (delay < 0 ? "-" : "") + String.format("%02d:%02d", Math.abs(delay) / 60, Math.abs(delay) % 60);
            boolean starts = row[2].equals(station);
            trains.put(new JSONObject().put("TrainNumber", row[1]).put("Source", row[2]).put("Destination", row[3])
                    .put("Platform", row[4])
                    .put("STA", starts ? "SRC" : hhmm(due)).put("ETA", starts ? "SRC" : hhmm(expected))
                    .put("STD", hhmm(due.plusMinutes(starts ? 0 : 2))).put("ETD", hhmm(expected.plusMinutes(starts ? 0 : 2)))
                    .put("DelayArr", starts ? "RT" : late).put("DelayDep", late));
        }
        return new JSONObject().put("TrainsAtStation", trains);
    }

    static String hhmm(LocalTime time) {
        return String.format("%02d:%02d", time.getHour(), time.getMinute());
    }
}
