/*
 * Hosts the Flutter UI and bridges it to a mini-program SDK, to push payloads and to device memory
 * and storage queries. configureFlutterEngine caches the engine, sets up the SDK once per process
 * and registers two method channels: calls on "UniMP_mini_apps" go to handleMethodCall, and calls
 * on "device_info_util" go to handleDeviceInfoCall. Mini-program events travel from the SDK to
 * Flutter's onUniMPEvent, and Flutter's reply is converted and returned to the mini-program
 * callback. Push payloads from the launch intent, from new intents and from PushMessageCache are
 * forwarded to Flutter; the launch and cached ones wait 1500 ms first. The last opened mini-app is
 * held weakly in miniAppRef, and closing it or sending it events goes through reflection.
 */
package com.jalvodor.storeChecker

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import com.examle.plugin.imagepicker.ImagePickerPlugin
import com.example.plugin.tencent.TencentMapPlugin
import com.igexin.sdk.PushManager
import io.dcloud.common.adapter.util.Logger
import io.dcloud.feature.sdk.DCSDKInitConfig
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.sdk.MenuActionSheetItem
import io.dcloud.feature.unimp.DCUniMPJSCallback
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration
import io.flutter.Log
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

class MainActivity : FlutterFragmentActivity() {

    /**
     * Stays null until configureFlutterEngine assigns it. Every later use goes through ?., so a
     * message sent before then is silently dropped.
     */
    private var channel: MethodChannel? = null
    /**
     * Typed Any because close and send reach the instance only by reflection. Only the latest open
     * is kept, and weakly, so once the SDK lets go of the instance get() returns null and those
     * calls answer NO_INSTANCE.
     */
    private var miniAppRef: WeakReference<Any>? = null


