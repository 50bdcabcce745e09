package com.cydelor.challenge.server.model;

/**
 * The answer data of snsActApi/likeStat.
 */
public class ChallengeInitResult {
}
