/*
 * Holds the settings bound from the application.* configuration tree and gives the rest of the
 * module one object, grouped into nested holders. Each group is a final field created with the
 * outer object and exposed only by a getter, so the binder fills that existing instance in place
 * rather than replacing it. Each key path follows the getter names in kebab-case, e.g.
 * application.controlid.endpoint.login-auth-check reaches ControlID.Endpoint.loginAuthCheck. Keys
 * under application that match no property are ignored because ignoreUnknownFields is true. Unset
 * values keep their Java defaults (0 or false for primitives, null for wrappers and Strings)
 * unless a field declares an initial value, and getProtocol is the only accessor that derives its
 * result rather than returning a field.
 */
package br.com.britetia.integration.common.controlid.module.config;

import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.web.cors.CorsConfiguration;

/**
 * Properties specific to application modules.
 */
@ConfigurationProperties(prefix = "application", ignoreUnknownFields = true)
public class ApplicationProperties {

    /**
     * Holder for application.local-server.*; id is a primitive int, so it reads 0 when the key is
     * absent, the same as an explicit 0.
     */
    public static class LocalServer {

        private int id;

        public int getId() {
            return id;
        }

        public void setId(final int id) {
            this.id = id;
        }
    }

    /**
     * Created eagerly and never reassigned; with no setter on the outer class, the binder sets id
     * on this same instance reached through getLocalServer.
     */
    private final LocalServer localServer = new LocalServer();


    public LocalServer getLocalServer() {
        return localServer;
    }

    /**
     * Timeouts bound from application.http.*; both are primitive ints, so an absent key leaves 0
     * rather than null, and no range check here rejects negative values.
     */
    public static class Http {

        private int connectionTimeoutInMillis;

        private int readTimeoutInMillis;


        public int getConnectionTimeoutInMillis() {
            return connectionTimeoutInMillis;
        }

        public int getReadTimeoutInMillis() {
            return readTimeoutInMillis;
        }

        public void setConnectionTimeoutInMillis(final int connectionTimeoutInMillis) {
            this.connectionTimeoutInMillis = connectionTimeoutInMillis;
        }

        public void setReadTimeoutInMillis(final int readTimeoutInMillis) {
            this.readTimeoutInMillis = readTimeoutInMillis;
        }
    }

    /**
     * Callers always get this single instance, so values read through getHttp are whatever the
     * binder wrote into it.
     */
    private final Http http = new Http();

    public Http getHttp() {
        return http;
    }

    /**
     * Settings under application.broker.*; host and port have no initial value and read null until
     * configured, while maxAttempts and delayOnErrorInMillis start at 5 and 500 and change only
     * when their keys are set.
     */
    public static class Broker {

        private String host;

        /**
         * Integer rather than int, so an unset port reads null, and unboxing it into an int then
         * throws NullPointerException.
         */
        private Integer port;

        /**
         * Default 5 applies when application.broker.max-attempts is absent; being an Integer, it
         * can also be set to null through the setter, unlike the primitive fields elsewhere in
         * this class.
         */
        private Integer maxAttempts = 5;

        /**
         * Default 500, bound from application.broker.delay-on-error-in-millis; the InMillis suffix
         * carries the unit and no conversion is applied here.
         */
        private Integer delayOnErrorInMillis = 500;

        public String getHost() {
            return host;
        }

        public Integer getPort() {
            return port;
        }

        public Integer getMaxAttempts() {
            return maxAttempts;
        }

        public Integer getDelayOnErrorInMillis() {
            return delayOnErrorInMillis;
        }

        public void setHost(final String host) {
            this.host = host;
        }

        public void setPort(final Integer port) {
            this.port = port;
        }

        public void setMaxAttempts(final Integer maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        public void setDelayOnErrorInMillis(final Integer delayOnErrorInMillis) {
            this.delayOnErrorInMillis = delayOnErrorInMillis;
        }
    }

    private final Broker broker = new Broker();

    public Broker getBroker() {
        return broker;
    }

