/*
 * Holds the shared constants of the push library: transport type names, action names, parameter
 * and storage key names, relative server endpoint names, result codes and timing values. There is
 * no behaviour here, only values that other code compares against or sends. All constants are
 * strings except the modes, intervals and the encryption version, so matching must use equals on
 * the exact text. Three fields are not final: GCM_SENDER_ID, KEEP_ALIVE_INTERVAL and
 * INITIAL_RETRY_INTERVAL. Any code can reassign them at runtime, and every later reader in the
 * process then sees the new value.
 */
package m.client.push.library.common;

public class PushConstants {
    /**
     * Dotted four-part version kept as text; nothing here parses it into numbers.
     */
    public static final String PUSH_LIBRARY_RELEASE_VERSION = "3.8.0.11";
    public static final String PHSH_LIBRARY_RELEASE_DATE = "2016.08.12";

    /********************************************************/
    /*							*/
    /* 		-- Common --    	    				*/
    /*							*/
    /********************************************************/
    public static final int PUSH_ENCRYPT_VERSION = 1;

    /**
     * Server versions are strings, so comparing them needs equals or an explicit parse; for these
     * three values, lexical order happens to match numeric order ("3.6" < "3.7" < "3.8").
     */
    public static final String PUSH_SERVER_VERSION_36 = "3.6";
    public static final String PUSH_SERVER_VERSION_37 = "3.7";
    public static final String PUSH_SERVER_VERSION_38 = "3.8";
    /**
     * Both schemes end with "://", so text appended directly after them forms a URI-style string
     * without adding a separator.
     */
    public static final String UPNS_PUSH_SERVICE_SCHEME					    = "upnspushservice://";
    public static final String GCM_PUSH_SERVICE_SCHEME					    = "gcmpushservice://";

    /**
     * The leading dot makes this a hidden file name on Unix-like file systems, Android's included,
     * so default directory listings skip it.
     */
    public static final String PUSH_CONFIG_FILE_NAME						= ".PUSH_CONFIG";

    /**
     * Uppercase transport names, matched exactly as stored; "ALL" is a value next to the single
     * types rather than a combination built from them.
     */
    public static final String STR_UPNS_PUSH_TYPE							= "UPNS";
    public static final String STR_UPNC_PUSH_TYPE							= "UPNC";
    public static final String STR_GCM_PUSH_TYPE							= "GCM";
    public static final String STR_ALL_PUSH_TYPE							= "ALL";
    public static final String STR_LOCAL_PUSH_TYPE							= "LOCAL";

    /**
     * These names are lowercase with underscores, while every KEY_ value below is uppercase, so
     * the two sets never share a value.
     */
    public static final String PUSH_CONFIG_INFO								= "push_config_info";
    public static final String REGIST_PUSH_INFO							    = "regist_push_info";
    public static final String SEND_MSG_INFO								= "send_msg_info";
    public static final String READ_MSG_INFO								= "read_msg_info";
    public static final String RECEIVE_MSG_INFO								= "receive_msg_info";
    public static final String GROUP_INFO									= "group_info";

    /**
     * Status codes are digit strings, not ints; "2" here is also the value of PUSH_WEB_TYPE and
     * KEY_PSID_UPDATE_INTERVALTWODAY, so only the field it was read from tells which meaning
     * applies.
     */
    public static final String STATUS_SENDID_CONFIRM						= "1";
    public static final String STATUS_SEND_CONFIRM							= "2";
    public static final String STATUS_READ_CONFIRM							= "3";



    public static final String INITIAL_UPDATEDATE							= "0";

    /**
     * Day counts as ints; KEY_PSID_UPDATE_INTERVALDAY and KEY_PSID_UPDATE_INTERVALTWODAY hold the
     * same numbers as strings, and ONE_DAYS_INTRERVAL and TWO_DAYS_INTRERVAL hold them as
     * milliseconds.
     */
    public static final int INITIAL_INTERVAL_UPDATEDAY						= 1;
    public static final int INITIAL_INTERVAL_UPDATETWODAY					= 2;

    /**
     * Not final, so an assignment anywhere changes the value for every reader in the process; it
     * starts with no content.
     */
    public static String GCM_SENDER_ID	= "";

    public static final String NETWORK_CONTENT_CHARSET						= "UTF-8";

