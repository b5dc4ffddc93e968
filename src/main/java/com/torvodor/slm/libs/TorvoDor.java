package com.torvodor.slm.libs;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class TorvoDor {

    /**
     * Private static class data
     */
    private static final String classVersion = "0.2 beta";
    private static final String classUpdate = "2017-17-10";

    public static class Crypt {
        /**
         * Private static class data
         */
        private static String charsetName = "UTF8";
        private static String algorithm = "DES";
        private static int base64Mode = Base64.DEFAULT;

        /**
         * Encodes the given string with Base64, static method
         *
         * @param str the string to be encoded
         * @return the encoded string
         */
        public static String encode(String str) {
            try {
                str = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        /**
         * Decodes the given string from Base64, static method
         *
         * @param str the string to be decoded
         * @return the decoded string
         */
        public static String decode(String str) {
            byte[] dataDec = Base64.decode(str, Base64.DEFAULT);
            try {
                str = new String(dataDec, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return str;
        }

        /**
         * Encrypt the given string with the given key and algorithm type, static method
         *
         * @param key  the key to be used to encrypt data
         * @param data the data to be encrypted
         * @return the encrypted data
         */
        public static String encrypt(String key, String data) {
            String result = null;

            if (key != null && data != null) {
                try {
                    DESKeySpec keySpec = new DESKeySpec(key.getBytes(charsetName));
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
                    SecretKey secretKey = keyFactory.generateSecret(keySpec);
                    byte[] dataBytes = data.getBytes(charsetName);
                    Cipher cipher = Cipher.getInstance(algorithm);
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    result = Base64.encodeToString(cipher.doFinal(dataBytes), base64Mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * Decrypt the given string with the given key and algorithm type, static method
         *
         * @param key  the key to be used to decrypt data
         * @param data the data to be decrypted
         * @return the decrypted data
         */
        public static String decrypt(String key, String data) {
            String result = null;

            if (key != null && data != null) {
                try {
                    byte[] encryptedData = Base64.decode(data, base64Mode);
                    DESKeySpec keySpec = new DESKeySpec(key.getBytes(charsetName));
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
                    SecretKey secretKey = keyFactory.generateSecret(keySpec);
                    Cipher cipher = Cipher.getInstance(algorithm);
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                    byte[] recovered = cipher.doFinal(encryptedData);
                    result = new String(recovered);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    public static class Common {
        /**
         * Private static class data
         */
        private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

        /**
         * Show if there is a network connection available, static method
         *
         * @param context the context of the calling activity
         * @return true if an connection is available, otherwise false
         */
        public static boolean isOnline(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        }

        /**
         * Validate if the provided email is valid, static method
         *
         * @param email  the email address to be checked
         * @param strict true to use the stricter pattern
         * @return true if the email address matches the pattern
         */
        public static boolean isValidEmailAddress(String email, boolean strict) {
            final String STRICTER_FILTER = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
            final String LAX_STRING = ".+@.+\\.[A-Za-z]{2}[A-Za-z]*";

            Pattern p = Pattern.compile(strict ? STRICTER_FILTER : LAX_STRING);
            Matcher m = p.matcher(email);

            return m.matches();
        }

        /**
         * This method generates a random string with the length provided in parameter
         *
         * @param length the length of the string that is to be generated
         * @return a new string where the characters are random
         */
        public static String genRandom(int length) {
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; ++i) {
                sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
            }
            return sb.toString();
        }

        /**
         * This method generates a random id assembled from 3 random strings
         *
         * @return the generated id
         */
        public static String generateID() {
            return genRandom(4) + "-" + genRandom(8) + "-" + genRandom(4);
        }

        /**
         * This method checks if a service is already running or not
         *
         * @param serviceClass the class of the service
         * @return true if the service is running
         */
        public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class JSON {
        private String errorMessage = "";
        private String JSONData = "";

        /**
         * Class's construct, Initialize the class
         */
        public JSON() {
        }

        /**
         * Class's construct, Initialize the class
         *
         * @param JSONData the JSON data
         */
        public JSON(String JSONData) {
            this.JSONData = JSONData;
        }

        /**
         * Gets the element of a JSON array
         *
         * @param name the name of the array
         */
        public JSONArray getJSONArray(String name) {
            JSONArray JSONArrayItem = null;

            try {
                JSONArrayItem = new JSONObject(JSONData).getJSONArray(name);
            } catch (JSONException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }

            return JSONArrayItem;
        }

        /**
         * Sets the current JSON data
         *
         * @param JSONData the new JSON data
         */
        public void setJSONData(String JSONData) {
            this.JSONData = JSONData;
        }

        /**
         * Show the error message
         *
         * @return the error message caused by an exception
         */
        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static class Connection {
        private HttpURLConnection urlConnection = null;
        private BufferedReader bufferedReader = null;
        private String errorMessage = "";
        private String urlParameters = "";
        private String strURL = "";
        private String responseString = "";
        private URL url = null;
        private long responseTime = 0;
        private String userAgent = "";
        private String method = "GET";
        private int statusCode = 0;
        private int timeOut = 20000;

        /**
         * Initializes the connection class
         */
        public Connection() {
        }

        /**
         * Initializes the connection class
         *
         * @param urlAPI the remote api file url
         */
        public Connection(String urlAPI) {
            setUrl(urlAPI);
        }

        /**
         * Adds a new parameter to an existing query list
         *
         * @param name  the name of the parameter added in query
         * @param value the value of the parameter
         */
        public void addParameter(String name, String value) {
            urlParameters += ((urlParameters.equals("")) ? "" : "&");
            urlParameters += (name + "=" + Uri.encode(value));
        }

        /**
         * Initializes the connectivity with the remote api
         */
        public void connect() {
            StringBuilder stringBuilder = null;

            try {
                //update the URL address with the query list
                if (method.equals("GET") && !urlParameters.equals("")) {
                    url = new URL(strURL + "?" + urlParameters);
                } else {
                    url = new URL(strURL);
                }

                //start calculating the response time
                responseTime = System.currentTimeMillis();

                //open the url connection
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(timeOut);
                urlConnection.setReadTimeout(timeOut);
                urlConnection.setRequestProperty("User-Agent", (userAgent.equals("")) ? "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; TorvoDor Connection " + classVersion + " build " + classUpdate + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.0.0 Mobile Safari/537.36" : userAgent);

                //query url through POST method
                if (method.equals("POST")) {
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(urlParameters);
                    writer.flush();
                    writer.close();
                }

                //get the response code from remote server
                statusCode = urlConnection.getResponseCode();

                //if the returned status code is equal to 200 is because the http request was successfully completed
                if (statusCode == 200) {
                    InputStream inputStream = urlConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    stringBuilder = new StringBuilder();
                    String inputLine = null;

                    //read the responseString of the server
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }

                    //assign the string builder object to a string type variable
                    responseString = stringBuilder.toString();
                }

                //compute the response time of the request and store it in a variable
                responseTime = System.currentTimeMillis() - responseTime;
            } catch (IOException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * This method reset the class variables to their default values
         */
        public void reset() {
            urlConnection = null;
            bufferedReader = null;
            errorMessage = "";
            urlParameters = "";
            strURL = "";
            responseString = "";
            url = null;
            responseTime = 0;
            userAgent = "";
            method = "GET";
            statusCode = 0;
            timeOut = 20000;
        }

        /**
         * Show the error message
         *
         * @return the error message caused by an exception
         */
        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Show the actual location URL
         *
         * @return the actual location URL
         */
        public URL getUrl() {
            return url;
        }

        /**
         * Show the data retrieved with the local request
         *
         * @return the data retrieved with the local request
         */
        public String getResponseString() {
            return responseString;
        }

        /**
         * Show the response time in milliseconds
         *
         * @return the response time in milliseconds
         */
        public long getResponseTime() {
            return responseTime;
        }

        /**
         * Show the request user agent
         *
         * @return the user agent of the request
         */
        public String getUserAgent() {
            return userAgent;
        }

        /**
         * Show the method used to query the data
         *
         * @return the method used to query the data
         */
        public String getMethod() {
            return method;
        }

        /**
         * Show the connection status code
         *
         * @return the connection status code
         */
        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Show the timeout period for the connection
         *
         * @return the timeout period for the connection
         */
        public int getTimeOut() {
            return timeOut;
        }

        /**
         * Assign a new location to the connection object
         *
         * @param url the url location
         */
        public void setUrl(String url) {
            try {
                strURL = url;
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
        }

        /**
         * Adds a custom string
         *
         * @param userAgent the custom user agent name
         */
        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        /**
         * Sets the method type
         *
         * @param method the method type
         */
        public void setMethod(String method) {
            this.method = method.toUpperCase();
        }

        /**
         * Sets the method type to POST
         */
        public void setPostMethod() {
            this.method = "POST";
        }

        /**
         * Set the time out to a custom value (milliseconds)
         *
         * @param timeOut the time out value
         */
        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }
    }
}
