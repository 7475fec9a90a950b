/*
 * Holds shared constants: Spring profile names, configuration property keys, a callback path, an
 * HTTP header name and a set of integer result codes. It has only static final fields and a
 * private constructor, so it is used statically and never instantiated.
 */
package br.com.britetia.integration.common.controlid.module.config;

/**
 * Application constants.
 */
public final class Constants {
	
	public static final String KEYACCESS = "KeyAccess";

    public static final String SYSTEM_ACCOUNT = "system";
    
    public static final String SPRING_PROFILE_DEVELOPMENT = "dev";
    		
    public static final String SPRING_PROFILE_PRODUCTION = "prod";
    
    public static final String SYSTEM_CALLBACK_RESOURCE_URI = "/api/fingerprint/controlid/system/callback";
    
    public static final Integer VISITOR_TYPE = 1;
    
    /**
     * Result codes start at 0 for success and rise by one per failure kind up to 16, with 254 and
     * 255 set apart at the top of the range.
     */
    public static final Integer OK = 0;
    
    public static final Integer LOGIN_ERROR = 1;
    
    public static final Integer GET_SUBJECT_LIST_ERROR = 2;
    
    public static final Integer CHECK_PHOTO_QUALITY_ERROR = 3;
    
    public static final Integer RECOGNIZE_ERROR = 4;
    
    public static final Integer DELETE_SUBJECT_LIBRARY_ERROR = 5;
    
    public static final Integer DELETE_SUBJECT_ERROR = 6;
    
    public static final Integer SAVE_PHOTO_ERROR = 7;
    
    public static final Integer SAVE_SUBJECT_ERROR = 8;
    
    public static final Integer UPDATE_SUBJECT_ERROR = 9;
    
    public static final Integer GET_SUBJECT_BY_ID_ERROR = 10;
    
    public static final Integer GET_SCREENS_LIST_ERROR = 11;
    
    public static final Integer SERVER_CONFIG_IS_NOT_ACTIVE = 12;
    
    public static final Integer CANNOT_RECORD_PHOTO_BECAUSE_ALREADY_EXISTING_ERROR = 13;
    
    public static final Integer SERVER_CANNOT_CONNECTED = 14;
    
    public static final Integer CONTROLLER_NOT_LOGGED_IN = 15;
    
    public static final Integer CANNOT_RECORD_PHOTO_BECAUSE_TEMPLATE_IS_NOT_VALID_ERROR = 16;
    
    public static final Integer HAS_NO_FACE_IMAGE_TO_SYNC_ERROR = 254;
    
    public static final Integer UNKNOWN_ERROR = 255;
    
    /**
     * Has the value 7, the same as SAVE_PHOTO_ERROR, so a check by value against either constant
     * also matches the other.
     */
    public static final Integer STRANGER = 7;
    
    public static final int MAX_ATTEMPTS = 3;
    
    
    public static final String AT = "@";
    
    public static final String PT_BR = "pt-BR";
    
    public static final String PT_BR_LANG_KEY = "pt_BR";
    
    public static final String CONTROLID_PROPERTIES_PREFIX = "application.controlid";
    
    public static final String CONTROLID_WORKING_MODE_PROPERTY = "application.controlid.module-mode";
    
    public static final String CONTROLID_MODULE_MODE_SRV_VALUE = "server";
    
    public static final String CONTROLID_MODULE_MODE_EQP_VALUE = "equipment";
    
    public static final String SPRING_PROFILE_TLS = "tls";
    
    public static final String SPRING_PROFILE_AUTH = "auth";
    
    public static final String SPRING_PROFILE_SWAGGER = "swagger";
    
    /**
     * Highest TCP port number; CustomContainerConfiguration.restart only applies a module port in
     * the range 1 to 65535.
     */
    public static final int MAX_PORT = 65535;
    
    public static final String AUTHORIZATION_HEADER = "Authorization";
    
    public static final Long SEC_BOX_ID = 65793L;
    
    public static final String FACIAL_PROFILE = "facial";
    
    public static final String FINGERPRINT_PROFILE = "fingerprint";
    
    /**
     * Has the value 3, the same as CHECK_PHOTO_QUALITY_ERROR, so the two compare equal.
     */
    public static final Integer FACE_EXISTS_ERROR_CODE = 3;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Constants() {
    }
}