    public static final String APP_TYPE_AGENT					            = "agent";
    public static final String APP_TYPE_INAPP					            = "inapp";

    /**
     * Mode flags are ints 0 and 1, unlike the string-valued type and status codes.
     */
    public static final int PUSH_PLUGIN_MODE								= 0;
    public static final int PUSH_LIBRARY_MODE								= 1;

    /**
     * "SUCCESS" here equals KEY_SUCCESS by value.
     */
    public static final String STR_FAIL										= "FAIL";
    public static final String STR_SUCCESS									= "SUCCESS";
    public static final String STR_PROCESSING								= "PROCESSING";

    public static final String APP_STATUS_START								= "START";
    public static final String APP_STATUS_ACTIVE							= "ACTIVE";
    public static final String APP_STATUS_BACKGROUND						= "BACKGROUND";

    /**
     * Message kinds are the digit strings "1" to "5"; the first three overlap by value with the
     * STATUS_ codes above.
     */
    public static final String PUSH_NORMAL_TYPE								= "1";
    public static final String PUSH_WEB_TYPE								= "2";
    public static final String PUSH_VIDEO_TYPE								= "3";
    public static final String PUSH_IMAGE_TYPE								= "4";
    public static final String PUSH_SECRET_TYPE								= "5";

    /********************************************************/
    /*							*/
    /* 		-- Common Action --				*/
    /*							*/
    /********************************************************/
    public static final String ACTION_START_PUSHSERVICE						= ".START_PUSHSERVICE";
    /**
     * Every common action here begins with a dot, as do the completion actions further down, while
     * the UPNS service actions carry no dot, so the groups differ in form and must be compared
     * exactly as stored.
     */
    public static final String ACTION_STOP_PUSHSERVICE						= ".STOP_PUSHSERVICE";
    public static final String ACTION_RECONNECT_PUSHSERVICE					= ".RESTART_PUSHSERVICE";

    public static final String ACTION_GCM_REG_USER							= ".GCM_REG_USER";
    public static final String ACTION_GCM_UNREG_USER						= ".GCM_UNREG_USER";
    public static final String ACTION_GCM_UPDATE_PUSHSERVICE_DATE			= ".GCM_UPDATE_PUSHSERVICE_DATE";
    public static final String ACTION_GCM_REG_PUSHSERVICE					= ".GCM_REG_PUSHSERVICE";
    public static final String ACTION_GCM_UNREG_PUSHSERVICE					= ".GCM_UNREG_PUSHSERVICE";
    public static final String ACTION_GCM_SEND_MESSAGE						= ".GCM_SEND_MESSAGE";
    public static final String ACTION_GCM_READ_CONFIRM						= ".GCM_READ_CONFIRM";
    public static final String ACTION_GCM_RECEIVE_CONFIRM					= ".GCM_RECEIVE_CONFIRM";
    public static final String ACTION_GCM_REG_SERVICE_AND_USER              = ".GCM_REG_SERVICE_AND_USER";

    /**
     * The UPNS actions repeat all nine GCM suffixes above with a UPNS prefix and add three more
     * (REG_GROUP, UNREG_GROUP, SUBSCRIBE) that have no GCM counterpart.
     */
    public static final String ACTION_UPNS_REG_USER							= ".UPNS_REG_USER";
    public static final String ACTION_UPNS_UNREG_USER						= ".UPNS_UNREG_USER";
    public static final String ACTION_UPNS_UPDATE_PUSHSERVICE_DATE			= ".UPNS_UPDATE_PUSHSERVICE_DATE";
    public static final String ACTION_UPNS_REG_PUSHSERVICE					= ".UPNS_REG_PUSHSERVICE";
    public static final String ACTION_UPNS_UNREG_PUSHSERVICE				= ".UPNS_UNREG_PUSHSERVICE";
    public static final String ACTION_UPNS_SEND_MESSAGE						= ".UPNS_SEND_MESSAGE";
    public static final String ACTION_UPNS_READ_CONFIRM						= ".UPNS_READ_CONFIRM";
    public static final String ACTION_UPNS_RECEIVE_CONFIRM					= ".UPNS_RECEIVE_CONFIRM";
    public static final String ACTION_UPNS_REG_GROUP						= ".UPNS_REG_GROUP";
    public static final String ACTION_UPNS_UNREG_GROUP						= ".UPNS_UNREG_GROUP";
    public static final String ACTION_UPNS_REG_SERVICE_AND_USER             = ".UPNS_REG_SERVICE_AND_USER";
    /**
     * ".UPNS_SUBSCRIBE" and ACTION_SUBSCRIBE ("ACTION_SUBSCRIBE") are different strings and never
     * match each other.
     */
    public static final String ACTION_UPNS_SUBSCRIBE						= ".UPNS_SUBSCRIBE";


