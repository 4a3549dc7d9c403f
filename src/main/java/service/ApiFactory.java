/*
 * Builds the SDK's single Retrofit lazily under a class lock, with a plain OkHttpClient and a
 * callback executor that posts onto the main looper, so call callbacks run on the main thread. Its
 * converter handles String request bodies and Response replies. The base URL is read once, when
 * the instance is built, while the URL helpers read it on every call. Retrofit requires a base URL
 * ending in "/", and the helpers rely on that when they append their paths.
 */
package service;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import app.request.Response;
import app.request.ResultStatus;
import config.ConfigManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The one Retrofit of the SDK, on the API base URL of the config file, and the URLs built on it.
 */
public class ApiFactory {

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConfigManager.getApiBaseUrl())
                    .client(new OkHttpClient())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .addConverterFactory(new ResponseConverterFactory())
                    .build();
        }
        return retrofit;
    }

    public static String getPostUrl() {
        return ConfigManager.getApiBaseUrl() + "jmdata/post";
    }

    public static String getTimeUrl() {
        return ConfigManager.getApiBaseUrl() + "jmdata/time";
    }

    public static String getCustomerServiceUrl() {
        return ConfigManager.getApiBaseUrl() + "customer";
    }

    /**
     * Sends String bodies as JSON text and reads replies {"state":{"code","msg"},"data":{..}}
     * into a Response whose data is the JSON text of "data".
     */
    static class ResponseConverterFactory extends Converter.Factory {

        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Returning null for other types lets Retrofit try later factories, so only String
            // bodies become JSON text.
            if (type != String.class) {
                return null;
            }
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(value, JSON);
                }
            };
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Only calls declared to return Response use this converter; returning null passes
            // other types on.
            if (type != Response.class) {
                return null;
            }
            return new Converter<ResponseBody, Response>() {
                @Override
                public Response convert(ResponseBody body) throws IOException {
                    Response response = new Response();
                    ResultStatus status = new ResultStatus();
                    try {
                        JSONObject reply = new JSONObject(body.string());
                        JSONObject state = reply.optJSONObject("state");
                        if (state != null) {
                            // A missing state object leaves the ResultStatus defaults, and a state
                            // without a code gives -1.
                            status.setCode(state.optInt("code", -1));
                            status.setMsg(state.optString("msg"));
                        }
                        Object data = reply.opt("data");
                        // An absent data key becomes "" and JSON null becomes "null"; e.g. data
                        // {"a":1} is stored as the text {"a":1}, and data "x" as x.
                        response.setData(data == null ? "" : data.toString());
                    } catch (JSONException e) {
                        // A body that is not a JSON object gives code -1 and msg "unparsable",
                        // with data left unset. An IOException from reading still propagates after
                        // the finally block closes the body.
                        status.setCode(-1);
                        status.setMsg("unparsable");
                    } finally {
                        body.close();
                    }
                    response.setStatus(status);
                    return response;
                }
            };
        }
    }
}
