/*
 * Builds the RestTemplate beans used for HTTP calls to ControlID devices and ties them to device
 * session state. Both beans get a fresh SimpleClientHttpRequestFactory with connect and read
 * timeouts from ApplicationProperties. The session-aware template adds an interceptor that looks
 * up the request host in ChannelMap and appends that channel's session as a query parameter. Every
 * response from that template goes through validateResponse, which publishes a ForceLoginEvent on
 * 401 or 403. The class-level @DependsOn makes Spring create the channelMap and objectMapper beans
 * before this configuration.
 */
package br.com.britetia.integration.common.controlid.module.config;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.fingerprint.controlid.module.event.ForceLoginEvent;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ResourceUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

@Configuration
@DependsOn(value = {"channelMap", "objectMapper"})
public class SystemSecurityConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SystemSecurityConfiguration.class);

    // Read on every intercepted request rather than captured once, so a session stored in the map
    // later is picked up without rebuilding the template.
    private final ChannelMap channelMap;
    private final EventPublisher eventPublisher;

    public SystemSecurityConfiguration(ChannelMap channelMap, EventPublisher eventPublisher) {
        this.channelMap = channelMap;
        this.eventPublisher = eventPublisher;
    }

    // Returns the response unchanged and without reading its body. Only 401 and 403 trigger the
    // event, and it is posted through postSync before the response is handed back to the caller.
    private ClientHttpResponse validateResponse(ClientHttpResponse resp) throws IOException {
        if (resp.getStatusCode() == HttpStatus.UNAUTHORIZED || resp.getStatusCode() == HttpStatus.FORBIDDEN) {
            this.eventPublisher.postSync(new ForceLoginEvent(this)); //publica um ForceLoginEvent.
        }
        return resp;
    }

    // Creates a new factory on each call, so the two templates never share one; both timeouts are
    // in milliseconds.
    private ClientHttpRequestFactory getClientHttpRequestFactory(ApplicationProperties appProperties) {
        SimpleClientHttpRequestFactory clientHttpRequestFactory = new SimpleClientHttpRequestFactory();
        clientHttpRequestFactory.setConnectTimeout(appProperties.getHttp().getConnectionTimeoutInMillis());
        clientHttpRequestFactory.setReadTimeout(appProperties.getHttp().getReadTimeoutInMillis());
        return clientHttpRequestFactory;
    }

    /**
     *
     * Rest Template não autenticado.
     *
     */
    @Bean
    @Qualifier(value = "vanillaRestTemplate")
    RestTemplate vanillaRestTemplate(ApplicationProperties appProperties) {
        // Carries no interceptors, so no session parameter is added and 401 or 403 responses raise
        // no ForceLoginEvent.
        return new RestTemplate(getClientHttpRequestFactory(appProperties));
    }

    /**
     * Rest Template autenticado para acessar API's do controlid basedo em sessão.
     *
     */
    @Bean
    @Qualifier(value = "controlidSessionRestTemplate")
    @DependsOn("objectMapper")
    RestTemplate controlidSessionRestTemplate(ApplicationProperties appProperties) {
        RestTemplate restTemplate = new RestTemplate(getClientHttpRequestFactory(appProperties));
        List<ClientHttpRequestInterceptor> interceptors = restTemplate.getInterceptors();

        // Starts a new list when the template's list is null or empty; setInterceptors below
        // installs whichever list was used.
        if (CollectionUtils.isEmpty(interceptors)) {
            interceptors = new ArrayList<>();
        }

        interceptors.add(new ClientHttpRequestInterceptor() {

            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                URI uriOrigin = request.getURI();
                ConfigRequest configDTO = channelMap.getAllChannelMap().get(uriOrigin.getHost());

                if (configDTO != null) {
                    // The request's URI is already encoded, so only the session value is encoded here.
                    URI uri = UriComponentsBuilder.fromHttpRequest(request)
                            .queryParam("session", configDTO.getSession() == null ? null : UriUtils.encodeQueryParam(configDTO.getSession(), StandardCharsets.UTF_8))
                            .build(true).toUri();
                    // Only getURI is overridden, so method, headers and body come from the
                    // original request. An existing session parameter is not replaced; queryParam
                    // adds a second one.
                    HttpRequest modifiedRequest = new HttpRequestWrapper(request) {
                        @Override
                        public URI getURI() {
                            return uri;
                        }
                    };

                    return validateResponse(execution.execute(modifiedRequest, body));
                } else {
                    return validateResponse(execution.execute(request, body));
                }
            }

        });
        restTemplate.setInterceptors(interceptors);

        return restTemplate;
    }

    /**
     * Configura o SSLContext a partir de um KeyStore para requisições do RestTemplate.
     */
    private void configureSSL(RestTemplate rest, SSLProperties sslProperties, boolean enabled) throws Exception {
        // With enabled set, the trust store is the file that ResourceUtils.getFile resolves for
        // the keyStore setting, opened with the configured password.
        log.debug("Configuring ssl context to rest template.");

        SSLContextBuilder sslContextBuilder = SSLContextBuilder.create();

        if (enabled) {
            sslContextBuilder.loadTrustMaterial(ResourceUtils.getFile(sslProperties.getKeyStore()), sslProperties.getKeyStorePassword().toCharArray());
        } else {
            // Para ignorar o certificado
            sslContextBuilder.loadTrustMaterial(null, (x509CertChain, authType) -> true);
        }

        SSLContext sslContext = sslContextBuilder.build();

        CloseableHttpClient httpClient = HttpClients.custom().setSSLContext(sslContext).build();
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setHttpClient(httpClient);
        // Replaces the template's request factory with an Apache HttpClient one, so the timeouts
        // set by getClientHttpRequestFactory no longer apply to that template.
        rest.setRequestFactory(requestFactory);
    }

}
