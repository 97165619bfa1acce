/*
 * Reads global settings from the QuanJuCanShu table through one shared instance. Callers get that
 * instance from getInstance and call getBooleanOrDefault, getIntegerOrDefault or
 * getStringOrDefault with one of the public key strings. Each getter runs queryParam, which
 * selects the row whose [Name] equals the key, and then reads one typed column (StrVal, IntVal or
 * BoolVal) by its position. When the database helper returns no cursor, queryParam substitutes a
 * placeholder row so the typed reads still have a row to work on. Nothing is cached here; each
 * call queries again, and MemoryCache sits in front to avoid that.
 */
package com.bralarel.lib.common;

import android.content.Context;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;

public final class GlobalParams {

    /**
     * Set on the first getInstance call and reused afterwards; only getInstance assigns it.
     */
    private static GlobalParams instance = null;
    /**
     * Overwritten on every getInstance call, so it holds the context passed by the most recent
     * caller.
     */
    private Context context = null;
    /**
     * Obtained once per instance and not refreshed when getInstance swaps the context; every query
     * in this class goes through this helper.
     */
    protected SpringEx dbHelper = SpringEx.getInstance(context);
    protected Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * Each ...Key string below is the exact [Name] value matched in QuanJuCanShu; pass it to the
     * getters here or to MemoryCache, which uses the same strings as its cache keys. The fields
     * are not final, so assigning one changes the lookup for every caller.
     */
    public static String SmsUserKey = "SMS_USER";
    public static String SmsPwdKey = "SMS_PWD";

    public static String PrintPayMentKey = "PrintPayMent";
    public static String PrintDepartTypesKey = "PrintDepartTypes";
    public static String PrintBillsKey = "PrintBills";
    public static String SelfBillCommentKey = "SelfBillComment";

    public static String TaoCanShowSingleKey = "TaoCanShowSingle";
    public static String TaoCanShowSingleRowKey = "TaoCanShowSingleRow";
    public static String TaoCanShowSingleColKey = "TaoCanShowSingleCol";

    public static String SelfKaiTaiBuXuYaoShuRuRenShuKey = "SelfKaiTaiBuXuYaoShuRuRenShu";
    public static String DianCaiTongYiXiaDanKey = "DianCaiTongYiXiaDan";
    public static String SongDanXuFuKuanKey = "SongDanXuFuKuan";
    public static String BuYunQuShouXieZuoFaKey = "BuYunQuShouXieZuoFa";
    public static String ShouXieZuoFaMoRenJiaGeKey = "ShouXieZuoFaMoRenJiaGe";

    public static String CompanyNameKey = "CompanyName";
    public static String PrintCompanyNameKey = "PrintCompanyName";
    public static String CompanyPhoneKey = "CompanyPhone";
    public static String PrintCompanyPhoneKey = "PrintCompanyPhone";
    public static String CompanyAddrKey = "CompanyAddr";
    public static String PrintCompanyAddrKey = "PrintCompanyAddr";
    public static String WelcomeLanguageKey = "WelcomeLanguage";
    public static String PrintWelcomeLanguageKey = "PrintWelcomeLanguage";
    public static String SloganKey = "Slogan";
    public static String PrintSloganKey = "PrintSlogan";
    public static String TecSupportKey = "TecSupport";
    public static String PrintTecSupportKey = "PrintTecSupport";

    public static String PrintCookWayKey = "PrintCookWay";

    public static String PrintKitchenNameKey = "PrintKitchenName";

    public static String PrnJobOverTimeKey = "PrnJobOverTime";

    /**
     * The stored name differs from the field name in case and underscores; the query compares the
     * string value, not the field name.
     */
    public static String CpbmlBiaoQuanKey = "CPBML_BiaoQuan";

    public static String CheXiaoJieSuanDaDanKey = "CHE_XIAO_JIE_SUAN_DA_DAN";
    public static String CarrySettingKey = "CarrySetting";
    public static String UseCarrySettingKey = "UseCarrySetting";
    public static String RemindOverTimeAfterPayTheBillKey = "RemindOverTimeAfterPayTheBill";

    public static String NeedTaiCardNumKey = "NeedTaiCardNum";
    public static String NeedFoodCardNumKey = "NeedFoodCardNum";
    public static String LenOfFoodCardNumKey = "LenOfFoodCardNum";
    public static String NeedNumberOfPeopleKey = "NeedNumberOfPeople";
    public static String NeedNotCheckOutBeforePayTheBillKey = "NeedNotCheckOutBeforePayTheBill";
    public static String AllowManualInputMemberCardKey = "AllowManualInputMemberCard";
    public static String BackToStanbayAfterSendMenuKey = "BackToStanbayAfterSendMenu";

