/*
 * Holds the selected display language and turns a LocalizationKey into text in that language. The
 * choice lives in one MutableStateFlow: setLanguage writes it, observers collect the read-only
 * currentLanguage, and each getString call reads its value at that moment and sends the key to one
 * of nine private per-language tables. A String overload maps a key name onto the enum first and
 * then takes the same path. Each table is a when expression with no else branch, so the compiler
 * makes it cover every key. A key added to LocalizationKey therefore needs a branch in all nine
 * tables before the code builds.
 */
package com.example.pc_mouse.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Its only mutable state is the selected language, and every lookup depends only on that value and
 * the key. Two getString calls with the same key can therefore return different text only if
 * setLanguage ran between them.
 */
class LanguageManager {
    /**
     * Each entry carries a code tag and a displayName written in that language's own script.
     * displayName is a constructor value and is not looked up through getString, so JAPANESE
     * always reads 日本語 whichever language is selected. getString has no else branch over these
     * entries, so a new entry fails to compile until it has a case there and a matching table
     * method.
     */
    enum class Language(val code: String, val displayName: String) {
        /**
         * ENGLISH is also the starting value of _currentLanguage below, so its table answers every
         * lookup until setLanguage runs.
         */
        ENGLISH("en", "English"),
        /**
         * SIMPLIFIED_CHINESE is the only entry whose code has a subtag after a hyphen; the other
         * eight codes are bare two-letter tags.
         */
        SIMPLIFIED_CHINESE("zh-Hans", "简体中文"),
        JAPANESE("ja", "日本語"),
        FRENCH("fr", "Français"),
        ITALIAN("it", "Italiano"),
        GERMAN("de", "Deutsch"),
        SPANISH("es", "Español"),
        RUSSIAN("ru", "Русский"),
        /**
         * Declaration order sets each ordinal and the order of Language.entries, running from
         * ENGLISH first to ARABIC last. Reordering these lines changes any list built from that
         * order.
         */
        ARABIC("ar", "العربية")
    }

    /**
     * Starts at ENGLISH for every newly built LanguageManager. Because it is private, setLanguage
     * is the only way shown to change it, and outside code cannot write around it.
     */
    private val _currentLanguage = MutableStateFlow(Language.ENGLISH)
    /**
     * Read-only view of the same flow. A collector gets the current language at once and then each
     * later change. A StateFlow skips a value equal to the one it holds, so setting the language
     * already selected emits nothing.
     */
    val currentLanguage: StateFlow<Language> = _currentLanguage.asStateFlow()

    // Singleton instance
    companion object {
        // Built on first access to instance and reused from then on. Kotlin's lazy uses
        // synchronized initialization by default, so concurrent first accesses still share one
        // object, and getInstance hands back that same object.
        val instance: LanguageManager by lazy { LanguageManager() }

        // The instance property already compiles to a JVM getter named getInstance on the
        // companion, which would collide with the function below of the same signature. Giving the
        // function the JVM name getSharedInstance removes the collision, while Kotlin callers
        // still write getInstance().
        @JvmName("getSharedInstance")
        fun getInstance(): LanguageManager = instance
    }

    /**
     * Writes the new value into the flow and so wakes collectors of currentLanguage. Text that
     * getString returned earlier keeps its old language, so callers that hold such results must
     * fetch them again after this call. MutableStateFlow takes value writes from any thread
     * without extra locking.
     */
    fun setLanguage(language: Language) {
        _currentLanguage.value = language
    }

    /**
     * Resolves text in two steps: it picks the table for the language held now, and that table's
     * when maps the key. For example, after setLanguage(Language.GERMAN),
     * getString(LocalizationKey.X_AXIS) goes to getGermanString and returns "X-Achse". The String
     * overload below ends up here too, after LocalizationKey.valueOf(key.uppercase()). uppercase()
     * does not depend on the locale, so "debounce_settings" becomes DEBOUNCE_SETTINGS, and a name
     * with no matching key throws IllegalArgumentException instead of returning text.
     */
    fun getString(key: LocalizationKey): String {
        // Reads the flow's value once per call and does not collect it, so the result is a
        // snapshot. Nothing here updates it when the language changes later.
        return when (currentLanguage.value) {
            Language.ENGLISH -> getEnglishString(key)
            Language.SIMPLIFIED_CHINESE -> getChineseString(key)
            Language.JAPANESE -> getJapaneseString(key)
            Language.FRENCH -> getFrenchString(key)
            Language.ITALIAN -> getItalianString(key)
            Language.GERMAN -> getGermanString(key)
            Language.SPANISH -> getSpanishString(key)
            Language.RUSSIAN -> getRussianString(key)
            // The compiler checks that this when covers all nine Language entries. A tenth entry
            // fails to build until it gets a branch here and its own table method.
            Language.ARABIC -> getArabicString(key)
        }
    }

    /**
     * Looks a key up by its name in any case, as DebounceScreen passes "debounce_settings".
     */
    fun getString(key: String): String = getString(LocalizationKey.valueOf(key.uppercase()))

