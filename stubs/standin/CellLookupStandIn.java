/*
 * Stand-in for the cell lookup service (POST /v2/process.php): {mcc, mnc, cells:[{cid, lac}]}
 * gets the position of the first cell from stubs/towers.csv as {lat, lon, accuracy}; a cell that
 * the table lacks gets an error answer without them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CellLookupStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer = "{\"status\":\"error\",\"message\":\"No matches found\"}";
        try {
            JSONObject request = new JSONObject(HttpsStandIn.body(exchange));
            JSONObject cell = request.getJSONArray("cells").getJSONObject(0);
            String[] key = {request.optString("mcc"), request.optString("mnc"), cell.optString("lac"), cell.optString("cid")};
            for (String[] tower : HttpsStandIn.rows("towers.csv")) {
                if (tower[0].equals(key[0]) && tower[1].equals(key[1]) && tower[2].equals(key[2]) && tower[3].equals(key[3])) {
                    answer = new JSONObject().put("status", "ok").put("lat", Double.parseDouble(tower[4]))
                            .put("lon", Double.parseDouble(tower[5])).put("accuracy", Integer.parseInt(tower[6])).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpsStandIn.answer(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