    /**
     * Topic names grouped by device kind: application.topic.fingerprint.* and
     * application.topic.facial.* fill the two nested holders, and receiver-settings sits directly
     * under application.topic. All are plain Strings with no initial value, so any topic left
     * unconfigured reads null.
     */
    public static class Topic {

        /**
         * Fourteen String topics; unlike Topic.Facial, only systemCallback has a paired Response
         * topic here, and there is no screen topic.
         */
        public static class Fingerprint {

            private String status;
            private String keepAlive;
            private String systemCallback;
            private String systemCallbackResponse;
            private String setRelay;
            private String config;
            private String personSave;
            private String personDelete;
            private String personUpdate;
            private String photoCheck;
            private String eraseUsers;
            /**
             * Bound from application.topic.fingerprint.enviar-configs; the field name is used as
             * it stands, only converted to kebab-case for the key.
             */
            private String enviarConfigs;
            private String saveIdentifier;
            private String deleteIdentifier;

            public String getStatus() {
                return status;
            }

            public String getKeepAlive() {
                return keepAlive;
            }

            public String getSystemCallback() {
                return systemCallback;
            }

            public String getSystemCallbackResponse() {
                return systemCallbackResponse;
            }

            public String getSetRelay() {
                return setRelay;
            }

            public String getConfig() {
                return config;
            }

            public String getPersonSave() {
                return personSave;
            }

            public String getPersonDelete() {
                return personDelete;
            }

            public String getPersonUpdate() {
                return personUpdate;
            }

            public String getPhotoCheck() {
                return photoCheck;
            }

            public String getEraseUsers() {
                return eraseUsers;
            }

            public String getEnviarConfigs() {
                return enviarConfigs;
            }

            public String getSaveIdentifier() {
                return saveIdentifier;
            }

            public String getDeleteIdentifier() {
                return deleteIdentifier;
            }

            public void setStatus(final String status) {
                this.status = status;
            }

            public void setKeepAlive(final String keepAlive) {
                this.keepAlive = keepAlive;
            }

            public void setSystemCallback(final String systemCallback) {
                this.systemCallback = systemCallback;
            }

            public void setSystemCallbackResponse(final String systemCallbackResponse) {
                this.systemCallbackResponse = systemCallbackResponse;
            }

            /**
             * The doubled prefix in setSetRelay comes from the field name setRelay; the
             * configuration key stays application.topic.fingerprint.set-relay.
             */
            public void setSetRelay(final String setRelay) {
                this.setRelay = setRelay;
            }

            public void setConfig(final String config) {
                this.config = config;
            }

            public void setPersonSave(final String personSave) {
                this.personSave = personSave;
            }

            public void setPersonDelete(final String personDelete) {
                this.personDelete = personDelete;
            }

            public void setPersonUpdate(final String personUpdate) {
                this.personUpdate = personUpdate;
            }

            public void setPhotoCheck(final String photoCheck) {
                this.photoCheck = photoCheck;
            }

            public void setEraseUsers(final String eraseUsers) {
                this.eraseUsers = eraseUsers;
            }

            public void setEnviarConfigs(final String enviarConfigs) {
                this.enviarConfigs = enviarConfigs;
            }

            public void setSaveIdentifier(final String saveIdentifier) {
                this.saveIdentifier = saveIdentifier;
            }

            public void setDeleteIdentifier(final String deleteIdentifier) {
                this.deleteIdentifier = deleteIdentifier;
            }
        }

        /**
         * Twenty-one String topics, adding Response companions for config, screen, personSave,
         * personUpdate, personDelete and photoCheck beyond the systemCallbackResponse that
         * Fingerprint also has. This Topic.Facial is a separate type from the top-level
         * ApplicationProperties.Facial further down, so code outside must qualify it as
         * Topic.Facial.
         */
        public static class Facial {

            private String status;
            private String keepAlive;
            private String systemCallback;
            private String systemCallbackResponse;
            private String setRelay;
            private String config;
            private String configResponse;
            private String screen;
            private String screenResponse;
            private String personSave;
            private String personSaveResponse;
            private String personUpdate;
            private String personUpdateResponse;
            private String personDelete;
            private String personDeleteResponse;
            private String photoCheck;
            private String photoCheckResponse;
            private String eraseUsers;
            private String enviarConfigs;
            private String saveIdentifier;
            private String deleteIdentifier;


