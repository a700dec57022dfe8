/*
 * Talks to a trading server over an RsaSocketConn. Login runs a challenge, a session-key exchange
 * and a credential step. After that, each request method encodes a Domain with
 * DataUtil.commonDomain, sets REQUESTCODE, clears ISRECEIVEDATAOVER, sends the bytes and polls
 * execWaiteData. receiveResponse unwraps each incoming frame and hands Table or Domain content to
 * execTable or execDomain, which fill the cached models and GlobalUtilTrade and set the flag that
 * ends the wait. While REQUESTCODE is 0, the same handlers treat incoming data as pushes and
 * notify the current TradeBaseActivity. All calls share REQUESTCODE, result and the flag, so each
 * request must finish before the next one starts.
 */
package com.fennoto.cjs.trade.rsaservice;

import android.app.Activity;
import android.util.Log;

import com.fennoto.cjs.trade.TradeBaseActivity;
import com.fennoto.cjs.trade.model.AccountMain;
import com.fennoto.cjs.trade.model.CashInfo;
import com.fennoto.cjs.trade.model.CashMain;
import com.fennoto.cjs.trade.model.FundsInfo;
import com.fennoto.cjs.trade.model.OrderInfo;
import com.fennoto.cjs.trade.model.OrderMain;
import com.fennoto.cjs.trade.model.PowerInfo;
import com.fennoto.cjs.trade.model.StockMain;
import com.fennoto.cjs.trade.model.TradeDetailInfo;
import com.fennoto.cjs.trade.model.TradeDetailMain;
import com.fennoto.cjs.trade.model.TradeInfo;
import com.fennoto.cjs.trade.model.TradeMain;
import com.fennoto.cjs.trade.model.TradeStock;
import com.fennoto.cjs.trade.model.TradeStockInfo;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The returned result strings follow one scheme. "1" means success. "-64" means no completion
 * arrived in time or a SocketTimeoutException occurred. "-5" means the connection failed. "-1"
 * means any other exception. Otherwise the value is a server code taken from result, mostly passed
 * through DataUtil.errorCodeChange. Cached lists are handed out as deep clones made by
 * Tools.deepClone, so callers cannot change the cache through them.
 */
public class RSADataServiceImpl extends TradeDataService {
    /**
     * Shared encoder, created lazily by getDataUtilInstance. login, modPass and getOrderHistory
     * create it. The other request methods use the field directly, so one of those three must have
     * run first.
     */
    private static DataUtil datautil;
    /**
     * code of the request currently waiting for a response
     */
    private int REQUESTCODE;
    /**
     * Market-data service instance 0, fetched again before each quote lookup. Its queries publish
     * their reply through its model field, and the callers here poll that field until model.state
     * leaves 0.
     */
    private DataService dataService;
    /**
     * session DES key
     */
    public byte[] deskey = null;
    /**
     * date format
     */
    private String dateformat = "ddMMyyyy";
    /**
     * Cache flags. getCashList and getStockRecordList skip the server once their flag is true.
     * login clears all five when it is given an account id; logout leaves them as they are.
     */
    private Boolean ISREQEUSTBALANCE = false;
    private Boolean ISREQEUSTSTSTOCK = false;
    private Boolean ISREQUESTTODAYTRADE = false;
    private Boolean ISREQUESTSTOCKMOVEMENT = false;
    private Boolean ISREQUESTCASHMOVEMENT = false;
    /**
     * challenge response received from the server
     */
    private byte[] reChallengeInfo;
    /**
     * whether receive data over
     */
    private Boolean ISRECEIVEDATAOVER = false;
    /**
     * receive data timeout
     */
    private int receiveDataTimeout = 15000;
    /**
     * whether the client user logs in for the first time
     */
    private Boolean ISFIRSTLOGIN = false;
    /**
     * mdf user name
     */
    private String mdfUserName = "";
    /**
     * mdf user pass
     */
    private String mdfUserPass = "";
    /**
     * Filled by the 31002 login reply together with mdfUserName and mdfUserPass, then copied into
     * the UserInfo that login returns.
     */
    private int mdf_type = 0;
    /**
     * Account id taken from the name of a CB domain that carries a CO value. It is sent as CC in
     * the currency request made by getMulCurrent and published as GlobalUtilTrade.trac at the end
     * of login.
     */
    private String ACCOUNTID = "";
    /**
     * Error text set by receiveResponse, either from a 31001 frame or from a 31003 code up to
     * 10000. A non-null value after a wait means the request failed; each caller copies it and
     * then clears it, and the finally blocks clear it again.
     */
    public String result = null;
    /**
     * Holds a copy of the props of the last T domain that had no UDPI. CalcBuyOrder_Fee reads its
     * CR, MC and TF values.
     */
    private Domain userCommissionInfo = new Domain();
    /**
     * The cached models below are filled by execDomain and execTable from replies and pushes.
     * logout replaces each of them with an empty instance, and the request methods replace the
     * relevant one before sending.
     */
    private FundsInfo fundsInfo = new FundsInfo();
    private TradeStock tradeStock = new TradeStock();
    private OrderMain orderMain = new OrderMain();
    private CashMain cashMain = new CashMain();
    private StockMain stockMain = new StockMain();
    /**
     * SingleDetail
     */
    private TradeDetailMain tradeDetailMain = new TradeDetailMain();
    /**
     * Order History
     */
    private OrderMain hostoryOrderMain = new OrderMain();
    /**
     * Trade History
     */
    private TradeMain hostoryTradeMain = new TradeMain();
    /**
     * Socket CONN
     */
    public RsaSocketConn socket_conn;
    /**
     * Request template with TY 0 and null FD, TD, OR, SN and CC, filled in the constructor. It is
     * reused unchanged for the balance, holdings, cash-movement and stock-movement requests.
     */
    private Domain static_domain = new Domain("RRI",null);
    /**
     * These two objects are reused for every table and domain packet, because receiveResponse
     * calls ReInit and then DePack on them. Any handler that keeps data must copy it out before
     * the next packet arrives.
     */
    private Table table;
    private Domain domain;
    /**
     * Static flags set from CB domains and read by initValue. CBCO "0" makes credit value visible,
     * and CBTI stands in for a missing TI when deciding whether mortgage value is shown.
     */
    public static String CBCO;
    public static String CBTI;
    /**
     * Last non-empty TS value received in an A domain.
     */
    public static String ATS;

    /**
     * The index goes to the base class and is later passed to RsaSocketConn when login opens the
     * connection.
     */
    public RSADataServiceImpl(int index) {
        super(index);
        // Fills the shared template once, with the same props in the same order as the other RRI
        // domains built in this class.
        static_domain.AddProp("TY",0);
        static_domain.AddProp("FD",null);
        static_domain.AddProp("TD",null);
        static_domain.AddProp("OR",null);
        static_domain.AddProp("SN",null);
        static_domain.AddProp("CC",null);
        table = new Table();
        domain = new Domain();
    }

    /**
     * Creates the shared DataUtil on the first call and returns that same instance afterwards.
     */
    private static DataUtil getDataUtilInstance() {
        if (datautil == null){
            datautil = new DataUtil();
        }
        return datautil;
    }

    /**
     * Runs the whole session set-up in order: challenge (31300), key reply, credentials (31000),
     * balance (31409), holdings (31411) and today's orders (31415). Each step stops early. It
     * returns "-64" when the completion flag is still false after the wait, or the error held in
     * result when one was set. A full run leaves "0" for a first login or "1" otherwise, and
     * publishes the credentials and account id.
     */
    @Override
    public UserInfo login(String loginId, String pwd, String accountId) {
        // Setting the flag first makes any wait still looping in execWaiteData end at once.
        ISRECEIVEDATAOVER = true;
        // A non-empty accountId means a re-login. The old connection is closed and every cache
        // flag is cleared, so the movement lists are fetched again afterwards.
        if (accountId != null && !"".equals(accountId.trim())) {
            this.logout();
            ISREQEUSTBALANCE = false;
            ISREQEUSTSTSTOCK = false;
            ISREQUESTTODAYTRADE = false;
            ISREQUESTSTOCKMOVEMENT = false;
            ISREQUESTCASHMOVEMENT = false;
        }
        UserInfo userInfo = new UserInfo();
        try {
            // A new permanent connection is opened with this instance passed in, so frames reach
            // receiveResponse. It replaces socket_conn only once it reports connected; otherwise
            // the method answers "-5".
            RsaSocketConn socket_conn_trade = new RsaSocketConn(RsaSocketConn.PERMANENT,index,this);
            if (!socket_conn_trade.isConnected()) {
                userInfo.result = "-5";
                return userInfo;
            }else{
                socket_conn= socket_conn_trade;
            }
            /**
             * Get Password Encryption Method In Server
             */
            getDataUtilInstance();
            // The 31301 challenge reply is not decoded by receiveResponse. The whole frame is
            // stored in reChallengeInfo and the flag is set, which ends this wait.
            byte[] challengeInfo = datautil.challenge_info();
            this.REQUESTCODE = 31300;
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(challengeInfo);
            this.execWaiteData();
            // The flag still false means about 15 s passed without completion. A non-null result
            // means the server refused; its text is returned untranslated.
            if (!this.ISRECEIVEDATAOVER) {
                userInfo.result = "-64";
                return userInfo;
            }else{
                if (this.result != null){
                    userInfo.result = this.result;
                    this.result = null;
                    return userInfo;
                }
            }
            /**
             * Commit loginName and  loginPass ! Confirm To Login Method !
             */
            this.REQUESTCODE = 0 ;
            ISRECEIVEDATAOVER = false ;
            // sendChangeInfo derives deskey from the stored challenge and sends the 31302 reply
            // without waiting. login_data needs that key, so this call must come before the
            // credentials are encoded.
            this.sendChangeInfo(this.reChallengeInfo);
            byte[] byteconect = DataUtil.login_data(loginId,pwd,deskey);
            this.REQUESTCODE = 31000 ;
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(byteconect);
            // The 31002 reply sets ISFIRSTLOGIN and the mdf fields, but it sets the flag itself
            // only for a first login. In the other case the wait ends on another completing
            // packet, such as a QTO domain, or on the timeout.
            this.execWaiteData();
            this.REQUESTCODE = 0 ;
            if (!this.ISRECEIVEDATAOVER) {
                userInfo.result = "-64";
                return userInfo;
            }else {
                if (this.result != null){
                    userInfo.result = this.result;
                    this.result = null;
                    return userInfo;
                }else{
                    // ISFIRSTLOGIN gives "0" and the other case gives "1". The login id is also
                    // stored again at the end of a full run.
                    if(this.ISFIRSTLOGIN){
                        userInfo.result = "0";
                        GlobalUtilTrade.tradeLoginId = loginId;
                    }else{
                        userInfo.result = "1";
                    }
                }
            }
            if(userInfo.result=="0" || userInfo.result=="1"){
                userInfo.mdfUserName=this.mdfUserName;
                userInfo.mdfUserPass=this.mdfUserPass;
                userInfo.mdf_type = this.mdf_type;
                // An mdf name whose fourth character is not a dot gets the broker key as prefix.
                // "user1" becomes currBrokerKey + ".user1", while "abc.user" is kept as it is, and
                // an empty name stays empty.
                if(userInfo.mdfUserName.length()>0){
                    if(userInfo.mdfUserName.length() > 3  && '.'==userInfo.mdfUserName.charAt(3)){}else{
                        userInfo.mdfUserName = GlobalUtil.currBrokerKey+"."+userInfo.mdfUserName;
                    }
                }
            }
            /**
             * request balance info ...
             */
            ISRECEIVEDATAOVER = false;
            // Balance uses the shared template. The CB domain reply sets the flag only while
            // REQUESTCODE is 31409, which is why the code is set before sending.
            byte[] balance_byte = datautil.commonDomain(static_domain,this.deskey,31409);
            this.REQUESTCODE = 31409;
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(balance_byte);
            this.execWaiteData();
            this.REQUESTCODE = 0 ;
            if (!this.ISRECEIVEDATAOVER) {
                userInfo.result = "-64";
                return userInfo;
            }else{
                if (this.result != null) {
                    userInfo.result = this.result;
                    this.result = null;
                    return userInfo;
                }
            }
            /**
             * request holding stocks ...
             */
            ISRECEIVEDATAOVER = false;
            // Holdings replies arrive as SRI domains that replace or add entries in tradeStock.
            // The wait ends on a packet that sets the flag, such as a QTO domain, or on the
            // timeout.
            byte[] balance_byte1 = datautil.commonDomain(static_domain,this.deskey,31411);
            this.REQUESTCODE = 31411;
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(balance_byte1);
            this.execWaiteData();
            this.REQUESTCODE = 0 ;
            if (!this.ISRECEIVEDATAOVER) {
                userInfo.result = "-64";
                return userInfo;
            }else{
                if (this.result != null) {
                    userInfo.result = this.result;
                    this.result = null;
                    return userInfo;
                }
            }
            /**
             * request Current Day Order List ...
             */
            ISRECEIVEDATAOVER = false;
            // Today's orders use getToday() as both FD and TD. REQUESTCODE 1 rather than 31415
            // makes execDomain file the LOI records as today's orders instead of history.
            Domain today_Trade_domain = new Domain("RRI",null);
            today_Trade_domain.AddProp("TY",0);
            today_Trade_domain.AddProp("FD",this.getToday());
            today_Trade_domain.AddProp("TD",this.getToday());
            today_Trade_domain.AddProp("OR",null);
            today_Trade_domain.AddProp("SN",null);
            today_Trade_domain.AddProp("CC",null);
            byte[] tdaytradebyte = datautil.commonDomain(today_Trade_domain,this.deskey,31415);
            ISRECEIVEDATAOVER = false;
            this.REQUESTCODE = 1;
            this.socket_conn.send(tdaytradebyte);
            this.execWaiteData();
            this.REQUESTCODE = 0 ;
            if (!this.ISRECEIVEDATAOVER) {
                userInfo.result = "-64";
                return userInfo;
            }else{
                if (this.result != null) {
                    userInfo.result = this.result;
                    this.result = null;
                    return userInfo;
                }
            }
            ISRECEIVEDATAOVER = false;
            // Only a run that passed every step reaches this point and publishes the login id,
            // password, account id and logged-in state to the global holders.
            GlobalUtilTrade.tradeLoginId = loginId;
            GlobalUtilTrade.pwd = pwd;
            GlobalUtilTrade.tradeLoginPwd = pwd;
            GlobalUtilTrade.trac = this.ACCOUNTID;
            GlobalUtilTrade.jsid = "0";
            GlobalUtil.tradeLoginState = 0;
        } catch (Exception e) {
            Log.e(getClass().getName(), "execute login mehtod error info:"+ e.getMessage());
            if (e instanceof SocketTimeoutException) {
                userInfo.result = "-64";
                return userInfo;
            }else if(e instanceof ConnectionException){
                userInfo.result = "-5";
                return userInfo;
            }else{
                userInfo.result = "-1";
                return userInfo;
            }
        }finally {
            // Runs after every return above, so REQUESTCODE, the flag and any leftover error text
            // are always reset before the next request.
            this.REQUESTCODE = 0;
            ISRECEIVEDATAOVER = false;
            this.result = null;
        }
        return userInfo;
    }

