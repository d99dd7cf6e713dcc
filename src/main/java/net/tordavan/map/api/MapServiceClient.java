/*
 * Sends requests to a map service over plain HTTP and returns each reply as a JSONObject, or for
 * device collection as a decoded response message. Each GET method builds its path from its
 * arguments: scaled or formatted coordinates, text escaped by pathSegment, and fixed numbers. It
 * then opens a fresh client with 15-second timeouts, reads the whole body when the status is 200,
 * and parses it as JSON. collectDevice instead serializes a device description, Base64-encodes and
 * percent-escapes it, and sends it through postRequest as a form body. The host comes from
 * serviceUrl on each call, and no other state is shared. Each public method reports every failure
 * as a RequestException.
 */
package net.tordavan.map.api;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.codec.Base64Codec;
import net.tordavan.map.HttpStatusException;
import net.tordavan.map.RequestException;
import net.tordavan.map.response.CollectRequest;
import net.tordavan.map.response.CollectRequestBuilder;
import net.tordavan.map.response.CollectResponse;
import net.tordavan.map.response.DeviceInfo;
import net.tordavan.map.response.DeviceInfoBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Has no fields and only static methods; each call reads the host again and builds its own HTTP
 * client, so one request leaves nothing behind for the next.
 */
public final class MapServiceClient {
   
    /** System property holding the service's host:port; without it the vendor's host is used. */
    public static final String SERVICE_PROPERTY = "net.tordavan.map.service";

    // Read on every request, so a run can point the client at another host (the stand-in in stubs/).
    static String serviceUrl() {
        return "http://" + System.getProperty(SERVICE_PROPERTY, "services.mapvendor.example:8080");
    }