            public String getStatus() {
                return status;
            }

            public String getKeepAlive() {
                return keepAlive;
            }

            public String getSystemCallback() {
                return systemCallback;
            }

            public String getSystemCallbackResponse() {
                return systemCallbackResponse;
            }

            public String getSetRelay() {
                return setRelay;
            }

            public String getConfig() {
                return config;
            }

            public String getConfigResponse() {
                return configResponse;
            }

            public String getScreen() {
                return screen;
            }

            public String getScreenResponse() {
                return screenResponse;
            }

            public String getPersonSave() {
                return personSave;
            }

            public String getPersonSaveResponse() {
                return personSaveResponse;
            }

            public String getPersonUpdate() {
                return personUpdate;
            }

            public String getPersonUpdateResponse() {
                return personUpdateResponse;
            }

            public String getPersonDelete() {
                return personDelete;
            }

            public String getPersonDeleteResponse() {
                return personDeleteResponse;
            }

            public String getPhotoCheck() {
                return photoCheck;
            }

            public String getPhotoCheckResponse() {
                return photoCheckResponse;
            }

            public String getEraseUsers() {
                return eraseUsers;
            }

            public String getEnviarConfigs() {
                return enviarConfigs;
            }

            public String getSaveIdentifier() {
                return saveIdentifier;
            }

            public String getDeleteIdentifier() {
                return deleteIdentifier;
            }

            public void setStatus(final String status) {
                this.status = status;
            }

            public void setKeepAlive(final String keepAlive) {
                this.keepAlive = keepAlive;
            }

            public void setSystemCallback(final String systemCallback) {
                this.systemCallback = systemCallback;
            }

            public void setSystemCallbackResponse(final String systemCallbackResponse) {
                this.systemCallbackResponse = systemCallbackResponse;
            }

            public void setSetRelay(final String setRelay) {
                this.setRelay = setRelay;
            }

            public void setConfig(final String config) {
                this.config = config;
            }

            public void setConfigResponse(final String configResponse) {
                this.configResponse = configResponse;
            }

            public void setScreen(final String screen) {
                this.screen = screen;
            }

            public void setScreenResponse(final String screenResponse) {
                this.screenResponse = screenResponse;
            }

            public void setPersonSave(final String personSave) {
                this.personSave = personSave;
            }

            public void setPersonSaveResponse(final String personSaveResponse) {
                this.personSaveResponse = personSaveResponse;
            }

            public void setPersonUpdate(final String personUpdate) {
                this.personUpdate = personUpdate;
            }

            public void setPersonUpdateResponse(final String personUpdateResponse) {
                this.personUpdateResponse = personUpdateResponse;
            }

            public void setPersonDelete(final String personDelete) {
                this.personDelete = personDelete;
            }

            public void setPersonDeleteResponse(final String personDeleteResponse) {
                this.personDeleteResponse = personDeleteResponse;
            }

            public void setPhotoCheck(final String photoCheck) {
                this.photoCheck = photoCheck;
            }

            public void setPhotoCheckResponse(final String photoCheckResponse) {
                this.photoCheckResponse = photoCheckResponse;
            }

            public void setEraseUsers(final String eraseUsers) {
                this.eraseUsers = eraseUsers;
            }

            public void setEnviarConfigs(final String enviarConfigs) {
                this.enviarConfigs = enviarConfigs;
            }

            public void setSaveIdentifier(final String saveIdentifier) {
                this.saveIdentifier = saveIdentifier;
            }

            public void setDeleteIdentifier(final String deleteIdentifier) {
                this.deleteIdentifier = deleteIdentifier;
            }
        }

        /**
         * Filled in place from application.topic.fingerprint.*; getFingerprint always returns this
         * same instance.
         */
        private final Fingerprint fingerprint = new Fingerprint();

        public Fingerprint getFingerprint() {
            return fingerprint;
        }