    /**
     * Marks the pending wait as finished so a blocked request exits at once. It then closes and
     * drops the socket, sets the login state to -1 and replaces every cached model with an empty
     * one.
     */
    @Override
    public void logout() {
        ISRECEIVEDATAOVER = true ;
        GlobalUtil.tradeLoginState =-1;
        GlobalUtilTrade.tradeAutoConnectFlag = false;
        if (socket_conn != null) {
            socket_conn.closeAll();
            socket_conn = null;
        }
        this.REQUESTCODE = 0;
        userCommissionInfo = new Domain();
        fundsInfo = new FundsInfo();
        tradeStock = new TradeStock();
        orderMain = new OrderMain();
        cashMain = new CashMain();
        stockMain = new StockMain();
        tradeDetailMain = new TradeDetailMain();
        hostoryOrderMain = new OrderMain();
        hostoryTradeMain = new TradeMain();
    }

    /**
     * Sends a 31009 change request for the current login id. pwdType 0 fills the OLPW and NLPW
     * pair, any other value fills OTPW and NTPW, and the other pair is sent as null. The local
     * result starts as "-3" and is returned unchanged when the reply completes without error text.
     * Error text goes through DataUtil.errorCodeChange, and no completion gives "-64".
     */
    @Override
    public String modPass(String oldPass, String newPass,int pwdType) {
        String result = "-3";
        getDataUtilInstance();
        Domain domain = new Domain("CP",null);
        domain.AddProp("AID",GlobalUtilTrade.tradeLoginId);
        domain.AddProp("LT",1);
        if(pwdType == 0){
            domain.AddProp("OLPW",oldPass);
            domain.AddProp("NLPW",newPass);
            domain.AddProp("OTPW",null);
            domain.AddProp("NTPW",null);
        }else{
            domain.AddProp("OLPW",null);
            domain.AddProp("NLPW",null);
            domain.AddProp("OTPW",oldPass);
            domain.AddProp("NTPW",newPass);
        }
        // REQUESTCODE is not set here, so it keeps its previous value, which is 0 after any
        // earlier request's finally block.
        byte[] changpwdbyte = datautil.commonDomain(domain,deskey,31009);
        try {
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(changpwdbyte);
            this.execWaiteData();
            if (!this.ISRECEIVEDATAOVER) {
                return "-64";
            }else{
                if (this.result != null) {
                    result = DataUtil.errorCodeChange(this.result);
                    this.result = null;
                    return result;
                }
            }
            ISRECEIVEDATAOVER = false;
        } catch (Exception e) {
            Log.e(getClass().getName(), "execute login mehtod error info:"+ e.getMessage());
            if (e instanceof SocketTimeoutException) {
                return "-64";
            }else{
                return "-1";
            }
        }finally {
            ISRECEIVEDATAOVER = false;
            this.REQUESTCODE = 0 ;
            this.result = null;
        }
        return result;
    }

    @Override
    public AccountMain getAccountList() {
        return null;
    }

    /**
     * Builds the funds view. It refreshes the currency list, fetches the balance again only when
     * refreshFlag is 1 (otherwise the cached fundsInfo is kept), reloads and prices the holdings,
     * and sets totalValue to their market value converted with the currency rates. The result ends
     * as "1" unless the balance request fails.
     */
    @Override
    public FundsInfo getFundsInfo(String accountId, int refreshFlag) {
        // getMulCurrent has no try block, so a send failure here propagates to the caller.
        this.getMulCurrent();
        if (refreshFlag == 1) {
            fundsInfo = new FundsInfo();
            byte[] balance_byte = datautil.commonDomain(static_domain,this.deskey,31409);
            try {
                this.REQUESTCODE = 31409;
                ISRECEIVEDATAOVER = false;
                this.socket_conn.send(balance_byte);
                this.execWaiteData();
                this.REQUESTCODE = 0 ;
                if (!this.ISRECEIVEDATAOVER) {
                    this.fundsInfo.result ="-64";
                    return fundsInfo;
                }else{
                    if (this.result != null) {
                        String result =  this.result;
                        this.fundsInfo.result = DataUtil.errorCodeChange(result);
                        this.result = null;
                        return fundsInfo;
                    }
                }
                ISRECEIVEDATAOVER = false;
            } catch (Exception e) {
                Log.e(getClass().getName(), "execute login mehtod error info:"+ e.getMessage());
                if (e instanceof SocketTimeoutException) {
                    this.fundsInfo.result ="-64";
                }else{
                    this.fundsInfo.result ="-1";
                }
                return fundsInfo;
            }finally {
                ISRECEIVEDATAOVER = false;
                this.REQUESTCODE = 0 ;
                this.result = null;
            }
        }
        // HKD is treated as the base currency with rate 1. The holdings reload below prices each
        // position through getStockInfo with flag 2.
        fundsInfo.Currency_Code = "HKD";
        fundsInfo.ExchangeRate = "1";
        tradeStock = this.getStockInfo(GlobalUtilTrade.trac, 2);
        Double dbTotalMarketValue = 0.0;
        // Rebuilds GlobalUtilTrade.mutil_Rates after the holdings request, so the rate lookup
        // below works on a fresh list.
        getMulCurrent();
        if (tradeStock != null && "1".equals(tradeStock.result)) {
            List<TradeStockInfo> lists = tradeStock.stockList;
            for (int i = 0; i < lists.size(); i++) {
                TradeStockInfo tradeStockInfo  = lists.get(i);
                double d = 1.0;
                // The last rate entry whose Currency_Code equals the holding's currency wins, and
                // no match keeps 1.0. For example, a market value of 100 in a currency with
                // ExchangeRate 7.8 adds 780. An unparseable rate falls back to 1.0.
                for (int j = 0; j < GlobalUtilTrade.mutil_Rates.size(); j++) {
                    FundsInfo mutil_rate = GlobalUtilTrade.mutil_Rates.get(j);
                    if(mutil_rate.Currency_Code.equals(tradeStockInfo.ccurent_code)){
                        d=NumberUtil.getDouble(mutil_rate.ExchangeRate, 1.0);
                    }
                }
                if(d!=1.0){
                    dbTotalMarketValue+= NumberUtil.getDouble(tradeStockInfo.market_value, 0.0)*d;
                }else{
                    dbTotalMarketValue+= NumberUtil.getDouble(tradeStockInfo.market_value, 0.0);
                }
            }
        }
        // totalValue covers only the converted market value of the holdings, not cash. fundsInfo
        // itself is then appended to mutil_Rates as the HKD entry.
        fundsInfo.totalValue = String.valueOf(dbTotalMarketValue);
        fundsInfo.result = "1";
        GlobalUtilTrade.mutil_Rates.add(fundsInfo);
        return fundsInfo;
    }

    /**
     * Resets GlobalUtilTrade.mutil_Rates and requests the currency breakdown (31420) with CC set
     * to ACCOUNTID. The reply arrives as a NEWCURR table in a 31027 packet or as CURR domains, and
     * adds one FundsInfo per currency not yet listed; HKD values go into fundsInfo instead.
     * REQUESTCODE 1 keeps push notifications off during the wait.
     */
    private void getMulCurrent(){
        /**
         * Mutil Current .....
         */
        GlobalUtilTrade.mutil_Rates = new ArrayList<FundsInfo>();
        Domain more_market_domain = new Domain("RRI", null);
        more_market_domain.AddProp("TY", 0);
        more_market_domain.AddProp("FD", null);
        more_market_domain.AddProp("TD", null);
        more_market_domain.AddProp("OR", null);
        more_market_domain.AddProp("SN", null);
        more_market_domain.AddProp("CC", this.ACCOUNTID);
        byte[] balance_byte = datautil.commonDomain(more_market_domain, this.deskey, 31420);
        ISRECEIVEDATAOVER = false;
        this.REQUESTCODE = 1;
        this.socket_conn.send(balance_byte);
        this.execWaiteData();
        this.REQUESTCODE = 0;
        ISRECEIVEDATAOVER = false;
    }

