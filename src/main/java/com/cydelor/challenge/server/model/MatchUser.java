package com.cydelor.challenge.server.model;

/**
 * A user of the match and chat lists.
 */
public class MatchUser {
}
