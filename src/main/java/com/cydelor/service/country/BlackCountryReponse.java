/*
 * Plain holder with public mutable fields: a result code and a string list.
 */
package com.cydelor.service.country;

import java.util.List;

/**
 * Answer of blackListApi/commentCountry: the country codes where comments are closed.
 */
public class BlackCountryReponse {
    public int code;
    public List<String> data;
}
