/*
 * Holds the analysis results that Gson fills from the "analyses" JSON field, and returns that list
 * as it was stored.
 */
package com.zenmebex.internal;

import com.google.gson.annotations.SerializedName;
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse;

import java.util.List;

public final class AnalysesResultsResponse {

    @SerializedName("analyses")
    private List<AnalysesResponse> analysesResults;

    public final List<AnalysesResponse> getAnalysesResults() {
        return analysesResults;
    }

}