        /**
         * Filled in place from application.topic.facial.*, the only path that reaches
         * Topic.Facial.
         */
        private final Facial facial = new Facial();

        public Facial getFacial() {
            return facial;
        }

        /**
         * The only topic bound directly on Topic, from application.topic.receiver-settings.
         */
        private String receiverSettings;

        public String getReceiverSettings() {
            return receiverSettings;
        }

        public void setReceiverSettings(final String receiverSettings) {
            this.receiverSettings = receiverSettings;
        }
    }

    private final Topic topic = new Topic();

    public Topic getTopic() {
        return topic;
    }

    /**
     * Values under application.task.*. The four InMillis fields are Long wrappers with no initial
     * value, so each reads null until set. registerSystemConfigCoreSize is the only one with a
     * computed default.
     */
    public static class Task {

        private Long loginAuthCheckInMillis;
        /**
         * Bound from application.task.ka-login-auth-check-in-millis and kept separate from
         * loginAuthCheckInMillis, so the two can be configured with different values.
         */
        private Long kaLoginAuthCheckInMillis;

        private Long moduleStatusPublishInMillis;

        private Long mqttConnectionCheckInMillis;

        /**
         * Evaluated once, when Task is constructed along with ApplicationProperties: a JVM
         * reporting 4 available processors gives 8, and 6 gives 12. Setting
         * application.task.register-system-config-core-size replaces the value outright, and
         * nothing recomputes it later if the processor count the JVM reports changes.
         */
        private int registerSystemConfigCoreSize = Runtime.getRuntime().availableProcessors() * 2;

        /**
         * These getters return Long, so a caller assigning the result to a long unboxes it and
         * gets a NullPointerException when the key was never set.
         */
        public Long getLoginAuthCheckInMillis() {
            return loginAuthCheckInMillis;
        }

        public Long getKaLoginAuthCheckInMillis() {
            return kaLoginAuthCheckInMillis;
        }

        public Long getModuleStatusPublishInMillis() {
            return moduleStatusPublishInMillis;
        }

        public Long getMqttConnectionCheckInMillis() {
            return mqttConnectionCheckInMillis;
        }

        public int getRegisterSystemConfigCoreSize() {
            return registerSystemConfigCoreSize;
        }

        public void setLoginAuthCheckInMillis(final Long loginAuthCheckInMillis) {
            this.loginAuthCheckInMillis = loginAuthCheckInMillis;
        }

        public void setKaLoginAuthCheckInMillis(final Long kaLoginAuthCheckInMillis) {
            this.kaLoginAuthCheckInMillis = kaLoginAuthCheckInMillis;
        }

        public void setModuleStatusPublishInMillis(final Long moduleStatusPublishInMillis) {
            this.moduleStatusPublishInMillis = moduleStatusPublishInMillis;
        }

        public void setMqttConnectionCheckInMillis(final Long mqttConnectionCheckInMillis) {
            this.mqttConnectionCheckInMillis = mqttConnectionCheckInMillis;
        }

        public void setRegisterSystemConfigCoreSize(final int registerSystemConfigCoreSize) {
            this.registerSystemConfigCoreSize = registerSystemConfigCoreSize;
        }
    }

    /**
     * Single Task instance, bound in place like the other groups.
     */
    private final Task task = new Task();

    public Task getTask() {
        return task;
    }

    /**
     * Settings under application.controlid.*: the scheme and address values below, plus the
     * endpoint paths held in the nested Endpoint.
     */
    public static class ControlID {

        /**
         * Thirty-nine String paths, each bound from application.controlid.endpoint.<kebab-case
         * field name> and null when absent. Fields whose names begin with get or set produce
         * accessors such as getGetConfiguration and setSetConfiguration, while their keys remain
         * get-configuration and set-configuration.
         */
        public static class Endpoint {

