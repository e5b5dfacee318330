package com.zenmebex.internal

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The liveness API: login, folders and their media, analyses and their results. */
internal interface OzLivenessApi {

    @POST("api/authorize/auth")
    suspend fun login(@Body request: LoginRequest): AuthTokens

    /** Takes the refresh token of [tokens] and returns new tokens. */
    @POST("api/authorize/refresh")
    suspend fun refresh(@Body tokens: AuthTokens): AuthTokens

    @POST("api/folders/")
    suspend fun createFolder(@Body payload: AnalysisPayload): FolderResponse

    /** [meta] is the media's MediaUploadMetadata as JSON; the body is the file. */
    @POST("api/folders/{folder_id}/media/")
    suspend fun uploadMedia(
        @Path("folder_id") folderId: String,
        @Query("file_name") fileName: String,
        @Query("meta") meta: String,
        @Body file: RequestBody,
    ): MediaResponse

    @POST("api/folders/{folder_id}/analyses/")
    suspend fun startAnalyses(@Path("folder_id") folderId: String, @Body analyses: List<AnalysisItem>): List<AnalysesResponse>

    @GET("api/analyses/{analysis_id}")
    suspend fun analysisStatus(@Path("analysis_id") analysisId: String): AnalysesResponse

    @GET("api/folders/{folder_id}/analyses/")
    suspend fun results(@Path("folder_id") folderId: String): AnalysesResultsResponse

    /** The A/B flags; every one is optional. */
    @GET("api/flags/")
    suspend fun abFlags(): JsonObject
}

internal data class FolderResponse(@SerializedName("folder_id") val folderId: String)

internal data class MediaResponse(
    @SerializedName("media_id") val mediaId: String,
    @SerializedName("original_name") val originalName: String?,
)
