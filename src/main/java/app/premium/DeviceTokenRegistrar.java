/*
 * Sends a device's push registration token to the app server on a background thread and stores the
 * server's reply in shared preferences. registerDevice puts the user id, the new token and the
 * current token into a map and submits a TokenPostTask to a new single-thread executor. The task
 * calls postDeviceToken, which form-encodes the map and POSTs it. On HTTP 200 with at least one
 * line of body, postDeviceToken saves that first line under the PROPERTY_REG_STATUS string, used
 * as both the preferences file name and the key.
 */
package app.premium;

import android.content.Context;
import android.util.Log;

import com.cytavo.bellalert.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import app.ui.AppPrefs;

public class DeviceTokenRegistrar {

    /**
     * Wraps IOException in a RuntimeException. Because the task goes through submit, the exception
     * stays in a Future nobody reads, so failures are not reported.
     */
    private class TokenPostTask implements Runnable{
        Map params;
        Context context;
        TokenPostTask(Context context,Map params){            
            this.params=params;
            this.context=context;
            
        }
        @Override
        public void run() {
            try {
                DeviceTokenRegistrar.postDeviceToken(context,params);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final Context context;

    /**
     * The context is kept so the background task can write the reply to shared preferences.
     */
    public DeviceTokenRegistrar(Context context) {
             this.context=context;
    }

   

    /**
     * Returns the first response line, or "1" when the body is empty. Throws IOException for any
     * non-200 status and IllegalArgumentException when the URL is malformed.
     */
    public static String postDeviceToken(Context context,Map params) throws IOException {
        URL url;
        try {
            String baseUrl = AppPrefs.getBaseUrl();
            String fullUrl = baseUrl + "/app_device_token/receiveAndroidToken/";
            url = new URL(fullUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url");
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry param = (Map.Entry) iterator.next();
            // Keys and values are appended without URL encoding, and a null value becomes the text
            // "null". For example, userId=a and regId=b give "userId=a&regId=b", in HashMap
            // iteration order.
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            // '&' goes only between entries, so the body has no trailing separator.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        // Uses the platform default charset, which is UTF-8 on Android and so matches the declared
        // content type.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        OutputStream out;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // uses POST method
            conn.setUseCaches(false);
            // The declared length comes from the same byte array that is written, so the two sizes
            // always match.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            // sets the headers
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // sends the request
            out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handles the response, which is saved to the shared preferences
            int status = conn.getResponseCode();
            
            // Any status other than 200 fails, including other 2xx codes such as 201.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }else {
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
                String line=rd.readLine();                        
                // With an empty body, preferences are left untouched and the marker "1" is
                // returned.
                if(line == null){
                    rd.close();
                    return "1";
                }else{                    
                    // commit writes synchronously, which blocks only this background thread.
                    context.getSharedPreferences(
                            context.getString(R.string.PROPERTY_REG_STATUS),
                            Context.MODE_PRIVATE)
                            .edit()
                            .putString(context.getString(R.string.PROPERTY_REG_STATUS),line)
                            .commit();
                    return line;
                }
                
            }
        } finally {
            // The connection is released on every path, including thrown exceptions.
            if (conn != null) {
                conn.disconnect();
            }            
            
        }
    }


    /**
     * Registers the device with the device token.
     *
     * @param regID the device token to be registered.
     */
    public void registerDevice(String userId, String regID, String currentRegID) {
                
            // registerDevice returns at once. Each call creates its own executor, so posts from
            // separate calls can run concurrently and finish in any order.
            Map params = new HashMap();
            params.put("userId",userId);
            params.put("regId",regID);
            params.put("currentRegId",currentRegID);
            Log.d("devtoken","regId="+regID+"::currentRegId="+currentRegID);
            Runnable task = new TokenPostTask(context, params);

            Executors.newSingleThreadExecutor().submit(task);                           
    }
    
    

}