    @Override
    public TradeStock getStockInfo(String accountId, int refreshFlag) {
        // refreshFlag 1 returns the cached holdings marked "1" without pricing them. Flag 2
        // requests the holdings (31411) again first. Any other value prices the cached list as it
        // is.
        if (refreshFlag == 1) {
            tradeStock.result = "1";
            return tradeStock;
        }
        if (refreshFlag ==2) {
            this.tradeStock = new TradeStock();
            // A fresh TradeStock is installed before sending, because SRI domains add to
            // this.tradeStock while the wait runs.
            byte[] balance_byte = datautil.commonDomain(static_domain,this.deskey,31411);
            try {
                ISRECEIVEDATAOVER = false;
                this.REQUESTCODE = 31411;
                this.socket_conn.send(balance_byte);
                this.execWaiteData();
                if (!this.ISRECEIVEDATAOVER) {
                    this.tradeStock.result ="-64";
                    return tradeStock;
                }else{
                    if (this.result != null) {
                        String result =  this.result;
                        this.tradeStock.result = DataUtil.errorCodeChange(result);
                        this.result = null;
                        return tradeStock;
                    }
                }
                ISRECEIVEDATAOVER = false;
            } catch (Exception e) {
                Log.e(getClass().getName(), "execute getStockInfo mehtod error info:"+ e.getMessage());
                if (e instanceof SocketTimeoutException) {
                    this.tradeStock.result ="-64";
                }else{
                    this.tradeStock.result ="-1";
                }
                return tradeStock;
            }finally {
                ISRECEIVEDATAOVER = false;
                this.REQUESTCODE = 0 ;
                this.result = null;
            }
            this.ISREQEUSTSTSTOCK = true;
        }
        // Builds market-data codes. HKG pads to 5 digits and adds E ("700" becomes "E00700"). CNY
        // pads to 6 and adds B, USA adds N with no padding, and SGT pads to 6 and adds A. Any
        // other market leaves a null slot in codeArray.
        List<TradeStockInfo> lists = tradeStock.stockList;
        String[] codeArray = new String[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            TradeStockInfo tradeStockInfo = lists.get(i);
            String code = tradeStockInfo.stock_code;
            String market_code = tradeStockInfo.marketCode;
            if ("HKG".equals(market_code)) {
                int len = 5 - code.length();
                for (int z = 0; z < len; z++) {
                    code = "0"+ code;
                }
                code = "E" + code;
                codeArray[i] = code;
            } else if ("CNY".equals(market_code)) {
                // In CNY padding, the digit added depends on the length at each step. "12345"
                // becomes "612345", while "1234" becomes "01234" and then "601234".
                int len = 6 - code.length();
                for (int z = 0; z < len; z++) {
                    if (code.length() == 5) {
                        code = "6" + code;
                    } else {
                        code = "0" + code;
                    }
                }
                code = "B" + code;
                codeArray[i] = code;
            }else if ("USA".equals(market_code)) {
                code = "N" + code;
                codeArray[i] = code;
            }else if("SGT".equals(market_code)){
                int len = 6 - code.length();
                for (int z = 0; z < len; z++) {
                    code = "0" + code;
                }
                code = "A"+code;
                codeArray[i] = code;
            }
        }
        this.dataService = DataService.getInstance(0);
        // Quotes are fetched only while GlobalUtil.loginSucc is 0 and at least one holding exists.
        // Otherwise the entries keep their previous price fields and the result is still "1".
        if (GlobalUtil.loginSucc == 0 && codeArray != null && codeArray.length > 0) {
            MultiStock multiStock = new MultiStock();
            multiStock.codes = codeArray;
            multiStock.reqSize = codeArray.length;
            multiStock.state = 0;
            for (int i = 0; i < codeArray.length; i++) {
                MultiStockChildren multiStockChildren = new MultiStockChildren();
                multiStockChildren.code = (codeArray[i]);
                multiStock.subList.add(multiStockChildren);
            }
            dataService.searchMultiStockData(multiStock);
            try {
                // Polls every 5 ms for up to about 5 s (999 sleeps) while the model is non-null
                // and its state is still 0. A model still in state 0 after that returns "-64".
                for (int t = 5; t < 5000&& dataService.model!= null && dataService.model.state == 0; t += 5) {
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (dataService.model != null && dataService.model.state == 0) {
                tradeStock.result = "-64";
                return tradeStock;
            }
            // Each quote child is matched to the holding whose market prefix plus stock_code
            // equals the child's code. getStock already padded the stock codes, so the prefixed
            // forms agree, and only the first matching holding is updated.
            MultiStock multiStock1 = (MultiStock) dataService.model;
            Vector<MultiStockChildren> subList = multiStock1.subList;
            for (int i = 0; i < subList.size(); i++) {
                MultiStockChildren multiStockChildren = subList.get(i);
                for (int j = 0; j < lists.size(); j++) {
                    TradeStockInfo vals =lists.get(j);
                    String code = vals.stock_code;
                    String market = vals.marketCode;
                    if ("HKG".equals(market)) {
                        code = "E" + code;
                    }else if("CNY".equals(market)){
                        code = "B" + code;
                    }else if("SGT".equals(market)){
                        code = "A" + code;
                    }else if("USA".equals(market)){
                        code = "N" + code;
                    }
                    if(code.equals(multiStockChildren.code)){
                        int _qty = 0;
                        int _qty_t_1 = 0;
                        int _qty_t_2 = 0;
                        try {
                            _qty = NumberUtil.getInt(vals.history_holding, 0, 10);
                        } catch (Exception e) {
                        }
                        try {
                            _qty_t_1 = NumberUtil.getInt(vals.qty_t_1, 0, 10);
                        } catch (Exception e) {
                        }
                        try {
                            _qty_t_2 = NumberUtil.getInt(vals.qty_t_2, 0, 10);
                        } catch (Exception e) {
                        }
                        // The quantity used for valuation is history_holding + qty_t_1 + qty_t_2,
                        // with unparseable values counted as 0.
                        int sum = _qty + _qty_t_1 + _qty_t_2;
                        // A nominal price of 0 falls back to the previous close. Example: price
                        // 12, avg_price 10 and quantity 1000 give market value 12000, profit 2000
                        // and rate 20 formatted to two decimals. An avg_price at or below 0.00001
                        // gives rate "0".
                        Float price = multiStockChildren.nominalPrice;
                        if(price == 0){
                            price = multiStockChildren.prvClosePrice;
                        }
                        vals.stockName = multiStockChildren.name;
                        vals.nominalPrice =  String.valueOf(price);
                        vals.market_value = String.valueOf(price*sum);
                        vals.profitLoss = String.valueOf((price - NumberUtil.getDouble(vals.avg_price, 0.0)) * sum);
                        Double avg= NumberUtil.getDouble(vals.avg_price, 0.0);
                        if (avg > 0.00001) {
                            String bilie = String.valueOf((price - avg) / avg * 100);
                            vals.profitLossRate = NumberUtil.decimalFormat(NumberUtil.getDouble(bilie, 0.0), 2);
                        }else{
                            vals.profitLossRate="0";
                        }
                        break;
                    }
                }
            }
        }
        tradeStock.result = "1";
        return tradeStock;
    }

    @Override
    public PowerInfo buyMax(String accountId, String stockCode, String price, boolean bIsWarrant,String marketCode) {
        PowerInfo info = new PowerInfo();
        int nLotSize = 0;
        String[] stocknum = this.queryStock(stockCode,marketCode);
        // Only an array shorter than five elements is read, and its first element is the lot size.
        if (stocknum != null && stocknum.length < 5) {
            nLotSize = NumberUtil.getInt(stocknum[0], 0, 10);
        }
        if ("CNY".equals(marketCode) || "SGT".equals(marketCode)) {
            nLotSize = 100;
        } else {
            if (nLotSize < 1) {
                info.result = "1";
                info.maxBuy = "0";
                return info;
            }
        }
        Double dbBusiness = NumberUtil.getDouble(price, 0.0); //当前价值
        Double dbCurrToHKD = 0.0;
        Double dbPurchasingPower = 0.0; //购买力
        String buyCapacity = fundsInfo.buyCapacity;
        if(buyCapacity==null || "".equals(buyCapacity.trim())){
            buyCapacity="0";
        }
        dbPurchasingPower =NumberUtil.getDouble(buyCapacity, 0.0);
        //交易费用最大股数
        Double dMaxShares = Math.floor(dbPurchasingPower / NumberUtil.getDouble(price, 0.0));
        Double maxgusu = Math.floor(dMaxShares / nLotSize);
        double MaxShares = (Math.floor(maxgusu) * nLotSize);
        Double fee = CalcBuyOrder_Fee(userCommissionInfo, dbBusiness * MaxShares, bIsWarrant);
        Double sum = dbBusiness * MaxShares + fee;
        Double fee1 = null;
        // For a fee above 10000 and more than 2000 lots, the search runs in three steps. The first
        // loop drops 1000 lots per step until the total fits. The second adds one lot at a time
        // until the total is no longer under the power. The last lot added is then taken back.
        if(fee>10000 && maxgusu>2000){
            boolean istrue = false;
            while (sum > dbPurchasingPower && MaxShares > 0) {
                MaxShares = MaxShares - (nLotSize * 1000);
                maxgusu = maxgusu - 1000;
                fee1= CalcBuyOrder_Fee(userCommissionInfo, dbBusiness * MaxShares, bIsWarrant);
                sum = dbBusiness * MaxShares + fee1;
            }
            istrue = false;
            while (sum < dbPurchasingPower && MaxShares > 0) {
                istrue = true;
                MaxShares += nLotSize;
                maxgusu = maxgusu + 1;
                fee1= CalcBuyOrder_Fee(userCommissionInfo, dbBusiness * MaxShares, bIsWarrant);
                sum = dbBusiness * MaxShares + fee1;
            }
            if(istrue){
                MaxShares = MaxShares - nLotSize;
                maxgusu = maxgusu -1;
            }
        }else{
            // Otherwise one lot is removed per step until cost plus fee fits or the quantity
            // reaches 0.
            while (sum > dbPurchasingPower && MaxShares > 0) {
                MaxShares = MaxShares - nLotSize;
                maxgusu = maxgusu - 1;
                fee1= CalcBuyOrder_Fee(userCommissionInfo, dbBusiness * MaxShares, bIsWarrant);
                sum = dbBusiness * MaxShares + fee1;
            }
        }
        // A quantity below one lot, including a negative one left by the coarse steps, reports 0.
        // maxBuy is the double as text, for example "3000.0".
        if (MaxShares < nLotSize) {
            MaxShares = 0.0;
        }
        info.result = "1";
        info.maxBuy = String.valueOf(MaxShares);
        return info;
    }

    @Override
    public PowerInfo sellMax(String accountId, String stockCode, String marketCode) {
        PowerInfo info = new PowerInfo();
        int sum = 0;
        if (tradeStock != null) {
            List<TradeStockInfo> lists = tradeStock.stockList;
            for (int i = 0; i < lists.size(); i++) {
                TradeStockInfo strs = lists.get(i);
                String code = strs.stock_code;
                if (stockCode.equals(code)) {
                    info.result = "1";
                    if ("HKG".equals(marketCode)) {
                        sum += NumberUtil.getInt(strs.history_holding, 0, 10) + NumberUtil.getInt(strs.qty_t_1, 0, 10)+ NumberUtil.getInt(strs.qty_t_2, 0, 10) -NumberUtil.getInt(strs.qty_on_hold, 0, 10);
                    } else if ("CNY".equals(marketCode) || "SGT".equals(marketCode)) {
                        sum += NumberUtil.getInt(strs.availableQty, 0, 10);
                    }

                }
            }
        }
        info.result = "1";
        info.maxSell = String.valueOf(sum);
        return info;
    }

    @Override
    public PowerInfo calMax(String accountId, String orderId, String price, boolean bIsWarrant,String marketCode) {
        PowerInfo info = new PowerInfo();
        if (orderId == null || "".equals(orderId)) {
            throw new NullPointerException("execute calMax Method orderid parameter is null ... ! please checking ... ");
        } else {
            OrderInfo orderInfo = null;
            if (orderMain != null) {
                List<OrderInfo> list = orderMain.orderList;
                // The loop leaves orderInfo set only when an id matched, because each entry that
                // does not match resets it to null.
                for (int i = 0; i < list.size(); i++) {
                    orderInfo = list.get(i);
                    if (orderId.equals(orderInfo.orderId)) {
                        break;
                    }
                    orderInfo = null;
                }
            }
            if (orderInfo == null) {
                throw new NullPointerException("execute calMax Method not find orderInfo object ! please checking ... ");
            } else {
                String orderSide = orderInfo.orderSide;
                int osQuantity = NumberUtil.getInt(orderInfo.osQuantity, 0, 10);
                double orderPrice = NumberUtil.getDouble(orderInfo.orderPrice, 0.0);
                int FilledQty = NumberUtil.getInt(orderInfo.filledQuantity, 0, 10);
                String stockCode = orderInfo.stockCode;
                if ("1".equals(orderSide)) {
                    String[] stocknum = this.queryStock(stockCode,marketCode);
                    int nLotSize = 0;
                    if (stocknum != null && stocknum.length < 5) {
                        nLotSize = NumberUtil.getInt(stocknum[0], 0, 10);
                    }
                    if (nLotSize < 1) {
                        info.result = "1";
                        info.maxBuy = "0";
                    } else {
                        Double dbBusiness = NumberUtil.getDouble(price, 0.0); //当前价值
                        Double dbCurrToHKD = 0.0;
                        Double dbPurchasingPower = 0.0; //购买力
                        String buyCapacity = fundsInfo.buyCapacity;
                        if(buyCapacity==null || "".equals(buyCapacity.trim())){
                            buyCapacity="0";
                        }
                        dbPurchasingPower=NumberUtil.getDouble(buyCapacity, 0.0);
                        int nMaxBuyNum = 0; //下单量
                        // The outstanding quantity times the order price, plus its fee, is added
                        // to the power, since that amount is already committed to this order. For
                        // example, 1000 outstanding at 5 with a fee of 60 adds 5060.
                        Double dbOSQtyPower = (osQuantity * orderPrice) + CalcBuyOrder_Fee(this.userCommissionInfo, (osQuantity * orderPrice), bIsWarrant);
                        dbPurchasingPower = dbPurchasingPower + dbOSQtyPower;
                        // A power still at or below 0 after the add-back answers "0" straight
                        // away.
                        if (dbPurchasingPower <= 0) {
                            info.result = "1";
                            info.maxBuy = "0";
                        } else {
                            //交易费用最大股数
                            Double dMaxShares = Math.floor(dbPurchasingPower / NumberUtil.getDouble(price, 0.0));
                            int maxgusu = (int) Math.floor(dMaxShares / nLotSize);
                            Double MaxShares = (Math.floor(maxgusu) * nLotSize);
                            Double fee = CalcBuyOrder_Fee(this.userCommissionInfo, (dbBusiness * MaxShares), bIsWarrant);
                            Double sum = dbBusiness * MaxShares + fee;
                            if(fee>10000 && maxgusu>2000){
                                boolean istrue = false;
                                while (sum > dbPurchasingPower && MaxShares > 0) {
                                    MaxShares = MaxShares - (nLotSize * 1000);
                                    maxgusu = maxgusu - 1000;
                                    fee = CalcBuyOrder_Fee(this.userCommissionInfo, (dbBusiness * MaxShares), bIsWarrant);
                                    sum = dbBusiness * MaxShares + fee;
                                }
                                while (sum < dbPurchasingPower && MaxShares > 0) {
                                    istrue = true;
                                    MaxShares += nLotSize;
                                    maxgusu = maxgusu + 1;
                                    fee = CalcBuyOrder_Fee(this.userCommissionInfo, (dbBusiness * MaxShares), bIsWarrant);
                                    sum = dbBusiness * MaxShares + fee;
                                }
                                if(istrue){
                                    MaxShares = MaxShares - nLotSize;
                                    maxgusu = maxgusu -1;
                                }
                            }else{
                                while (sum > dbPurchasingPower && MaxShares > 0) {
                                    MaxShares = MaxShares - nLotSize;
                                    maxgusu = maxgusu - 1;
                                    fee = CalcBuyOrder_Fee(this.userCommissionInfo, (dbBusiness * MaxShares), bIsWarrant);
                                    sum = dbBusiness * MaxShares + fee;
                                }
                            }
                            if (MaxShares < nLotSize) {
                                dbCurrToHKD = 0.0;
                            }
                            nMaxBuyNum = maxgusu*nLotSize + FilledQty;
                            info.result = "1";
                            Integer sumgusu = nMaxBuyNum;
                            info.maxBuy = String.valueOf(sumgusu);
                        }
                    }
                } else {
                    String[] stocknum = this.queryStock(stockCode,marketCode);
                    int nLotSize = 0;
                    if (stocknum != null && stocknum.length < 5) {
                        nLotSize = NumberUtil.getInt(stocknum[0], 0, 10);
                    }
                    if (nLotSize < 1) {
                        info.result = "1";
                        info.maxSell = "0";
                    } else {
                        int sum = 0;
                        if (tradeStock != null) {
                            List<TradeStockInfo> lists = tradeStock.stockList;
                            for (int i = 0; i < lists.size(); i++) {
                                TradeStockInfo strs = lists.get(i);
                                if (stockCode.equals(strs.stock_code)) {
                                    info.result = "1";
                                    if ("HKG".equals(marketCode)) {
                                        sum += NumberUtil.getInt(strs.history_holding, 0, 10) + NumberUtil.getInt(strs.qty_t_1, 0, 10)+ NumberUtil.getInt(strs.qty_t_2, 0, 10) -NumberUtil.getInt(strs.qty_on_hold, 0, 10);
                                    } else if ("CNY".equals(marketCode) || "SGT".equals(marketCode)) {
                                        // CNY and SGT combine history_holding, qty_t_1, qty_t_2,
                                        // qty_on_hold, Freeze_Qty and DTDC_Qty with the signs
                                        // shown.
                                        sum += NumberUtil.getInt(strs.history_holding, 0, 10) - NumberUtil.getInt(strs.qty_t_1, 0, 10)+NumberUtil.getInt(strs.qty_t_2, 0, 10)
                                                -NumberUtil.getInt(strs.qty_on_hold, 0, 10) -NumberUtil.getInt(strs.Freeze_Qty, 0, 10) + NumberUtil.getInt(strs.DTDC_Qty, 0, 10) ;
                                    }
                                }
                            }
                        }
                        info.result = "1";
                        // osQuantity / nLotSize is integer division, so 2500 with a lot of 1000
                        // gives 2 lots (2000). With 900 held the answer is 2900.0. A total not
                        // above one lot returns the outstanding quantity unchanged.
                        int maxgusu = (int) Math.floor(osQuantity / nLotSize);
                        Double MaxShares = (Math.floor(maxgusu) * nLotSize);
                        Double maxSell = sum +MaxShares;
                        if (maxSell>nLotSize) {
                            info.maxSell = String.valueOf(maxSell);
                        } else {
                            info.maxSell = String.valueOf(osQuantity);
                        }
                    }
                }
            }
        }
        return info;
    }

    @Override
    public String setDefaultAccount(String accountId) {
        Domain domain = new Domain();
        domain.setType("CMSS_CR_SDA");
        domain.AddProp("AI",accountId);
        domain.AddProp("LI",GlobalUtilTrade.tradeLoginId);
        byte[] setAccountid = datautil.commonDomain(domain,deskey,31820);
        String result= null;
        try {
            result = "1";
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String[] queryStock(String stockCode, String marketCode) {
        String[] res = null;
        this.dataService = DataService.getInstance(0);
        StockInfo stockInfo = new StockInfo();
        String am = "E";
        String code = stockCode;
        if ("HKG".equals(marketCode)) {
            am = "E";
        } else if ("CNY".equals(marketCode)) {
            am = "B";
        } else if ("SGT".equals(marketCode)) {
            am = "A";
        }
        else if ("USA".equals(marketCode)) {
            am = "N";
        }
        stockInfo.reqCode = am + code;
        stockInfo.reqType = 0;
        stockInfo.state = 0;
        dataService.searchStockInfo(stockInfo);
        try {
            for(int t = 5;  t < 5000 && dataService.model!= null && dataService.model.state == 0 ; t+=5){
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The model is read whatever its state after the poll, so a reply that has not arrived
        // still yields an array built from the model's current content.
        StockInfo stockInfo1 = (StockInfo) dataService.model;
        if(stockInfo1 != null) {
            res = new String[]{String.valueOf(stockInfo1.lotSize),String.valueOf(stockInfo1.name),String.valueOf(stockInfo1.nominalPrice),String.valueOf(stockInfo1.itemType)};
        }
        return res;
    }

    @Override
    public OrderMain getTodayOsOrder(String accountId, int refreshFlag) {
        OrderMain newOrderMain = new OrderMain();
        OrderMain orderMain = getOrderList(accountId,refreshFlag);
        if(orderMain != null ){
            newOrderMain.result = orderMain.result;
            ArrayList<OrderInfo> newOrderList = new ArrayList<OrderInfo>();
            int size = orderMain.orderList.size();
            for (int i = 0; i < size; i++) {
                OrderInfo orderInfo = orderMain.orderList.get(i);
                double osQty = NumberUtil.getDouble(orderInfo.osQuantity,0.0);
                if(osQty > 0){
                    newOrderList.add(orderInfo);
                }
            }
            newOrderMain.orderList = newOrderList;
            return newOrderMain;
        }
        return newOrderMain;
    }

    @Override
    public OrderMain getOrderList(String accountId, int refreshFlag) {
        if(!(refreshFlag==1) && "1".equals(orderMain.result)){
            orderMain.result="1";
            return (OrderMain)Tools.deepClone(orderMain);
        }else{
            orderMain = new OrderMain();
            Domain today_Trade_domain = new Domain("RRI",null);
            today_Trade_domain.AddProp("TY",0);
            today_Trade_domain.AddProp("FD",this.getToday());
            today_Trade_domain.AddProp("TD",this.getToday());
            today_Trade_domain.AddProp("OR",null);
            today_Trade_domain.AddProp("SN",null);
            today_Trade_domain.AddProp("CC",null);
            byte[] balance_byte = datautil.commonDomain(today_Trade_domain,this.deskey,31415);
            try {
                ISRECEIVEDATAOVER = false;
                // REQUESTCODE 1, not 31415, tells execDomain to treat LOI records as today's
                // orders, each one replacing any entry with the same OID.
                this.REQUESTCODE = 1;
                this.socket_conn.send(balance_byte);
                this.execWaiteData();
                if (!this.ISRECEIVEDATAOVER) {
                    orderMain.result ="-64";
                    return (OrderMain)Tools.deepClone(orderMain);
                }else{
                    if (this.result != null) {
                        String result =  this.result;
                        orderMain.result = DataUtil.errorCodeChange(result);
                        this.result = null;
                        return (OrderMain)Tools.deepClone(orderMain);
                    }
                }
                ISRECEIVEDATAOVER = false;
                ISREQUESTTODAYTRADE = true;
            } catch (Exception e) {
                Log.e(getClass().getName(),"execute login mehtod error info:"+ e.getMessage());
                if (e instanceof SocketTimeoutException) {
                    orderMain.result ="-64";
                }else{
                    orderMain.result ="-1";
                }
                return (OrderMain)Tools.deepClone(orderMain);
            }finally {
                this.REQUESTCODE = 0;
                ISRECEIVEDATAOVER = false;
                this.result = null;
            }
        }
        // Reached after a cache hit or a completed fetch without error text. A fetch that
        // completes with zero LOI records also ends in "1", with an empty list.
        orderMain.result="1";
        return (OrderMain)Tools.deepClone(orderMain);
    }

    /**
     * Maps an LOI domain to OrderInfo. A known market prefix is removed from SC when present:
     * "HK;H;" is 5 characters, "CN;MAMK;" and "US;NYSE;" are 8. The code is then padded, HKG
     * through Tools.fillStockCodeByZero and CNY and SGT to 6 digits in the same way as
     * getStockInfo.
     */
    private OrderInfo  getOrderInfo(Domain domain){
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.orderId = domain.GetVal("OID");
        orderInfo.accountId = domain.GetVal("AID");
        orderInfo.date = domain.GetVal("DT");
        orderInfo.time = domain.GetVal("TM");
        orderInfo.marketCode = domain.GetVal("EC");
        if("HKG".equals(orderInfo.marketCode)){
            orderInfo.stockCode = domain.GetVal("SC").indexOf("HK;H;") != -1 ? domain.GetVal("SC").substring(5, domain.GetVal("SC").length()) : domain.GetVal("SC");
            orderInfo.stockCode =  Tools.fillStockCodeByZero(orderInfo.stockCode);
        }else if("CNY".equals(orderInfo.marketCode)){
            orderInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - orderInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                if (orderInfo.stockCode.length() == 5) {
                    orderInfo.stockCode = "6" + orderInfo.stockCode;
                } else {
                    orderInfo.stockCode = "0" + orderInfo.stockCode;
                }
            }
        }else if("SGT".equals(orderInfo.marketCode)){
            // SGT codes are stripped with the same CN;MAMK; check as CNY, then padded with zeros
            // only.
            orderInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - orderInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                orderInfo.stockCode = "0" + orderInfo.stockCode;
            }
        }else if("USA".equals(orderInfo.marketCode)){
            orderInfo.stockCode = domain.GetVal("SC").indexOf("US;NYSE;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
        }
        orderInfo.orderType = domain.GetVal("OT");
        orderInfo.orderSide = domain.GetVal("OS");
        orderInfo.orderPrice = domain.GetVal("OP");
        orderInfo.priceType = domain.GetVal("HKE");
        orderInfo.filledQuantity = domain.GetVal("FQ");
        orderInfo.averagePrice = domain.GetVal("AV");
        orderInfo.osQuantity = domain.GetVal("OSQ");
        orderInfo.orderQuantity = domain.GetVal("OQ");
        orderInfo.orderStatus = domain.GetVal("OSS");
        orderInfo.hostMessage = domain.GetVal("HT");
        return orderInfo;
    }

    @Override
    public OrderMain getOrderHistory(String accountId, String beginDate, String endDate, int refreshFlag) {
        this.hostoryOrderMain = new OrderMain();
        getDataUtilInstance();
        Domain domain = new Domain("RRI",null);
        domain.AddProp("TY",0);
        domain.AddProp("FD",beginDate);
        domain.AddProp("TD",endDate);
        domain.AddProp("OR",null);
        domain.AddProp("SN",null);
        domain.AddProp("CC",null);
        byte[] historyorder = datautil.commonDomain(domain,deskey,31415);
        try {
            this.REQUESTCODE = 31415;
            this.ISRECEIVEDATAOVER = false;
            this.socket_conn.send(historyorder);
            this.execWaiteData();
            if (!this.ISRECEIVEDATAOVER) {
                this.hostoryOrderMain.result = "-64";
                return (OrderMain)Tools.deepClone(hostoryOrderMain);
            }else{
                if (this.result != null) {
                    String result = this.result;
                    this.hostoryOrderMain.result =DataUtil.errorCodeChange(result);
                    this.result = null;
                    return (OrderMain)Tools.deepClone(hostoryOrderMain);
                }
            }
            this.REQUESTCODE = 0;
            ISRECEIVEDATAOVER = false;
        } catch (Exception e) {
            Log.e(getClass().getName(),"execute login mehtod error info:"+ e.getMessage());
            if (e instanceof SocketTimeoutException) {
                this.hostoryOrderMain.result ="-64";
            }else{
                this.hostoryOrderMain.result ="-1";
            }
            return (OrderMain)Tools.deepClone(hostoryOrderMain);
        }finally {
            this.REQUESTCODE = 0;
            ISRECEIVEDATAOVER = false;
            this.result = null;
        }
        hostoryOrderMain.result = "1";
        return (OrderMain)Tools.deepClone(hostoryOrderMain);
    }

    @Override
    public OrderMain getTradeList(String accountId, int refreshFlag) {
        OrderMain newOrderMain = new OrderMain();
        OrderMain orderMain = getOrderList(accountId,refreshFlag);
        if(orderMain != null ){
            newOrderMain.result = orderMain.result;
            ArrayList<OrderInfo> newOrderList = new ArrayList<OrderInfo>();
            int size = orderMain.orderList.size();
            for (int i = 0; i < size; i++) {
                OrderInfo orderInfo = orderMain.orderList.get(i);
                double filledQty = NumberUtil.getDouble(orderInfo.filledQuantity,0.0);
                if(filledQty > 0){
                    newOrderList.add(orderInfo);
                }
            }
            newOrderMain.orderList = newOrderList;
            return newOrderMain;
        }
        return newOrderMain;
    }

    /**
     * Maps an order-style domain to TradeInfo, reading the market from EC and taking OP as the
     * trade price. getTradeInfo differs only in reading the market from EXC.
     */
    private TradeInfo getTreadInfo(Domain domain) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.orderId = domain.GetVal("OID");
        tradeInfo.accountId = domain.GetVal("AID");
        tradeInfo.date = domain.GetVal("DT");
        tradeInfo.time = domain.GetVal("TM");
        tradeInfo.marketCode = domain.GetVal("EC");
        if("HKG".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("HK;H;") != -1 ? domain.GetVal("SC").substring(5, domain.GetVal("SC").length()) : domain.GetVal("SC");
            tradeInfo.stockCode =  Tools.fillStockCodeByZero(tradeInfo.stockCode);
        }else if("CNY".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                if (tradeInfo.stockCode.length() == 5) {
                    tradeInfo.stockCode = "6" + tradeInfo.stockCode;
                } else {
                    tradeInfo.stockCode = "0" + tradeInfo.stockCode;
                }
            }
        }else if("SGT".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                tradeInfo.stockCode = "0" + tradeInfo.stockCode;
            }
        }else if("USA".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("US;NYSE;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
        }
        tradeInfo.orderSide = domain.GetVal("OS");
        tradeInfo.tradePrice = domain.GetVal("OP");
        tradeInfo.filledQuantity = domain.GetVal("FQ");
        return tradeInfo;
    }

    @Override
    public String handleOrder(String orderId, String orderType, String orderMode, String stockCode, String price, String priceType, String quantity, String broken,String marketCode) {
        String result;
        try {
            Domain domain = new Domain("OR","");
            domain.AddProp("OAT",orderType);
            domain.AddProp("OID",orderId);
            domain.AddProp("AID",GlobalUtilTrade.trac);
            domain.AddProp("SC",stockCode);
            domain.AddProp("OS", orderMode);
            domain.AddProp("OP",price);
            domain.AddProp("OTP",priceType);
            domain.AddProp("TPW",GlobalUtilTrade.tradePwd);
            domain.AddProp("IB",broken);
            domain.AddProp("OQ",quantity);
            domain.AddProp("EC",marketCode);
            byte[] byteconect = datautil.commonDomain(domain,deskey,31008);
            this.REQUESTCODE = 31008;
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(byteconect);
            this.execWaiteData();
            if (!this.ISRECEIVEDATAOVER) {
                return "-64";
            }else{
                if (this.result != null) {
                    result = this.result;
                    this.result = null;
                    result = DataUtil.errorCodeChange(result);
                    return result;
                }
            }
            // Reaching this point means the flag was set with no error text, which handleOrder
            // counts as acceptance.
            result = "1";
            this.REQUESTCODE = 0  ;
            ISRECEIVEDATAOVER = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(),"exectue mehtod error info:"+e.getMessage());
            if(e instanceof SocketTimeoutException){
                return "-64";
            }else{
                return "-1";
            }
        }finally {
            this.REQUESTCODE = 0  ;
            ISRECEIVEDATAOVER = false;
            this.result = null;
        }
        return result;
    }

    @Override
    public TradeMain getTradeHistory(String accountId, String beginDate, String endDate, int refreshFlag) {
        hostoryTradeMain = new TradeMain();
        Domain domain = new Domain("RRI",null);
        domain.AddProp("TY",0);
        domain.AddProp("FD",beginDate);
        domain.AddProp("TD",endDate);
        domain.AddProp("OR",null);
        domain.AddProp("SN",null);
        domain.AddProp("CC",null);
        byte[] historyorder = datautil.commonDomain(domain,deskey,31417);
        try {
            this.REQUESTCODE = 31417;
            this.ISRECEIVEDATAOVER = false;
            this.socket_conn.send(historyorder);
            this.execWaiteData();
            if (!this.ISRECEIVEDATAOVER) {
                this.hostoryTradeMain.result = "-64";
                return (TradeMain)Tools.deepClone(hostoryTradeMain);
            }else{
                if (this.result != null) {
                    String result = this.result;
                    this.hostoryTradeMain.result =DataUtil.errorCodeChange(result);
                    this.result = null;
                    return (TradeMain)Tools.deepClone(hostoryTradeMain);
                }
            }
            this.REQUESTCODE = 0 ;
            ISRECEIVEDATAOVER = false;
        } catch (Exception e) {
            Log.e(getClass().getName(),"execute login mehtod error info:"+ e.getMessage());
            if (e instanceof SocketTimeoutException) {
                this.hostoryTradeMain.result ="-64";
            }else{
                this.hostoryTradeMain.result ="-1";
            }
            return (TradeMain)Tools.deepClone(hostoryTradeMain);
        }finally {
            this.REQUESTCODE = 0;
            ISRECEIVEDATAOVER = false;
            this.result = null;
        }
        hostoryTradeMain.result = "1";
        return (TradeMain)Tools.deepClone(hostoryTradeMain);
    }

    /**
     * Builds a TradeInfo from a THI domain. The market is read from EXC and codes are normalized
     * as in getOrderInfo.
     */
    private TradeInfo getTradeInfo(Domain domain){
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.orderId = domain.GetVal("OID");
        tradeInfo.accountId = domain.GetVal("AID");
        tradeInfo.date = domain.GetVal("DT");
        tradeInfo.time = domain.GetVal("TM");
        tradeInfo.marketCode = domain.GetVal("EXC");
        if("HKG".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("HK;H;") != -1 ? domain.GetVal("SC").substring(5, domain.GetVal("SC").length()) : domain.GetVal("SC");
            tradeInfo.stockCode =  Tools.fillStockCodeByZero(tradeInfo.stockCode);
        }else if("CNY".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                if (tradeInfo.stockCode.length() == 5) {
                    tradeInfo.stockCode = "6" + tradeInfo.stockCode;
                } else {
                    tradeInfo.stockCode = "0" + tradeInfo.stockCode;
                }
            }
        }else if("SGT".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                tradeInfo.stockCode = "0" + tradeInfo.stockCode;
            }
        }else if("USA".equals(tradeInfo.marketCode)){
            tradeInfo.stockCode = domain.GetVal("SC").indexOf("US;NYSE;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
        }
        tradeInfo.orderSide = domain.GetVal("OS");
        tradeInfo.filledQuantity = domain.GetVal("FQ");
        tradeInfo.tradePrice = domain.GetVal("OP");
        return tradeInfo;
    }

    @Override
    public double CalcBuyOrder_Fee(Domain auserCommissionInfo, double MaxShares, boolean bIsWarrant) {
        // A non-positive amount returns 0, so no minimum charge applies once a search loop reaches
        // zero shares.
        if(MaxShares <=0){
            return 0.0;
        }
        String m_dbCommisionRate = "0"; //佣金
        String m_dbMinCommision = "0";//最小佣金
        String m_dbLevyRate = "0";//交易征费
        String m_dbStampRate = "0";//印花税
        String m_dbTariff = "0";//交易费
        double CCASSRate = 0.002;//中央结算系统费
        int CCASSMin = 2;
        int CCASSMax = 300;
        if(userCommissionInfo!=null){
            m_dbCommisionRate = userCommissionInfo.GetVal("CR");
            if(m_dbCommisionRate==null || "".equals(m_dbCommisionRate.trim())){
                m_dbCommisionRate="0";
            }
            m_dbMinCommision = userCommissionInfo.GetVal("MC");
            if(m_dbMinCommision==null || "".equals(m_dbMinCommision.trim())){
                m_dbMinCommision="0";
            }
            String lr = userCommissionInfo.GetVal("LR");
            lr = "0.008";
            if(lr==null || "".equals(lr.trim())){
                m_dbLevyRate="0";
            }else{
                m_dbLevyRate =lr;
            }
            String sr = userCommissionInfo.GetVal("SR");
            sr = "0.1";
            if(sr==null || "".equals(sr.trim())){
                m_dbStampRate = "0";
            }else{
                m_dbStampRate =sr;
            }
            String tf = userCommissionInfo.GetVal("TF");
            if(tf==null || "".equals(tf.trim())){
                m_dbTariff = "0";
            }else{
                m_dbTariff =tf;
            }
        }
        // Commission is the rate as a percent of the amount, raised to the MC minimum when lower.
        // For example, 0.25 on 20000 gives 50, which an MC of 100 lifts to 100.
        Double commision = NumberUtil.getDouble(m_dbCommisionRate, 0.0)*MaxShares/100; // 佣金不足，按最低佣金收取
        if (commision < NumberUtil.getDouble(m_dbMinCommision, 0.0))
            commision = NumberUtil.getDouble(m_dbMinCommision, 0.0);
        Double FeeOther = (NumberUtil.getDouble(m_dbLevyRate, 0.0)*MaxShares/100); // 股交所徵费
        Double FeeOther2 = 0.0;
        // Stamp duty is rounded up to a whole unit and skipped for warrants. For example, 0.1% of
        // 12345 is 12.345, charged as 13.
        if(!bIsWarrant){ // 印花税（向上取整）（窝轮的印花税为0）
            FeeOther2 = Math.ceil(NumberUtil.getDouble(m_dbStampRate, 0.0)*MaxShares/100);
        }
        FeeOther += FeeOther2;
        // CCASS is 0.002% of the amount, clamped to the range 2 to 300. 50000 gives 1, raised to
        // 2, and 20000000 gives 400, cut to 300.
        double dbCcass = MaxShares * CCASSRate / 100; // 中央结算系统费 （最小2元、最高300元）
        if (dbCcass < CCASSMin)dbCcass = CCASSMin;
        if (dbCcass > CCASSMax)dbCcass = CCASSMax;
        Double fee = commision +FeeOther + NumberUtil.getDouble(m_dbTariff, 0.0) + dbCcass; //交易费用
        return fee;
    }



    @Override
    public double CalcBuyOrder_Fee_CNY( double MaxShares,String buyOrSale) {
        double handleFeeRate = 0.00487;//交易所手续费
        double handleFee = MaxShares*(handleFeeRate/100);
        double ZgFeeRate = 0.002;//证管费
        double ZgFee = MaxShares*(ZgFeeRate/100);
        double transferFeeRate = 0.002;//过户费
        double transferFee = MaxShares*(transferFeeRate/100);
        double transferFee2= MaxShares*(transferFeeRate/100);
        double stampFeeRate = 0.1;//印花税
        double stampFee = MaxShares*(stampFeeRate/100);
        double commissionRate = 0.2;//佣金
        double commissionFee = MaxShares*(commissionRate/100);
        if(commissionFee<100){
            commissionFee=100;
        }
        double allFee = 0;

        if(!buyOrSale.equals("B")){
            allFee = handleFee+ZgFee+transferFee+transferFee2+commissionFee+stampFee;
        }else{
            allFee = handleFee+ZgFee+transferFee+transferFee2+commissionFee;
        }
        return allFee;
    }

    @Override
    public String[] calOrderFee(String stockCode, String orderSide, String price, String num) {
        return null;
    }

    /**
     * Formats the current local date with dateformat (day, month, four-digit year). This form is
     * sent as FD and TD in the today-order requests.
     */
    public String getToday() {
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
        return sdf.format(new Date());
    }
    /**
     * Same as above with a caller-chosen SimpleDateFormat pattern. A new formatter is made on each
     * call.
     */
    public String getToday(String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date());
    }

