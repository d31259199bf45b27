/*
 * Wraps Apache HttpClient calls against the REST API under CentralStore.BeamURL, building a fresh
 * client for each call. Login posts the credentials, then encrypts and saves every returned cookie
 * through ConfigHandler. It keeps the cookie store in CentralStore when the reply holds no
 * "credentials" value. GetAuth rebuilds cookies from that saved text to fetch the chat auth key
 * and an endpoint. get, post and put all send whatever CentralStore.cookieStore holds, and Login
 * and GetAuth are the methods here that replace that store. post and put retry up to five times,
 * one second apart.
 */
package Utils;

import Store.CentralStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HTTP {
    /**
     * Login writes cookie fields with encrypt and GetAuth reads them back with decrypt, so saved
     * cookies load only if the two round-trip.
     */
    EncryptDecrypt ed = new EncryptDecrypt();
    
    public String get(String URL) throws IOException, ParseException, InterruptedException, UnsupportedEncodingException, ProtocolException, MalformedURLException, ClassNotFoundException, SQLException {
    
        CloseableHttpClient client = HttpClientBuilder.create().build();
        
        HttpClientContext context = HttpClientContext.create();
                
        // Sends the shared cookies, so the request runs as whatever session that store holds.
        context.setCookieStore(CentralStore.cookieStore);
        
        HttpGet request = new HttpGet(URL);
        HttpResponse response = client.execute(request, context);
        
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));

        StringBuilder result = new StringBuilder();
        String line = "";
        // readLine strips line terminators, so a multi-line body comes back joined into one line.
        // The same holds for every reader loop in this class.
        while ((line = rd.readLine()) != null) {
        result.append(line);
        }
        
        String dataIn = result.toString();
        client.close();
        
        return dataIn;
    }
    
    public JSONObject Login(String UserName, String Password, String TwoFactor) throws MalformedURLException, UnsupportedEncodingException, ProtocolException, IOException, InterruptedException, ParseException, ClassNotFoundException, SQLException {
        
        String url = CentralStore.BeamURL + "/api/v1/users/login";

        CloseableHttpClient client = HttpClientBuilder.create().build();
        
        HttpClientContext context = HttpClientContext.create();
   
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("username", UserName));
        urlParameters.add(new BasicNameValuePair("password", Password));
        // The code field is added only for a non-empty two-factor code; an empty string sends the
        // username and password alone.
        if(!TwoFactor.isEmpty()){
        urlParameters.add(new BasicNameValuePair("code", TwoFactor));
        }
        
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(urlParameters));
        
        HttpResponse response = client.execute(request, context);
        
        String dataIn;
        try {
            //Store our cookies.
            List<Cookie> Cookies = context.getCookieStore().getCookies();
            JSONArray CookieJSON = new JSONArray();
            String toSave = null;

            for (Cookie t : Cookies) {
                String Name = ed.encrypt(t.getName());
                String Value = ed.encrypt(t.getValue());
                String Domain = ed.encrypt(t.getDomain());
                String Path = ed.encrypt(t.getPath());
                // A session cookie has no expiry date and is stored as "null".
                String Expire = ed.encrypt(String.valueOf(t.getExpiryDate()));
                String Ver = ed.encrypt(String.valueOf(t.getVersion()));

                // Each cookie becomes six encrypted fields joined by "::::::", and cookies are
                // joined by "<><><><>". getCookie and GetAuth split on the single characters ':',
                // '<' and '>', so the encrypted text must contain none of them. For example, two
                // cookies give
                // "n1::::::v1::::::d1::::::p1::::::e1::::::ver1<><><><>n2::::::v2::::::…".
                String CookieString = Name+"::::::"+Value+"::::::"+Domain+"::::::"+Path+"::::::"+Expire+"::::::"+Ver;

                if(toSave == null){
                    toSave = CookieString;
                }else{
                      toSave = toSave+"<><><><>"+CookieString;
                }

            }

            // Saved before the reply body is read or checked, so it happens whether or not the
            // login was accepted.
            ConfigHandler.setCookie(toSave);

                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                StringBuilder result = new StringBuilder();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                dataIn = result.toString();        
        
        } finally {
            // Closes the client even when encrypting, saving or reading throws; those exceptions
            // still propagate.
            client.close();
        }
        
        JSONObject toSend = new JSONObject();
        JSONParser parser = new JSONParser();

        toSend.putAll((JSONObject) parser.parse(dataIn));

        // containsValue compares only top-level values. The login cookie store is kept when no
        // top-level field equals "credentials", and the parsed reply is returned either way.
        if(toSend.containsValue("credentials")){

        }else{
            CentralStore.cookieStore = context.getCookieStore();
        }

        return toSend;
    }

    public void GetAuth(Long ChanID) throws IOException, InterruptedException, UnsupportedEncodingException, ProtocolException, MalformedURLException, ClassNotFoundException, SQLException, Exception {
        
        CloseableHttpClient client = HttpClientBuilder.create().build();
        
        HttpClientContext context = HttpClientContext.create();
        
        BasicCookieStore CS = new BasicCookieStore();
        
        String[] toSplit = ConfigHandler.getCookie();
        
        String url = CentralStore.BeamURL + "/api/v1/chats/"+ChanID;
        
        HttpGet request = new HttpGet(url);
        
        // Each saved cookie is decoded on its own. One that splits into fewer than six parts, or
        // fails to decrypt or parse, is printed and skipped, while the rest are still added.
        for(String t : toSplit){
            
            String[] Cookie = StringUtils.split(t, "::::::");
            
            try {
                String Name = ed.decrypt(Cookie[0]);
                String Value = ed.decrypt(Cookie[1]);
                String Domain = ed.decrypt(Cookie[2]);
                String Path = ed.decrypt(Cookie[3]);
                // Creating the SimpleDateFormat object
                DateFormat df = new SimpleDateFormat("EEE MMM dd kk:mm:ss z yyyy", Locale.ENGLISH);
                // Parsing the date time string to create the Date object
                String Expire = ed.decrypt(Cookie[4]);
                // Turns the "null" written for session cookies back into no expiry. Any other text
                // is read with a pattern laid out like Date.toString output, which is what
                // String.valueOf produced in Login.
                Date Expiry = "null".equals(Expire) ? null : df.parse(Expire);
                int Ver = Integer.parseInt(ed.decrypt(Cookie[5]));
                
                BasicClientCookie toStore = new BasicClientCookie(Name,Value);
                toStore.setDomain(Domain);
                toStore.setPath(Path);
                toStore.setExpiryDate(Expiry);
                toStore.setVersion(Ver);
                CS.addCookie(toStore);
                
            } catch (Exception e){
                e.printStackTrace();
            }
            
        }
        
        context.setCookieStore(CS);
        
        // Sent with only the rebuilt cookies. CentralStore.cookieStore is replaced by them only
        // after the reply parses and has an authkey.
        HttpResponse response = client.execute(request, context);
        
        BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        
        String dataIn = result.toString();
        client.close();
        
        JSONObject obj = (JSONObject) new JSONParser().parse(dataIn);
        
        // A reply without authkey makes toString throw NullPointerException before any
        // CentralStore field changes.
        String AuthKey = obj.get("authkey").toString();
        
        CentralStore.cookieStore = CS;
        CentralStore.AuthKey = AuthKey;

        JSONArray endpointsArray = (JSONArray) obj.get("endpoints");

        List<String> EndPoints = new ArrayList<>();

        for(Object t : endpointsArray){
            EndPoints.add(t.toString());
        }

        Random myRandomizer = new Random();
        // Picks one endpoint uniformly: with three endpoints, nextInt(3) returns 0, 1 or 2. An
        // empty endpoints array makes nextInt(0) throw IllegalArgumentException after AuthKey is
        // already stored.
        String EndPoint = EndPoints.get(myRandomizer.nextInt(EndPoints.size()));
        CentralStore.EndPoint = EndPoint;
    }
    
    public String post(Map<String,String> object, String apiLoc) throws IOException, ParseException, InterruptedException, UnsupportedEncodingException, ProtocolException, MalformedURLException, ClassNotFoundException, SQLException {
        // Each attempt builds a new client. Any exception is printed and followed by a one-second
        // pause. After five failures the method returns an empty string instead of throwing, and
        // an interrupt during a pause ends it with InterruptedException.
        int tried = 0;
        while(tried < 5){
            tried++;
            try {
            String url = CentralStore.BeamURL + "/api/v1"+apiLoc;

            // try-with-resources closes the client even though the return inside leaves the
            // attempt directly.
            try(CloseableHttpClient client = HttpClientBuilder.create().build()) {
                HttpClientContext context = HttpClientContext.create();
                List<NameValuePair> urlParameters = new ArrayList<>();
                context.setCookieStore(CentralStore.cookieStore);
                for (Map.Entry<String,String> param : object.entrySet()) {
                    urlParameters.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                }

                HttpPost request = new HttpPost(url);
                request.setEntity(new UrlEncodedFormEntity(urlParameters));

                HttpResponse response = client.execute(request, context);

                BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));

                StringBuilder result = new StringBuilder();
                String line = "";
                while ((line = rd.readLine()) != null) {
                result.append(line);
                }
                return result.toString();
            }
            } catch (Exception e){
                System.err.println(e.getMessage());
                Thread.sleep(1000);
            }
        }
        return "";
    }

    public void put(Long ChanID,String cusername, Map<String,String> object, String apiLoc) throws IOException, ParseException, InterruptedException, UnsupportedEncodingException, ProtocolException, MalformedURLException, ClassNotFoundException, SQLException {
        // Uses the same retry scheme as post, but the reply body is read and discarded. Success
        // returns nothing, and five failures end in an IOException naming apiLoc.
        int tried = 0;
        while(tried < 5){
        tried++;
        String url = "";
            try {
                url = CentralStore.BeamURL + "/api/v1"+apiLoc;

                System.err.println(url);

                try(CloseableHttpClient client = HttpClientBuilder.create().build()){
                    HttpClientContext context = HttpClientContext.create();

                    context.setCookieStore(CentralStore.cookieStore);

                    List<NameValuePair> urlParameters = new ArrayList<>();

                    for(Map.Entry<String,String> param : object.entrySet()){
                        urlParameters.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                    }

                    HttpPut request = new HttpPut(url);
                    request.setEntity(new UrlEncodedFormEntity(urlParameters));

                    HttpResponse response = client.execute(request,context);

                    BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                    StringBuilder result = new StringBuilder();
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                        }
                }

                return;
        } catch (Exception e){
            System.err.println(e.getMessage());
            Thread.sleep(1000);
        }
        }
        throw new IOException("Unable to put to " + apiLoc);
    }
}