    public static String NeedLoginWhenCheckInKey = "NeedLoginWhenCheckIn";
    public static String NotAllowOrderWhenSaleOutKey = "NotAllowOrderWhenSaleOut";
    public static String AutoResetSaleOutKey = "AutoResetSaleOut";
    public static String NoPrintPayBillKey = "NoPrintPayBill";
    public static String ShowMoneyOfBillInTableKey = "ShowMoneyOfBillInTable";
    public static String NotShowDuoXiKaiTaiKey = "NotShowDuoXiKaiTai";
    public static String NotShowHaiXianGuoBangKey = "NotShowHaiXianGuoBang";
    public static String DistributeAfterCheckOutKey = "DistributeAfterCheckOut";
    public static String NotClearTblAutoKey = "NotClearTblAuto";
    public static String ShowFangTaiShuKey = "ShowFangTaiShu";
    public static String TaxRateKey = "TaxRate";
    public static String ShowRealBillKey = "ShowRealBill";

    public static String ShowLiRunBuMenKey = "ShowLiRunBuMen";

    public static String IdCardPrefixCharKey = "IDCardPrefixChar";
    public static String IdCardPostfixCharKey = "IDCardPostfixChar";

    public static String DianCaiSettingKey = "DianCaiSetting";
    public static String SaoMiaoZhiJieShangCaiKey = "SaoMiaoZhiJieShangCai";
    public static String QiYongJiuXiFenTanKey = "QiYongJiuXiFenTan";


    public static String KuCunGuQingKey = "KuCunGuQing";

    public static String KuaiCanXianShiDaLeiKey = "KuaiCanXianShiDaLei";
    public static String JiuLouXianShiXiaoLeiKey = "JiuLouXianShiXiaoLei";
    public static String ShouYinJiaoBanYaoJinEKey = "ShouYinJiaoBanYaoJinE";

    public static String AutoOrderNoStartWithOSKey = "AutoOrderNoStartWithOS";
    public static String AutoOrderHideTimeoutKey = "AutoOrderHideTimeout";

    public static String ZzdccpscsjKey = "ZZDCCPSCSJ";

    public static String MainActivityWelcomeKey = "MainActivityWelcome";
    public static String MainActivityTableFontSizeKey = "MainActivityTableFontSize";
    public static String HideCaiNoInSelfKey = "HideCaiNoInSelf";
    public static String SongDanBuQueRenKey = "SongDanBuQueRen";
    public static String NotShowQuanDanTuiCaiKey = "NotShowQuanDanTuiCai";
    public static String YingYeRiQiKey = "YingYeRiQi";
    public static String TimeOfClearKey = "TimeOfClear";
    public static String BookOverTimeTipsGapKey = "BookOverTimeTipsGap";
    public static String AutoKaiTaiInWirelessKey = "AutoKaiTaiInWireless";
    public static String AutoJieZhangInWirelessKey = "AutoJieZhangInWireless";
    public static String JiuBaSongDanDaYinKey = "JiuBaSongDanDaYin";
    public static String QdtcYaoDaYingKey = "QDTCYaoDaYing";

    public static String BirthdayTipsGapKey = "BirthdayTipsGap";
    public static String AppModeKey = "AppMode";
    public static String SftVerKey = "SftVer";
    public static String InstallTimeKey = "InstallTime";
    public static String DataBaseUpgTimeKey = "DataBaseUpgTime";
    public static String ServerResartDateKey = "ServerResartDate";

    public static String ChengShiTongDuiJieKey = "ChengShiTongDuiJie";

    public static String NeedHideModuleKey = "NeedHideModule";
    public static String TuiCaiYongHuQueRenDaYinKey = "TuiCaiYongHuQueRenDaYin";

    public static String IcCardKeyKey = "ICCardKey";

    public static String StPrnPageHeightKey = "ST_Prn_Page_Height";
    public static String StPrnPageWidthKey = "ST_Prn_Page_Width";
    public static String StPrnPageRowKey = "ST_Prn_Page_Row";


    public static String ZiZhuDianCanXuanJinLeiBieKey = "ZiZhuDianCanXuanJinLeiBie";


    public static String ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey = "ZiZhuDianCanLeiBieJieMianXianShiDaLei";

    public static String PadJinRuXiaDaiKey = "PADJinRuXiaDai";
    public static String AutoKaiTaiInSelfKey = "AutoKaiTaiInSelf";

    public static String AutoFoodDlgDspMinTypeKey = "AutoFoodDlgDspMinType";
    public static String AutoFoodDlgDspBackTypeKey = "AutoFoodDlgDspBackType";

    public static String UseMemberFunctionKey = "UseMemberFunction";
    public static String UseDianCaiSelectedKey = "UseDianCaiSelected";


    /**
     * From here on most stored names carry a g_ prefix that the field names drop, e.g. RegKeyIdKey
     * looks up "g_RegKeyId".
     */
    public static String RegKeyIdKey = "g_RegKeyId";

    public static String IboxpayAppCodeKey = "iboxpay_AppCode";
    public static String IboxpayMd5KeyKey = "iboxpay_Md5Key";
    public static String IboxpayApiKeyKey = "iboxpay_ApiKey";
    public static String IboxpayMerchantNoKey = "g_iboxpay_mMerchantNo";
    public static String IboxpayUseNewInterfaceKey = "g_iboxpay_UseNewInterface";