    @Override
    public CashMain getCashList(String accountId, int refreshFlag) {
        if (!ISREQUESTCASHMOVEMENT || refreshFlag==1) {
            cashMain = new CashMain();
            byte[] balance_byte = datautil.commonDomain(static_domain, this.deskey, 31413);
            try {
                // CM tables received while REQUESTCODE is 31413 replace cashMain, so the method
                // returns whatever the handler left in the field.
                this.REQUESTCODE = 31413;
                ISRECEIVEDATAOVER = false;
                this.socket_conn.send(balance_byte);
                this.execWaiteData();
                this.REQUESTCODE = 0;
                if (!this.ISRECEIVEDATAOVER) {
                    this.cashMain.result = "-64";
                    return (CashMain)Tools.deepClone(cashMain);
                } else {
                    if (this.result != null) {
                        this.cashMain.result = DataUtil.errorCodeChange(this.result);
                        this.result = null;
                        return (CashMain)Tools.deepClone(cashMain);
                    }
                }
                this.ISREQUESTCASHMOVEMENT = true;
            } catch (Exception e) {
                Log.e(getClass().getName(), "execute getCashList mehtod error info:" + e.getMessage());
                if (e instanceof SocketTimeoutException) {
                    this.cashMain.result = "-64";
                } else {
                    this.cashMain.result = "-1";
                }
                return (CashMain)Tools.deepClone(cashMain);
            } finally {
                this.REQUESTCODE = 0;
                ISRECEIVEDATAOVER = false;
                this.result = null;
            }
        }
        cashMain.result="1";
        return (CashMain)Tools.deepClone(cashMain);
    }