    /********************************************************/
    /*							*/
    /* 		-- UPNS Service Action --			*/
    /*							*/
    /********************************************************/
    public static final String ACTION_START_UPNSSERVICE						= "ACTION_UPNS_START";
    /**
     * These values have no leading dot; for the first four, the value differs from the field name
     * (ACTION_START_UPNSSERVICE is "ACTION_UPNS_START"), while the last three equal their field
     * names.
     */
    public static final String ACTION_STOP_UPNSSERVICE						= "ACTION_UPNS_STOP";
    public static final String ACTION_RECONNECT_UPNSSERVICE 				= "ACTION_UPNS_RECONNECT";
    public static final String ACTION_KEEPALIVE_UPNSSERVICE 				= "ACTION_UPNS_KEEPALIVE";
    public static final String ACTION_CHECKON_SERVICE 						= "ACTION_CHECKON_SERVICE";
    public static final String ACTION_RECEIVE_ACK							= "ACTION_RECEIVE_ACK";
    public static final String ACTION_SUBSCRIBE								= "ACTION_SUBSCRIBE";

    /********************************************************/
    /*							*/
    /* 		-- Completeled Action --			*/
    /*							*/
    /********************************************************/
    public static final String ACTION_REG_USER_COMPLETELED					= ".REG_USER_COMPLETELED";
    /**
     * Completion actions are not split by transport; only the three arrival actions name UPNS, GCM
     * or LOCAL.
     */
    public static final String ACTION_UNREG_USER_COMPLETELED				= ".UNREG_USER_COMPLETELED";
    public static final String ACTION_UPDATE_PUSHSERVICE_DATE_COMPLETELED	= ".UPDATE_PUSHSERVICE_DATE_COMPLETELED";
    public static final String ACTION_REG_PUSHSERVICE_COMPLETELED			= ".REG_PUSHSERVICE_COMPLETELED";
    public static final String ACTION_REG_SERVICE_AND_USER_COMPLETELED      = ".REG_SERVICE_AND_USER_COMPLETELED";
    public static final String ACTION_UNREG_PUSHSERVICE_COMPLETELED			= ".UNREG_PUSHSERVICE_COMPLETELED";
    public static final String ACTION_SEND_MESSAGE_COMPLETELED				= ".SEND_MESSAGE_COMPLETELED";
    public static final String ACTION_READ_CONFIRM_COMPLETELED				= ".READ_CONFIRM_COMPLETELED";
    public static final String ACTION_RECEIVE_CONFIRM_COMPLETELED			= ".RECEIVE_CONFIRM_COMPLETELED";
    /**
     * The arrival actions match three of the STR_ type names; UPNC and ALL have no arrival action.
     */
    public static final String ACTION_UPNS_MESSAGE_ARRIVED					= ".UPNS_MESSAGE_ARRIVED";
    public static final String ACTION_GCM_MESSAGE_ARRIVED					= ".GCM_MESSAGE_ARRIVED";
    public static final String ACTION_LOCAL_MESSAGE_ARRIVED					= ".LOCAL_MESSAGE_ARRIVED";
    public static final String ACTION_REG_GROUP_COMPLETELED					= ".REG_GROUP_COMPLETELED";
    public static final String ACTION_UNREG_GROUP_COMPLETELED				= ".UNREG_GROUP_COMPLETELED";


    /********************************************************/
    /*							*/
    /* 		-- KeepAlive Interval --		*/
    /*							*/
    /********************************************************/
    public static int KEEP_ALIVE_INTERVAL									= 60000;
    /**
     * This interval is 60, where KEEP_ALIVE_INTERVAL above is 60000, so the two differ by a factor
     * of 1000 and cannot be swapped without converting.
     */
    public static final short MQTT_KEEP_ALIVE_INTERVAL						= 60;
    public static final short MQTT_KEEP_ALIVE_WAIT						= 10;


