/*
 * Retrofit interface with two GET endpoints: a country code lookup by version and code, and a
 * parameterless BlackCountryReponse list.
 */
package com.cydelor.service.country;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountryCodeService {
    @GET("inetApi/getCountryCode")
    Call<CountryResponse> getCountryCode(@Query("ver") int version, @Query("code") String code);

    @GET("blackListApi/commentCountry")
    Call<BlackCountryReponse> getBlackCountryList();
}
