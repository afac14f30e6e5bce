/*
 * Lazily builds one shared Retrofit client for a fixed base URL with a Gson converter, and every
 * later getClient call returns that same client.
 */
package mywifi.android.speed.test.ApiData.manager;

import retrofit2.Retrofit;
import app.gson.converter.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        if (retrofit==null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("http://www.speedtest.net/api/js/")
                    .addConverterFactory(GsonConverterFactory.create());

            retrofit = builder.build();

            }
        return retrofit;
    }
}
