/*
 * Plain holder with public mutable fields and no behavior of its own.
 */
package com.cydelor.service.country;

/**
 * Answer of inetApi/getCountryCode: code 0 with the country the server finds for this device.
 */
public class CountryResponse {
    public int code;
    public String countryCode;
}
