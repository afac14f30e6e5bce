/*
 * Retrofit service whose three calls all request the same servers query; only getAddressList
 * converts the reply into Address objects, while the other two leave it untyped.
 */
package mywifi.android.speed.test.ApiData.remote;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import mywifi.android.speed.test.ApiData.model.Address;

public interface ApiAddress {

    @GET("servers?engine=js")
    Call<List<Address>> getAddressList();

    @GET("servers?engine=js")
    Call<Object>  requestForDownload();

    @GET("servers?engine=js")
    Call<Object>  requestForUpload();

}
