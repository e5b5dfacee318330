package com.zenmebex.internal

import android.util.Base64
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.network.OzConnection
import com.zenmebex.liveness.sdk.network.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The tokens a login or refresh returns. The refresh call sends them back with the refresh token. */
internal data class AuthTokens(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("user_id") val userId: String? = null,
)

internal sealed class AuthState {
    object Disconnected : AuthState()
    data class Connected(val connection: OzConnection) : AuthState()
}

internal class SessionExpiredException : IllegalStateException()

internal class TokenRefreshException : IllegalStateException()

/** The `sub` claim of a JWT, or null when the token is not one. */
internal fun String.subject(): String? = runCatching {
    val payload = String(Base64.decode(split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
    JsonParser.parseString(payload).asJsonObject.get("sub")?.asString
}.getOrNull()

/**
 * Logs in with a connection, keeps its tokens, refreshes them and tells the authorization state.
 * The connection is stored (with its token, without a password) for the [type] slot of [connectionStore].
 */
internal class TokenRepository(
    private val configProvider: ConfigProvider,
    private val connectionStore: ConnectionStore,
    private val apiClientFactory: ApiClientFactory,
    private val errorLogger: ErrorLogger,
    private val type: ConnectionType = ConnectionType.PRIMARY,
) {
    private val state = MutableStateFlow<AuthState>(AuthState.Disconnected)

    @Volatile
    var tokens: AuthTokens? = null
        private set

    lateinit var connection: OzConnection
        private set

    init {
        connectionStore.loadConnection(type)?.let { stored ->
            tokens = stored.token?.let { AuthTokens(it, null, stored.userId) }
            connection = stored
            state.value = AuthState.Connected(stored)
        }
    }

    val isLoggedIn: Boolean get() = state.value is AuthState.Connected

    fun authState(): Flow<AuthState> = state

    /** Logs in (credentials) or takes the token as it is; returns the tokens, null for a signature connection. */
    suspend fun authenticate(connection: OzConnection): AuthTokens? {
        val tokens = when (connection.type) {
            Type.CREDENTIALS -> apiClientFactory.createNonAuthApi(connection.baseUrl, errorLogger, connection.sslPins)
                .login(LoginRequest(LoginRequest.Credentials(connection.username, connection.password)))
            Type.SERVICE_TOKEN -> AuthTokens(connection.token, null, connection.userId)
            Type.SIGNATURE -> null
        }
        val stored = if (tokens == null) connection else connection.withToken(tokens.accessToken, tokens.userId ?: connection.userId)
        connectionStore.saveConnection(type, stored)
        this.tokens = tokens
        this.connection = stored
        state.value = AuthState.Connected(stored)
        return tokens
    }

    /** Trades the refresh token for new tokens; throws when there is none. */
    suspend fun refreshToken(): AuthTokens {
        val refresh = tokens?.refreshToken ?: throw TokenRefreshException()
        val fresh = apiClientFactory.createNonAuthApi(connection.baseUrl, errorLogger, connection.sslPins)
            .refresh(AuthTokens(null, refresh))
        tokens = fresh
        connection = connection.withToken(fresh.accessToken, fresh.userId ?: connection.userId)
        connectionStore.saveConnection(type, connection)
        return fresh
    }

    fun reset() {
        tokens = null
        state.value = AuthState.Disconnected
        connectionStore.saveConnection(type, null)
    }
}
