/*
 * Generic, so each endpoint supplies its own type for data next to the shared code and message.
 */
package com.cydelor.login.server;

/**
 * The envelope of every answer of the social and sign-in servers.
 */
public class UserBaseModel<T> {
    public int code;
    public String message;
    public T data;
}
