/*
 * Empty Serializable base for the arguments of social-module activities. Subclasses add the
 * fields, Serializable lets them travel as an intent extra, and the fixed serialVersionUID keeps
 * the class version stable.
 */
package com.cydelor.challenge.base;

import java.io.Serializable;

/**
 * What an activity of the social module is started with; ActivityManager puts it in the intent.
 */
public class BaseActivityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
