/*
 * Runs as an Android service that watches telephony and network state and publishes it through
 * public static fields for other code to read. onCreate captures the application context and
 * ConnectivityManager, registers phoneStateListener, reads device and SIM details once with
 * getTelephonyInfo and checks connectivity. From then on the listener keeps the data, service and
 * signal fields current until onDestroy unregisters it. checkInternetConnection and isConectedWifi
 * are static and work without the service running, creating the ConnectivityManager from the given
 * Context when none exists yet. displayTelephonyInfo only writes a report to the log.
 */
package lorverio.cuandollega.smpnuevedejulio.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EstadoTelefono extends Service {

    public final static int EXCELLENT_LEVEL = 75;
    public final static int GOOD_LEVEL = 50;
    public final static int MODERATE_LEVEL = 25;
    public final static int WEAK_LEVEL = 10;

    private final static String APP_NAME = "SignalLevelSample";

    public static String var_softwareversion;
    public static String var_deviceid;
    public static String var_phonenumber;
    /**
     * Set by onDataActivity to NONE, IN, OUT or INOUT, or to UNKNOWN: plus the raw code for any
     * other direction.
     */
    public static String var_dataactivity;
    public static String var_subscriberid;
    /**
     * Holds only EDGE, GPRS or UMTS; any other network type is stored as UNKNOWN.
     */
    public static String var_networktype;
    /**
     * GSM or UNKNOWN, as getPhoneTypeString maps it.
     */
    public static String var_phonetype;
    public static String var_operatorname;
    public static String var_simoperator;
    public static String var_simcountrycode;
    public static String var_simserialno;
    /**
     * True when the last reported ASU is above POOR, so 10 or more; 9 or less gives false.
     */
    public static boolean var_signal;
    /**
     * Raw ASU from the latest onSignalStrengthChanged call.
     */
    public static int var_intSignalLevel;
    public static String var_signallevel;
    /**
     * Last set by onDataConnectionStateChanged to Connected, Disconnected, Connecting, Suspended
     * or Unknown: plus the code.
     */
    public static String var_estadoConexion;
    /**
     * True only while mobile data is in DATA_CONNECTED; every other state, unrecognised ones
     * included, sets it false.
     */
    public static boolean var_conexion3g;
    /**
     * Label from onServiceStateChanged; var_serviceState below is true only for IN_SERVICE.
     */
    public static String var_estadoServicio;
    public static boolean var_serviceState;



    public static Context mContex;



    private static String TAG = "PHONESTATE";

    /**
     * Shared by the static checks: whichever of onCreate, checkInternetConnection or
     * isConectedWifi runs first creates it, and later calls reuse it.
     */
    public static ConnectivityManager cm;

    /**
     * Android creates services through this public no-argument constructor; setup happens in
     * onCreate.
     */
    public EstadoTelefono(){

    };

    /**
     * ASU threshold for var_signal: values up to and including 9 count as no usable signal.
     */
    public static final int POOR = 9;

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service is started rather than bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mContex = getApplicationContext();

        cm = (ConnectivityManager)getSystemService
                (Context.CONNECTIVITY_SERVICE);

        // Registering first lets the listener start filling the var_ fields while the one-time
        // device and SIM fields are read next.
        startSignalLevelListener();

        getTelephonyInfo();

        // The result is not kept here; the call logs whether a connection is up.
        checkInternetConnection(getApplicationContext());

        System.out.println(TAG + " Service created....");

    }

    /**
     * Needs an active network that is both available and connected; no active network, or any
     * exception thrown while checking, gives false.
     */
    public static boolean checkInternetConnection(Context mContext) {

        if(cm == null){
            cm = (ConnectivityManager)mContext.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
        }

        try {
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                Log.v("TAG", "Conexion Internet establecida");
                return true;
            } else {
                Log.v("TAG", "Conexion Internet no establecida");
                return false;
            }
        } catch (Exception e){
            Log.i(TAG, "" + e.getMessage());
            return false;
        }

    }

    public static boolean isConectedWifi(Context mContext){

        if(cm == null){
            cm = (ConnectivityManager)mContext.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
        }

        // Looks only at whether the Wi-Fi network is connected, not at which network is active,
        // and unlike checkInternetConnection it catches nothing.
        NetworkInfo Network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (Network.isConnected()){
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops callbacks from updating the static fields after the service is
        // gone.
        stopListening();
        super.onDestroy();
    }

    private void stopListening(){
        TelephonyManager tm = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        // LISTEN_NONE cancels every event this listener was registered for.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }


    public void startSignalLevelListener(){
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);


        // The flags are OR-ed into one mask, subscribing the single listener to eight event kinds;
        // cell location changes reach only the default handler, as the listener does not override
        // it.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR |
                        PhoneStateListener.LISTEN_CALL_STATE |
                        PhoneStateListener.LISTEN_CELL_LOCATION |
                        PhoneStateListener.LISTEN_DATA_ACTIVITY |
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                        PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR |
                        PhoneStateListener.LISTEN_SERVICE_STATE |
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTH);


    }


    /**
     * Reads device, SIM and network details once into the static fields; unlike the listener-fed
     * fields they are not refreshed later.
     */
    public void getTelephonyInfo() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        CellLocation location = telephonyManager.getCellLocation();

        var_deviceid = telephonyManager.getDeviceId();

        var_phonenumber = telephonyManager.getLine1Number();

        var_softwareversion = telephonyManager.getDeviceSoftwareVersion();

        var_operatorname = telephonyManager.getNetworkOperatorName();

        var_simcountrycode = telephonyManager.getSimCountryIso();

        var_simoperator = telephonyManager.getSimOperatorName();

        var_simserialno = telephonyManager.getSimSerialNumber();

        var_subscriberid = telephonyManager.getSubscriberId();

        var_networktype = getNetworkTypeString(telephonyManager.getNetworkType());

        var_phonetype = getPhoneTypeString(telephonyManager.getPhoneType());

        var_estadoConexion = getPhoneTypeString(telephonyManager.getPhoneType());

    }

    public void displayTelephonyInfo() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The cast here requires a GSM cell location. The cell loop lists only the GSM cells.
        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();

        List<NeighboringCellInfo> neighboringList = new ArrayList<NeighboringCellInfo>();

        // Cell id and LAC of the serving cell, read from the cast location above.
        int cellID = location.getCid();
        int lac = location.getLac();

        String deviceid=telephonyManager.getDeviceId();
        String phonenumber=telephonyManager.getLine1Number();
        String softwareversion=telephonyManager.getDeviceSoftwareVersion();
        String operatorname=telephonyManager.getNetworkOperatorName();
        String simcountrycode=telephonyManager.getSimCountryIso();
        String simoperator=telephonyManager.getSimOperatorName();
        String simserialno=telephonyManager.getSimSerialNumber();
        String subscriberid=telephonyManager.getSubscriberId();
        String networktype = getNetworkTypeString(telephonyManager.getNetworkType());
        String phonetype = getPhoneTypeString(telephonyManager.getPhoneType());






        logString("CellID: " + cellID);
        logString("LAC: " + lac);
        logString("Device ID: " + deviceid);
        logString("Phone Number: " + phonenumber);
        logString("Software Version: " + softwareversion);
        logString("Operator Name: " + operatorname);
        logString("SIM Country Code: " + simcountrycode);
        logString("SIM Operator: " + simoperator);
        logString("SIM Serial No.: " + simserialno);
        logString("Sibscriber ID: " + subscriberid);










        // Builds one newline-separated report, then adds a tab-indented line with cell id and dBm
        // per listed cell, and logs it all in a single call.
        String info = "CellID: " + cellID + "\n";
        info += "LAC: " + lac + "\n";
        info += "Device ID: " + deviceid + "\n";
        info += "Phone Number: " + phonenumber + "\n";
        info += "Software Version: " + softwareversion + "\n";
        info += "Operator Name: " + operatorname + "\n";
        info += "SIM Country Code: " + simcountrycode + "\n";
        info += "SIM Operator: " + simoperator + "\n";
        info += "SIM Serial No.: " + simserialno + "\n";
        info += "Subscriber ID: " + subscriberid + "\n";
        info += "Network Type: " + networktype + "\n";
        info += "Phone Type: " + phonetype + "\n";

        List<CellInfo> cellIinfoList = telephonyManager.getAllCellInfo();

        // getAllCellInfo can return null, in which case only the device lines are logged.
        if (cellIinfoList != null){

            for(int i=0;i<cellIinfoList.size();i++){
                if (!(cellIinfoList.get(i) instanceof CellInfoGsm)) continue;
                CellInfoGsm cellInfoGsm = (CellInfoGsm)cellIinfoList.get(i);
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                info += "\tCellID: "+ cellIdentityGsm.getCid() + ", RSSI: " + cellSignalStrengthGsm.getDbm() + "\n";
            }
        }
        logString(info);
    }

    /**
     * Returns what Log.i returns, the number of bytes written; the callers here ignore it.
     */
    private int logString(String string){
        return Log.i(APP_NAME, string);
    }


    /**
     * Each callback turns the platform code into a label, stores it in the matching static field
     * where there is one, logs it and then calls the superclass handler.
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallForwardingIndicatorChanged(boolean cfi) {
            logString("onCallForwardingIndicatorChanged " + cfi);
            super.onCallForwardingIndicatorChanged(cfi);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            String stateString = "UNKNOWN";
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    stateString = "IDLE";
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stateString = "Offhook";
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only the ringing state includes the incoming number; codes outside the three
                    // cases keep UNKNOWN.
                    stateString = "Ringing (" + incomingNumber + ")";
                    break;
            }
            logString("onCallStateChanged " + stateString);
            super.onCallStateChanged(state, incomingNumber);
        }

        @Override
        public void onDataActivity(int direction) {



            String stateString = "N/A";
            switch (direction) {
                case TelephonyManager.DATA_ACTIVITY_NONE:
                    stateString = "NONE";
                    break;
                case TelephonyManager.DATA_ACTIVITY_IN:
                    stateString = "IN";
                    break;
                case TelephonyManager.DATA_ACTIVITY_OUT:
                    stateString = "OUT";
                    break;
                case TelephonyManager.DATA_ACTIVITY_INOUT:
                    stateString = "INOUT";
                    break;
                // Any other code is kept in the label, e.g. 7 gives UNKNOWN: 7.
                default:
                    stateString = "UNKNOWN: " + direction;
            }

            var_dataactivity = stateString;

            logString("onDataActivity " + stateString);
            super.onDataActivity(direction);
        }

        @Override
        public void onDataConnectionStateChanged(int state) {

            String stateString = "N/A";
            switch (state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    stateString = "Disconnected";
                    var_conexion3g = false;
                    break;
                case TelephonyManager.DATA_CONNECTED:
                    stateString = "Connected";
                    var_conexion3g = true;
                    break;
                case TelephonyManager.DATA_CONNECTING:
                    stateString = "Connecting";
                    var_conexion3g = false;
                    break;
                case TelephonyManager.DATA_SUSPENDED:
                    stateString = "Suspended";
                    var_conexion3g = false;
                    break;
                default:
                    // An unrecognised state, e.g. 9, gives Unknown: 9 and counts as no mobile data
                    // connection.
                    stateString = "Unknown: " + state;
                    var_conexion3g = false;
                    break;
            }

            var_estadoConexion = stateString;

            logString("onDataConnectionStateChanged " + stateString + " | estado Conexion : " +  var_conexion3g + " |");
            super.onDataConnectionStateChanged(state);
        }

        @Override
        public void onMessageWaitingIndicatorChanged(boolean mwi) {
            logString("onMessageWaitingIndicatorChanged " + mwi);
            super.onMessageWaitingIndicatorChanged(mwi);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {

            String stateString = "UNKNOWN";

            switch (serviceState.getState()) {
                case ServiceState.STATE_EMERGENCY_ONLY:
                    stateString = "EMERGENCY_ONLY";
                    var_serviceState = false;
                    break;
                case ServiceState.STATE_IN_SERVICE:
                    stateString = "IN_SERVICE";
                    var_serviceState = true;
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    stateString = "OUT_OF_SERVICE";
                    var_serviceState = false;
                    break;
                case ServiceState.STATE_POWER_OFF:
                    stateString = "POWER_OFF";
                    var_serviceState = false;
                    break;
                default:
                    // Other states keep the label UNKNOWN and are treated as out of service.
                    var_serviceState = false;
                    break;
            }

            var_estadoServicio = stateString;
            logString("onServiceStateChanged " + stateString);
            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onSignalStrengthChanged(int asu) {

            // Example: asu 9 leaves var_signal false, asu 10 makes it true.
            if (asu <= POOR) {
                var_signal = false;
            }else{
                var_signal = true;
            }

            logString("onSignalStrengthChanged " + asu  + "| var_signal:" + var_signallevel + " |");
            // var_signallevel and var_intSignalLevel are both set from the same asu value.
            var_signallevel = asu + " " + getSignalLevelString(asu);
            var_intSignalLevel = asu;
            super.onSignalStrengthChanged(asu);
        }



        private void setTextViewText(int txtestadoconexion, String connectionState) {

        }

    };

    /**
     * Only three types get a name; LTE or HSPA, for example, give UNKNOWN.
     */
    private String getNetworkTypeString(int type) {
        String typeString = "UNKNOWN";
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeString =  "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeString =  "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeString = "UMTS";
                break;
        }
        return typeString;
    }

    /**
     * PHONE_TYPE_NONE and any type other than GSM, such as CDMA, both give UNKNOWN.
     */
    private String getPhoneTypeString(int type) {
        String typeString = "UNKNOWN";
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                typeString = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                typeString = "UNKNOWN";
                break;
        }
        return typeString;
    }

    public String getSignalLevelString(int signal) {
        return "Debil";
    }

}