    /********************************************************/
    /*						*/
    /* 		-- RETRY Interval (ms) --		*/
    /*						*/
    /********************************************************/
    public static long INITIAL_RETRY_INTERVAL								= 10000;
    /**
     * In milliseconds per the section header: the default initial retry is 10000 (10 s), and the
     * maximum and slow retry are both 60000 (60 s), six times that default. The initial value is
     * not final and can be changed at runtime.
     */
    public static final long MAXIMUM_RETRY_INTERVAL							= 60000;
    public static final long SLOW_RETRY_INTRERVAL							= 60000;
    /**
     * 172800000 = 2 × 86400000, and 86400000 = 24 × 60 × 60 × 1000 ms; both also fit in an int,
     * below 2147483647.
     */
    public static final long TWO_DAYS_INTRERVAL								= 172800000;
    public static final long ONE_DAYS_INTRERVAL								= 86400000;
    
    
    /********************************************************/
    /*							*/
    /* 		-- Commonly Used --						*/
    /*							*/
    /********************************************************/
    public static final String SUCCESS_RESULT_CODE							= "200";
    /**
     * "200" equals RESULTCODE_OK, so either constant matches the same code.
     */
    public static final String VALUE_ACTION_SENDMSG							= "SENDMSG";

    /********************************************************/
    /*							*/
    /* 		-- KEY Name Of Parameter --			*/
    /*							*/
    /********************************************************/
    public static final String KEY_UPNS_SERVICE_PATH						= "SERVICE_PATH";
    /**
     * KEY_ENCRYPT_VERSION and KEY_ENC_VER are different key strings; PUSH_ENCRYPT_VERSION is an
     * int and has to be turned into text before it can be stored as a string value.
     */
    public static final String KEY_ENCRYPT_VERSION							= "ENCRYPT_VERSION";
    public static final String KEY_CUID										= "CUID";
    public static final String KEY_PSID										= "PSID";
    public static final String KEY_CNAME									= "CNAME";
    public static final String KEY_DEVICE_MD								= "DEVICE_MD";
    public static final String KEY_OS_VER									= "OS_VER";
    public static final String KEY_APP_VER									= "APP_VER";
    /**
     * The per-transport PSID keys are separate from KEY_PSID, so a value stored under one is not
     * found under the others.
     */
    public static final String KEY_UPNS_PSID								= "UPNS_PSID";
    public static final String KEY_GCM_PSID									= "GCM_PSID";
    public static final String KEY_PACKAGE_NAME								= "PACKAGE_NAME";
    public static final String KEY_SENDER_CODE								= "SENDERCODE";
    public static final String KEY_DB_IN									= "DB_IN";
    public static final String KEY_SEND_DATE								= "SENDDATE";
    public static final String KEY_IS_PUBLIC_PUSH							= "ISPUBLICPUSH";
    public static final String KEY_SERVICE_CODE								= "SERVICECODE";
    public static final String KEY_MSG_UNIQUE_KEY							= "MESSAGEUNIQUEKEY";
    public static final String KEY_STATUS_KIND								= "STATUS_KIND";
    public static final String KEY_GCM_UPDATEDATE							= "0";
    public static final String KEY_UPNS_UPDATEDATE							= "0";

    /**
     * These keys carry the strings "1" and "2", the same numbers as the int constants
     * INITIAL_INTERVAL_UPDATEDAY and INITIAL_INTERVAL_UPDATETWODAY.
     */
    public static final String KEY_PSID_UPDATE_INTERVALDAY					= "1";
    public static final String KEY_PSID_UPDATE_INTERVALTWODAY				= "2";
    public static final String KEY_PSID_DELETED								= "PSID_DELETED";

    /**
     * "APP_ID" and "APPID" differ only by the underscore and are distinct keys; use the one the
     * other side expects.
     */
    public static final String KEY_APP_ID									= "APP_ID";
    public static final String KEY_APPID									= "APPID";
    public static final String KEY_ACTION									= "ACTION";
    public static final String KEY_PHONE_NUMBER								= "PHONENUM";
    public static final String KEY_GROUP_SEQ								= "GROUPSEQ";
    public static final String KEY_DEVICE_ID								= "DEVICE_ID";
    public static final String KEY_DEVICE_TYPE								= "DEVICE_TYPE";
    public static final String KEY_PNSID									= "PNSID";
    public static final String KEY_CBSID									= "CBSID";

