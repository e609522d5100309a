/*
 * Fetches the trains due at a station within nhr hours and turns them into rows for
 * StationListAdapter. The request is encrypted with CryptoHelper and posted as JSON; the hex reply
 * is decoded and decrypted back into JSON, and any failure is folded into the message string. Each
 * train becomes a nine-column row, with arrival or departure times picked by whether the station
 * is the train's source. The rows are then sorted by the computed column 7.
 */
package app.celltower;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.crypto.cipher.CryptoHelper;

public class TrainTimetableFetcher {
    public static SimpleDateFormat timeFormat;

    static {
        timeFormat = new SimpleDateFormat("HH:mm");
        // Times of day are parsed and differences formatted in UTC, so no zone offset is added.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns rows of number, source, destination, platform, scheduled, shown time, delay text,
     * sort key and the text trname. A message that is not JSON with a TrainsAtStation array, which
     * is what every failure path leaves, makes this method throw JSONException.
     */
    static public List<List<String>> fetchTrainsAtStation(String jStation, int nhr, boolean multi) throws ParseException, JSONException {
        List<List<String>> response = new ArrayList<>();
        String[] params = new String[]{jStation,String.valueOf(nhr),""};

        //Make HTTP Request for various data
        String message = "";
        HttpsURLConnection client = null;
        try {
            URL url = new URL("https://enquiry.indianrail.gov.in/crisns/AppServAnd");
            client = (HttpsURLConnection) url.openConnection();
            // Both connecting and each read are limited to 15 s; a timeout raises an exception
            // that is caught below.
            client.setReadTimeout(15000);
            client.setConnectTimeout(15000);
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestProperty("Content-Type", "application/json");
            client.setRequestProperty("charset", "utf-8");

            Random random = new Random();
            StringBuffer randomStringBuffer = new StringBuffer();
            while (randomStringBuffer.length() < 16) {
                randomStringBuffer.append(Integer.toHexString(random.nextInt()));
            }
            String Key = randomStringBuffer.toString().toUpperCase().substring(0,16);

            client.connect();

            JSONObject jsonRequest = new JSONObject();
            // key=value pairs joined by &, which are encrypted as a whole into the jsonIn field of
            // the posted JSON.
            String reqString = "service=TrainRunningMob&subService=TrainsAtStationJson&"+
                    "jStation=" + params[0]+"&"+
                    "nHr=" + params[1]+"&"+
                    "jToStation=" + params[2];
            String reqStringEnc = CryptoHelper.encrypt(reqString);
            jsonRequest.put("jsonIn", reqStringEnc);
            OutputStream outStream = client.getOutputStream();
            DataOutputStream wr = new DataOutputStream(outStream);
            wr.writeBytes(jsonRequest.toString());
            wr.flush();
            wr.close();
            System.out.println(jsonRequest.toString());
            String op = "";
            // Any status other than 200 leaves op empty, which leads to the Enter All the Details
            // Properly message.
            if (client.getResponseCode() == 200) {

                InputStream responseStream = client.getInputStream();

                InputStreamReader streamReader = new InputStreamReader(responseStream);
                BufferedReader reader = new BufferedReader(streamReader);

                while (true) {
                    String it = reader.readLine();
                    if(it == null) break;
                    op += it;
                }
                reader.close();

            }
            System.out.println("op: " + op);
            if (!op.equals("")) {
                String response1 = (String) new JSONObject(op).get("jsonIn");
                if(!response1.equals("")){
                    // For example, 4a7b gives len 2 and the bytes 0x4a and 0x7b; an odd trailing
                    // digit is dropped.
                    int len = response1.length() / 2;
                    byte[] data = new byte[len];
                    // decode the hex string two digits per byte
                    for (int i = 0; i < len; i++) {
                        data[i] = Integer.valueOf(response1.substring(i * 2, i * 2 + 2), 16).byteValue();
                    }
                    String res = new String(data);
                    res= CryptoHelper.decrypt("KEY_PLACEHOLDER", "IV_PLACEHOLDER", res);
                    JSONObject json = new JSONObject(res);
                    message =json.toString(2);
                }
                else{
                    message = "Enter All the Details Properly";
                }
            } else {
                message = "Enter All the Details Properly";
            }
        } catch (Exception e) {
            // Network, HTTP and crypto failures all become a message that starts with exception:,
            // so the JSONObject parse after the try throws.
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            final String stackTrace = writer.toString();
            message = "exception: " + stackTrace;
        } finally {
            // The connection is released whether the fetch succeeded or failed part-way.
            if (client != null) {
                client.disconnect();
            }
        }
        System.out.println("got: " + message);
        JSONObject res = new JSONObject(message);
        JSONArray trains = res.getJSONArray("TrainsAtStation");
        for (int i = 0; i < trains.length(); i++) {
            JSONObject obj = trains.getJSONObject(i);
            String trainno = obj.getString("TrainNumber");
            String source = obj.getString("Source");
            String dest = obj.getString("Destination");
            String platform = obj.getString("Platform");
            String STA = obj.getString("STA");
            String STD = obj.getString("STD");
            String ETA = obj.getString("ETA");
            String ETD = obj.getString("ETD");
            // split keeps only the text before the first space, so "10:15 X" gives "10:15"; ETA
            // and ETD are kept whole.
            String Arrival = STA.split(" ")[0];
            String Departure = STD.split(" ")[0];

            String schtime,distime,disdelay;
            // When the station is the train's source, the departure time, ETD and DelayDep are
            // used; otherwise the arrival time, ETA and DelayArr.
            if(source.equals(jStation)){
                schtime = Departure;
                distime = ETD;
                disdelay = obj.getString("DelayDep");
            } else {
                schtime = Arrival;
                distime = ETA;
                disdelay = obj.getString("DelayArr");
            }
            // RT counts as no delay. -00:10 gives Ahead By -00:10 hr, 00:00 gives On Time, and
            // 01:05 gives Delayed By 01:05 hr, which is the text the adapter colours red.
            disdelay = disdelay.equals("RT") ? "00:00": disdelay;
            String delaymessage = disdelay.startsWith("-") ? "Ahead By "+disdelay+" hr" :( disdelay.equals("00:00") ?"On Time": "Delayed By "+disdelay+" hr");
            disdelay = delaymessage;
            Date check = new Date();
            // Hours 1 to 11 pick 00:00, while hour 0 and hours 12 to 23 pick 12:00; at 14:00, for
            // example, zero is 12:00.
            String zero = check.getHours() > 0 && check.getHours()<12 ? "00:00" : "12:00";
            // expected is distime minus zero, formatted back through timeFormat in UTC.
            String expected = timeFormat.format(new Date(timeFormat.parse(distime).getTime()-timeFormat.parse(zero).getTime()));

            // Column 7 holds expected: distime 15:30 with zero 12:00 gives 03:30, and distime
            // 09:00 with zero 12:00 goes negative and wraps to 21:00.
            List<String> row = Arrays.asList(trainno,source,dest,platform,schtime,distime,disdelay,expected,"trname");

            response.add(row);
        }
        // A plain string comparison gives time order here, because every key is a zero-padded
        // HH:mm from timeFormat.
        Collections.sort(response, new Comparator<List<String>>() {
            @Override
            public int compare(List <String>o1, List<String> o2) {
                String s1 = o1.get(7);
                String s2 = o2.get(7);
                return s1.compareTo(s2);
            }
        });
        return response;
    }
}
