/*
 * Bridges a Flutter app to the liveness SDK: onMethodCall dispatches each Dart call on one method
 * channel by name, reads its arguments, changes SDK configuration or starts work, and replies
 * through that call's Result. Liveness capture runs through a lazily built LivenessExecutor, which
 * needs the current Activity and receives activity results forwarded from onActivityResult. Its
 * outcomes go to a saved pending Result, or else to the liveness event sink. Captured media and
 * data containers are kept in two maps, so later analyze, getContainerBytes and media-mapping
 * calls can reuse them by id or path, while analysis updates go to the events sink.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zenmebex.liveness.zenmebex_flutter_plugin.core.Logger
import com.zenmebex.liveness.zenmebex_flutter_plugin.core.Mappers
import com.zenmebex.liveness.zenmebex_flutter_plugin.core.SslPins
import com.zenmebex.liveness.zenmebex_flutter_plugin.core.UiCustomizationBuilder
import com.zenmebex.liveness.zenmebex_flutter_plugin.domain.AnalysisExecutor
import com.zenmebex.liveness.zenmebex_flutter_plugin.domain.FileType
import com.zenmebex.liveness.zenmebex_flutter_plugin.feature.LivenessExecutor
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.core.AnalysisProfile
import com.zenmebex.liveness.sdk.core.CameraPosition
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.MediaRequest
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.StatusListener
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAttemptsSettings
import com.zenmebex.liveness.sdk.core.model.OzLocalizationCode
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.OzConnection
import com.zenmebex.liveness.sdk.security.LicenseSource
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import java.util.UUID

class ZenmebexFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener, EventChannel.StreamHandler  {

  /**
   * Media handed over by the liveness executor, keyed by the id it supplies; mapMedia looks
   * entries up by video or archive path, so a cached object is reused only when Dart sends a path
   * equal to that id.
   */
  private val mediaCache = HashMap<String, OzAbstractMedia>()
  /**
   * Containers from capture, keyed by a random UUID string that is returned to Dart; analyze
   * removes an entry after a successful run, while getContainerBytes reads it without removing it.
   */
  private val containerCache = HashMap<String, DataContainer>()

  private lateinit var channel : MethodChannel

  /**
   * Built on first use; the callbacks read pendingResult and livenessSink when they fire, not when
   * the executor is created. A success goes to the pending Result if one is set, otherwise to the
   * liveness sink, and an error goes to both where present. Every callback then clears
   * pendingResult, so a Result is answered at most once through this path.
   */
  private val livenessExecutor: LivenessExecutor by lazy {
    LivenessExecutor(
      onSuccess = { payload ->
        pendingResult?.success(payload) ?: livenessSink?.success(payload)
        pendingResult = null
      },
      onSuccessWithContainer = { containerData ->
        pendingResult?.success(containerData) ?: livenessSink?.success(containerData)
        pendingResult = null
      },
      onError = { code, msg, details ->
        pendingResult?.error(code, msg, details)
        livenessSink?.error(code, msg, details)
        pendingResult = null
      },
      cacheMedia = { id, media -> mediaCache[id] = media },
      containerCache = { container -> UUID.randomUUID().toString().also { containerCache[it] = container } }
    )
  }

  /**
   * Each analysis update is sent to the events sink, and is dropped when no Dart listener is
   * subscribed.
   */
  private val analysisExecutor: AnalysisExecutor by lazy {
    AnalysisExecutor { analysis ->
      eventSink?.success(analysis)
    }
  }

  /**
   * Application context from the engine binding; init and setUICustomization need it and fail
   * early while it is null.
   */
  private var context: Context? = null
  /**
   * Current Activity, cleared on detach and on configuration changes; capture calls report "No
   * Activity" while it is null.
   */
  private var activity: Activity? = null
  private var eventSink: EventSink? = null
  private var livenessSink: EventSink? = null
  /**
   * Result of an executeLiveness call that is still waiting for the executor's outcome; it stays
   * null for startLiveness and createMediaCaptureScreen, whose outcomes go to the liveness sink.
   */
  private var pendingResult: Result? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "zenmebex_flutter_plugin")
    channel.setMethodCallHandler(this)

    // Both event channels share this object as their stream handler, so onListen and onCancel tell
    // them apart only by the argument Dart passes when subscribing.
    EventChannel(flutterPluginBinding.binaryMessenger, "zenmebex_flutter_plugin/events")
      .setStreamHandler(this)
    EventChannel(flutterPluginBinding.binaryMessenger, "zenmebex_flutter_plugin/liveness_result")
      .setStreamHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // Registering here lets onActivityResult pass the capture screen's result to the liveness
    // executor.
    binding.addActivityResultListener(this)
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
    binding.addActivityResultListener(this)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  /**
   * Only the arguments "events" and "liveness" select a sink; any other argument leaves both sinks
   * unchanged.
   */
  override fun onListen(argument: Any?, sink: EventSink) {
    when (argument) {
      "events" -> eventSink = sink
      "liveness" -> livenessSink = sink
    }
  }

  override fun onCancel(argument: Any?) {
    when (argument) {
      "events" -> eventSink = null
      "liveness" -> livenessSink = null
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "isLoggedIn" -> result.success(OzLivenessSDK.isLoggedIn())

      "supportedLanguages" -> {
        val languages = OzLocalizationCode.values().map { it.name }
        result.success(languages)
      }

      "init" -> {
        // A missing list yields no licenses; each string is treated as a file path.
        val licenses = call.argument<List<String>>("licenses")
          ?.map { LicenseSource.LicenseFilePath(it) }
          ?: emptyList()

        val sig = call.argument<String>("masterLicenseSignature")
        // Without an engine context the call answers false rather than raising an error.
        val ctx = context ?: return result.success(false)

        val statusListener = object : StatusListener<LicensePayload> {
          override fun onSuccess(res: LicensePayload) {
            // On a successful license check the default UI customization for the system theme is
            // applied before Dart receives true.
            UiCustomizationBuilder.applyDefaultBySystemTheme(ctx)
            result.success(true)
          }

          // A failed init is logged and reported to Dart as false, not as a channel error.
          override fun onError(error: OzException) {
            Logger.d(error.message ?: "")
            result.success(false)
          }
        }

        if (sig != null) {
          OzLivenessSDK.init(ctx, licenses, sig, statusListener)
        } else {
          OzLivenessSDK.init(ctx, licenses, statusListener)
        }
      }

      "loadCustomizationResources" -> {
        result.success(true)
      }

      "getSDKVersion" -> result.success(OzLivenessSDK.version)

      "setEnvironment" -> {
        val env = call.argument<String>("environment")
          ?: return result.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'environment' is required", null)

        // Only the exact string "DEBUG" selects the debug environment; any other value, including
        // lower-case "debug", selects production.
        OzLivenessSDK.setEnvironment(
          if (env == "DEBUG")
            OzLivenessSDK.Environment.DEBUG else OzLivenessSDK.Environment.PRODUCTION
        )
        result.success("")
      }

      "getUICustomization" -> {
        val customization = OzLivenessSDK.config.customization
        result.success(true)
      }

      "setUICustomization" -> {
        val config = call.argument<Map<String, Any>>("uiCustomization")
        val ctx = context ?: return result.error(ERROR_CUSTOMIZATION, "No context", null)

        try {
          // A null or empty map leaves the current customization unchanged but still answers
          // success; a builder exception is reported as ERROR_CUSTOMIZATION.
          config?.takeIf { it.isNotEmpty() }?.let {
            OzLivenessSDK.config.customization =
              UiCustomizationBuilder.buildFromMap(it)
          }
          result.success("")
        } catch (e: Exception) {
          result.error(ERROR_CUSTOMIZATION, e.message, null)
        }
      }

      "setApiConnectionWithToken" -> {
        val token = call.argument<String>("token")
        val host = call.argument<String>("host")
        // A null result from parsing falls back to an empty pin list when the connection is built.
        val pins = SslPins.parse(call.argument<List<Map<String, Any?>>>("pins"))

        if (token != null && host != null)
          setApiConnection(
            OzConnection.fromServiceToken(host, token, pins ?: emptyList()), host, result
          )
        else result.error(
          ERROR_INCORRECT_PARAMETERS, "Parameters 'token' and 'host' are required", null
        )
      }

      "setApiConnectionWithCredentials" -> {
        val username = call.argument<String>("username")
        val password = call.argument<String>("password")
        val host = call.argument<String>("host")
        val pins = SslPins.parse(call.argument<List<Map<String, Any?>>>("pins"))

        if (username != null && password != null && host != null) setApiConnection(
          OzConnection.fromCredentials(host, username, password, pins ?: emptyList()),
          host,
          result
        )
        else result.error(
          ERROR_INCORRECT_PARAMETERS,
          "Parameters 'username', 'password', and 'host' are required",
          null
        )
      }

      "setEventConnectionWithToken" -> {
        val token = call.argument<String>("token")
        val host = call.argument<String>("host")
        val pins = SslPins.parse(call.argument<List<Map<String, Any?>>>("pins"))

        if (token != null && host != null)
          setEventsConnection(
            OzConnection.fromServiceToken(host, token, pins ?: emptyList()), result
          )
        else result.error(
          ERROR_INCORRECT_PARAMETERS, "Parameters 'token' and 'host' are required", null
        )
      }

      "setEventConnectionWithCredentials" -> {
        val username = call.argument<String>("username")
        val password = call.argument<String>("password")
        val host = call.argument<String>("host")
        val pins = SslPins.parse(call.argument<List<Map<String, Any?>>>("pins"))

        if (username != null && password != null && host != null)
          setEventsConnection(
            OzConnection.fromCredentials(host, username, password, pins ?: emptyList()), result
          )
        else result.error(
          ERROR_INCORRECT_PARAMETERS,
          "Parameters 'username', 'password', and 'host' are required",
          null
        )
      }

      "createMediaCaptureScreen" -> {
        // The call is acknowledged at once, so every later failure below can reach Dart only
        // through the liveness sink; if no sink is subscribed, it is lost. The trailing ?: Unit
        // turns the nullable sink call into the Unit this method returns.
        pendingResult = null
        result.success("")

        val sessionToken = call.argument<String>("sessionToken")
          ?: return livenessSink?.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'sessionToken' is required", null) ?: Unit

        val requestMap = call.argument<Map<String, Any?>>("request")
          ?: return livenessSink?.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'request' is required", null) ?: Unit

        val act = activity
          ?: return livenessSink?.error(ERROR_LIVENESS, "No Activity", null) ?: Unit

        // Only "back" selects the rear camera; a missing or any other value gives the front
        // camera, and the SDK's useMainCamera flag is kept in step with that choice.
        val position = if (requestMap["cameraPosition"] == "back") 
          CameraPosition.BACK else CameraPosition.FRONT
        OzLivenessSDK.config.useMainCamera = position == CameraPosition.BACK

        @Suppress("UNCHECKED_CAST")
        val folderMeta = requestMap["folderMeta"] as? Map<String, Any?> ?: emptyMap()

        @Suppress("UNCHECKED_CAST")
        val analysisList = requestMap["analysisProfileList"] as? List<Map<String, Any?>> ?: emptyList()
        // Each profile's media entries go through parseMediaRequest, and entries it cannot map are
        // dropped rather than failing the request.
        val analysisProfileList = analysisList.map { profileMap ->
          @Suppress("UNCHECKED_CAST")
          val mediaList = (profileMap["mediaList"] as? List<Map<String, Any?>>) ?: emptyList()
          AnalysisProfile(
            type = Mappers.analysisTypeFromString(profileMap["type"]),
            mediaList = mediaList.mapNotNull { parseMediaRequest(it) }
          )
        }

        @Suppress("UNCHECKED_CAST")
        val additionalList = requestMap["additionalMediaList"] as? List<Map<String, Any?>> ?: emptyList()
        val additionalMediaRequests = additionalList.mapNotNull { parseMediaRequest(it) }

        val captureRequest = CaptureRequest(
          analysisProfileList = analysisProfileList,
          folderMeta = folderMeta,
          additionalMediaRequests = additionalMediaRequests,
          cameraPosition = position
        )

        livenessExecutor.createMediaCaptureScreen(captureRequest, sessionToken, act)
      }

      "startLiveness", "executeLiveness" -> {
        // executeLiveness keeps its Result to be answered by the executor callbacks, while
        // startLiveness replies "" at once and later outcomes arrive on the liveness sink. An
        // early error therefore goes to the pending Result for executeLiveness and to the sink for
        // startLiveness.
        pendingResult = if (call.method == "executeLiveness") result else null
        if (call.method == "startLiveness") result.success("")

        val actions = call.argument<List<String>>("actions")
          ?: return (pendingResult?.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'actions' is required", null)
            ?: livenessSink?.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'actions' is required", null) ?: Unit)

        // A missing mainCamera flag means the front camera.
        val mainCam = call.argument<Boolean>("mainCamera") ?: false
        val act = activity
          ?: return (pendingResult?.error(ERROR_LIVENESS, "No Activity", null)
            ?: livenessSink?.error(ERROR_LIVENESS, "No Activity", null) ?: Unit)

        livenessExecutor.start(actions.map(Mappers::actionFromString), mainCam, act)
      }

      "analyze" -> {
        val containerId = call.argument<String>("containerId")
        // When the id matches a cached container, the uploadMedia and analysis arguments are
        // ignored and empty lists are passed with the container instead.
        val containerFromCache = containerId?.let { containerCache[it] }

        val mediaList = if (containerFromCache == null)
          mapMedia(call.argument<Any>("uploadMedia") as? List<Any?>) else emptyList()
        val analysisList = if (containerFromCache == null)
          mapAnalyses(call.argument<List<Map<String, Any?>>>("analysis")) else emptyList()
        val params = call.argument<Map<String, String>>("params") ?: emptyMap()
        val folderId = call.argument<String>("folderId")

        // The cached container is removed only on success, so after an error the same containerId
        // can be analyzed again.
        analysisExecutor.run(
          mediaList, analysisList, params, folderId, containerFromCache,
          onSuccess = { resJson ->
            containerId?.let { containerCache.remove(it) }
            result.success(resJson)
          },
          onError = { code, msg -> result.error(code, msg, null) }
        )
      }

      "generateSignedPayload" -> {
        val raw = call.argument<Any>("medias") as? List<Any?>
        val medias = mapMedia(raw)
        result.success(OzLivenessSDK.generateSignedPayload(medias))
      }

      "getContainerBytes" -> {
        val containerId = call.argument<String>("containerId")
          ?: return result.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'containerId' is required", null)

        // The container stays in the cache after its bytes are returned.
        val container = containerCache[containerId]
          ?: return result.error(ERROR_INCORRECT_PARAMETERS, "Container not found for id: $containerId", null)

        result.success(container.bytes)
      }

      "clearActionVideos" -> {
        OzLivenessSDK.clearActionVideos()
        result.success("")
      }

      "faceAlignmentTimeout" -> {
        val seconds = call.argument<Int>("timeout")
        // A missing timeout sets the value to null; a given number of seconds is widened to Long.
        OzLivenessSDK.config.faceAlignmentTimeout = seconds?.toLong()
        result.success("")
      }

      "attemptSettings" -> {
        val singleCount = call.argument<Int>("singleCount")
        val commonCount = call.argument<Int>("commonCount")

        if (singleCount != null && commonCount != null) {
          OzLivenessSDK.config.attemptSettings = OzAttemptsSettings(singleCount, commonCount)
          result.success("")
        } else {
          result.error(ERROR_INCORRECT_PARAMETERS, "Parameters 'singleCount' and 'commonCount' are required", null)
        }
      }

      "setSelfieLength" -> {
        val length = call.argument<Int>("length")
        if (length != null) {
          // runCatching turns an exception thrown by the setter into an ERROR_INCORRECT_PARAMETERS
          // reply carrying its message.
          runCatching { OzLivenessSDK.config.selfieLength = length }
            .onSuccess { result.success("") }
            .onFailure { result.error(ERROR_INCORRECT_PARAMETERS, it.localizedMessage, null) }
        } else {
          result.error(ERROR_INCORRECT_PARAMETERS, "Parameters length is required", null)
        }
      }

      "setLocalization" -> {
        val lang = call.argument<String>("lang") ?: return result.error(ERROR_INCORRECT_PARAMETERS, "Parameter 'lang' is required", null)
        // The input is upper-cased before the enum lookup, so "en" matches EN; a name with no
        // matching constant makes valueOf throw.
        OzLivenessSDK.config.localizationCode = OzLocalizationCode.valueOf(lang.uppercase())
        result.success("")
      }

      "logout" -> {
        OzLivenessSDK.logout()
        result.success("")
      }

      "eventSessionId" -> result.success(OzLivenessSDK.getEventSessionId())

      else -> result.notImplemented()
    }
  }

  /**
   * Returns whether the liveness executor handled the result, so other listeners can still see
   * results that are not its own.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    return livenessExecutor.handleResult(requestCode, resultCode, data)
  }

  /**
   * A null list gives no analyses; each entry's media goes through mapMedia, and its params arrive
   * as a string handed to Mappers.mapParamsJson.
   */
  private fun mapAnalyses(list: List<Map<String, Any?>>?): List<Analysis> =
    list?.map { m ->
      Analysis(
        analysisType = Mappers.analysisTypeFromString(m["type"]),
        mode = Mappers.analysisModeFromString(m["mode"]),
        media = mapMedia(m["mediaList"] as? List<Any>),
        params = Mappers.mapParamsJson(m["params"] as? String),
        size_strategy = Mappers.sizeStrategyFromString(m["size_strategy"])
      )
    } ?: emptyList()

  /**
   * Returns null for an unknown or missing type, and callers drop those with mapNotNull.
   */
  private fun parseMediaRequest(mediaMap: Map<String, Any?>): MediaRequest? {
    return when (mediaMap["type"] as? String) {
      "action" -> {
        val action = Mappers.actionFromString(mediaMap["action"] as String)
        val id = mediaMap["id"] as? String
        @Suppress("UNCHECKED_CAST")
        val meta = mediaMap["mediaMeta"] as? Map<String, Any?>
        // An id takes precedence: with an id, meta is passed as found, even if null; without an
        // id, meta alone is used if present; otherwise only the action is used.
        when {
          id != null -> MediaRequest.ActionMedia(action, id, meta)
          meta != null -> MediaRequest.ActionMedia(action, meta)
          else -> MediaRequest.ActionMedia(action)
        }
      }
      "user" -> {
        @Suppress("UNCHECKED_CAST")
        val userMediaMap = mediaMap["media"] as? Map<String, Any?> ?: return null
        // A user entry is mapped through mapMedia, so it is dropped when its nested map is missing
        // or yields no media.
        val user = mapMedia(listOf(userMediaMap)).firstOrNull() ?: return null
        MediaRequest.UserMedia(user)
      }
      else -> null
    }
  }

  /**
   * Entries that are not maps, or whose file type is not a document photo, video or shot set, are
   * dropped.
   */
  private fun mapMedia(data: List<Any?>?): List<OzAbstractMedia> =
    data.orEmpty().mapNotNull { raw ->
      val m = raw as? Map<*, *> ?: return@mapNotNull null
      when (Mappers.fileTypeOf(m["fileType"]?.toString())) {
        FileType.documentPhoto -> {
          // The path is taken from the first key present: photoPath, then bestShotPath, then
          // preferredMediaPath; a photo with none of them is dropped.
          val path = (m["photoPath"] ?: m["bestShotPath"] ?: m["preferredMediaPath"])?.toString() ?: return@mapNotNull null
          val tag = Mappers.mediaTagFromAny(m["tag"]) ?: OzMediaTag.Blank
          OzAbstractMedia.OzDocumentPhoto(tag, path)
        }
        FileType.video -> {
          val path = m["videoPath"]?.toString() ?: ""
          val tag = Mappers.mediaTagFromAny(m["tag"]) ?: OzMediaTag.Blank
          // A media object cached under this path is returned as-is, and its own tag wins over the
          // one sent. Otherwise a new video is built, with an empty path if videoPath is missing.
          mediaCache[path] ?: OzAbstractMedia.OzVideo(tag, path)
        }
        FileType.shotSet -> {
          val archive = m["archivePath"]?.toString() ?: ""
          val tag = Mappers.mediaTagFromAny(m["tag"]) ?: OzMediaTag.Blank
          // A cached entry is looked up by archive path in the same way as videos.
          mediaCache[archive] ?: OzAbstractMedia.OzShotSet(tag, archive)
        }
        else -> null
      }
    }

  /**
   * The Dart call is answered only after a second step: once the API connection succeeds, the
   * events connection is set to null, and Dart then receives the API response, or "", whether that
   * step succeeds or fails. Only an API connection failure is reported as ERROR_AUTHENTICATION.
   */
  private fun setApiConnection(connection: OzConnection, host: String?, result: Result) {
    OzLivenessSDK.setApiConnection(connection, host, object : StatusListener<String?> {
      override fun onSuccess(res: String?) {
        OzLivenessSDK.setEventsConnection(null, object : StatusListener<String?> {
          override fun onSuccess(token: String?) = result.success(res ?: "")
          override fun onError(error: OzException) = result.success(res ?: "")
        })
      }

      override fun onError(error: OzException) {
        result.error(ERROR_AUTHENTICATION, error.message, null)
      }
    })
  }

  /**
   * Answers "" on success; failures are reported as ERROR_AUTHENTICATION with the SDK's message.
   */
  private fun setEventsConnection(connection: OzConnection?, result: Result) {
    OzLivenessSDK.setEventsConnection(connection, object : StatusListener<String?> {
      override fun onSuccess(res: String?) = result.success("")
      override fun onError(error: OzException) {
        result.error(ERROR_AUTHENTICATION, error.message, null)
      }
    })
  }

  /**
   * Error codes sent to Dart as the code of each channel error.
   */
  companion object {
    private const val ERROR_INCORRECT_PARAMETERS = "ERROR_INCORRECT_PARAMETERS"
    private const val ERROR_LIVENESS = "ERROR_LIVENESS"
    private const val ERROR_CUSTOMIZATION = "ERROR_CUSTOMIZATION"
    private const val ERROR_AUTHENTICATION = "ERROR_AUTHENTICATION"
  }
}