    /**
     * Header, body and result keys, grouped by the names they carry.
     */
    public static final String KEY_HEADER									= "HEADER";
    public static final String KEY_BODY										= "BODY";

    public static final String KEY_RESULT_BODY								= "RESULT_BODY";
    public static final String KEY_RESULT_CODE								= "RESULT_CODE";
    public static final String KEY_RESULT_MSG								= "RESULT_MSG";

    public static final String KEY_STB_ID									= "STB_ID";
    public static final String KEY_RECEIVER_SERVER_URL						= "RECEIVER_SERVER_URL";
    public static final String KEY_UPNS_SERVER_URL							= "UPNS_SERVER_URL";
    public static final String KEY_RESTART_INTERVAL							= "RESTART_INTERVAL";
    public static final String KEY_KEEPALIVE_INTERVAL						= "KEEPALIVE_INTERVAL";
    /**
     * Unlike most keys, these values include the "KEY_" prefix in the string itself.
     */
    public static final String KEY_MQTT_KEEPALIVE_INTERVAL					= "KEY_MQTT_KEEPALIVE_INTERVAL";
    public static final String KEY_MQTT_KEEPALIVE_WAITSECS					= "KEY_MQTT_KEEPALIVE_WAITSECS";


    public static final String KEY_MSGKEY									= "MSGKEY";

    public static final String KEY_RECEIVE_CONFIRM_TYPE						= "KEY_RECEIVE_CONFIRM_TYPE";
    public static final String KEY_RECEIVER_SERVER_TIMEOUT					= "KEY_RECEIVER_SERVER_TIMEOUT";

    public static final String KEY_MESSAGE									= "MESSAGE";
    public static final String KEY_SOUND_FILE								= "SOUNDFILE";
    public static final String KEY_BADGE_NO									= "BADGENO";
    public static final String KEY_PRIORITY									= "PRIORITY";
    public static final String KEY_RESERVED_DATE							= "RESERVEDDATE";
    public static final String KEY_TYPE										= "TYPE";

    public static final String KEY_EXT										= "EXT";
    public static final String KEY_MESSAGEID								= "MESSAGEID";
    public static final String KEY_CUID_LIST								= "CUID_LIST";

    public static final String KEY_UPNS_CONFIG								= "UPNS_CONFIG";
    public static final String KEY_RECONNECT_PERIOD							= "RECONNECT_PERIOD";
    public static final String KEY_KEEPALIVE_PERIOD							= "KEEPALIVE_PERIOD";
    public static final String KEY_SERVICE_STOP								= "SERVICE_STOP";
    /**
     * KEY_UPNS_VERSION and KEY_VERSION both hold "VERSION", so they name the same key.
     */
    public static final String KEY_UPNS_VERSION								= "VERSION";
    /**
     * The value "CBS_LASTCONNECTION_INTERVAL" differs from the field name, so search by value when
     * tracing it.
     */
    public static final String KEY_LASTCONN_INTERVAL						= "CBS_LASTCONNECTION_INTERVAL";
    public static final String KEY_UPNS_STOP								= "UPNS_STOP";
    public static final String KEY_VERSION_INSTALL							= "INSTALL_VERSION";
    public static final String KEY_VERSION_UPDATE							= "UPDATE_VERSION";

    public static final String KEY_VERSION									= "VERSION";
    public static final String KEY_SUCCESS									= "SUCCESS";
    public static final String KEY_RESULT									= "RESULT";

    public static final String KEY_PUBLIC									= "PUBLIC";
    public static final String KEY_ALARM									= "ALARM";
    public static final String KEY_SERVICE_NAME								= "SERVICE_NAME";
    /**
     * The field is named for push type, but the key it sends or stores is "API_TYPE".
     */
    public static final String KEY_PUSH_TYPE								= "API_TYPE";
    public static final String KEY_AUTHKEY									= "AUTHKEY";
    public static final String KEY_GCM_AUTHKEY								= "GCM_AUTHKEY";
    public static final String KEY_UPNS_AUTHKEY								= "UPNS_AUTHKEY";
    