    // Text put in one path segment: UTF-8 percent escapes, a space as %20 and "/" as %2F.
    private static String pathSegment(String text) throws UnsupportedEncodingException {
        // URLEncoder turns a space into "+", which the replace then changes to %20. A literal "+"
        // in the text has already been escaped to %2B, so the replace leaves it alone: "a+b c"
        // becomes "a%2Bb%20c".
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
    // Sends the device description as a Base64-encoded protobuf message to the collect service.
    public static CollectResponse collectDevice(String manuer, String model,
            String buildstr, String fingerprint, String imei, String host,
            String device, String brand, String board,
            String version, String osversion, String sdkversion, String sim) throws RequestException {
        // A null or empty argument is left unset on the DeviceInfo rather than sent as an empty
        // string. Every failure, including a non-200 reply or a reply that does not parse, leaves
        // this method as a RequestException.
        try {
            final CollectRequest request;
            CollectRequestBuilder req = CollectRequest.newBuilder();
            DeviceInfoBuilder info = DeviceInfo.newBuilder();
            // Fixed values, the same pair 8 and 11 that fetchVersion writes into its URL path.
            info.setId(8);
            info.setResID(11);

            if (!TextUtils.isEmpty(manuer)) {
                info.setManuer(manuer);
            }
            if (!TextUtils.isEmpty(model)) {
                info.setModel(model);
            }
            if (!TextUtils.isEmpty(buildstr)) {
                info.setBuildStr(buildstr);
            }
            if (!TextUtils.isEmpty(fingerprint)) {
                info.setFingerprint(fingerprint);
            }

            if (!TextUtils.isEmpty(imei)) {
                info.setImei(imei);
            }
            if (!TextUtils.isEmpty(host)) {
                info.setHost(host);
            }

            if (!TextUtils.isEmpty(device)) {
                info.setDevice(device);
            }

            if (!TextUtils.isEmpty(brand)) {
                info.setBrand(brand);
            }
            if (!TextUtils.isEmpty(null)) {
                info.setHardware(null);
            }
            if (!TextUtils.isEmpty(board)) {
                info.setBoard(board);
            }
            if (!TextUtils.isEmpty(version)) {
                info.setVersion(version);
            }
            if (!TextUtils.isEmpty(osversion)) {
                info.setOsversion(osversion);
            }
            if (!TextUtils.isEmpty(sdkversion)) {
                info.setSdkversion(sdkversion);
            }
            if (!TextUtils.isEmpty(sim)) {
                info.setSim(sim);
            }

            // The device block becomes the request's client field, and nothing else is set on the
            // request before it is built.
            req.setClient(info.build());
            request = req.build(); 
            // The serialized bytes go to Base64, and the Base64 text is then percent-escaped so
            // its "+", "/" and "=" reach the form body as %2B, %2F and %3D. The one-argument
            // encode uses the platform default charset, which gives the same result for Base64's
            // ASCII characters.
            String encodedRequest = URLEncoder.encode(new String(
                    Base64Codec.encode(request.toByteArray())));
            // postRequest adds the "request=" key itself and returns the raw 200 body, not text.
            byte[] res = postRequest(serviceUrl() + "/mapApp/service/collect/run", encodedRequest);
            // The reply body is itself Base64 text; decoding it gives the bytes that parseFrom
            // reads.
            return CollectResponse.parseFrom(Base64Codec.decode(res));
        } catch (Exception e) {
            // A RequestException already raised passes through unchanged. Anything else, such as
            // an I/O, encoding or parse error, is wrapped, so callers catch one type.
            if (e instanceof RequestException)
                throw (RequestException)e;
            else
                throw new RequestException(e);
        }
    }


    /**
     * The only method that uses the /VendorCommon path; every other GET goes under
     * /MapService/service/.
     */
    public static JSONObject fetchVersion() throws RequestException {
        
        try {
            // Yields "/8-11-1", so the full URL ends in
            // "/VendorCommon/client/version/json/8-11-1".
            String queryString = String.format(Locale.US, "/%1$d-%2$d-1", 8, 11);
            HttpGet get = new HttpGet(serviceUrl() + "/VendorCommon/client/version/json" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            // Both the connect timeout and the socket-read timeout are 15000 ms. The read timeout
            // limits each wait for data, not the whole transfer.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            // A new DefaultHttpClient per call, so connections and cookies are not carried over
            // from earlier requests.
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            // Only status 200 is read; any other code, other 2xx codes included, goes into an
            // HttpStatusException, which the catch below passes on as or inside a
            // RequestException.
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                // read returns -1 at the end of the stream, which ends the loop; the whole body is
                // held in memory before it is parsed.
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                // The bytes are decoded with the platform default charset. A body that is not a
                // JSON object makes the JSONObject constructor throw, and that error is wrapped
                // below.
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }

    public static JSONObject fetchOfflineFileId(double lat, double lng) throws RequestException {
        
        try {
            // With Locale.US, %f prints six decimals with a dot. For example, lat 31.23045678 and
            // lng 121.4737 give "offline/getfileid/31.230457/121.473700", whereas a locale with a
            // comma separator would print "31,230457".
            String queryString = String.format(Locale.US, "offline/getfileid/%1$f/%2$f", lat, lng);
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }

    public static JSONObject searchPathDetail(int sx, int sy, int ex, int ey, int prefer) throws RequestException {
        
        try {
            // The integer coordinates are divided by 1e6, which is floating-point division, so
            // nothing is truncated: sx 116397000 prints as "116.397000". prefer is written as a
            // plain integer segment.
            String queryString = String.format(Locale.US, "nav/searchPathDetail/%1$f/%2$f/%3$f/%4$f/%5$d", 
                    sx/1e6, sy/1e6, ex/1e6, ey/1e6, prefer);
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            // Same read-and-parse sequence as fetchVersion; only the path differs.
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }

    public static JSONObject fetchCity(String city) throws RequestException {
        
        try {
            // The city name goes through pathSegment, so a "/" inside it becomes %2F and the name
            // stays one path segment.
            String queryString = String.format(Locale.US, "offline/getCity/%1$s", pathSegment(city));
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            // A 200 reply is parsed as a JSON object exactly as in the other GET methods.
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }

    public static JSONObject fetchPoiTotal(String key, int city) throws RequestException {
        
        try {
            // The trailing 10 is fixed. For example, key "coffee shop" with city 131 gives
            // "poi/sbk/total/coffee%20shop/131/10".
            String queryString = String.format(Locale.US, "poi/sbk/total/%1$s/%2$d/%3$d", pathSegment(key), city, 10);
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }

    public static JSONObject fetchPoiByCoordinate(String key, int lat, int lng, int radius, int page) throws RequestException {
        
        try {
            // The coordinates come first and the escaped key third, unlike fetchPoiTotal. For
            // example, lat 39915000, lng 116404000, key "bank", radius 500 and page 1 give
            // "poi/sbc/total/39.915000/116.404000/bank/500/1/10".
            String queryString = String.format(Locale.US, "poi/sbc/total/%1$f/%2$f/%3$s/%4$d/%5$d/%6$d", 
                   lat/1E6, lng/1E6, pathSegment(key), radius, page, 10 );
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            // Any status other than 200 goes into an HttpStatusException with that code.
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }

    /**
     * Lets every exception out as it is; collectDevice, its only caller, turns them into
     * RequestException. A non-200 status is thrown as an HttpStatusException carrying the code.
     */
    private static byte[] postRequest(String url, String request) throws Exception {
        HttpPost post = new HttpPost(url);
        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // request must already be percent-escaped, since it is written after the fixed "request="
        // key without further escaping. The entity is encoded as UTF-8, which agrees with the form
        // Content-Type header set just above.
        StringEntity entity = new  StringEntity("request="+request ,  "utf-8"); 
        post.setEntity(entity);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpClient client = new DefaultHttpClient(params);
        HttpResponse response = client.execute(post);
        
        int code = response.getStatusLine().getStatusCode();        
        // Reads the body only on status 200, in the same loop the GET methods use.
        if (code ==  HttpStatus.SC_OK) {
            InputStream is = response.getEntity().getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int sz = 0;
            while ((sz = is.read(buffer)) > 0) {
                baos.write(buffer, 0, sz);
            }
            // Returns raw bytes rather than a String because collectDevice Base64-decodes them
            // itself.
            return baos.toByteArray();
        } else 
            throw new HttpStatusException(code);
    }

    public static JSONObject fetchCities() throws RequestException {
        try {
            // Takes no arguments, so the URL is always the base plus the fixed
            // "offline/getCities".
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + "offline/getCities");
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            // The city list arrives as one JSON object, buffered whole before parsing.
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }


    public static JSONObject reverseGeocode(double lat, double lng) throws RequestException {
        
        try {
            // The trailing "10/1" segments are fixed. For example, lat 31.2304 and lng 121.4737
            // give "coordinate/geodecode/31.230400/121.473700/10/1".
            String queryString = String.format(Locale.US, "coordinate/geodecode/%1$f/%2$f/10/1", lat, lng );
            HttpGet get = new HttpGet(serviceUrl() + "/MapService/service/" + queryString);
            get.setHeader("Connection", "Keep-Alive");
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            HttpClient client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();        
            if (code ==  HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int sz = 0;
                while ((sz = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, sz);
                }
                byte[] buff = baos.toByteArray();
                String json = new String(buff);
                return new JSONObject(json);
            } else 
                throw new HttpStatusException(code);
        } catch (Exception e) {
            // As in every public method, a RequestException passes through and anything else is
            // wrapped.
            if (e instanceof RequestException)
                throw (RequestException)e;
            else 
                throw new RequestException(e);
        }
    }
}