            private String loginAuthCheck;
            private String registerSystemCallback;
            private String keyAccessSystemCallback;
            private String keyAccessEngine;
            private String buzzerAction;
            private String getConfiguration;
            private String setConfiguration;
            private String resetConfiguration;
            private String gpio;
            private String ledRefresh;
            private String login;
            private String logout;
            private String validateSession;
            private String changeLogin;
            private String getHashPassword;
            private String deleteAdmins;
            private String getLogo;
            private String changeLogo;
            private String destroyLogo;
            private String setNetwork;
            private String createObject;
            private String loadObject;
            private String modifyObject;
            private String destroyObject;
            private String rebootRecovery;
            private String reboot;
            private String remoteAction;
            private String remoteAuthorization;
            private String startEnrollment;
            private String stopEnrollment;
            private String screenMessage;
            private String systemInfo;
            private String setTime;
            private String getTemplate;
            private String matchTemplate;
            private String userGetImage;
            private String userSetImageList;
            private String userTestImage;
            private String changeMasterCode;

            public String getLoginAuthCheck() {
                return loginAuthCheck;
            }

            public String getRegisterSystemCallback() {
                return registerSystemCallback;
            }

            public String getKeyAccessSystemCallback() {
                return keyAccessSystemCallback;
            }

            public String getKeyAccessEngine() {
                return keyAccessEngine;
            }

            public String getBuzzerAction() {
                return buzzerAction;
            }

            public String getGetConfiguration() {
                return getConfiguration;
            }

            public String getSetConfiguration() {
                return setConfiguration;
            }

            public String getResetConfiguration() {
                return resetConfiguration;
            }

            public String getGpio() {
                return gpio;
            }

            public String getLedRefresh() {
                return ledRefresh;
            }

            public String getLogin() {
                return login;
            }

            public String getLogout() {
                return logout;
            }

            public String getValidateSession() {
                return validateSession;
            }

            public String getChangeLogin() {
                return changeLogin;
            }

            public String getGetHashPassword() {
                return getHashPassword;
            }

            public String getDeleteAdmins() {
                return deleteAdmins;
            }

            public String getGetLogo() {
                return getLogo;
            }

            public String getChangeLogo() {
                return changeLogo;
            }

            public String getDestroyLogo() {
                return destroyLogo;
            }

            public String getSetNetwork() {
                return setNetwork;
            }

            public String getCreateObject() {
                return createObject;
            }

            public String getLoadObject() {
                return loadObject;
            }

            public String getModifyObject() {
                return modifyObject;
            }

            public String getDestroyObject() {
                return destroyObject;
            }

            public String getRebootRecovery() {
                return rebootRecovery;
            }

            public String getReboot() {
                return reboot;
            }

            public String getRemoteAction() {
                return remoteAction;
            }

            public String getRemoteAuthorization() {
                return remoteAuthorization;
            }

            public String getStartEnrollment() {
                return startEnrollment;
            }

            public String getStopEnrollment() {
                return stopEnrollment;
            }

            public String getScreenMessage() {
                return screenMessage;
            }

            public String getSystemInfo() {
                return systemInfo;
            }

            public String getSetTime() {
                return setTime;
            }

            public String getGetTemplate() {
                return getTemplate;
            }

            public String getMatchTemplate() {
                return matchTemplate;
            }

            public String getUserGetImage() {
                return userGetImage;
            }

            public String getUserSetImageList() {
                return userSetImageList;
            }

            public String getUserTestImage() {
                return userTestImage;
            }

            public String getChangeMasterCode() {
                return changeMasterCode;
            }

            public void setLoginAuthCheck(final String loginAuthCheck) {
                this.loginAuthCheck = loginAuthCheck;
            }

            public void setRegisterSystemCallback(final String registerSystemCallback) {
                this.registerSystemCallback = registerSystemCallback;
            }

            public void setKeyAccessSystemCallback(final String keyAccessSystemCallback) {
                this.keyAccessSystemCallback = keyAccessSystemCallback;
            }

            public void setKeyAccessEngine(final String keyAccessEngine) {
                this.keyAccessEngine = keyAccessEngine;
            }

            public void setBuzzerAction(final String buzzerAction) {
                this.buzzerAction = buzzerAction;
            }

            public void setGetConfiguration(final String getConfiguration) {
                this.getConfiguration = getConfiguration;
            }

