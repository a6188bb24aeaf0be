package com.pelrorex.tryfits.common.net.domain;

import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Probes a domain with GET {domain}/ping. The callback gets code 10000 with the domain in msg and
 * the round trip in milliseconds as data when it answers with a 2xx status, else -1 (or -2 when
 * it can't be reached).
 */
public class DomainChecker {

    private static DomainChecker instance;

    private final OkHttpClient client = new OkHttpClient.Builder().build();

    public interface Callback {
        void onResult(AbsResponse<Long> response);
    }

    public static synchronized DomainChecker getInstance() {
        if (instance == null) {
            instance = new DomainChecker();
        }
        return instance;
    }

    /**
     * Runs on the calling thread and calls back before it returns.
     */
    public void check(String domain, Callback callback) {
        AbsResponse<Long> result = new AbsResponse<>();
        result.msg = domain;
        long start = System.currentTimeMillis();
        try (Response response = client.newCall(new Request.Builder().url(domain + ApiUrls.pingPath).build()).execute()) {
            result.code = response.isSuccessful() ? 10000 : -1;
            result.data = System.currentTimeMillis() - start;
        } catch (IOException e) {
            result.code = -2;
        } catch (RuntimeException e) {
            result.code = -1;
        }
        callback.onResult(result);
    }
}