    public static String UseKsjzPhoneKcKey = "g_UseKSJZPhoneKC";

    public static String PhoneCloseSoundWxKey = "g_PhoneCloseSoundWX";
    public static String PhoneSoundLoopKey = "g_PhoneSoundLoop";
    public static String PhoneOpenVibratorWxKey = "g_PhoneOpenVibratorWX";
    public static String ShowPayInZzdcKey = "g_ShowPayInZZDC";

    public static String SefFristAdAsBgKey = "g_SefFristAdAsBg";
    public static String SefSecondAdAsBgKey = "g_SefSecondAdAsBg";
    public static String SefNoOperCloseToMainViewKey = "g_SefNoOperCloseToMainView";

    public static String BoZiDingZhiKey = "g_BoZiDingZhi";
    public static String ShuangZiXingDingZhiKey = "g_ShuangZiXingDingZhi";

    public static String AutoMainFontColorRgbKey = "g_AutoMainFontColorRGB";
    public static String AutoMainHideAdKey = "g_AutoMainHideAd";
    public static String AutoMainHideJeKey = "g_AutoMainHideJE";

    public static String KcqyGuaDanKey = "g_KCQYGuaDan";

    public static String KcXianShiChaDanKey = "g_KCXianShiChaDan";

    public static String IsEightyBluetoothPrinterKey = "g_isEightyBluetoothPrinter";

    public static String MscAppIdKey = "g_MSC_APPID";
    public static String MscSecretKey = "g_MSC_Secret";


    /**
     * Private, so instances come only from getInstance.
     */
    private GlobalParams(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one instance. The context
     * argument replaces the stored one even when the instance already exists, so the latest
     * caller's context wins, while the database helper is not rebuilt.
     */
    public synchronized static GlobalParams getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalParams(context);
        }
        instance.context = context;
        return instance;
    }


    /**
     * Index 3 is StrVal in queryParam's SELECT order; the positional reads in these three methods
     * depend on that column list, so reordering it changes what every typed getter returns.
     */
    private synchronized String queryString(String key) {
        CursorEx rec = queryParam(key);
        return rec.getString(3);
    }

    /**
     * Index 4 is IntVal in queryParam's SELECT order.
     */
    private synchronized Integer queryInteger(String key) {
        CursorEx rec = queryParam(key);
        return rec.getInt(4);
    }

    /**
     * Index 5 is BoolVal in queryParam's SELECT order. The three typed readers are synchronized on
     * the instance, so queries made through them run one at a time.
     */
    private synchronized Boolean queryBoolean(String key) {
        CursorEx rec = queryParam(key);
        Boolean result = rec.getBoolean(5);
        return result;
    }

    /**
     * Not synchronized itself; the typed readers that call it hold the instance lock. The SELECT
     * lists PID, [ID], [Name], StrVal, IntVal, BoolVal, DoubleVal and DateVal in that order.
     */
    private CursorEx queryParam(String key) {
        // escape single quotes so the key cannot break out of the SQL string literal
        String escapedKey = (key == null) ? null : key.replace("'", "''");
        String sql = "";
        sql += "SELECT PID\n";
        sql += "     ,[ID]\n";
        sql += "     ,[Name]\n";
        sql += "     ,StrVal\n";
        sql += "     ,IntVal\n";
        sql += "     ,BoolVal\n";
        sql += "     ,DoubleVal\n";
        sql += "     ,DateVal\n";
        sql += "FROM QuanJuCanShu\n";
        // Example: key a'b is escaped to a''b, giving WHERE [Name] = 'a''b'. A null key stays
        // null, and String.format renders it as the text null.
        sql += String.format("WHERE [Name] = '%s'\n", escapedKey);
        CursorEx result = dbHelper.executeSqlRetObj(sql);
        // With no cursor returned, a placeholder row is built whose eight slots line up with the
        // SELECT columns: 0 for PID, empty strings for [ID], [Name] and StrVal, 0 for IntVal and
        // BoolVal, 0.0 for DoubleVal and the current time for DateVal.
        if (result == null) {
            result = new CursorEx();
            result.vals = new Object[]{0, "", "", "", 0, 0, 0d, new Date()};
        }
        return result;
    }

    /**
     * Falls back to defaultVal only when the BoolVal read yields null; a missing row reaches that
     * read as queryParam's placeholder, whose BoolVal slot is 0, not null.
     */
    public final Boolean getBooleanOrDefault(String key, Boolean defaultVal) {
        Boolean result = queryBoolean(key);
        return (result == null) ? defaultVal : result;
    }

    /**
     * Same pattern for IntVal; the placeholder's IntVal slot is 0.
     */
    public final Integer getIntegerOrDefault(String key, Integer defaultVal) {
        Integer result = queryInteger(key);
        return (result == null) ? defaultVal : result;
    }

    /**
     * Same pattern for StrVal; the placeholder's StrVal slot is an empty string.
     */
    public final String getStringOrDefault(String key, String defaultVal) {
        String result = queryString(key);
        return (result == null) ? defaultVal : result;
    }

}