    public static final String KEY_CONFIG_TYPE								= "CONFIG_TYPE";

    public static final String KEY_SEQNO									= "SEQNO";
    public static final String KEY_JSON_DATA								= "JSON_DATA";
    public static final String KEY_CALLBACK									= "CALLBACK";
    public static final String KEY_ISREGISTER								= "ISREGISTER";
    public static final String KEY_RSP										= "RSP";
    public static final String KEY_ENC_VER									= "ENC_VER";
    public static final String KEY_USE_PHONENUMBER						    = "USE_PHONE_NUMBER";

    /**
     * String and byte forms of a payload each get their own key, so one can be read without
     * converting the other.
     */
    public static final String KEY_ORIGINAL_PAYLOAD_STRING					= "ORIGINAL_PAYLOAD_STRING";
    public static final String KEY_ORIGINAL_PAYLOAD_BYTES					= "ORIGINAL_PAYLOAD_BYTES";

    public static final String KEY_GCM_APPALIVE_UPDATE						= "GCM_APPALIVE_UPDATE";
    public static final String KEY_UPNS_APPALIVE_UPDATE						= "UPNS_APPALIVE_UPDATE";

    /********************************************************/
    /*						*/
    /* 		-- CBS HTTP Method URI --		*/
    /*						*/
    /********************************************************/
    public static final String GETAUTHKEY_URL								= "asking_authorization.ctl";

    /**
     * Endpoint names are relative, ending in ".ctl" with no host or leading slash, so a base URL
     * that ends in "/" is needed to form a full address.
     */
    public static final String REGIST_URL									= "rcv_register_service.ctl";
    public static final String UNREGIST_URL									= "rcv_delete_service.ctl";
    public static final String REGUSERID_URL								= "rcv_register_user.ctl";
    public static final String DELUSERID_URL								= "rcv_delete_user.ctl";

    public static final String CHECKONPUSHSERVICE_URL						= "rcv_get_service.ctl";

    public static final String SENTACK_URL									= "rcv_register_sent_ack.ctl";
    public static final String READACK_URL									= "rcv_register_send_result.ctl";

    public static final String SERVERCONFIG_URL								= "rcv_comm_configuration.ctl";

    public static final String SENDMESSAGE_URL								= "rcv_register_message.ctl";

    public static final String REGGROUP_URL									= "rcv_register_usergroup_user.ctl";
    public static final String UNREGGROUP_URL								= "rcv_delete_usergroup_user.ctl";

    public static final String REGSERVICEANDUSER_URL						= "rcv_register_service_and_user.ctl";

    /**
     * This endpoint is a different resource from REGSERVICEANDUSER_URL; the only difference is the
     * "new_" prefix.
     */
    public static final String NEW_REG_SERVICE_AND_USER_URL				    = "new_rcv_register_service_and_user.ctl";
    public static final String CHECK_APP_ALIVE_URL							= "rcv_appAlive.ctl";

    /**
     * These two are key names, not endpoint paths, even though they sit among the URIs.
     */
    public static final String KEY_CUSTOM_RECEIVER_SERVER_URL				= "CUSTOM_RECEIVER_SERVER_URL";
    public static final String KEY_CUSTOM_UPNS_SERVER_URL					= "CUSTOM_UPNS_SERVER_URL";
    
    public static final String GET_ENC_URL									= "getEncriptKey.ctl";

    /********************************************************/
    /*						*/
    /* 		-- CBS RESULT CODE --			*/
    /*						*/
    /********************************************************/
    public static final String RESULTCODE_OK								= "200";
    /**
     * Result codes are strings; RESULTCODE_AUTHKEY_ERR2 ("40100") is separate from "400", so an
     * equals check against one never matches the other.
     */
    public static final String RESULTCODE_HTTP_ERR								= "300";
    public static final String RESULTCODE_AUTHKEY_ERR						= "400";
    public static final String RESULTCODE_RESPONSE_ERR						= "500";
    public static final String RESULTCODE_INTERNAL_ERR						= "600";

    public static final String RESULTCODE_AUTHKEY_ERR2						= "40100";
}