            public void setSetConfiguration(final String setConfiguration) {
                this.setConfiguration = setConfiguration;
            }

            public void setResetConfiguration(final String resetConfiguration) {
                this.resetConfiguration = resetConfiguration;
            }

            public void setGpio(final String gpio) {
                this.gpio = gpio;
            }

            public void setLedRefresh(final String ledRefresh) {
                this.ledRefresh = ledRefresh;
            }

            public void setLogin(final String login) {
                this.login = login;
            }

            public void setLogout(final String logout) {
                this.logout = logout;
            }

            public void setValidateSession(final String validateSession) {
                this.validateSession = validateSession;
            }

            public void setChangeLogin(final String changeLogin) {
                this.changeLogin = changeLogin;
            }

            public void setGetHashPassword(final String getHashPassword) {
                this.getHashPassword = getHashPassword;
            }

            public void setDeleteAdmins(final String deleteAdmins) {
                this.deleteAdmins = deleteAdmins;
            }

            public void setGetLogo(final String getLogo) {
                this.getLogo = getLogo;
            }

            public void setChangeLogo(final String changeLogo) {
                this.changeLogo = changeLogo;
            }

            public void setDestroyLogo(final String destroyLogo) {
                this.destroyLogo = destroyLogo;
            }

            public void setSetNetwork(final String setNetwork) {
                this.setNetwork = setNetwork;
            }

            public void setCreateObject(final String createObject) {
                this.createObject = createObject;
            }

            public void setLoadObject(final String loadObject) {
                this.loadObject = loadObject;
            }

            public void setModifyObject(final String modifyObject) {
                this.modifyObject = modifyObject;
            }

            public void setDestroyObject(final String destroyObject) {
                this.destroyObject = destroyObject;
            }

            public void setRebootRecovery(final String rebootRecovery) {
                this.rebootRecovery = rebootRecovery;
            }

            public void setReboot(final String reboot) {
                this.reboot = reboot;
            }

            public void setRemoteAction(final String remoteAction) {
                this.remoteAction = remoteAction;
            }

            public void setRemoteAuthorization(final String remoteAuthorization) {
                this.remoteAuthorization = remoteAuthorization;
            }

            public void setStartEnrollment(final String startEnrollment) {
                this.startEnrollment = startEnrollment;
            }

            public void setStopEnrollment(final String stopEnrollment) {
                this.stopEnrollment = stopEnrollment;
            }

            public void setScreenMessage(final String screenMessage) {
                this.screenMessage = screenMessage;
            }

            public void setSystemInfo(final String systemInfo) {
                this.systemInfo = systemInfo;
            }

            public void setSetTime(final String setTime) {
                this.setTime = setTime;
            }

            public void setGetTemplate(final String getTemplate) {
                this.getTemplate = getTemplate;
            }

            public void setMatchTemplate(final String matchTemplate) {
                this.matchTemplate = matchTemplate;
            }

            public void setUserGetImage(final String userGetImage) {
                this.userGetImage = userGetImage;
            }

            public void setUserSetImageList(final String userSetImageList) {
                this.userSetImageList = userSetImageList;
            }

            public void setUserTestImage(final String userTestImage) {
                this.userTestImage = userTestImage;
            }

            public void setChangeMasterCode(final String changeMasterCode) {
                this.changeMasterCode = changeMasterCode;
            }
        }

        /**
         * Bound in place from application.controlid.endpoint.*, since ControlID has no setter for
         * it.
         */
        private final Endpoint endpoint = new Endpoint();

        /**
         * Stored exactly as configured; the secured flag is applied only when the value is read
         * through getProtocol.
         */
        private String protocol;
        /**
         * serverIp, serverPort and controllerPort have no initial value and read null until
         * configured; no format or range check is applied to them here.
         */
        private String serverIp;
        private Integer serverPort;
        private Integer controllerPort;
        /**
         * Primitive boolean, so an absent application.controlid.secured key means false and
         * getProtocol returns the configured protocol unchanged.
         */
        private boolean secured;
        private String moduleMode;