    /**
     * English table. It gives DEBOUNCE and DEBOUNCE_SETTINGS separate branches with different text
     * ("Debounce Settings" against the all-caps "DEBOUNCE SETTINGS"), and does the same for
     * ADVANCED and ADVANCED_SETTINGS. The Chinese and Japanese tables join each of those pairs
     * into a single branch.
     */
    private fun getEnglishString(key: LocalizationKey): String {
        // A when used as the return value must be exhaustive. With no else branch, a missing key
        // is a build error and never a runtime blank. If a key appears in two branches, only the
        // first one ever matches.
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "PC Mouse"
            
            // Labels
            LocalizationKey.HOME -> "Home"
            LocalizationKey.SETTINGS -> "Settings"
            LocalizationKey.DPI_SETTINGS -> "DPI Settings"
            LocalizationKey.POLLING_RATE -> "Polling Rate"
            // DEBOUNCE is a title-case label here, while DEBOUNCE_SETTINGS further down is the
            // all-caps heading. Callers choosing between the two get different English text even
            // where other tables join them.
            LocalizationKey.DEBOUNCE -> "Debounce Settings"
            LocalizationKey.ADVANCED -> "Advanced Settings"
            
            // Actions
            LocalizationKey.DISCONNECT -> "Disconnect"
            LocalizationKey.CONNECTED -> "Connected"
            LocalizationKey.SCAN_QR_CODE -> "Scan to Connect"
            LocalizationKey.READ_NFC -> "Read NFC Parameters"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "Battery Level"
            LocalizationKey.CHARGING -> "Charging"
            // The capitals are part of the stored string, and no code here changes letter case.
            // Each table therefore spells its headings in the case it wants: German returns
            // "GERÄTELISTE", while Chinese, which has no letter case, returns plain text.
            LocalizationKey.DEVICE_LIST -> "DEVICE LIST"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "Connection Failed"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "Phone and PC must be on same network."
            // CONFIRM, CANCEL and OK are three independent keys. Changing one button word leaves
            // the other two as they are in every table.
            LocalizationKey.CONFIRM -> "Confirm"
            LocalizationKey.CANCEL -> "Cancel"
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "Apply Settings"
            LocalizationKey.LANGUAGE -> "Language"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "Camera Permission Required"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "Camera permission is needed to scan QR codes"
            // SCAN_QR_TITLE is separate from SCAN_QR_CODE above. In English they differ ("Scan QR
            // Code" against "Scan to Connect"), while the French table returns the same words for
            // both, so code that picks one of the two keys can show different text in one language
            // and the same text in another.
            LocalizationKey.SCAN_QR_TITLE -> "Scan QR Code"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "Buy Product"
            LocalizationKey.PRODUCT_DEMO -> "Product Demo"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "Write Params to NFC"
            LocalizationKey.SOFTWARE -> "Software"
            LocalizationKey.UPDATE -> "Update"
            LocalizationKey.MOUSE -> "Mouse"
            LocalizationKey.RECEIVER -> "Receiver"
            LocalizationKey.RECONNECTION_FAILED -> "Reconnection Failed"
            // SCAN_QR_TO_RECONNECT and RECONNECTION_FAILED are separate keys, so a title and its
            // message are looked up one by one, and each must exist in all nine tables.
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "Please scan QR code to connect again"
            LocalizationKey.ERROR -> "Error"
            LocalizationKey.NFC_PLACE_TAG -> "Please place NFC tag close to device"
            LocalizationKey.NFC_WRITE_SUCCESS -> "Parameters written to NFC successfully"
            // DISCONNECT_CONFIRMATION is a question in each table and is a different key from
            // DISCONNECT, so the action word and the question are edited separately.
            LocalizationKey.DISCONNECT_CONFIRMATION -> "Are you sure you want to disconnect?"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "Resolution"
            LocalizationKey.DPI_LEVEL -> "Level"
            // DPI_AXIS is a generic label, while X_AXIS and Y_AXIS below name each axis on its
            // own. All three are independent keys.
            LocalizationKey.DPI_AXIS -> "Axis"

            LocalizationKey.X_AXIS -> "X Axis"
            LocalizationKey.Y_AXIS -> "Y Axis"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "POLLING RATE SETTINGS"

            LocalizationKey.WIRED_MODE_MAX -> "Wired Mode (Max)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "Lift-Off Distance"

            // LOD returns the same three letters in all nine tables, but through nine separate
            // branches, so changing it means editing each table.
            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.DEBOUNCE_SETTINGS -> "DEBOUNCE SETTINGS"
            // CLICK_DEBOUNCE is a different key from CLICK_DEBOUNCE_SETTINGS near the end of this
            // table. Here they return "Click Debounce" and "Click Debounce Settings".
            LocalizationKey.CLICK_DEBOUNCE -> "Click Debounce"
            LocalizationKey.BEFORE_PRESS -> "Before Press"
            LocalizationKey.AFTER_PRESS -> "After Press"
            LocalizationKey.BEFORE_RELEASE -> "Before Release"
            LocalizationKey.AFTER_RELEASE -> "After Release"

            // SCROLL_DEBOUNCE and WHEEL_DEBOUNCE_SETTINGS, further down, are distinct keys with
            // distinct text in every table. Renaming one leaves the other as it is.
            LocalizationKey.SCROLL_DEBOUNCE -> "Scroll Debounce"
            LocalizationKey.DEBOUNCE_TIME -> "Debounce Time"
            LocalizationKey.SAMPLING_RATE -> "Sampling Rate"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "ADVANCED SETTINGS"

            LocalizationKey.SLEEP_TIME -> "Sleep Time"
            LocalizationKey.LINE_CORRECTION -> "Line Correction"
            LocalizationKey.MOTION_SYNC -> "Motion Sync"
            LocalizationKey.SENSOR_ANGLE -> "Sensor Angle"
            LocalizationKey.FACTORY_RESET -> "Factory Reset"
            // The text holds two sentences in one string in every table, so any break between them
            // is up to the code that shows it.
            LocalizationKey.FACTORY_RESET_CONFIRM -> "Are you sure you want to reset to factory settings? This action cannot be undone."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "PC Mouse"
            // APP_TITLE, just above, has the same text as NAVIGATION_TITLE in each of the nine
            // tables, yet each has its own branch. Editing one does not change the other.
            LocalizationKey.CURRENT_DPI -> "Current DPI"
            LocalizationKey.CURRENT_POLLING_RATE -> "Current Polling Rate"
            LocalizationKey.APPLY_POLLING_RATE -> "Apply Polling Rate"
            // The three dots are stored in the string itself in every table; nothing in this class
            // adds or animates them.
            LocalizationKey.APPLYING_POLLING_RATE -> "Applying..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "Click Debounce Settings"
            LocalizationKey.INTERVAL -> "Interval"
            // AFTER_PRESS_DEBOUNCE is its own key, apart from AFTER_PRESS in the Debounce section.
            // Changing "After Press" there leaves this longer label as it is.
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "After Press Debounce"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "Wheel Debounce Settings"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "Virtual Debounce"
            LocalizationKey.MODE_SELECT -> "Mode Select"
            // APPLY, APPLY_SETTINGS and APPLY_POLLING_RATE are three keys with three texts, here
            // "Apply", "Apply Settings" and "Apply Polling Rate". Each button reads only its own
            // key.
            LocalizationKey.APPLY -> "Apply"
        }

    }

    /**
     * Table for SIMPLIFIED_CHINESE. The English table separates a title-case label from an
     * all-caps heading, but here there is no case to vary. So DEBOUNCE shares one branch with
     * DEBOUNCE_SETTINGS, and ADVANCED with ADVANCED_SETTINGS.
     */
    private fun getChineseString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "PC鼠标"
            
            // Labels
            LocalizationKey.HOME -> "首页"
            LocalizationKey.SETTINGS -> "设置"
            LocalizationKey.DPI_SETTINGS -> "DPI设置"
            LocalizationKey.POLLING_RATE -> "回报率"
            // One branch serves both keys. To give DEBOUNCE_SETTINGS its own text, split this
            // branch, because a second DEBOUNCE_SETTINGS branch placed lower in this when would
            // never be reached.
            LocalizationKey.DEBOUNCE, LocalizationKey.DEBOUNCE_SETTINGS -> "防抖设置"
            // Same joining for the ADVANCED pair. Neither ADVANCED_SETTINGS nor DEBOUNCE_SETTINGS
            // has a branch in the Advanced or Debounce sections below, and this when is exhaustive
            // only because of these two joined lines.
            LocalizationKey.ADVANCED, LocalizationKey.ADVANCED_SETTINGS -> "高级设置"
            
            // Actions
            LocalizationKey.DISCONNECT -> "断开连接"
            LocalizationKey.CONNECTED -> "已连接"
            LocalizationKey.SCAN_QR_CODE -> "扫码连接"
            LocalizationKey.READ_NFC -> "从NFC读取参数"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "电池电量"
            LocalizationKey.CHARGING -> "充电中"
            // Chinese has no letter case, so this heading and the other *_SETTINGS headings carry
            // no all-caps form.
            LocalizationKey.DEVICE_LIST -> "设备列表"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "连接失败"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "手机和PC需要在相同的局域网"
            LocalizationKey.CONFIRM -> "确认"
            LocalizationKey.CANCEL -> "取消"
            LocalizationKey.OK -> "确定"
            LocalizationKey.APPLY_SETTINGS -> "应用设置"
            LocalizationKey.LANGUAGE -> "语言"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "需要相机权限"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "扫描二维码需要相机权限"
            // SCAN_QR_TITLE and SCAN_QR_CODE differ here, as they do in English.
            LocalizationKey.SCAN_QR_TITLE -> "扫描二维码"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "购买产品"
            LocalizationKey.PRODUCT_DEMO -> "产品演示"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "参数写入NFC"
            LocalizationKey.SOFTWARE -> "软件"
            LocalizationKey.UPDATE -> "更新"
            LocalizationKey.MOUSE -> "鼠标"
            LocalizationKey.RECEIVER -> "接收器"
            LocalizationKey.RECONNECTION_FAILED -> "重连失败"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "请扫描二维码重新连接"
            LocalizationKey.ERROR -> "错误"
            LocalizationKey.NFC_PLACE_TAG -> "请将NFC标签靠近设备"
            LocalizationKey.NFC_WRITE_SUCCESS -> "参数已成功写入NFC"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "您确定要断开连接吗？"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "分辨率"
            LocalizationKey.DPI_LEVEL -> "级别"
            LocalizationKey.DPI_AXIS -> "坐标轴"
            // The axis entries follow the DPI entries here with no blank-line groups. Order inside
            // a when has no effect as long as each key appears once.
            LocalizationKey.X_AXIS -> "X轴"
            LocalizationKey.Y_AXIS -> "Y轴"
            LocalizationKey.SYNC_XY_AXIS -> "同步X/Y轴"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "回报率设置"
            LocalizationKey.WIRED_MODE_MAX -> "有线模式（最大）"
            LocalizationKey.LIFT_OFF_DISTANCE -> "抬起距离"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.CLICK_DEBOUNCE -> "点击防抖"
            LocalizationKey.BEFORE_PRESS -> "按下前"
            LocalizationKey.AFTER_PRESS -> "按下后"
            LocalizationKey.BEFORE_RELEASE -> "释放前"
            LocalizationKey.AFTER_RELEASE -> "释放后"
            LocalizationKey.SCROLL_DEBOUNCE -> "滚轮防抖"
            LocalizationKey.DEBOUNCE_TIME -> "防抖时间"
            LocalizationKey.SAMPLING_RATE -> "采样率"

            // Advanced
            LocalizationKey.SLEEP_TIME -> "休眠时间"
            LocalizationKey.LINE_CORRECTION -> "线性修正"
            LocalizationKey.MOTION_SYNC -> "动作同步"
            LocalizationKey.SENSOR_ANGLE -> "传感器角度"
            // FACTORY_RESET and FACTORY_RESET_CONFIRM are separate branches, so the button label
            // and the confirmation text change independently.
            LocalizationKey.FACTORY_RESET -> "恢复出厂设置"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "您确定要恢复出厂设置吗？此操作无法撤销。"

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "PC鼠标"
            LocalizationKey.CURRENT_DPI -> "当前DPI"
            LocalizationKey.CURRENT_POLLING_RATE -> "当前回报率"
            LocalizationKey.APPLY_POLLING_RATE -> "应用回报率"
            // Kept as a separate key from APPLY_POLLING_RATE, so the in-progress text and the
            // button text can differ, as they do here.
            LocalizationKey.APPLYING_POLLING_RATE -> "正在应用..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "点击防抖设置"
            LocalizationKey.INTERVAL -> "间隔"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "按下后防抖"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "滚轮防抖设置"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "虚拟防抖"
            LocalizationKey.MODE_SELECT -> "模式选择"
            // Last branch of this table. A key added to LocalizationKey must also be handled
            // somewhere in this when, or this function fails to compile.
            LocalizationKey.APPLY -> "应用"
        }

    }

    /**
     * Japanese table. Like the Chinese one, it joins DEBOUNCE with DEBOUNCE_SETTINGS and ADVANCED
     * with ADVANCED_SETTINGS in single branches, so both keys of each pair return the same text.
     */
    private fun getJapaneseString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "PCマウス"
            
            // Labels
            LocalizationKey.HOME -> "ホーム"
            LocalizationKey.SETTINGS -> "設定"
            LocalizationKey.DPI_SETTINGS -> "DPI設定"
            LocalizationKey.POLLING_RATE -> "レポートレート"
            // Shared branch: returning different Japanese text for DEBOUNCE_SETTINGS means
            // splitting this line first. A later branch for that key would never match.
            LocalizationKey.DEBOUNCE, LocalizationKey.DEBOUNCE_SETTINGS -> "デバウンス設定"
            LocalizationKey.ADVANCED, LocalizationKey.ADVANCED_SETTINGS -> "詳細設定"
            
            // Actions
            LocalizationKey.DISCONNECT -> "切断"
            LocalizationKey.CONNECTED -> "接続済み"
            LocalizationKey.SCAN_QR_CODE -> "QRコードをスキャン"
            LocalizationKey.READ_NFC -> "NFCを読み取る"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "バッテリーレベル"
            LocalizationKey.CHARGING -> "充電中"
            LocalizationKey.DEVICE_LIST -> "デバイスリスト"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "接続失敗"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "スマホとPCは同じネットワーク上にある必要があります"
            LocalizationKey.CONFIRM -> "確認"
            LocalizationKey.CANCEL -> "キャンセル"
            // OK returns the Latin letters here, as it does in English, French, Italian, German,
            // Spanish and Russian; the Chinese and Arabic tables use their own words.
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "設定を適用"
            LocalizationKey.LANGUAGE -> "言語"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "カメラ権限が必要"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "QRコードをスキャンするにはカメラ権限が必要です"
            // SCAN_QR_TITLE and SCAN_QR_CODE return identical text in this table, though they are
            // two keys.
            LocalizationKey.SCAN_QR_TITLE -> "QRコードをスキャン"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "製品を購入"
            LocalizationKey.PRODUCT_DEMO -> "製品デモ"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "パラメータをNFCに書き込む"
            LocalizationKey.SOFTWARE -> "ソフトウェア"
            LocalizationKey.UPDATE -> "更新"
            LocalizationKey.MOUSE -> "マウス"
            LocalizationKey.RECEIVER -> "レシーバー"
            LocalizationKey.RECONNECTION_FAILED -> "再接続に失敗しました"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "QRコードをスキャンして再接続してください"
            LocalizationKey.ERROR -> "エラー"
            LocalizationKey.NFC_PLACE_TAG -> "NFCタグをデバイスに近づけてください"
            LocalizationKey.NFC_WRITE_SUCCESS -> "パラメータがNFCに正常に書き込まれました"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "切断してもよろしいですか？"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "解像度"
            LocalizationKey.DPI_LEVEL -> "レベル"
            LocalizationKey.DPI_AXIS -> "軸"

            LocalizationKey.X_AXIS -> "X軸"
            LocalizationKey.Y_AXIS -> "Y軸"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "ポーリングレート設定"

            LocalizationKey.WIRED_MODE_MAX -> "有線モード（最大）"
            LocalizationKey.LIFT_OFF_DISTANCE -> "リフトオフディスタンス"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.CLICK_DEBOUNCE -> "クリックデバウンス"
            LocalizationKey.BEFORE_PRESS -> "押す前"
            LocalizationKey.AFTER_PRESS -> "押した後"
            LocalizationKey.BEFORE_RELEASE -> "離す前"
            LocalizationKey.AFTER_RELEASE -> "離した後"

            LocalizationKey.SCROLL_DEBOUNCE -> "スクロールデバウンス"
            LocalizationKey.DEBOUNCE_TIME -> "デバウンス時間"
            LocalizationKey.SAMPLING_RATE -> "サンプリングレート"

            // Advanced
            LocalizationKey.SLEEP_TIME -> "スリープ時間"
            LocalizationKey.LINE_CORRECTION -> "ライン補正"
            LocalizationKey.MOTION_SYNC -> "モーション同期"
            LocalizationKey.SENSOR_ANGLE -> "センサー角度"
            // Each table keeps FACTORY_RESET short and puts the question only in
            // FACTORY_RESET_CONFIRM below.
            LocalizationKey.FACTORY_RESET -> "工場出荷時設定"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "工場出荷時設定にリセットしてもよろしいですか？この操作は元に戻せません。"

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "PCマウス"
            LocalizationKey.CURRENT_DPI -> "現在のDPI"
            LocalizationKey.CURRENT_POLLING_RATE -> "現在のレポートレート"
            LocalizationKey.APPLY_POLLING_RATE -> "レポートレートを適用"
            LocalizationKey.APPLYING_POLLING_RATE -> "適用中..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "クリックデバウンス設定"
            LocalizationKey.INTERVAL -> "間隔"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "押した後のデバウンス"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "ホイールデバウンス設定"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "仮想デバウンス"
            LocalizationKey.MODE_SELECT -> "モード選択"
            // End of the Japanese table; like every table, it has no fallback to English for a key
            // it lacks, since the compiler rejects a missing key.
            LocalizationKey.APPLY -> "適用"
        }

    }

    /**
     * French table. As in English, each of DEBOUNCE, DEBOUNCE_SETTINGS, ADVANCED and
     * ADVANCED_SETTINGS has its own branch, and the *_SETTINGS keys are spelled in capitals, for
     * example "PARAMÈTRES AVANCÉS".
     */
    private fun getFrenchString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "Souris PC"
            
            // Labels
            LocalizationKey.HOME -> "Accueil"
            LocalizationKey.SETTINGS -> "Paramètres"
            LocalizationKey.DPI_SETTINGS -> "Paramètres DPI"
            LocalizationKey.POLLING_RATE -> "Taux de rapport"
            // DEBOUNCE here and DEBOUNCE_SETTINGS in the Debounce section are separate branches
            // with different text; editing one leaves the other as it is.
            LocalizationKey.DEBOUNCE -> "Paramètres anti-rebond"
            LocalizationKey.ADVANCED -> "Paramètres avancés"
            
            // Actions
            LocalizationKey.DISCONNECT -> "Déconnecter"
            LocalizationKey.CONNECTED -> "Connecté"
            LocalizationKey.SCAN_QR_CODE -> "Scanner le code QR"
            LocalizationKey.READ_NFC -> "Lire NFC"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "Niveau de batterie"
            LocalizationKey.CHARGING -> "En Charge"
            LocalizationKey.DEVICE_LIST -> "LISTE DES APPAREILS"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "Échec de connexion"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "Le téléphone et le PC doivent être sur le même réseau"
            LocalizationKey.CONFIRM -> "Confirmer"
            LocalizationKey.CANCEL -> "Annuler"
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "Appliquer les paramètres"
            LocalizationKey.LANGUAGE -> "Langue"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "Permission de caméra requise"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "La permission de la caméra est nécessaire pour scanner les codes QR"
            // Same text as SCAN_QR_CODE above, yet a separate branch; changing the title does not
            // change the action label.
            LocalizationKey.SCAN_QR_TITLE -> "Scanner le code QR"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "Acheter le produit"
            LocalizationKey.PRODUCT_DEMO -> "Démo du produit"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "Écrire les paramètres sur NFC"
            LocalizationKey.SOFTWARE -> "Logiciel"
            LocalizationKey.UPDATE -> "Mise à jour"
            LocalizationKey.MOUSE -> "Souris"
            LocalizationKey.RECEIVER -> "Récepteur"
            LocalizationKey.RECONNECTION_FAILED -> "Échec de la reconnexion"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "Veuillez scanner le code QR pour vous reconnecter"
            LocalizationKey.ERROR -> "Erreur"
            LocalizationKey.NFC_PLACE_TAG -> "Veuillez placer la balise NFC près de l'appareil"
            LocalizationKey.NFC_WRITE_SUCCESS -> "Paramètres écrits avec succès sur NFC"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "Êtes-vous sûr de vouloir vous déconnecter ?"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "Résolution"
            LocalizationKey.DPI_LEVEL -> "Niveau"
            LocalizationKey.DPI_AXIS -> "Axe"

            LocalizationKey.X_AXIS -> "Axe X"
            LocalizationKey.Y_AXIS -> "Axe Y"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "PARAMÈTRES DE TAUX D'INTERROGATION"

            LocalizationKey.WIRED_MODE_MAX -> "Mode Filaire (Max)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "Distance de Décollement"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.DEBOUNCE_SETTINGS -> "PARAMÈTRES D'ANTI-REBOND"
            // DEBOUNCE_SETTINGS, just above, is written in capitals by hand, accents included.
            // Nothing in this class changes the case of returned text, so a heading's case comes
            // only from this table.
            LocalizationKey.CLICK_DEBOUNCE -> "Anti-rebond du Clic"
            LocalizationKey.BEFORE_PRESS -> "Avant Pression"
            LocalizationKey.AFTER_PRESS -> "Après Pression"
            LocalizationKey.BEFORE_RELEASE -> "Avant Relâchement"
            LocalizationKey.AFTER_RELEASE -> "Après Relâchement"

            LocalizationKey.SCROLL_DEBOUNCE -> "Anti-rebond de Défilement"
            LocalizationKey.DEBOUNCE_TIME -> "Temps d'Anti-rebond"
            LocalizationKey.SAMPLING_RATE -> "Taux d'Échantillonnage"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "PARAMÈTRES AVANCÉS"

            LocalizationKey.SLEEP_TIME -> "Temps de Veille"
            LocalizationKey.LINE_CORRECTION -> "Correction de Ligne"
            LocalizationKey.MOTION_SYNC -> "Synchronisation de Mouvement"
            LocalizationKey.SENSOR_ANGLE -> "Angle du Capteur"
            LocalizationKey.FACTORY_RESET -> "Réinitialisation d'Usine"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "Êtes-vous sûr de vouloir réinitialiser aux paramètres d'usine ? Cette action ne peut pas être annulée."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "Souris PC"
            LocalizationKey.CURRENT_DPI -> "DPI actuel"
            LocalizationKey.CURRENT_POLLING_RATE -> "Taux de rapport actuel"
            LocalizationKey.APPLY_POLLING_RATE -> "Appliquer le taux de rapport"
            // Ends in the same stored three dots as every other table's APPLYING_POLLING_RATE.
            LocalizationKey.APPLYING_POLLING_RATE -> "Application..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "Paramètres anti-rebond du clic"
            LocalizationKey.INTERVAL -> "Intervalle"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "Anti-rebond après pression"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "Paramètres anti-rebond de la molette"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "Anti-rebond virtuel"
            LocalizationKey.MODE_SELECT -> "Sélection du mode"
            // Last branch of the French table; every key appears exactly once in it.
            LocalizationKey.APPLY -> "Appliquer"
        }

    }

    /**
     * Italian table, laid out like the French one, with separate branches for the DEBOUNCE and
     * ADVANCED pairs and hand-written capital headings. HOME returns the same word as the English
     * table.
     */
    private fun getItalianString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "Mouse PC"
            
            // Labels
            LocalizationKey.HOME -> "Home"
            LocalizationKey.SETTINGS -> "Impostazioni"
            LocalizationKey.DPI_SETTINGS -> "Impostazioni DPI"
            LocalizationKey.POLLING_RATE -> "Frequenza di polling"
            LocalizationKey.DEBOUNCE -> "Impostazioni debounce"
            // ADVANCED and ADVANCED_SETTINGS further down return different text here: title case
            // against all capitals.
            LocalizationKey.ADVANCED -> "Impostazioni avanzate"
            
            // Actions
            LocalizationKey.DISCONNECT -> "Disconnetti"
            LocalizationKey.CONNECTED -> "Connesso"
            LocalizationKey.SCAN_QR_CODE -> "Scansiona codice QR"
            LocalizationKey.READ_NFC -> "Leggi NFC"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "Livello batteria"
            LocalizationKey.CHARGING -> "In Carica"
            LocalizationKey.DEVICE_LIST -> "ELENCO DISPOSITIVI"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "Connessione fallita"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "Telefono e PC devono essere sulla stessa rete"
            LocalizationKey.CONFIRM -> "Conferma"
            LocalizationKey.CANCEL -> "Annulla"
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "Applica impostazioni"
            LocalizationKey.LANGUAGE -> "Lingua"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "Permesso fotocamera richiesto"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "Il permesso della fotocamera è necessario per scansionare i codici QR"
            LocalizationKey.SCAN_QR_TITLE -> "Scansiona codice QR"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "Acquista prodotto"
            LocalizationKey.PRODUCT_DEMO -> "Demo del prodotto"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "Scrivi parametri su NFC"
            LocalizationKey.SOFTWARE -> "Software"
            LocalizationKey.UPDATE -> "Aggiorna"
            // MOUSE returns the same word as in English, but from its own branch, so the two
            // tables can change independently.
            LocalizationKey.MOUSE -> "Mouse"
            LocalizationKey.RECEIVER -> "Ricevitore"
            LocalizationKey.RECONNECTION_FAILED -> "Riconnessione fallita"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "Scansiona il codice QR per riconnetterti"
            LocalizationKey.ERROR -> "Errore"
            LocalizationKey.NFC_PLACE_TAG -> "Posiziona il tag NFC vicino al dispositivo"
            LocalizationKey.NFC_WRITE_SUCCESS -> "Parametri scritti con successo su NFC"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "Sei sicuro di voler disconnettere?"


            // DPI
            LocalizationKey.DPI_RESOLUTION -> "Risoluzione"
            LocalizationKey.DPI_LEVEL -> "Livello"
            LocalizationKey.DPI_AXIS -> "Asse"

            LocalizationKey.X_AXIS -> "Asse X"
            LocalizationKey.Y_AXIS -> "Asse Y"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "IMPOSTAZIONI FREQUENZA DI POLLING"

            LocalizationKey.WIRED_MODE_MAX -> "Modalità Cablata (Max)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "Distanza di Sollevamento"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.DEBOUNCE_SETTINGS -> "IMPOSTAZIONI ANTI-RIMBALZO"
            LocalizationKey.CLICK_DEBOUNCE -> "Anti-rimbalzo del Clic"
            LocalizationKey.BEFORE_PRESS -> "Prima della Pressione"
            LocalizationKey.AFTER_PRESS -> "Dopo la Pressione"
            LocalizationKey.BEFORE_RELEASE -> "Prima del Rilascio"
            LocalizationKey.AFTER_RELEASE -> "Dopo il Rilascio"

            LocalizationKey.SCROLL_DEBOUNCE -> "Anti-rimbalzo dello Scorrimento"
            LocalizationKey.DEBOUNCE_TIME -> "Tempo di Anti-rimbalzo"
            LocalizationKey.SAMPLING_RATE -> "Tasso di Campionamento"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "IMPOSTAZIONI AVANZATE"

            LocalizationKey.SLEEP_TIME -> "Tempo di Riposo"
            LocalizationKey.LINE_CORRECTION -> "Correzione Linea"
            LocalizationKey.MOTION_SYNC -> "Sincronizzazione Movimento"
            LocalizationKey.SENSOR_ANGLE -> "Angolo Sensore"
            LocalizationKey.FACTORY_RESET -> "Ripristino di Fabbrica"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "Sei sicuro di voler ripristinare le impostazioni di fabbrica? Questa azione non può essere annullata."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "Mouse PC"
            LocalizationKey.CURRENT_DPI -> "DPI attuale"
            LocalizationKey.CURRENT_POLLING_RATE -> "Frequenza di polling attuale"
            LocalizationKey.APPLY_POLLING_RATE -> "Applica frequenza di polling"
            LocalizationKey.APPLYING_POLLING_RATE -> "Applicazione..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "Impostazioni anti-rimbalzo del clic"
            LocalizationKey.INTERVAL -> "Intervallo"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "Anti-rimbalzo dopo la pressione"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "Impostazioni anti-rimbalzo della rotellina"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "Anti-rimbalzo virtuale"
            LocalizationKey.MODE_SELECT -> "Selezione modalità"
            // End of the Italian table; like the others, it must list any new LocalizationKey to
            // compile.
            LocalizationKey.APPLY -> "Applica"
        }

    }

    /**
     * German table. It keeps separate branches for the DEBOUNCE and ADVANCED pairs as English
     * does, with the *_SETTINGS headings in capitals such as "ERWEITERTE EINSTELLUNGEN".
     */
    private fun getGermanString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "PC-Maus"
            
            // Labels
            LocalizationKey.HOME -> "Startseite"
            LocalizationKey.SETTINGS -> "Einstellungen"
            LocalizationKey.DPI_SETTINGS -> "DPI-Einstellungen"
            LocalizationKey.POLLING_RATE -> "Abfragerate"
            LocalizationKey.DEBOUNCE -> "Entprelleinstellungen"
            LocalizationKey.ADVANCED -> "Erweiterte Einstellungen"
            
            // Actions
            LocalizationKey.DISCONNECT -> "Trennen"
            LocalizationKey.CONNECTED -> "Verbunden"
            LocalizationKey.SCAN_QR_CODE -> "QR-Code scannen"
            LocalizationKey.READ_NFC -> "NFC lesen"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "Batteriestand"
            LocalizationKey.CHARGING -> "Wird Geladen"
            // Capitals including the umlaut are stored as written; no runtime uppercasing takes
            // place.
            LocalizationKey.DEVICE_LIST -> "GERÄTELISTE"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "Verbindung fehlgeschlagen"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "Telefon und PC müssen im gleichen Netzwerk sein"
            LocalizationKey.CONFIRM -> "Bestätigen"
            LocalizationKey.CANCEL -> "Abbrechen"
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "Einstellungen anwenden"
            LocalizationKey.LANGUAGE -> "Sprache"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "Kameraerlaubnis erforderlich"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "Kameraerlaubnis wird benötigt, um QR-Codes zu scannen"
            LocalizationKey.SCAN_QR_TITLE -> "QR-Code scannen"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "Produkt kaufen"
            LocalizationKey.PRODUCT_DEMO -> "Produktdemo"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "Parameter auf NFC schreiben"
            LocalizationKey.SOFTWARE -> "Software"
            LocalizationKey.UPDATE -> "Aktualisieren"
            LocalizationKey.MOUSE -> "Maus"
            LocalizationKey.RECEIVER -> "Empfänger"
            LocalizationKey.RECONNECTION_FAILED -> "Wiederverbindung fehlgeschlagen"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "Bitte scannen Sie den QR-Code, um sich erneut zu verbinden"
            LocalizationKey.ERROR -> "Fehler"
            LocalizationKey.NFC_PLACE_TAG -> "Bitte NFC-Tag in die Nähe des Geräts platzieren"
            LocalizationKey.NFC_WRITE_SUCCESS -> "Parameter erfolgreich auf NFC geschrieben"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "Sind Sie sicher, dass Sie die Verbindung trennen möchten?"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "Auflösung"
            LocalizationKey.DPI_LEVEL -> "Stufe"
            LocalizationKey.DPI_AXIS -> "Achse"

            LocalizationKey.X_AXIS -> "X-Achse"
            LocalizationKey.Y_AXIS -> "Y-Achse"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "ABTASTRATE-EINSTELLUNGEN"

            LocalizationKey.WIRED_MODE_MAX -> "Kabelmodus (Max)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "Abhebedistanz"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.DEBOUNCE_SETTINGS -> "ENTPRELLEINSTELLUNGEN"
            LocalizationKey.CLICK_DEBOUNCE -> "Klick-Entprellung"
            LocalizationKey.BEFORE_PRESS -> "Vor dem Drücken"
            LocalizationKey.AFTER_PRESS -> "Nach dem Drücken"
            LocalizationKey.BEFORE_RELEASE -> "Vor dem Loslassen"
            LocalizationKey.AFTER_RELEASE -> "Nach dem Loslassen"

            LocalizationKey.SCROLL_DEBOUNCE -> "Scroll-Entprellung"
            LocalizationKey.DEBOUNCE_TIME -> "Entprellzeit"
            LocalizationKey.SAMPLING_RATE -> "Abtastrate"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "ERWEITERTE EINSTELLUNGEN"

            LocalizationKey.SLEEP_TIME -> "Schlafzeit"
            LocalizationKey.LINE_CORRECTION -> "Linienkorrektur"
            LocalizationKey.MOTION_SYNC -> "Bewegungssynchronisation"
            LocalizationKey.SENSOR_ANGLE -> "Sensorwinkel"
            LocalizationKey.FACTORY_RESET -> "Werkseinstellungen"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "Sind Sie sicher, dass Sie auf die Werkseinstellungen zurücksetzen möchten? Diese Aktion kann nicht rückgängig gemacht werden."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "PC-Maus"
            LocalizationKey.CURRENT_DPI -> "Aktuelle DPI"
            LocalizationKey.CURRENT_POLLING_RATE -> "Aktuelle Abfragerate"
            LocalizationKey.APPLY_POLLING_RATE -> "Abfragerate anwenden"
            LocalizationKey.APPLYING_POLLING_RATE -> "Wird angewendet..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "Klick-Entprellung Einstellungen"
            LocalizationKey.INTERVAL -> "Intervall"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "Entprellung nach dem Drücken"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "Mausrad-Entprellung Einstellungen"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "Virtuelle Entprellung"
            LocalizationKey.MODE_SELECT -> "Modusauswahl"
            // Last branch of the German table.
            LocalizationKey.APPLY -> "Anwenden"
        }

    }

    /**
     * Spanish table, with the same branch layout as the French, Italian and German tables: four
     * separate keys for the DEBOUNCE and ADVANCED pairs.
     */
    private fun getSpanishString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "Ratón PC"
            
            // Labels
            LocalizationKey.HOME -> "Inicio"
            LocalizationKey.SETTINGS -> "Ajustes"
            LocalizationKey.DPI_SETTINGS -> "Ajustes de DPI"
            LocalizationKey.POLLING_RATE -> "Tasa de sondeo"
            LocalizationKey.DEBOUNCE -> "Ajustes de rebote"
            LocalizationKey.ADVANCED -> "Ajustes avanzados"
            
            // Actions
            LocalizationKey.DISCONNECT -> "Desconectar"
            LocalizationKey.CONNECTED -> "Conectado"
            LocalizationKey.SCAN_QR_CODE -> "Escanear código QR"
            LocalizationKey.READ_NFC -> "Leer NFC"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "Nivel de batería"
            LocalizationKey.CHARGING -> "Cargando"
            LocalizationKey.DEVICE_LIST -> "LISTA DE DISPOSITIVOS"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "Conexión fallida"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "El teléfono y PC deben estar en la misma red"
            LocalizationKey.CONFIRM -> "Confirmar"
            LocalizationKey.CANCEL -> "Cancelar"
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "Aplicar ajustes"
            LocalizationKey.LANGUAGE -> "Idioma"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "Permiso de cámara requerido"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "Se necesita permiso de cámara para escanear códigos QR"
            LocalizationKey.SCAN_QR_TITLE -> "Escanear código QR"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "Comprar producto"
            LocalizationKey.PRODUCT_DEMO -> "Demo del producto"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "Escribir parámetros en NFC"
            LocalizationKey.SOFTWARE -> "Software"
            LocalizationKey.UPDATE -> "Actualizar"
            LocalizationKey.MOUSE -> "Ratón"
            LocalizationKey.RECEIVER -> "Receptor"
            LocalizationKey.RECONNECTION_FAILED -> "Error de reconexión"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "Por favor, escanee el código QR para conectarse de nuevo"
            LocalizationKey.ERROR -> "Error"
            LocalizationKey.NFC_PLACE_TAG -> "Por favor, coloque la etiqueta NFC cerca del dispositivo"
            LocalizationKey.NFC_WRITE_SUCCESS -> "Parámetros escritos en NFC con éxito"
            // The opening question mark is part of the stored string; no punctuation is added
            // around returned text.
            LocalizationKey.DISCONNECT_CONFIRMATION -> "¿Estás seguro de que quieres desconectarte?"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "Resolución"
            LocalizationKey.DPI_LEVEL -> "Nivel"
            LocalizationKey.DPI_AXIS -> "Eje"

            LocalizationKey.X_AXIS -> "Eje X"
            LocalizationKey.Y_AXIS -> "Eje Y"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "CONFIGURACIÓN DE TASA DE SONDEO"

            LocalizationKey.WIRED_MODE_MAX -> "Modo Cableado (Máx)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "Distancia de Elevación"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.DEBOUNCE_SETTINGS -> "CONFIGURACIÓN ANTI-REBOTE"
            LocalizationKey.CLICK_DEBOUNCE -> "Anti-rebote de Clic"
            LocalizationKey.BEFORE_PRESS -> "Antes de Presionar"
            LocalizationKey.AFTER_PRESS -> "Después de Presionar"
            LocalizationKey.BEFORE_RELEASE -> "Antes de Soltar"
            LocalizationKey.AFTER_RELEASE -> "Después de Soltar"

            LocalizationKey.SCROLL_DEBOUNCE -> "Anti-rebote de Desplazamiento"
            LocalizationKey.DEBOUNCE_TIME -> "Tiempo de Anti-rebote"
            LocalizationKey.SAMPLING_RATE -> "Tasa de Muestreo"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "CONFIGURACIÓN AVANZADA"

            LocalizationKey.SLEEP_TIME -> "Tiempo de Reposo"
            LocalizationKey.LINE_CORRECTION -> "Corrección de Línea"
            LocalizationKey.MOTION_SYNC -> "Sincronización de Movimiento"
            LocalizationKey.SENSOR_ANGLE -> "Ángulo del Sensor"
            LocalizationKey.FACTORY_RESET -> "Restablecer de Fábrica"
            // Like the other tables, this two-sentence confirmation is one string returned
            // unchanged.
            LocalizationKey.FACTORY_RESET_CONFIRM -> "¿Está seguro de que desea restablecer la configuración de fábrica? Esta acción no se puede deshacer."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "Ratón PC"
            LocalizationKey.CURRENT_DPI -> "DPI actual"
            LocalizationKey.CURRENT_POLLING_RATE -> "Tasa de sondeo actual"
            LocalizationKey.APPLY_POLLING_RATE -> "Aplicar tasa de sondeo"
            LocalizationKey.APPLYING_POLLING_RATE -> "Aplicando..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "Ajustes de anti-rebote de clic"
            LocalizationKey.INTERVAL -> "Intervalo"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "Anti-rebote después de presionar"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "Ajustes de anti-rebote de la rueda"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "Anti-rebote virtual"
            LocalizationKey.MODE_SELECT -> "Selección de modo"
            // End of the Spanish table.
            LocalizationKey.APPLY -> "Aplicar"
        }

    }

    /**
     * Russian table, using separate branches for the DEBOUNCE and ADVANCED pairs and all-caps
     * Cyrillic headings for the *_SETTINGS keys.
     */
    private fun getRussianString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "ПК Мышь"
            
            // Labels
            LocalizationKey.HOME -> "Главная"
            LocalizationKey.SETTINGS -> "Настройки"
            LocalizationKey.DPI_SETTINGS -> "Настройки DPI"
            LocalizationKey.POLLING_RATE -> "Частота опроса"
            LocalizationKey.DEBOUNCE -> "Настройки антидребезга"
            LocalizationKey.ADVANCED -> "Расширенные настройки"
            
            // Actions
            LocalizationKey.DISCONNECT -> "Отключить"
            LocalizationKey.CONNECTED -> "Подключено"
            LocalizationKey.SCAN_QR_CODE -> "Сканировать QR-код"
            LocalizationKey.READ_NFC -> "Читать NFC"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "Уровень заряда"
            LocalizationKey.CHARGING -> "Заряжается"
            // Headings such as this one are stored in Cyrillic capitals and not derived from a
            // title-case form.
            LocalizationKey.DEVICE_LIST -> "СПИСОК УСТРОЙСТВ"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "Ошибка подключения"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "Телефон и ПК должны быть в одной сети"
            LocalizationKey.CONFIRM -> "Подтвердить"
            LocalizationKey.CANCEL -> "Отмена"
            LocalizationKey.OK -> "OK"
            LocalizationKey.APPLY_SETTINGS -> "Применить настройки"
            LocalizationKey.LANGUAGE -> "Язык"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "Требуется разрешение камеры"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "Для сканирования QR-кодов требуется разрешение камеры"
            LocalizationKey.SCAN_QR_TITLE -> "Сканировать QR-код"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "Купить продукт"
            LocalizationKey.PRODUCT_DEMO -> "Демонстрация продукта"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "Записать параметры в NFC"
            LocalizationKey.SOFTWARE -> "Программное обеспечение"
            LocalizationKey.UPDATE -> "Обновление"
            LocalizationKey.MOUSE -> "Мышь"
            LocalizationKey.RECEIVER -> "Приемник"
            LocalizationKey.RECONNECTION_FAILED -> "Ошибка повторного подключения"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "Пожалуйста, отсканируйте QR-код для повторного подключения"
            LocalizationKey.ERROR -> "Ошибка"
            LocalizationKey.NFC_PLACE_TAG -> "Пожалуйста, поднесите NFC-метку к устройству"
            LocalizationKey.NFC_WRITE_SUCCESS -> "Параметры успешно записаны в NFC"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "Вы уверены, что хотите отключиться?"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "Разрешение"
            LocalizationKey.DPI_LEVEL -> "Уровень"
            LocalizationKey.DPI_AXIS -> "Ось"

            LocalizationKey.X_AXIS -> "Ось X"
            LocalizationKey.Y_AXIS -> "Ось Y"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "НАСТРОЙКИ ЧАСТОТЫ ОПРОСА"

            LocalizationKey.WIRED_MODE_MAX -> "Проводной Режим (Макс)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "Дистанция Отрыва"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.DEBOUNCE_SETTINGS -> "НАСТРОЙКИ АНТИДРЕБЕЗГА"
            LocalizationKey.CLICK_DEBOUNCE -> "Антидребезг Клика"
            LocalizationKey.BEFORE_PRESS -> "До Нажатия"
            LocalizationKey.AFTER_PRESS -> "После Нажатия"
            LocalizationKey.BEFORE_RELEASE -> "До Отпускания"
            LocalizationKey.AFTER_RELEASE -> "После Отпускания"

            LocalizationKey.SCROLL_DEBOUNCE -> "Антидребезг Прокрутки"
            LocalizationKey.DEBOUNCE_TIME -> "Время Антидребезга"
            LocalizationKey.SAMPLING_RATE -> "Частота Дискретизации"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "РАСШИРЕННЫЕ НАСТРОЙКИ"

            LocalizationKey.SLEEP_TIME -> "Время Сна"
            LocalizationKey.LINE_CORRECTION -> "Коррекция Линии"
            LocalizationKey.MOTION_SYNC -> "Синхронизация Движения"
            LocalizationKey.SENSOR_ANGLE -> "Угол Сенсора"
            // FACTORY_RESET here is a longer phrase than in most tables, but it still holds no
            // question; that is only in FACTORY_RESET_CONFIRM.
            LocalizationKey.FACTORY_RESET -> "Сброс к Заводским Настройкам"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "Вы уверены, что хотите выполнить сброс к заводским настройкам? Это действие нельзя отменить."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "ПК Мышь"
            LocalizationKey.CURRENT_DPI -> "Текущий DPI"
            LocalizationKey.CURRENT_POLLING_RATE -> "Текущая частота опроса"
            LocalizationKey.APPLY_POLLING_RATE -> "Применить частоту опроса"
            LocalizationKey.APPLYING_POLLING_RATE -> "Применение..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "Настройки антидребезга клика"
            LocalizationKey.INTERVAL -> "Интервал"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "Антидребезг после нажатия"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "Настройки антидребезга колеса"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "Виртуальный антидребезг"
            LocalizationKey.MODE_SELECT -> "Выбор режима"
            // Last branch of the Russian table.
            LocalizationKey.APPLY -> "Применить"
        }

    }

    /**
     * Arabic table. It joins DEBOUNCE and DEBOUNCE_SETTINGS in one branch but keeps ADVANCED and
     * ADVANCED_SETTINGS apart, so it joins one pair where the Chinese and Japanese tables join
     * both. Strings are returned as stored, with no direction marks or layout hints added here.
     */
    private fun getArabicString(key: LocalizationKey): String {
        return when (key) {
            // Navigation
            LocalizationKey.NAVIGATION_TITLE -> "فأرة الكمبيوتر"
            
            // Labels
            LocalizationKey.HOME -> "الرئيسية"
            LocalizationKey.SETTINGS -> "الإعدادات"
            LocalizationKey.DPI_SETTINGS -> "إعدادات الدقة"
            LocalizationKey.POLLING_RATE -> "معدل الاستطلاع"
            // Split this branch before giving DEBOUNCE_SETTINGS its own Arabic text; a later
            // DEBOUNCE_SETTINGS branch would never be reached.
            LocalizationKey.DEBOUNCE, LocalizationKey.DEBOUNCE_SETTINGS -> "إعدادات منع الارتداد"
            // Unlike the DEBOUNCE line above, ADVANCED stands alone here; ADVANCED_SETTINGS gets
            // its own branch in the Advanced section.
            LocalizationKey.ADVANCED -> "إعدادات متقدمة"
            
            // Actions
            LocalizationKey.DISCONNECT -> "قطع الاتصال"
            LocalizationKey.CONNECTED -> "متصل"
            LocalizationKey.SCAN_QR_CODE -> "مسح رمز الاستجابة السريعة"
            LocalizationKey.READ_NFC -> "قراءة NFC"
            LocalizationKey.NOT_CONNECTED -> ""
            LocalizationKey.BATTERY_LEVEL -> "مستوى البطارية"
            LocalizationKey.CHARGING -> "جاري الشحن"
            LocalizationKey.DEVICE_LIST -> "قائمة الأجهزة"
            
            // Messages
            LocalizationKey.CONNECTION_FAILED -> "فشل الاتصال"
            LocalizationKey.PHONE_PC_SAME_NETWORK -> "يجب أن يكون الهاتف والكمبيوتر على نفس الشبكة"
            LocalizationKey.CONFIRM -> "تأكيد"
            LocalizationKey.CANCEL -> "إلغاء"
            // OK uses an Arabic word here, separate from CONFIRM, so the two buttons can show
            // different text.
            LocalizationKey.OK -> "موافق"
            LocalizationKey.APPLY_SETTINGS -> "تطبيق الإعدادات"
            LocalizationKey.LANGUAGE -> "اللغة"
            
            // Camera
            LocalizationKey.CAMERA_PERMISSION_REQUIRED -> "إذن الكاميرا مطلوب"
            LocalizationKey.CAMERA_PERMISSION_MESSAGE -> "إذن الكاميرا مطلوب لمسح رموز الاستجابة السريعة"
            LocalizationKey.SCAN_QR_TITLE -> "مسح رمز الاستجابة السريعة"
            
            // Home
            LocalizationKey.BUY_PRODUCT -> "شراء المنتج"
            LocalizationKey.PRODUCT_DEMO -> "عرض المنتج"
            LocalizationKey.WRITE_PARAMS_TO_NFC -> "كتابة المعلمات إلى NFC"
            LocalizationKey.SOFTWARE -> "البرمجيات"
            LocalizationKey.UPDATE -> "تحديث"
            LocalizationKey.MOUSE -> "الفأرة"
            LocalizationKey.RECEIVER -> "جهاز الاستقبال"
            LocalizationKey.RECONNECTION_FAILED -> "فشل إعادة الاتصال"
            LocalizationKey.SCAN_QR_TO_RECONNECT -> "يرجى مسح رمز الاستجابة السريعة للاتصال مرة أخرى"
            LocalizationKey.ERROR -> "خطأ"
            LocalizationKey.NFC_PLACE_TAG -> "يرجى وضع علامة NFC بالقرب من الجهاز"
            LocalizationKey.NFC_WRITE_SUCCESS -> "تمت كتابة المعلمات إلى NFC بنجاح"
            LocalizationKey.DISCONNECT_CONFIRMATION -> "هل أنت متأكد أنك تريد قطع الاتصال؟"

            // DPI
            LocalizationKey.DPI_RESOLUTION -> "الدقة"
            LocalizationKey.DPI_LEVEL -> "المستوى"
            LocalizationKey.DPI_AXIS -> "المحور"

            LocalizationKey.X_AXIS -> "المحور السيني"
            LocalizationKey.Y_AXIS -> "المحور الصادي"

            LocalizationKey.SYNC_XY_AXIS -> "Sync X/Y Axis"

            // Polling Rate
            LocalizationKey.POLLING_RATE_SETTINGS -> "إعدادات معدل الاستطلاع"

            LocalizationKey.WIRED_MODE_MAX -> "وضع السلكي (الحد الأقصى)"
            LocalizationKey.LIFT_OFF_DISTANCE -> "مسافة الرفع"

            LocalizationKey.LOD -> "LOD"

            // Debounce
            LocalizationKey.CLICK_DEBOUNCE -> "منع ارتداد النقر"
            LocalizationKey.BEFORE_PRESS -> "قبل الضغط"
            LocalizationKey.AFTER_PRESS -> "بعد الضغط"
            LocalizationKey.BEFORE_RELEASE -> "قبل التحرير"
            LocalizationKey.AFTER_RELEASE -> "بعد التحرير"

            LocalizationKey.SCROLL_DEBOUNCE -> "منع ارتداد التمرير"
            LocalizationKey.DEBOUNCE_TIME -> "وقت منع الارتداد"
            LocalizationKey.SAMPLING_RATE -> "معدل أخذ العينات"

            // Advanced
            LocalizationKey.ADVANCED_SETTINGS -> "الإعدادات المتقدمة"

            // ADVANCED_SETTINGS, just above, has its own branch in this table, and its text
            // differs from what ADVANCED returns near the top.
            LocalizationKey.SLEEP_TIME -> "وقت السكون"
            LocalizationKey.LINE_CORRECTION -> "تصحيح الخط"
            LocalizationKey.MOTION_SYNC -> "مزامنة الحركة"
            LocalizationKey.SENSOR_ANGLE -> "زاوية المستشعر"
            LocalizationKey.FACTORY_RESET -> "إعادة ضبط المصنع"
            LocalizationKey.FACTORY_RESET_CONFIRM -> "هل أنت متأكد أنك تريد إعادة الضبط إلى إعدادات المصنع؟ لا يمكن التراجع عن هذا الإجراء."

            // Screen titles, Polling Rate and Debounce labels
            LocalizationKey.APP_TITLE -> "فأرة الكمبيوتر"
            // Latin letters and Arabic words share one string. How mixed-direction text is ordered
            // on screen is decided when it is rendered, not by this method.
            LocalizationKey.CURRENT_DPI -> "DPI الحالي"
            LocalizationKey.CURRENT_POLLING_RATE -> "معدل الاستطلاع الحالي"
            LocalizationKey.APPLY_POLLING_RATE -> "تطبيق معدل الاستطلاع"
            LocalizationKey.APPLYING_POLLING_RATE -> "جارٍ التطبيق..."
            LocalizationKey.CLICK_DEBOUNCE_SETTINGS -> "إعدادات منع ارتداد النقر"
            LocalizationKey.INTERVAL -> "الفاصل الزمني"
            LocalizationKey.AFTER_PRESS_DEBOUNCE -> "منع الارتداد بعد الضغط"
            LocalizationKey.WHEEL_DEBOUNCE_SETTINGS -> "إعدادات منع ارتداد العجلة"
            LocalizationKey.VIRTUAL_DEBOUNCE -> "منع الارتداد الافتراضي"
            LocalizationKey.MODE_SELECT -> "اختيار الوضع"
            // Last branch of the last table. Any new LocalizationKey must be handled in this when
            // too, or the build fails here and in each other table that lacks it.
            LocalizationKey.APPLY -> "تطبيق"
        }
    }
}
