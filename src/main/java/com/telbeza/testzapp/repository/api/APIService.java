package com.telbeza.testzapp.repository.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIService {

    /**
     * Streamed GET of the full URL, so a large file is not held in memory.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadTitleManifest(@Url String url);
}