        /**
         * Derives the scheme instead of returning the raw field: protocol http with secured true
         * gives https, and with secured false it stays http. String concatenation turns an unset
         * protocol into the text null, or nulls when secured, rather than a null reference.
         */
        public String getProtocol() {
            return protocol + ( secured? "s" : "" );
        }

        public Endpoint getEndpoint() {
            return endpoint;
        }

        public String getServerIp() {
            return serverIp;
        }

        public Integer getServerPort() {
            return serverPort;
        }

        public Integer getControllerPort() {
            return controllerPort;
        }

        public boolean isSecured() {
            return secured;
        }

        public String getModuleMode() {
            return moduleMode;
        }

        /**
         * The stored value is the base that getProtocol extends, so whatever scheme is configured
         * here gains one trailing s whenever secured is true.
         */
        public void setProtocol(final String protocol) {
            this.protocol = protocol;
        }

        public void setServerIp(final String serverIp) {
            this.serverIp = serverIp;
        }

        public void setServerPort(final Integer serverPort) {
            this.serverPort = serverPort;
        }

        public void setControllerPort(final Integer controllerPort) {
            this.controllerPort = controllerPort;
        }

        public void setSecured(final boolean secured) {
            this.secured = secured;
        }

        public void setModuleMode(final String moduleMode) {
            this.moduleMode = moduleMode;
        }
    }

    /**
     * The field is named controlid, so the key prefix is application.controlid and the getter is
     * getControlid, with a lowercase i.
     */
    private final ControlID controlid = new ControlID();

    public ControlID getControlid() {
        return controlid;
    }

    /**
     * A Spring CorsConfiguration bound from application.cors.*, where keys such as allowed-origins
     * or allow-credentials reach its setters. Nothing in this class applies it; it is only handed
     * out through getCors.
     */
    private final CorsConfiguration cors = new CorsConfiguration();

    public CorsConfiguration getCors() {
        return cors;
    }

    /**
     * A separate ServerProperties instance of its own, bound from application.server.*. It is
     * distinct from the one Spring Boot binds from the top-level server.* keys, so values set
     * under one prefix do not show up under the other.
     */
    private final ServerProperties server = new ServerProperties();

    public ServerProperties getServer() {
        return server;
    }

    /**
     * Values under application.mock.*, starting at minDelay 100, maxDelay 300 and controlIdType
     * IDBOX until overridden.
     */
    public static class Mock {

        private int minDelay = 100;
        private int maxDelay = 300;
        /**
         * The configured text is converted to a SystemInfoDTO.ControlIDType constant by Spring's
         * binder, and a name matching no constant makes binding fail at startup.
         */
        private SystemInfoDTO.ControlIDType controlIdType = SystemInfoDTO.ControlIDType.IDBOX;

        public int getMinDelay() {
            return minDelay;
        }

        public int getMaxDelay() {
            return maxDelay;
        }

        public SystemInfoDTO.ControlIDType getControlIdType() {
            return controlIdType;
        }

        /**
         * setMinDelay and setMaxDelay each accept any int independently; neither compares the new
         * value with the other bound.
         */
        public void setMinDelay(final int minDelay) {
            this.minDelay = minDelay;
        }

        public void setMaxDelay(final int maxDelay) {
            this.maxDelay = maxDelay;
        }

        public void setControlIdType(final SystemInfoDTO.ControlIDType controlIdType) {
            this.controlIdType = controlIdType;
        }
    }

    private final Mock mock = new Mock();

    public Mock getMock() {
        return mock;
    }

    /**
     * Top-level holder for application.facial.*. It is unrelated to Topic.Facial despite the
     * shared simple name.
     */
    public static class Facial {

        /**
         * Defaults to 1 when application.facial.match-user-image-test is absent; as an Integer it
         * can also be set to null through the setter.
         */
        private Integer matchUserImageTest = 1;

        public Integer getMatchUserImageTest() {
            return matchUserImageTest;
        }

        public void setMatchUserImageTest(final Integer matchUserImageTest) {
            this.matchUserImageTest = matchUserImageTest;
        }
    }

    private final Facial facial = new Facial();

    public Facial getFacial() {
        return facial;
    }
}
