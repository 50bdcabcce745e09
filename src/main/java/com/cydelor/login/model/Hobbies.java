package com.cydelor.login.model;

/**
 * An interest tag category of snsUserApi/interest/categoryTags.
 */
public class Hobbies {
}