    @Override
    public StockMain getStockRecordList(String accountId, int refreshFlag) {
        if (!ISREQUESTSTOCKMOVEMENT || refreshFlag==1) {
            stockMain = new StockMain();
            byte[] balance_byte = datautil.commonDomain(static_domain, this.deskey, 31414);
            try {
                this.REQUESTCODE = 31414;
                ISRECEIVEDATAOVER = false;
                this.socket_conn.send(balance_byte);
                this.execWaiteData();
                this.REQUESTCODE = 0;
                if (!this.ISRECEIVEDATAOVER) {
                    this.stockMain.result = "-64";
                    return (StockMain)Tools.deepClone(stockMain);
                } else {
                    if (this.result != null) {
                        this.stockMain.result = DataUtil.errorCodeChange(this.result);
                        this.result = null;
                        return (StockMain)Tools.deepClone(stockMain);
                    }
                }
                this.ISREQUESTSTOCKMOVEMENT = true;
            } catch (Exception e) {
                Log.e(getClass().getName(), "execute getStockRecordList mehtod error info:" + e.getMessage());
                if (e instanceof SocketTimeoutException) {
                    this.stockMain.result = "-64";
                } else {
                    this.stockMain.result = "-1";
                }
                return (StockMain)Tools.deepClone(stockMain);
            } finally {
                this.REQUESTCODE = 0;
                ISRECEIVEDATAOVER = false;
            }
        }
        stockMain.result="1";
        return (StockMain)Tools.deepClone(stockMain);
    }