    /**
     * The order matters. The engine is cached and the SDK callbacks are registered before the
     * channel exists. current is set only after channel, so the callbacks route through this
     * activity's channel. The push work that would need the channel is deferred by 1500 ms.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // PushActivity finds the running engine here to notify Flutter directly.
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)
        // Runs before the channel below is assigned. The callbacks registered there use
        // current?.get()?.channel?. so they tolerate a null channel.
        initUniMPSdk()
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "UniMP_mini_apps")
        // Is replaced on every configure, so the process-wide SDK callbacks always reach the
        // newest activity's channel.
        current = WeakReference(this)

        // 注册腾讯地图插件
        flutterEngine.plugins.add(TencentMapPlugin())

        // 注册图片选择器插件
        flutterEngine.plugins.add(ImagePickerPlugin())

        // 处理应用启动时的推送意图
        handleLaunchIntent(intent)

        // 延迟1.5秒后处理缓存推送消息，确保Flutter通道已经建立
        Handler(Looper.getMainLooper()).postDelayed({
            checkCachedPushMessage()
        }, 1500)

        // !! cannot fail here because channel was assigned just above. This handler serves only
        // Dart-to-native calls; the native-to-Dart invokeMethod calls elsewhere do not depend on
        // it.
        channel!!.setMethodCallHandler { call, res ->
            handleMethodCall(call, res)
        }

        // 监听小程序返回的事件消息
        setupUniMPEventListeners()

        // 注册设备信息MethodChannel
        setupDeviceInfoChannel(flutterEngine)
    }

    override fun onDestroy() {
        // PushActivity must not find this engine once it is destroyed.
        if (FlutterEngineCache.getInstance().get(ENGINE_ID) === flutterEngine) {
            // Is reached only when the cached engine is this activity's own, so an engine cached
            // under ENGINE_ID by a newer MainActivity stays in place.
            FlutterEngineCache.getInstance().put(ENGINE_ID, null)
        }
        super.onDestroy()
    }

    /**
     * 设置设备信息MethodChannel
     */
    private fun setupDeviceInfoChannel(flutterEngine: FlutterEngine) {
        // Uses a channel separate from the mini-app one, with its own handler. It answers only
        // getMemoryInfo and getStorageInfo, and every other method gets notImplemented.
        val deviceInfoChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "device_info_util")
        deviceInfoChannel.setMethodCallHandler { call, result ->
            handleDeviceInfoCall(call, result)
        }
    }

    /**
     * 处理设备信息相关的方法调用
     */
    private fun handleDeviceInfoCall(call: MethodCall, result: MethodChannel.Result) {
        // Each branch catches its own exception and maps it to a distinct error code, so Dart can
        // tell a memory failure from a storage failure.
        when (call.method) {
            "getMemoryInfo" -> {
                try {
                    val memoryInfo = getMemoryInfo()
                    result.success(memoryInfo)
                } catch (e: Exception) {
                    result.error("MEMORY_INFO_ERROR", "获取内存信息失败: ${e.message}", null)
                }
            }
            "getStorageInfo" -> {
                try {
                    val storageInfo = getStorageInfo()
                    result.success(storageInfo)
                } catch (e: Exception) {
                    result.error("STORAGE_INFO_ERROR", "获取存储信息失败: ${e.message}", null)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * 获取内存信息
     */
    private fun getMemoryInfo(): Map<String, Long> {
        // totalMem and availMem from ActivityManager.MemoryInfo are device-wide RAM figures in
        // bytes, not this process's usage.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        
        return mapOf(
            "totalMemory" to memoryInfo.totalMem,
            "availableMemory" to memoryInfo.availMem
        )
    }

    /**
     * 获取存储信息
     */
    private fun getStorageInfo(): Map<String, Long> {
        // Measures the partition that holds the data directory, which is internal app storage, not
        // external or SD storage.
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        // Byte totals are block count times block size, computed in Long. For example, 1,000,000
        // blocks of 4096 bytes gives 4,096,000,000, which would overflow an Int.
        // availableBlocksLong counts only the blocks usable by apps.
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        val availableBlocks = stat.availableBlocksLong
        
        return mapOf(
            "totalStorage" to (totalBlocks * blockSize),
            "availableStorage" to (availableBlocks * blockSize)
        )
    }

    /**
     * 设置Uniapp事件监听器
     */
    private fun setupUniMPEventListeners() {
        // uniapp小程序返回事件监听
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack { appid, eventName, data, callback ->
            current?.get()?.handleUniMPEvent(appid, eventName, data, callback)
        }
    }
    
    /**
     * 处理Uniapp返回的事件
     */
    private fun handleUniMPEvent(appid: String, eventName: String, data: Any?, callback: DCUniMPJSCallback?) {
        // Wraps the event into a map with keys eventName, appid and data, sends it to Flutter's
        // onUniMPEvent, and relays Flutter's reply to the mini-program through callback. If
        // channel is null, nothing is sent and callback is never invoked.
        println("接收到小程序事件: $eventName, 数据: $data")
        
        // 构建事件数据
        val eventData = HashMap<String, Any?>()
        eventData["eventName"] = eventName
        eventData["appid"] = appid
        eventData["data"] = data
        
        // 通过MethodChannel将事件传递给Flutter端
        channel?.invokeMethod("onUniMPEvent", eventData, object : MethodChannel.Result {
            override fun success(result: Any?) {
                println("Flutter端收到事件响应: $result ${callback}")
                // Flutter端处理完成后，通过callback返回结果给小程序
                callback?.let { cb ->
                    println("Flutter端收到事件响应222: $result")
                    // Converts Flutter's reply into something the JS callback accepts. A Map
                    // becomes a JSONObject, a String, Number or Boolean passes through, and null
                    // becomes "". Anything else uses toString; for example, a Dart list [1, 2]
                    // arrives as a Java list and is sent as "[1, 2]".
                    when (result) {
                        is Map<*, *> -> {
                            // 处理返回Map的情况
                            val jsonResult = JSONObject(result)
                            cb.invoke(jsonResult)
                        }
                        is String, is Number, is Boolean -> {
                            // 处理返回基本类型的情况
                            cb.invoke(result)
                        }
                        null -> {
                            cb.invoke("")
                        }
                        else -> {
                            // 其他类型转换为字符串
                            cb.invoke(result.toString())
                        }
                    }
                }
            }
            
            // The mini-program gets a failure object instead of no answer. For example,
            // error("E1", null, …) yields {"state":"fail","errorMsg":"未知错误","errorCode":"E1"}.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                println("Flutter端返回错误: $errorCode, $errorMessage, $errorDetails")
                // 错误也返回给小程序
                callback?.let { cb ->
                    val errorResult = JSONObject().apply {
                        put("state", "fail")
                        put("errorMsg", errorMessage ?: "未知错误")
                        put("errorCode", errorCode)
                    }
                    println("错误响应: $errorResult")
                    cb.invoke(errorResult)
                }
            }
            
            // Produces the same failure shape as error, but without an errorCode key.
            override fun notImplemented() {
                println("Flutter端方法未实现")
                // 未实现也返回给小程序
                callback?.let { cb ->
                    val errorResult = JSONObject().apply {
                        put("state", "fail")
                        put("errorMsg", "方法未实现")
                    }
                    println("未实现响应: $errorResult")
                    cb.invoke(errorResult)
                }
            }
        })
    }

    /**
     * Dispatches Dart calls on "UniMP_mini_apps". Each branch replies exactly once, either
     * directly or through the helper it calls. An unknown method gets a METHOD_NOT_FOUND error
     * rather than notImplemented.
     */
    private fun handleMethodCall(call: MethodCall, res: MethodChannel.Result) {
        when (call.method) {
            "open" -> {
                try {
                    // Neither argument is checked here. A null AppID is passed straight on to
                    // openMiniApp and the SDK.
                    val appid = call.argument<String>("AppID")
                    val wgtPath = call.argument<String>("wgtPath")
                    openMiniApp(appid, wgtPath)
                    // This means only that the open was started: the wgt path opens asynchronously
                    // after release. An open without wgtPath that fails answers OPEN_ERROR below.
                    res.success(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    res.error("OPEN_ERROR", e.message, null)
                }
            }
            "closeUniMP" -> {
                try {
                    // 检查小程序是否正在运行
                    val miniApp = miniAppRef?.get()
                    // closeMiniApp catches and logs its own failures. This branch therefore
                    // answers success whenever an instance is still referenced, and CLOSE_ERROR
                    // comes only from exceptions outside that call.
                    if (miniApp != null) {
                        // 尝试关闭小程序
                        closeMiniApp(miniApp)
                        res.success("成功: 小程序已关闭")
                    } else {
                        res.error("NO_INSTANCE", "没有运行中的小程序实例", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    res.error("CLOSE_ERROR", e.message, null)
                }
            }
            "getAppVersionInfo" -> {
                try {
                    val appID = call.argument<String>("AppID")
                    if (appID != null) {
                        // The reply map holds only the keys that the SDK's JSON actually has. It
                        // is empty when the SDK returns null. getString turns numbers into text,
                        // so {"name":"1.0.2","code":102} becomes {"name":"1.0.2","code":"102"}.
                        val versionInfoJson = DCUniMPSDK.getInstance().getAppVersionInfo(appID)
                        
                        val versionMap = HashMap<String, String>()
                        if (versionInfoJson != null) {
                            if (versionInfoJson.has("name")) {
                                versionMap["name"] = versionInfoJson.getString("name")
                            }
                            if (versionInfoJson.has("code")) {
                                versionMap["code"] = versionInfoJson.getString("code")
                            }
                        }
                        
                        res.success(versionMap)
                    } else {
                        res.error("PARAM_ERROR", "AppID不能为空", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    res.error("VERSION_ERROR", e.message, null)
                }
            }
            "clearCache" -> {
                try {
                    val appID = call.argument<String>("AppID")
                    // Both helpers send the reply themselves. A null or empty AppID falls through
                    // to clearing every .wgt file.
                    if (appID != null && appID.isNotEmpty()) {
                        // 清除指定小程序的缓存
                        clearMiniAppCache(appID, res)
                    } else {
                        // 清除所有小程序缓存
                        clearAllMiniAppCache(res)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    res.error("CLEAR_CACHE_ERROR", e.message, null)
                }
            }
            "isExistsApp" -> {
                try {
                    val appID = call.argument<String>("AppID")
                    if (appID != null && appID.isNotEmpty()) {
                        val isExists = DCUniMPSDK.getInstance().isExistsApp(appID)
                        res.success(isExists)
                    } else {
                        res.error("PARAM_ERROR", "AppID不能为空", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    res.error("CHECK_ERROR", e.message, null)
                }
            }
            "sendEventToUniMP" -> {
                try {
                    val eventName = call.argument<String>("eventName")
                    val data = call.argument<Any>("data")
                    
                    // Only eventName is required. data may be null and is forwarded unchanged.
                    if (eventName != null && eventName.isNotEmpty()) {
                        val miniApp = miniAppRef?.get()
                        if (miniApp != null) {
                            sendEventToMiniApp(miniApp, eventName, data)
                            res.success("成功: 事件已发送到小程序")
                        } else {
                            res.error("NO_INSTANCE", "没有运行中的小程序实例", null)
                        }
                    } else {
                        res.error("INVALID_EVENT", "事件名称不能为空", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    res.error("SEND_EVENT_ERROR", e.message, null)
                }
            }
            else -> res.error("METHOD_NOT_FOUND", "方法不存在: ${call.method}", null)
        }
    }

    /**
     * Looks up a public, no-argument closeUniMP on the runtime class of whatever openUniMP
     * returned. A missing method or a thrown exception is only logged.
     */
    private fun closeMiniApp(miniApp: Any) {
        try {
            // 使用反射调用小程序实例的closeUniMP方法
            val closeUniMPMethod = miniApp.javaClass.getMethod("closeUniMP")
            closeUniMPMethod.invoke(miniApp)
            println("小程序已关闭")
        } catch (e: Exception) {
            e.printStackTrace()
            println("关闭小程序失败: ${e.message}")
        }
    }
    
    /**
     * 向小程序发送事件
     */
    private fun sendEventToMiniApp(miniApp: Any, eventName: String, data: Any?) {
        println("向小程序发送事件: $eventName, 数据: $data")
        // 使用反射调用sendUniMPEvent方法
        val sendEventMethod = miniApp.javaClass.getMethod("sendUniMPEvent", String::class.java, Any::class.java)
        val result = sendEventMethod.invoke(miniApp, eventName, data) as Boolean
        println("事件发送${if (result) "成功" else "失败"}")
    }
    
    /**
     * 清除指定小程序的缓存
     */
    private fun clearMiniAppCache(appID: String, result: MethodChannel.Result) {
        try {
            // 小程序缓存目录路径
            val externalFilesDir = applicationContext.getExternalFilesDir(null)
            // Uses the app's external files directory, falling back to internal filesDir when that
            // is null. clearAllMiniAppCache uses the same rule, so both look in the same place for
            // <AppID>.wgt.
            val cacheDirPath = externalFilesDir?.absolutePath ?: applicationContext.filesDir.absolutePath
            
            // 构建WGT文件路径：直接在目录下查找{appid}.wgt文件
            val wgtFilePath = "$cacheDirPath/$appID.wgt"
            
            // 检查WGT文件是否存在
            val wgtFile = File(wgtFilePath)
            // A missing file counts as success, because there is nothing left to clear. Only a
            // failed delete or an exception reports DELETE_FAILED.
            if (wgtFile.exists()) {
                if (wgtFile.delete()) {
                    println("✅ 已成功删除小程序缓存文件: $wgtFilePath")
                    result.success("成功清除小程序缓存")
                } else {
                    println("❌ 删除小程序缓存文件失败: $wgtFilePath")
                    result.error("DELETE_FAILED", "删除小程序缓存文件失败", null)
                }
            } else {
                println("⚠️ 小程序缓存文件不存在: $wgtFilePath")
                result.success("小程序${appID}的缓存文件不存在")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("❌ 删除小程序缓存文件失败: ${e.message}")
            result.error("DELETE_FAILED", "删除小程序缓存文件失败: ${e.message}", null)
        }
    }
    
    /**
     * 清除所有小程序缓存（删除所有wgt文件）
     */
    private fun clearAllMiniAppCache(result: MethodChannel.Result) {
        try {
            // 小程序缓存目录路径
            val externalFilesDir = applicationContext.getExternalFilesDir(null)
            val cacheDirPath = externalFilesDir?.absolutePath ?: applicationContext.filesDir.absolutePath
            
            val cacheDir = File(cacheDirPath)
            // Scans only the top level of the directory, with no recursion, for names ending in
            // ".wgt". A failed delete is logged and not counted: with three .wgt files and one
            // failure, the reply reports 2. When listFiles returns null, the reply is the no-files
            // message.
            var deletedCount = 0
            
            // 删除所有.wgt文件
            val files = cacheDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.name.endsWith(".wgt")) {
                        if (file.delete()) {
                            deletedCount++
                            println("✅ 已删除缓存文件: ${file.absolutePath}")
                        } else {
                            println("❌ 删除缓存文件失败: ${file.absolutePath}")
                        }
                    }
                }
            }
            
            if (deletedCount > 0) {
                result.success("成功清除${deletedCount}个小程序缓存文件")
            } else {
                result.success("没有找到需要清除的小程序缓存文件")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("❌ 清除所有小程序缓存文件失败: ${e.message}")
            result.error("DELETE_FAILED", "清除所有小程序缓存文件失败: ${e.message}", null)
        }
    }

    private fun openMiniApp(appid: String?, wgtPath: String?) {
        println("小程序的AppID: $appid, wgtPath: $wgtPath")

        // 如果wgtPath为空null或""，直接使用openUniMP打开小程序
        if (wgtPath.isNullOrEmpty()) {
            // Without a wgt path, the app opens synchronously from whatever the SDK already has
            // for appid. An exception here reaches handleMethodCall's OPEN_ERROR.
            val miniApp = DCUniMPSDK.getInstance().openUniMP(this, appid)
            // 保存小程序实例
            miniAppRef = WeakReference(miniApp)
            return
        }

        // 如果wgtPath不为空，先释放wgt到运行路径再打开小程序
        val config = UniMPReleaseConfiguration()
        config.wgtPath = wgtPath
        // The package is released with an empty password.
        config.password = ""

        // The callback runs asynchronously after the release. Only pCode 1 is treated as success.
        // Inside the lambda, this still refers to the activity, which openUniMP receives as its
        // context.
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appid, config) { pCode, pArgs ->
            println("code:$pCode")
            println("pArgs:$pArgs")
            if (pCode == 1) {
                try {
                    // An exception here is only printed, because the caller has already replied.
                    val miniApp = DCUniMPSDK.getInstance().openUniMP(this, appid)
                    // 保存小程序实例
                    miniAppRef = WeakReference(miniApp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // The "open" call has already replied, so the failure is only logged here.
                println("释放wgt失败")
            }
        }
    }

    /**
     * Runs when the activity receives a new intent while its engine is already configured, so the
     * payload is sent at once, without the launch delay. Flutter receives
     * onNotificationResponseFromLaunch with payload, source and a millisecond timestamp sent as a
     * Double.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            // 获取推送扩展数据
            val payload = intent.getStringExtra("push_payload")
            
            if (!payload.isNullOrEmpty()) {
                Log.a("个推MainActivity", "收到推送数据: $payload")
                
                // 封装payload并通过MethodChannel发送给Flutter层
                val data = hashMapOf<String, Any>(
                    "payload" to payload,
                    "source" to "Android_Push",
                    "timestamp" to System.currentTimeMillis().toDouble()
                )
                
                // 通过MethodChannel调用Flutter层的处理方法
                channel?.invokeMethod("onNotificationResponseFromLaunch", data)
                Log.a("个推MainActivity", "成功调用Flutter端onNotificationResponseFromLaunch方法")
            }
        } catch (e: Exception) {
            Log.b("个推MainActivity", "处理推送意图异常: ${e.message}")
        }
    }

    /**
     * 处理应用启动时的推送意图
     * 用于冷启动场景下的推送处理
     */
    private fun handleLaunchIntent(intent: Intent?) {
        // Unlike onNewIntent, this path sends the bare payload string to onPushMessageReceived,
        // not the wrapped map. It waits 1500 ms before sending.
        if (intent == null) return
        
        try {
            // 获取推送扩展数据
            val payload = intent.getStringExtra("push_payload")
            
            if (!payload.isNullOrEmpty()) {
                Log.a("个推MainActivity", "应用启动时收到推送数据: $payload")
                // 延迟1.5秒后处理推送消息，确保Flutter通道已建立
                Handler(Looper.getMainLooper()).postDelayed({
                    sendPushMessageToFlutter(payload)
                }, 1500)
            }
        } catch (e: Exception) {
            Log.b("个推MainActivity", "处理推送启动数据异常: ${e.message}")
        }
    }


    /**
     * Fire-and-forget. Nothing is sent when channel is null, and Flutter's reply is ignored.
     */
    private fun sendPushMessageToFlutter(message: String) {
        channel?.invokeMethod("onPushMessageReceived", message)
    }

    /**
     * 检查并处理缓存的推送消息
     */
    private fun checkCachedPushMessage() {
        try {
            if (PushMessageCache.hasCachedMessage()) {
                Log.a("个推MainActivity", "检测到缓存的推送消息，准备处理...")
                val cachedData = PushMessageCache.takeCachedMessage()
                cachedData?.let { data ->
                    // 通过MethodChannel发送缓存的推送消息给Flutter端
                    channel?.invokeMethod("onNotificationResponseFromLaunch", data, object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            Log.a("个推MainActivity", "成功处理缓存的推送消息: $result")
                        }
                        
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            Log.b("个推MainActivity", "处理缓存的推送消息错误: $errorCode, $errorMessage")
                        }
                        
                        override fun notImplemented() {
                            Log.b("个推MainActivity", "处理缓存的推送消息方法未实现")
                        }
                    })
                }
            } else {
                Log.a("个推MainActivity", "没有缓存的推送消息")
            }
        } catch (e: Exception) {
            Log.b("个推MainActivity", "检查缓存推送消息异常: ${e.message}")
        }
    }

    private fun initUniMPSdk() {
        // The flag lives in the companion object, so it outlasts this activity. SDK setup, the
        // menu and close callbacks, and the push logger are registered once per process, not once
        // per activity instance. The callbacks reach the current activity's channel through
        // current, and the logger holds the application context.
        if (sdkInitialized) {
            return
        }
        // The identifier "about" is the value matched by the click callback below.
        val menuItems = arrayListOf(MenuActionSheetItem("关于", "about"))
        val config = DCSDKInitConfig.Builder()
            .setCapsule(true) // 开启胶囊
            .setMenuDefFontSize("16px")  // 基座胶囊按钮字体大小
            .setMenuDefFontColor("#2D2D2D")  // 基座胶囊按钮字体颜色
            .setMenuDefFontWeight("normal")  // 基座胶囊按钮字体粗细
            .setMenuActionSheetItems(menuItems) // 基座胶囊按钮自定内容
            .build()

        // Receives the activity as its context, and only on the first configure in the process.
        DCUniMPSDK.getInstance().initialize(this, config)

        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack { appid, identifier ->
            Log.b("监听胶囊菜单点击事件", "${appid}点击$identifier")
            // Only "about" is forwarded to Flutter. Clicks on any other identifier are logged and
            // dropped.
            when (identifier) {
                "about" -> {
                    Logger.e("${appid}点击了关于")
                    val data = hashMapOf(
                        "appid" to appid,
                        "identifier" to identifier
                    )
                    current?.get()?.channel?.invokeMethod("onUniMPMenuClicked", data)
                }
            }
        }

        // uniapp小程序关闭事件监听
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack { appid ->
            Log.b("unimp", "${appid}被关闭了")
            // 通知 Flutter 端
            current?.get()?.channel?.invokeMethod("onUniMPClose", hashMapOf("appid" to appid))
        }


        // Is set only after initialize and the callback registrations return. If one of them
        // throws, the flag stays false and the next configure runs the setup again.
        sdkInitialized = true

        // 设置UniPush日志监听器
        PushManager.getInstance().setDebugLogger(applicationContext) { msg ->
            android.util.Log.i("PUSH_LOG", msg)
        }
    }

    companion object {
        /**
         * The same key is used to cache the engine in configureFlutterEngine and to clear it in
         * onDestroy.
         */
        const val ENGINE_ID = "main_engine"

        var sdkInitialized = false

        /**
         * The latest MainActivity to configure its engine, whose channel the process-wide SDK
         * callbacks use. Held weakly so a destroyed one can be collected.
         */
        private var current: WeakReference<MainActivity>? = null
    }
}
