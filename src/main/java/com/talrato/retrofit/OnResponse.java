package com.talrato.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The answer of an {@link UniversalApiResponse#apicall} call, delivered on the main thread.
 */
public interface OnResponse {
    void onSucces(Response<ResponseBody> response);

    void onError(String error);
}