    @Override
    public TradeDetailMain getTradeDetailList(String orderid) {
        this.tradeDetailMain = new TradeDetailMain();
        this.tradeDetailMain.result="1";
        Domain domain = new Domain("RRI",null);
        domain.AddProp("TY",0);
        domain.AddProp("FD",null);
        domain.AddProp("TD",null);
        domain.AddProp("OR",orderid);
        domain.AddProp("SN",null);
        domain.AddProp("CC",null);
        byte[] balance_byte = datautil.commonDomain(domain,this.deskey,31416);
        try {
            this.REQUESTCODE = 31416;
            ISRECEIVEDATAOVER = false;
            this.socket_conn.send(balance_byte);
            this.execWaiteData();
            this.REQUESTCODE = 0 ;
            if (!this.ISRECEIVEDATAOVER) {
                this.tradeDetailMain.result ="-64";
                return (TradeDetailMain)Tools.deepClone(tradeDetailMain);
            }else{
                if (this.result != null) {
                    this.tradeDetailMain.result =DataUtil.errorCodeChange(this.result);
                    this.result = null;
                    return (TradeDetailMain)Tools.deepClone(tradeDetailMain);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(),"execute login mehtod error info:"+ e.getMessage());
            if (e instanceof SocketTimeoutException) {
                this.tradeDetailMain.result ="-64";
            }else{
                this.tradeDetailMain.result ="-1";
            }
            return (TradeDetailMain)Tools.deepClone(tradeDetailMain);
        }finally {
            this.REQUESTCODE = 0;
            ISRECEIVEDATAOVER = false;
            this.result = null;
        }
        tradeDetailMain.result="1";
        return (TradeDetailMain)Tools.deepClone(tradeDetailMain);
    }

    @Override
    public TradeDetailMain pushTradeDetailList(String orderid) {
        this.tradeDetailMain.result="1";
        return (TradeDetailMain)Tools.deepClone(tradeDetailMain);
    }

    /**
     * Maps an LDI domain to TradeDetailInfo. The market comes from EXC, the code is normalized as
     * in getOrderInfo, and sequence comes from QSP.
     */
    private TradeDetailInfo getTradetail(Domain domain){
        TradeDetailInfo tradeDetailInfo = new TradeDetailInfo();
        tradeDetailInfo.accountId  = domain.GetVal("AID");
        tradeDetailInfo.date       = domain.GetVal("DT");
        tradeDetailInfo.filledQuantity  = domain.GetVal("FQ");
        tradeDetailInfo.message     = domain.GetVal("HT");
        tradeDetailInfo.orderId     = domain.GetVal("OID");
        tradeDetailInfo.orderPrice  = domain.GetVal("OP");
        tradeDetailInfo.orderQuantity  = domain.GetVal("OQ");
        tradeDetailInfo.orderSide  = domain.GetVal("OS");
        tradeDetailInfo.orderStatus  = domain.GetVal("OSS");
        tradeDetailInfo.osQuantity  = domain.GetVal("OSQ");
        tradeDetailInfo.marketCode  = domain.GetVal("EXC");
        if("HKG".equals(tradeDetailInfo.marketCode)){
            tradeDetailInfo.stockCode = domain.GetVal("SC").indexOf("HK;H;") != -1 ? domain.GetVal("SC").substring(5, domain.GetVal("SC").length()) : domain.GetVal("SC");
            tradeDetailInfo.stockCode =  Tools.fillStockCodeByZero(tradeDetailInfo.stockCode);
        }else if("CNY".equals(tradeDetailInfo.marketCode)){
            tradeDetailInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeDetailInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                if (tradeDetailInfo.stockCode.length() == 5) {
                    tradeDetailInfo.stockCode = "6" + tradeDetailInfo.stockCode;
                } else {
                    tradeDetailInfo.stockCode = "0" + tradeDetailInfo.stockCode;
                }
            }
        }else if("SGT".equals(tradeDetailInfo.marketCode)){
            tradeDetailInfo.stockCode = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeDetailInfo.stockCode.length();
            for (int z = 0; z < len; z++) {
                tradeDetailInfo.stockCode = "0" + tradeDetailInfo.stockCode;
            }
        }else if("USA".equals(tradeDetailInfo.marketCode)){
            tradeDetailInfo.stockCode = domain.GetVal("SC").indexOf("US;NYSE;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
        }
        tradeDetailInfo.time       = domain.GetVal("TM");
        tradeDetailInfo.sequence   = domain.GetVal("QSP");
        return tradeDetailInfo;
    }

    @Override
    public void getNewTradeInfo(String accountid) {

    }

    /**
     * Answers the server challenge and sets up the session DES key
     */
    public void sendChangeInfo(byte[] reChallengeInfo){
        // The first two bytes hold the protocol number, and only a 31301 frame is answered;
        // anything else leaves deskey unchanged. receiveResponse stores the whole frame, so the
        // number is still present and is cut off before decryption.
        int num = NumberUtil.byteArrayToInt(reChallengeInfo, 0, 2);
        if(num==31301){
            /**
             * 去掉 协议号
             */
            byte[] privatecontent = Domain.byteArrayToByte(reChallengeInfo, 2, reChallengeInfo.length - 2);
            /**
             * 用固定密钥解密
             */
            byte[] publiccontent = DES.decryptMode(DES.keyBytes,privatecontent);
            /**
             * 从 publiccontent 获取会话密钥
             */
            deskey = Domain.byteArrayToByte(publiccontent, 32, 24);
            /**
             * 用会话密钥加密 publiccontent
             */
            byte[] privatekey2content = DES.encryptMode(deskey,publiccontent);
            /**
             * 组装 数据包
             */
            byte[] bytekeycontent = new byte[privatekey2content.length + 6];
            // Frame layout: a 4-byte total length that includes the 6 header bytes, the 2-byte
            // protocol 31302, then the encrypted content. A 64-byte payload gives a length field
            // of 70.
            byte[] lenData = NumberUtil.intToByteArray(privatekey2content.length+6, 4);
            byte[] protocalData = NumberUtil.intToByteArray(31302,2);
            /**
             * 设置 len data
             */
            NumberUtil.arrayCopy(lenData, bytekeycontent,0);
            /**
             * 设置 协议号
             */
            NumberUtil.arrayCopy(protocalData,bytekeycontent,4);
            /**
             * 设置 数据内容
             */
            NumberUtil.arrayCopy(privatekey2content,bytekeycontent,6);
            // Clears the flag before sending, but no wait follows; login goes straight on to
            // encode and send the credentials.
            ISRECEIVEDATAOVER = false ;
            socket_conn.send(bytekeycontent);
        }
    }

    /**
     * Recv process Handler
     */
    public synchronized void receiveResponse(byte[] data){
        // Handles each received frame. The first two bytes give the protocol number. A 31303 frame
        // is decrypted with deskey and carries an inner number at offset 4, with the body from
        // offset 6. 10012 and 10013 are ignored, and 31301 is kept whole for sendChangeInfo. Any
        // other number is used as it is, with body offset 0. Because the method is synchronized,
        // frames are handled one at a time.
        if (data != null && data.length >= 2) {
            /**
             * 数据包请求码
             */
            int num = NumberUtil.byteArrayToInt(data, 0, 2);
            /**
             * 数据包退去包头
             */
            byte[] buf = new byte[data.length - 2];
            System.arraycopy(data, 2, buf, 0, data.length - 2);
            byte[] publiclogincontent = null;
            int publicnum=0;
            int bodyOffset=0;
            if(num==31303){
                publiclogincontent = DES.decryptMode(this.deskey,buf);
                publicnum = NumberUtil.byteArrayToInt(publiclogincontent, 4, 2);
                bodyOffset = 6;
            }else{
                if(num ==10012||num ==10013){
                    return;
                }
                // A bare 31003 frame leaves the content null and is dropped at the null check
                // below. Only a 31003 carried inside a 31303 frame is handled.
                if(num!=31003){
                    if(num==31301){
                        this.reChallengeInfo = data;
                        ISRECEIVEDATAOVER = true ;
                        return;
                    }else{
                        publiclogincontent = buf;
                        publicnum = num;
                    }
                }
            }

            int appadd=0;
            /**
             * 源数据包 包头包尾退去
             */
            if(publicnum==31200){}else{
                // Table packets 31018, 31019, 31021 and 31022 start with a two-byte length of a
                // leading block that is skipped. A length of 10 at offset 6 moves the body start
                // to 18.
                if (publicnum == 31018 || publicnum == 31021 || publicnum == 31022 || publicnum == 31019) {
                    if (publiclogincontent != null &&publiclogincontent.length > 2) {
                        int size = NumberUtil.byteArrayToInt(publiclogincontent, bodyOffset, 2);
                        appadd = size + 2;
                    }
                }
            }
            if (publiclogincontent == null) {
                return;
            }
            // The decoded body excludes the header and any skipped block. Table and domain cases
            // parse it, while the others read fixed offsets from the full content.
            byte[] bufferbyte=Domain.byteArrayToByte(publiclogincontent,bodyOffset+appadd,publiclogincontent.length-bodyOffset-appadd);
            switch (publicnum) {
                case 31001:
                    // 31001 carries a one-byte code at offset 6 that becomes result, which makes
                    // the waiting request fail.
                    this.result = String.valueOf(NumberUtil.byteArrayToInt(publiclogincontent, 6, 1));
                    ISRECEIVEDATAOVER = true ;
                    break;
                case 31002:
                    // 31002 layout from offset 6: a 4-byte first-login marker where 0 means first
                    // login, a 4-byte mdf_type, then a 20-byte GBK name at 14 and a 20-byte GBK
                    // password at 34.
                    int isfirstlogin = NumberUtil.byteArrayToInt(publiclogincontent, 6, 4);
                    this.mdf_type = NumberUtil.byteArrayToInt(publiclogincontent, 10, 4);
                    this.mdfUserName = NumberUtil.byteToString(publiclogincontent, 14, 20, "gbk");
                    this.mdfUserPass = NumberUtil.byteToString(publiclogincontent, 34, 20, "gbk");
                    if (isfirstlogin == 0) {
                        /**
                         * 首次登陆
                         */
                        ISFIRSTLOGIN = true ;
                        ISRECEIVEDATAOVER = true;
                    } else {
                        /**
                         * 非首次登陆
                         */
                        ISFIRSTLOGIN = false ;
                    }
                    break;
                case 31003:
                    /**
                     * Server Error Code
                     */
                    String sys_error_result = String.valueOf(NumberUtil.byteArrayToInt(publiclogincontent, 6, 2));
                    Integer result = NumberUtil.getInt(sys_error_result, 0, 10);
                    if (result <= 10000) {
                        this.result = DataUtil.errorCodeChange(sys_error_result);
                        ISRECEIVEDATAOVER = true ;
                    }else if(31010 == result || 31402 == result || 31404 == result || 31406 == result || 31408 == result){
                        ISRECEIVEDATAOVER = true ;
                    }
                    break;
                case 31010:
                    ISRECEIVEDATAOVER = true ;
                    break;
                // 31018 and 31021 end the wait after the table is processed. 31019 and 31022 do
                // not set the flag; when no request is waiting, they push a cash or stock refresh
                // to the current TradeBaseActivity.
                case 31018:
                    /**
                     * ---------------------- Table ----------------------
                     */
                    table.ReInit();
                    table.DePack(bufferbyte);
                    table.setPagenum(publicnum);
                    this.execTable(table);
                    ISRECEIVEDATAOVER = true ;
                    break;
                case 31019:
                    /**
                     * ---------------------- Table ----------------------
                     */
                    table.ReInit();
                    table.DePack(bufferbyte);
                    table.setPagenum(publicnum);
                    this.execTable(table);
                    if(REQUESTCODE == 0 ){
                        Activity activity = BaseActivity.getCurrentActivity();
                        if(activity != null && activity instanceof TradeBaseActivity ){
                            ((TradeBaseActivity) activity).pushData("push_cash_accesss");
                        }
                    }
                    break;
                case 31021:
                    /**
                     * ---------------------- Table ----------------------
                     */
                    table.ReInit();
                    table.DePack(bufferbyte);
                    table.setPagenum(publicnum);
                    this.execTable(table);
                    ISRECEIVEDATAOVER = true ;
                    break;
                case 31022:
                    /**
                     * ---------------------- Table ----------------------
                     */
                    table.ReInit();
                    table.DePack(bufferbyte);
                    table.setPagenum(publicnum);
                    this.execTable(table);
                    if(REQUESTCODE==0){
                        Activity activity = BaseActivity.getCurrentActivity();
                        if(activity != null && activity instanceof TradeBaseActivity ){
                            ((TradeBaseActivity) activity).pushData("push_stock_accesss");
                        }
                    }
                    break;
                case 31027:
                    /**
                     * ---------------------- Table ----------------------
                     */
                    bufferbyte = Domain.byteArrayToByte(bufferbyte, 12, bufferbyte.length-12);
                    Log.i("info", "多币种请求已经收到");
                    table.ReInit();
                    table.DePack(bufferbyte);
                    table.setPagenum(publicnum);
                    System.out.println("===============================");
                    System.out.println(table);
                    System.out.println("===============================");
                    Log.i("info", "多币种请求已经打包");
                    this.execTable(table);
                    ISRECEIVEDATAOVER = true;
                    break;
                case 31200:
                    /**
                     * ---------------------- Domain ----------------------
                     */
                    domain.ReInit();
                    // A domain packet ends a wait only when execDomain decides so, depending on
                    // the domain type and REQUESTCODE.
                    domain.DePack(bufferbyte);
                    domain.setPagenum(publicnum);
                    System.out.println(domain);
                    this.execDomain(domain);
                    break;
                case 31402:
                    ISRECEIVEDATAOVER = true ;
                    break;
                case 31404:
                    ISRECEIVEDATAOVER = true ;
                    break;
            }
        }
    }

    /**
     * Dispatches on domain type. CURR adds currency rates, CB fills the balance and account flags,
     * T stores commission settings or password type, and A stores ATS. SRI updates one holding,
     * LOI one order, THI one history fill and LDI one detail line. QTO ends the current wait and
     * clears REQUESTCODE. CB, SRI and LOI data received while REQUESTCODE is 0 also notify the
     * current TradeBaseActivity.
     */
    private void execDomain(Domain domain) {
        if (domain == null)throw new NullPointerException(getClass().getName() + "\texecute execDomain param domain is null! ");
        Log.e("","execDomain>>>>>>>>>"+domain.toString());
        if ("CURR".equals(domain.getType())) {
            FundsInfo mul_fundsInfo = new FundsInfo();
            mul_fundsInfo.Currency_Code=domain.GetVal("CC");
            mul_fundsInfo.ExchangeRate=domain.GetVal("ER");
            String sum_Current="";
            // The known currency codes are joined into one string and searched with contains, so a
            // code already present is skipped. HKD only updates fundsInfo's code and rate.
            for (int i = 0; i < GlobalUtilTrade.mutil_Rates.size(); i++) {
                sum_Current +=GlobalUtilTrade.mutil_Rates.get(i).Currency_Code;
            }
            if (!sum_Current.contains(mul_fundsInfo.Currency_Code)) {
                if (mul_fundsInfo.Currency_Code.equals("HKD")) {
                    fundsInfo.Currency_Code = mul_fundsInfo.Currency_Code;
                    fundsInfo.ExchangeRate = mul_fundsInfo.ExchangeRate;
                } else {
                    String t1Balance = domain.GetVal("T1");
                    String bM = domain.GetVal("CM");
                    String todayBuy = domain.GetVal("TB");
                    String todaySell = domain.GetVal("TS");
                    mul_fundsInfo.cashOnHold = domain.GetVal("COH");
                    // Cash balance is T1 − TB + TS, and buying power is that balance minus COH.
                    // For example, 5000 − 1200 + 300 gives 4100, and 100 on hold leaves 4000.
                    mul_fundsInfo.cashBalance = String.valueOf(NumberUtil.getDouble(t1Balance, 0.0)- NumberUtil.getDouble(todayBuy, 0.0) + NumberUtil.getDouble(todaySell, 0.0));
                    mul_fundsInfo.buyCapacity = String.valueOf(NumberUtil.getDouble(mul_fundsInfo.cashBalance, 0.0) -NumberUtil.getDouble(mul_fundsInfo.cashOnHold, 0.0));
                    mul_fundsInfo.mortgageLimit = "N/A";
                    mul_fundsInfo.mortgageValue = "N/A";
                    mul_fundsInfo.creditValue = "N/A";
                    GlobalUtilTrade.mutil_Rates.add(mul_fundsInfo);
                }
            }
            ISRECEIVEDATAOVER = true ;
        }else if ("CB".equals(domain.getType())) {
            String co = domain.GetVal("CO");
            String ti = domain.GetVal("TI"); // Mortagage Flag
            String ota  = domain.GetVal("OTA");
            if(ota == null || "".equals(ota)){

            }else{
                // The fifth character of OTA sets priceTypeFlag: "n" or "N" clears it and anything
                // else sets it. An OTA shorter than five characters clears it, and an empty one
                // leaves it unchanged.
                if(ota.length() >= 5){
                    ota = String.valueOf(ota.toCharArray()[4]);
                    if(ota.equalsIgnoreCase("n")){
                        GlobalUtilTrade.priceTypeFlag = false;
                    }else{
                        GlobalUtilTrade.priceTypeFlag = true;
                    }
                }else{
                    GlobalUtilTrade.priceTypeFlag = false;
                }
            }
            // A CB domain without CO is the balance record. It replaces fundsInfo and completes
            // the wait only for the 31409 request. One with CO supplies the account id and the
            // CBCO and CBTI flags that initValue reads.
            if (co == null || "".equals(co.trim())) {
                fundsInfo = new FundsInfo() ;
                this.initValue(domain, fundsInfo);
                if(REQUESTCODE==31409){
                    ISRECEIVEDATAOVER = true;
                }
            }else{
                this.ACCOUNTID = domain.getName();
                this.CBCO = co;
                this.CBTI = ti;
            }
            if(REQUESTCODE == 0 ){
                Activity activity = BaseActivity.getCurrentActivity();
                if(activity != null && activity instanceof TradeBaseActivity ){
                    ((TradeBaseActivity) activity).pushData("push_funds");
                }
            }
        }else if ("T".equals(domain.getType())) {
            String udpi = domain.GetVal("UDPI");
            // A T domain without UDPI is copied prop by prop into a new userCommissionInfo,
            // because the shared domain instance is reinitialized on the next packet. A T domain
            // with UDPI only updates tradePwdType.
            if (udpi == null || "".equals(udpi.trim())) {
                userCommissionInfo = new Domain() ;
                String[] atrs = domain.getPropsName();
                for (int i = 0; i < atrs.length; i++) {
                    userCommissionInfo.AddProp(atrs[i],domain.getPropsVal()[i]);
                }
                String userName = domain.GetVal("UN");
                if(userName==null || "".equals(userName.trim())){
                }else{
                    GlobalUtilTrade.tradeUser = userName;
                }
            } else{
                GlobalUtilTrade.tradePwdType = NumberUtil.getInt(udpi,0,10);

            }
        }else if ("A".equals(domain.getType())) {
            String ts = domain.GetVal("TS");
            if(ts==null || "".equals(ts.trim())){
            }else{
                this.ATS = ts;
            }
        }else if ("SRI".equals(domain.getType())) {
            // The incoming code is normalized to its prefixed market form. Every cached holding
            // with the same normalized code is removed, and the new entry is added when getStock
            // returns one, so a zero-quantity update removes the holding.
            if (this.tradeStock == null) this.tradeStock = new TradeStock();
            List<TradeStockInfo> lists = this.tradeStock.stockList;
            String code = "";
            String market_code = domain.GetVal("EX");
            if ("HKG".equals(market_code)) {
                if(domain.GetVal("SC").indexOf("HK;H;") != -1){
                    code = domain.GetVal("SC").substring(5, domain.GetVal("SC").length());
                }else{
                    code = domain.GetVal("SC");
                }
                int len = 5 - code.length();
                for (int z = 0; z < len; z++) {
                    code = "0"+ code;
                }
            } else if ("CNY".equals(market_code)) {
                if(domain.GetVal("SC").indexOf("CN;MAMK;") != -1){
                    code = domain.GetVal("SC").substring(8, domain.GetVal("SC").length());
                }else{
                    code = domain.GetVal("SC");
                }
                int len = 6 - code.length();
                for (int z = 0; z < len; z++) {
                    if (code.length() == 5) {
                        code = "6" + code;
                    } else {
                        code = "0" + code;
                    }
                }
            }else if("SGT".equals(market_code)){
                if(domain.GetVal("SC").indexOf("CN;MAMK;") != -1){
                    code = domain.GetVal("SC").substring(8, domain.GetVal("SC").length());
                }else{
                    code = domain.GetVal("SC");
                }
                int len = 6 - code.length();
                for (int z = 0; z < len; z++) {
                    code = "0"+ code;
                }
            }else if("USA".equals(market_code)){
                if(domain.GetVal("SC").indexOf("US;NYSE;") != -1){
                    code = domain.GetVal("SC").substring(8, domain.GetVal("SC").length());
                }else{
                    code = domain.GetVal("SC");
                }
            }
            // Both sides go through stockCodeFillZero with the prefix so they compare in the same
            // form; for example, HKG "700" becomes "E00700".
            code = this.stockCodeFillZero(market_code,code,true);
            for (int i=0; i< lists.size(); i++) {
                TradeStockInfo list_vals = lists.get(i);
                String list_code = list_vals.stock_code;
                String list_marketCode = list_vals.marketCode;
                if ("HKG".equals(list_marketCode)) {
                    int list_code_len = 5-list_code.length();
                    for (int z = 0; z < list_code_len; z++) {
                        list_code = "0"+ list_code;
                    }
                }else if("CNY".equals(list_marketCode)){
                    int list_code_len = 6-list_code.length();
                    for (int z = 0; z < list_code_len; z++) {
                        if (list_code.length() == 5) {
                            list_code = "6" + list_code;
                        } else {
                            list_code = "0" + list_code;
                        }
                    }
                }else if("SGT".equals(list_marketCode)){
                    int list_code_len = 6-list_code.length();
                    for (int z = 0; z < list_code_len; z++) {
                        list_code = "0"+ list_code;
                    }
                }
                list_code = this.stockCodeFillZero(list_marketCode,list_code,true);
                if (code !=null && code.equals(list_code)) {
                    lists.remove(i);
                }
            }
            TradeStockInfo vals = getStock(domain);
            if(vals!=null){
                lists.add(vals);
            }
            if(REQUESTCODE == 0 ){
                Activity activity = BaseActivity.getCurrentActivity();
                if(activity != null && activity instanceof TradeBaseActivity ){
                    ((TradeBaseActivity) activity).pushData("push_holding_stock");
                }
            }
        }else if ("LOI".equals(domain.getType())) {
            // REQUESTCODE 31415 is set only by getOrderHistory, so those LOI records go to the
            // history list. Any other value, including 1 from login or getOrderList and 0 for
            // pushes, sends the record to today's list.
            if (REQUESTCODE == 31415) {
                /**
                 * All Order
                 */
                if (hostoryOrderMain == null) hostoryOrderMain = new OrderMain();
                List<OrderInfo> lists = hostoryOrderMain.orderList;
                lists.add(getOrderInfo(domain));
            } else {
                /**
                 * Today  Order
                 */
                if (this.orderMain == null) this.orderMain = new OrderMain();
                List<OrderInfo> lists = this.orderMain.orderList;
                // An existing order with the same OID is removed before the new record is added,
                // so each push replaces that order's previous state.
                for (int i = 0; i < lists.size(); i++) {
                    OrderInfo orderInfo = lists.get(i);
                    String orderid = domain.GetVal("OID");
                    if (orderInfo.orderId.equals(orderid)) {
                        lists.remove(i);
                    }
                }
                OrderInfo orderInfo = getOrderInfo(domain);
                SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd");
                String dt = sdf.format(new Date());  //当前日期
                String d = orderInfo.date; //接口返回日期
                Log.e("",""+ orderInfo.orderStatus+"-------------"+(orderInfo.date)+"=="+REQUESTCODE);
                // For a pushed order with status "3" dated today in yyyyMMdd form, a TradeInfo is
                // built with a padded, prefixed code, and its stock name is looked up in market
                // data with the same 5 s poll.
                if ("3".equals(orderInfo.orderStatus)&&dt.equals(d)&&REQUESTCODE==0) {
                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.date = orderInfo.date;
                    tradeInfo.accountId = orderInfo.accountId;
                    tradeInfo.time = orderInfo.time;
                    tradeInfo.filledQuantity = orderInfo.filledQuantity;
                    tradeInfo.orderId = orderInfo.orderId;
                    tradeInfo.orderSide = orderInfo.orderSide;
                    tradeInfo.stockCode = orderInfo.stockCode;
                    tradeInfo.tradePrice = orderInfo.orderPrice;
                    tradeInfo.marketCode = orderInfo.marketCode;
                    String code = orderInfo.stockCode;
                    if ("HKG".equals(tradeInfo.marketCode)) {
                        int len = 5 - code.length();
                        for (int z = 0; z < len; z++) {
                            code = "0"+ code;
                        }
                        tradeInfo.stockCode = code;
                        code = "E" + code;
                    } else if ("CNY".equals(tradeInfo.marketCode)) {
                        int len = 6 - code.length();
                        for (int z = 0; z < len; z++) {
                            if (code.length() == 5) {
                                code = "6" + code;
                            } else {
                                code = "0" + code;
                            }
                        }
                        tradeInfo.stockCode = code;
                        code = "B" + code;
                    }else if("SGT".equals(tradeInfo.marketCode)){
                        int len = 6 - code.length();
                        for (int z = 0; z < len; z++) {
                            code = "0"+ code;
                        }
                        tradeInfo.stockCode = code;
                        code = "A" + code;
                    }else if("USA".equals(tradeInfo.marketCode)){
                        tradeInfo.stockCode = code;
                        code = "N" + code;
                    }
                    StockInfo stockInfo = new StockInfo();
                    stockInfo.reqCode = code;
                    stockInfo.reqType = 0;
                    stockInfo.state = 0;
                    dataService = DataService.getInstance(0);
                    dataService.searchStockInfo(stockInfo);
                    try {
                        for (int t = 5; t < 5000 && dataService.model != null && dataService.model.state == 0; t += 5) {
                            Thread.sleep(5);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (dataService.model != null && dataService.model.state == 0) {
                        result = "-64";
                    } else if (dataService.model != null) {
                        StockInfo stockInfo1 = (StockInfo) dataService.model;
                        tradeInfo.stockName = stockInfo1.name;
                    }
                }
                // Pushed orders go to the front of the list so the newest appears first. Orders
                // that arrive in reply to a request keep their arrival order.
                if(REQUESTCODE==0){lists.add(0,orderInfo);}else{lists.add(orderInfo);}
                if(REQUESTCODE == 0 ){
                    Activity activity = BaseActivity.getCurrentActivity();
                    if(activity != null && activity instanceof TradeBaseActivity ){
                        ((TradeBaseActivity) activity).pushData("push_today_order");
                    }
                }
            }
        }else if ("THI".equals(domain.getType())) {
            /**
             * 历史成交
             */
            if (this.hostoryTradeMain == null) this.hostoryTradeMain = new TradeMain();
            // Each THI record replaces any history entry with the same OID and is then appended.
            List<TradeInfo> lists = hostoryTradeMain.tradeList;
            for (int i = 0; i < lists.size(); i++) {
                TradeInfo tradeInfo = lists.get(i);
                if (tradeInfo.orderId.equals(domain.GetVal("OID"))) {
                    lists.remove(i);
                }
            }
            lists.add(getTradeInfo(domain));
        }else if ("LDI".equals(domain.getType())) {
            // Each LDI record is appended to the detail list; nothing is replaced, so a repeated
            // line appears twice.
            if (this.tradeDetailMain ==null)this.tradeDetailMain = new TradeDetailMain();
            this.tradeDetailMain.tradeList.add(getTradetail(domain));
        }else if ("QTO".equals(domain.getType())) {
            /**
             * 推送完成
             */
            this.ISRECEIVEDATAOVER = true;
            this.REQUESTCODE = 0;
        }
    }

    /**
     * Fills a FundsInfo from a CB balance domain, taking AB, PP, MV, CL, COH and ME as given.
     * Credit value shows two decimals only when CBCO is "0", and mortgage value only when TI (or
     * CBTI if TI is empty) is "0"; otherwise each shows "N/A". t2Balance is AB − TB + TS + DT +
     * DTM, and t1Balance is AB + DT + DTM. A non-numeric AB throws inside Double.valueOf, which is
     * logged and leaves both balances unset.
     */
    private void initValue(Domain domain,Object obj){
        try {
            if(obj instanceof FundsInfo){
                FundsInfo fundsInfo = (FundsInfo)obj ;
                fundsInfo.accountId = domain.GetVal("null");
                fundsInfo.cashBalance = domain.GetVal("AB");
                fundsInfo.buyCapacity = domain.GetVal("PP");
                fundsInfo.mortgageValue = domain.GetVal("MV");
                fundsInfo.creditValue = domain.GetVal("CL");
                fundsInfo.cashOnHold = domain.GetVal("COH");
                fundsInfo.totalValue = domain.GetVal("null");
                fundsInfo.t1Balance = domain.GetVal("null");
                fundsInfo.t2Balance = domain.GetVal("null");
                fundsInfo.mortgageLimit = domain.GetVal("ME");
                String typeIndicator = domain.GetVal("TI");
                if(typeIndicator == null || "".equals(typeIndicator.trim())){
                    typeIndicator=this.CBTI;
                }
                if(this.CBCO!=null && "0".equals(this.CBCO)){
                    fundsInfo.creditValue = NumberUtil.decimalFormat(NumberUtil.getDouble(fundsInfo.creditValue, 0.0),2);
                }else{
                    fundsInfo.creditValue = "N/A";
                }
                if(typeIndicator!=null && "0".equals(typeIndicator)){
                    fundsInfo.mortgageValue = NumberUtil.decimalFormat(NumberUtil.getDouble(fundsInfo.mortgageValue, 0.0),2);
                }else{
                    fundsInfo.mortgageValue = "N/A";
                }
                fundsInfo.accountId = domain.getName();
                fundsInfo.t2Balance = String.valueOf((double)Double.valueOf(fundsInfo.cashBalance)-NumberUtil.getDouble(domain.GetVal("TB"), 0.0)+NumberUtil.getDouble(domain.GetVal("TS"), 0.0)+NumberUtil.getDouble(domain.GetVal("DT"), 0.0)+NumberUtil.getDouble(domain.GetVal("DTM"), 0.0));
                fundsInfo.t1Balance = String.valueOf((double)Double.valueOf(fundsInfo.cashBalance) + NumberUtil.getDouble(domain.GetVal("DT"), 0.0) + NumberUtil.getDouble(domain.GetVal("DTM"), 0.0));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "execute initVlaue method errorinfo :"+ e.getMessage());
        }
    }

    /**
     * Handles three table types. NEWCURR adds currency entries as the CURR domain branch does, but
     * reads T1B. CM appends cash movements and SM appends stock movements. CM and SM start a new
     * list for each table received while their own request (31413 or 31414) is waiting, and push a
     * refresh when REQUESTCODE is 0.
     */
    private void execTable(Table table){
        if(table == null)throw new NullPointerException(getClass().getName()+"\texecute execTable param Table is null! ");
        if ("NEWCURR".equals(table.getType())) {
            int index = table.getIndex();
            int val_index = table.getVal_index();
            int ind;
            // The record count is val_index divided by index, rounded up: 12 and 4 give 3, and 13
            // and 4 give 4. Each record is then read with GetRec.
            if (val_index % index == 0) {
                ind = val_index / index;
            } else {
                ind = val_index / index + 1;
            }
            for (int j = 0; j < ind; j++) {
                Domain domain = table.GetRec(j);
                FundsInfo mul_fundsInfo = new FundsInfo();
                mul_fundsInfo.Currency_Code = domain.GetVal("CC");
                mul_fundsInfo.ExchangeRate = domain.GetVal("ER");
                String sum_Current="";
                for (int i = 0; i < GlobalUtilTrade.mutil_Rates.size(); i++) {
                    sum_Current +=GlobalUtilTrade.mutil_Rates.get(i).Currency_Code;
                }
                if (!sum_Current.contains(mul_fundsInfo.Currency_Code)) {
                    if (mul_fundsInfo.Currency_Code.equals("HKD")) {
                        fundsInfo.Currency_Code = mul_fundsInfo.Currency_Code;
                        fundsInfo.ExchangeRate = mul_fundsInfo.ExchangeRate;
                    } else {
                        String t1Balance = domain.GetVal("T1B");
                        String bM = domain.GetVal("CM");
                        String todayBuy = domain.GetVal("TB");
                        String todaySell = domain.GetVal("TS");
                        mul_fundsInfo.cashOnHold = domain.GetVal("COH");
                        mul_fundsInfo.cashBalance = String.valueOf(NumberUtil.getDouble(t1Balance, 0.0) - NumberUtil.getDouble(todayBuy, 0.0) + NumberUtil.getDouble(todaySell, 0.0));
                        mul_fundsInfo.buyCapacity = String.valueOf(NumberUtil.getDouble(mul_fundsInfo.cashBalance, 0.0) - NumberUtil.getDouble(mul_fundsInfo.cashOnHold, 0.0));
                        mul_fundsInfo.mortgageLimit = "N/A";
                        mul_fundsInfo.mortgageValue = "N/A";
                        mul_fundsInfo.creditValue = "N/A";
                        GlobalUtilTrade.mutil_Rates.add(mul_fundsInfo);
                    }
                }
            }
        }
        if ("CM".equals(table.getType())) {
            if(cashMain == null || REQUESTCODE==31413) cashMain = new CashMain();
            int index = table.getIndex();
            int val_index = table.getVal_index();
            int ind;
            if (val_index % index == 0) {
                ind = val_index / index;
            } else {
                ind = val_index / index + 1;
            }
            for (int j = 0; j < ind; j++) {
                Domain domain = table.GetRec(j);
                CashInfo cashInfo = new CashInfo();
                cashInfo.diffMoney = domain.GetVal("AT");
                cashInfo.date = domain.GetVal("DT");
                cashInfo.tradeDate = domain.GetVal("TD");
                cashInfo.finishDate = domain.GetVal("VD");
                this.cashMain.cashList.add(cashInfo);
            }
            if(REQUESTCODE == 0 ){
                Activity activity = BaseActivity.getCurrentActivity();
                if(activity != null && activity instanceof TradeBaseActivity ){
                    ((TradeBaseActivity) activity).pushData("push_cash_accesss");
                }
            }
        } else if ("SM".equals(table.getType())) {
            if (this.stockMain == null|| REQUESTCODE==31414) this.stockMain = new StockMain();
            int index = table.getIndex();
            int val_index = table.getVal_index();
            int ind;
            if (val_index % index == 0) {
                ind = val_index / index;
            } else {
                ind = val_index / index + 1;
            }
            for (int j = 0; j < ind; j++) {
                Domain domain = table.GetRec(j);
                com.fennoto.cjs.trade.model.StockInfo stockInfo = new com.fennoto.cjs.trade.model.StockInfo();
                stockInfo.marketCode = domain.GetVal("EC");
                stockInfo.stockCode = domain.GetVal("SC");
                stockInfo.quantity = domain.GetVal("QT");
                stockInfo.date = domain.GetVal("DT");
                stockInfo.tradeDate = domain.GetVal("TD");
                stockInfo.finishDate = domain.GetVal("VD");
                this.stockMain.stockList.add(stockInfo);
            }
            if(REQUESTCODE == 0 ){
                Activity activity = BaseActivity.getCurrentActivity();
                if(activity != null && activity instanceof TradeBaseActivity ){
                    ((TradeBaseActivity) activity).pushData("push_stock_accesss");
                }
            }
        }
    }

    /**
     * Builds a holding from an SRI domain, returning null when SC is empty or the total quantity
     * is not above 0. Missing quantities default to "0", and today_trade takes the QTY_T_2 value.
     * Example: QTY 1000, QTY_T_1 200, QTY_T_2 100 and QOH 300 give qty 1300 and availableQty 1000.
     * CNY and SGT also subtract today_trade, giving 900.
     */
    private TradeStockInfo getStock(Domain domain) {
        TradeStockInfo tradeStockInfo = new TradeStockInfo();
        String code = domain.GetVal("SC");
        if(code==null || "".equals(code.trim()))return null;
        tradeStockInfo.marketCode = domain.GetVal("EX");
        if ("HKG".equals(tradeStockInfo.marketCode)) {
            tradeStockInfo.stock_code = domain.GetVal("SC").indexOf("HK;H;") != -1 ? domain.GetVal("SC").substring(5, domain.GetVal("SC").length()) : domain.GetVal("SC");
            tradeStockInfo.stock_code = Tools.fillStockCodeByZero(tradeStockInfo.stock_code);
        } else if ("CNY".equals(tradeStockInfo.marketCode)) {
            tradeStockInfo.stock_code = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeStockInfo.stock_code.length();
            for (int z = 0; z < len; z++) {
                if (tradeStockInfo.stock_code.length() == 5) {
                    tradeStockInfo.stock_code = "6" + tradeStockInfo.stock_code;
                } else {
                    tradeStockInfo.stock_code = "0" + tradeStockInfo.stock_code;
                }
            }
        }else if("SGT".equals(tradeStockInfo.marketCode)){
            tradeStockInfo.stock_code = domain.GetVal("SC").indexOf("CN;MAMK;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
            int len = 6 - tradeStockInfo.stock_code.length();
            for (int z = 0; z < len; z++) {
                tradeStockInfo.stock_code = "0" + tradeStockInfo.stock_code;
            }
        }else if("USA".equals(tradeStockInfo.marketCode)){
            tradeStockInfo.stock_code = domain.GetVal("SC").indexOf("US;NYSE;") != -1 ? domain.GetVal("SC").substring(8, domain.GetVal("SC").length()) : domain.GetVal("SC");
        }
        tradeStockInfo.ccurent_code = domain.GetVal("CCY");
        tradeStockInfo.avg_price = domain.GetVal("AP");
        tradeStockInfo.qty_on_hold = domain.GetVal("QOH");
        tradeStockInfo.today_trade = ((domain.GetVal("QTY_T_2")==null || "".equals(domain.GetVal("QTY_T_2").trim())) ? "0" : domain.GetVal("QTY_T_2"));
        tradeStockInfo.qty_t_1 = ((domain.GetVal("QTY_T_1")==null || "".equals(domain.GetVal("QTY_T_1").trim())) ? "0" : domain.GetVal("QTY_T_1"));
        tradeStockInfo.qty_t_2 = ((domain.GetVal("QTY_T_2")==null || "".equals(domain.GetVal("QTY_T_2").trim())) ? "0" : domain.GetVal("QTY_T_2"));
        tradeStockInfo.history_holding = ((domain.GetVal("QTY")==null || "".equals(domain.GetVal("QTY").trim())) ? "0" : domain.GetVal("QTY"));
        int total = NumberUtil.getInt(tradeStockInfo.history_holding, 0, 10)+ NumberUtil.getInt(tradeStockInfo.qty_t_1, 0, 10)+ NumberUtil.getInt(tradeStockInfo.qty_t_2, 0, 10);
        tradeStockInfo.Freeze_Qty = domain.GetVal("FZQTY");
        tradeStockInfo.DTDC_Qty = domain.GetVal("DTQTY");
        if (total > 0) {
            tradeStockInfo.qty = String.valueOf(total);
            String QOH = domain.GetVal("QOH");
            if(QOH==null || "".equals(QOH.trim())){
                QOH="0";
            }
            tradeStockInfo.availableQty = String.valueOf(total - NumberUtil.getInt(QOH, 0, 10));
            if ("CNY".equals(tradeStockInfo.marketCode)||"SGT".equals(tradeStockInfo.marketCode)) {
                tradeStockInfo.availableQty = String.valueOf(total - NumberUtil.getInt(QOH, 0, 10) - NumberUtil.getInt(tradeStockInfo.today_trade, 0, 10));
            }
        } else {
            return null;
        }
        return tradeStockInfo;
    }
    /**
     * Pads the stock code with zeros for its market and optionally adds the market prefix
     * @param stockCode
     * @return
     */
    private String stockCodeFillZero(String marketCode,String stockCode,boolean isNotPrefix){
        // Pads by market and picks a prefix. HKG, HK and HKD pad to 5 digits with E. SZB and SZ
        // pad to 6 with A, and the other CN codes pad to 6 with B. SGT pads to 6 with A, and USA
        // gets N unpadded. TWN and JPN stay unchanged, and anything else is upper-cased with no
        // prefix. When isNotPrefix is true the prefix is prepended, so ("HKG", "700", true) gives
        // "E00700".
        if (stockCode == null) return null;
        String prefix ="";
        if ("HKG".equals(marketCode)||"HK".equals(marketCode)||"HKD".equals(marketCode)) {
            int len = 5 - stockCode.length();
            for (int i = 0; i < len; i++) {
                stockCode = "0"+ stockCode;
            }
            prefix = "E";
        } else if("SZB".equals(marketCode)||"SHB".equals(marketCode)||"SZ".equals(marketCode)||"SH".equals(marketCode)||"CNY".equals(marketCode)){
            int len = 6 - stockCode.length();
            for (int i = 0; i < len; i++) {
                if (stockCode.length() == 5) {
                    stockCode = "6" + stockCode;
                } else {
                    stockCode = "0" + stockCode;
                }
            }
            if ("SZB".equals(marketCode)||"SZ".equals(marketCode)) {
                prefix = "A";
            }else{
                prefix = "B";
            }
        }else if("SGT".equals(marketCode)){
            int len = 6 - stockCode.length();
            for (int i = 0; i < len; i++) {
                stockCode = "0" + stockCode;
            }
            prefix = "A";
        }else if ("USA".equals(marketCode)){
            prefix = "N";
        } else if("TWN".equals(marketCode)||"JPN".equals(marketCode)){

        }else{
            stockCode=stockCode.toUpperCase();
        }
        if(isNotPrefix){
            stockCode = prefix + stockCode;
        }
        return stockCode;
    }

    /**
     * Waits until the response arrives or the timeout elapses
     */
    private void execWaiteData() {
        // Busy-waits in 1 ms sleeps until receiveResponse sets ISRECEIVEDATAOVER or
        // receiveDataTimeout (15000) sleeps have passed, which is at least about 15 s. It does not
        // report which of the two happened, so callers check the flag afterwards. An interrupt
        // ends the wait early and is only logged.
        int time = 0 ;
        try {
            while (! ISRECEIVEDATAOVER && receiveDataTimeout > time) {
                Thread.sleep(1);
                time += 1;
            }
        } catch (InterruptedException e) {
            Log.e(getClass().getName(), "execute execWaiteData method errorinfo :"+ e.getMessage());
        }
    }

    @Override
    public String buyMax2(String code, String price) {
        return null;
    }

    @Override
    public ArrayList<String[]> queryServer() {
        return null;
    }

    @Override
    public ArrayList<String[]> queryStock(String code, String maxNum, String group) {
        return null;
    }

    @Override
    public String queryMaxAvailable(String code) {
        return null;
    }

    /**
     * Fills stock names and nominal prices for the cached holdings in two market-data steps,
     * searchMultiStock and then searchMultiStockData. Each step is polled every 20 ms for up to 5
     * s. Codes are read from this.tradeStock, while the result code is written to the passed
     * object, which is returned.
     */
    public TradeStock getTradeStockInfo(TradeStock tradeStock){
        dataService = DataService.getInstance(0);
        List<TradeStockInfo>listes=this.tradeStock.stockList;
        String[] codeArray=new String[listes.size()];
        for (int i = 0; i < listes.size(); i++) {
            String code= listes.get(i).stock_code;
            String market_code=listes.get(i).marketCode;
            // endsWith matches when the market code is a suffix of the literal, so "HKG" matches.
            // Text up to the first dot is dropped before padding and prefixing, and a code without
            // a dot is kept whole.
            if ("HKG".endsWith(market_code)) {
                code=code.substring(code.indexOf(".")+1,code.length());
                int len = 5 - code.length();
                for (int z = 0; z < len; z++) {
                    code = "0" + code;
                }
                code="E"+code;
            } else if("CNY".endsWith(market_code)){
                code=code.substring(code.indexOf(".")+1,code.length());
                int len = 6 - code.length();
                for (int z = 0; z < len; z++) {

                    if (code.length() == 5) {
                        code = "6" + code;
                    } else {
                        code = "0" + code;
                    }

                }
                code="B"+code;
            }else if("SGT".endsWith(market_code)){
                code=code.substring(code.indexOf(".")+1,code.length());
                int len = 6 - code.length();
                for (int z = 0; z < len; z++) {
                    code = "0" + code;
                }
                code="A"+code;
            }else if ("USA".endsWith(market_code)){
                code="N"+code;
            }
            codeArray[i]=code;

        }

        if (GlobalUtil.loginSucc == 0 &&codeArray!= null && codeArray.length > 0) {
            MultiStock multiStock = new MultiStock();
            multiStock.codes = codeArray;
            multiStock.reqSize = codeArray.length;
            multiStock.state = 0;
            dataService.searchMultiStock(multiStock);
            try {
                for (int t = 0; t < 5 * 1000 && dataService.model != null && dataService.model.state == 0; t += 20) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A model still in state 0 after either poll marks the result "-64" and leaves the
            // names unchanged.
            if (dataService.model != null && dataService.model.state == 0) {
                tradeStock.result = "-64";
            }else {
                MultiStock multiStock1 = (MultiStock) dataService.model;
                // The model returned by the first step has its state reset to 0 and is sent again
                // as the data request, so the second poll waits on its own reply.
                multiStock1.state = 0;
                dataService.searchMultiStockData(multiStock1);
                try {
                    for (int t = 0; t < 5 * 1000 && dataService.model != null && dataService.model.state == 0; t += 20) {
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (dataService.model != null && dataService.model.state==0) {
                    tradeStock.result = "-64";
                } else {
                    MultiStock multiStock2 = (MultiStock) dataService.model;
                    // Quote children are applied to holdings by position, so the i-th child
                    // updates the i-th cached holding.
                    for (int i = 0; i < multiStock2.subList.size(); i++) {
                        MultiStockChildren child = multiStock2.subList.get(i);
                        listes.get(i).stockName = child.name;
                        listes.get(i).nominalPrice = new StringBuilder(String.valueOf(child.nominalPrice)).toString();
                    }
                }
            }
        }
        return tradeStock;
    }

    /**
     * Looks up names in batches of 50 through getStockNames1 and places each batch's names at the
     * same positions as their codes. For example, 120 codes make 3 batches of 50, 50 and 20. Null
     * or empty input returns null.
     */
    public String[] getStockNames(String[] stockCodes){
        String[] stockNameArray;
        if(stockCodes == null || stockCodes.length ==0){
            stockNameArray = null;
        }else {
            stockNameArray = new String[stockCodes.length];
            int group = 50;
            if(stockCodes.length > group ){
                int times = stockCodes.length/group;
                if(stockCodes.length%group !=0){
                    times++;
                }
                for (int count = 0; count < times ;count++) {
                    String[] subStockCodes ;
                    // Only the last batch can be short, and only when the count is not a multiple
                    // of 50. Exactly 100 codes give two full batches.
                    if(count == times-1 && stockCodes.length%group != 0 ){
                        subStockCodes = new String[stockCodes.length%group];
                    }else{
                        subStockCodes = new String[group];
                    }
                    for (int i=0;i<subStockCodes.length ;i++ ) {
                        subStockCodes[i] = stockCodes[group*count+i];
                    }
                    String[] subStockNameArray = getStockNames1(subStockCodes);
                    for (int i = 0; i < subStockNameArray.length;i++ ) {
                        stockNameArray[group * count + i] = subStockNameArray[i];
                    }
                }
            }else{
                stockNameArray = getStockNames1(stockCodes);
            }
        }
        return stockNameArray;
    }

    /**
     * Sends one multi-stock request and copies each child's name by position. When
     * GlobalUtil.loginSucc is not 0, or no reply arrives within 5 s, the returned array holds only
     * null entries.
     */
    private String[] getStockNames1(String[] stockCodes) {
        String[] stockNameArray;
        if(stockCodes == null || stockCodes.length ==0){
            stockNameArray = null;
        }else {
            stockNameArray = new String[stockCodes.length];
            dataService = DataService.getInstance(0);
            if (GlobalUtil.loginSucc == 0) {
                MultiStock multiStock = new MultiStock();
                multiStock.codes = stockCodes;
                multiStock.reqSize = stockCodes.length;
                multiStock.state = 0;
                dataService.searchMultiStock(multiStock);
                try {
                    for (int t = 0; t < 5 * 1000 && dataService.model != null && dataService.model.state == 0; t += 20) {
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!(dataService.model != null&& dataService.model.state == 0)) {
                    MultiStock multiStock1 = (MultiStock) dataService.model;
                    for (int i = 0; i < multiStock1.subList.size(); i++) {
                        MultiStockChildren child = multiStock1.subList.get(i);
                        stockNameArray[i] = child.name;
                    }
                }
            }
        }
        return stockNameArray;
    }
}
