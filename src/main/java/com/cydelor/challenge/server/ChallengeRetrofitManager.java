/*
 * Builds ChallengeAPIService instances on the shared RetrofitManager. Every getInstance call first
 * sets the base URL from the static host settings, so setHost and setUseBetaHost must be called
 * before the service is created.
 */
package com.cydelor.challenge.server;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.StringUtils;

public class ChallengeRetrofitManager {

    private static final String HOST_HTTP = "https://api.example";
    private static final String HOST_BETA = "https://203.0.113.10:9090";

    private static boolean isBeta = false;

    /**
     * An empty string means no override.
     */
    private static String host = "";

    public ChallengeRetrofitManager() {
    }

    public static void setHost(String host) {
        ChallengeRetrofitManager.host = host;
    }

    public static void setUseBetaHost(boolean isUseBetaHost) {
        isBeta = isUseBetaHost;
    }

    /**
     * Order of precedence: a non-empty host from setHost beats both built-in hosts, and otherwise
     * isBeta chooses between the beta and production host. For example, with isBeta true and a
     * host set, the base URL ends as that host. The connect timeout is reset to 5 on every call.
     */
    public static ChallengeAPIService getInstance() {
        if (isBeta) {
            RetrofitManager.setmBaseUrl(HOST_BETA);
        } else {
            RetrofitManager.setmBaseUrl(HOST_HTTP);
        }

        if (!StringUtils.isEmpty(host)) {
            RetrofitManager.setmBaseUrl(host);
        }

        RetrofitManager.setConnectTimeout(5);
        return RetrofitManager.getInstance().create(ChallengeAPIService.class);
    }
}
