/*
 * Spring configuration, created after the sengeeServer bean, that wires the Dencho side of the
 * node. After injection, start registers API and bundle services with the node manager under
 * service names. remoteServiceFinder builds and opens a Netty-based Yee client channel from the
 * configuration's Yee properties and wraps it in a DenchoRemoteServiceFinder. That finder, the
 * injected DenchoConfiguration and the JarGate feed the DenchoApiGateway bean.
 */
package org.gardavan.dencho.main;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.gardavan.base.exceptions.DydkException;
import org.gardavan.dencho.aep.DenchoConfiguration;
import org.gardavan.dencho.service.ApiService;
import org.gardavan.dencho.service.DenchoApiGateway;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.main.SengeeServer;
import org.gardavan.sengee.opa.PositionService;
import org.gardavan.sengee.service.ApiServiceConstants;
import org.gardavan.sengee.service.BundleService;
import org.gardavan.sengee.service.ColumnSetMetadataService;
import org.gardavan.sengee.service.JobAuthService;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.sengee.util.YmlUtils;
import org.gardavan.yee.channel.HeartbeatPayload;
import org.gardavan.yee.channel.YeeClientChannel;
import org.gardavan.yee.exception.ConnectionException;
import org.gardavan.yee.factory.YeeChannelType;
import org.gardavan.yee.factory.YeeFactory;
import org.gardavan.yee.rpc.ServiceType;
import org.gardavan.yee.rpc.client.YeeClientServiceGate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@DependsOn("sengeeServer")
public class DenchoServer {

    @Autowired
    protected JarGate jarGate;
    @Autowired
    protected DenchoConfiguration denchoConfiguration;
    @Autowired
    protected ApiService apiService;
    @Autowired
    protected BundleService bundleService;
    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;
    @Autowired
    protected JobAuthService jobAuthService;
    @Autowired
    protected SengeeServer sengeeServer;

    /**
     * Registers ColumnSetMetadataService and PositionService twice each, under names built from
     * sengee.dataService or sengee.mooService plus the interface name, backed by apiService and
     * bundleService respectively; JobAuthService is registered by class with cluster scope.
     */
    @PostConstruct
    public void start() throws DydkException {
        mortenJpaNodeManager.registNamedService(ApiServiceConstants.getServiceName("sengee.dataService", ColumnSetMetadataService.class.getName()),
                ColumnSetMetadataService.class, apiService);
        mortenJpaNodeManager.registNamedService(ApiServiceConstants.getServiceName("sengee.mooService", ColumnSetMetadataService.class.getName()),
                ColumnSetMetadataService.class, bundleService);
        mortenJpaNodeManager.registNamedService(ApiServiceConstants.getServiceName("sengee.dataService", PositionService.class.getName()),
                PositionService.class, apiService);
        mortenJpaNodeManager.registNamedService(ApiServiceConstants.getServiceName("sengee.mooService", PositionService.class.getName()),
                PositionService.class, bundleService);
        mortenJpaNodeManager.registService(JobAuthService.class, jobAuthService, ServiceType.CLUSTER);
    }

    @Bean
    public RemoteServiceFinder remoteServiceFinder() throws ConnectionException {
        // Each Yee property value is stringified for Properties; a null value would throw
        // NullPointerException here.
        Properties props = new Properties();
        for (Map.Entry<String, Object> entry : denchoConfiguration.getYeeProps().entrySet()) {
            props.setProperty(entry.getKey(), entry.getValue().toString());
        }
        // An optional java.library.path entry is copied into the system properties before the
        // channel is created.
        String javaLibraryPath = props.getProperty("java.library.path");
        if (javaLibraryPath != null) {
            System.setProperty("java.library.path", javaLibraryPath);
        }
        // morten.node.id is required: if it is absent, toString on null throws
        // NullPointerException. Its value becomes the channel's node id.
        String nodeId = props.get("morten.node.id").toString();
        YeeClientChannel yeeChannel = YeeFactory.createYeeClientChannel(YeeChannelType.Netty, nodeId, props);
        yeeChannel.setHeartbeatPayload(new InnerHeartBeatPayload());
        YeeClientServiceGate clientGate = new YeeClientServiceGate(yeeChannel, props);
        // The gate is opened before being wrapped, so the returned finder is ready for lookups; a
        // ConnectionException propagates and fails creation of this bean.
        clientGate.open();
        return new DenchoRemoteServiceFinder(clientGate);
    }

    /**
     * Supplies the bytes of the fixed string keepAlive as each heartbeat body; getBytes uses the
     * platform default charset.
     */
    protected class InnerHeartBeatPayload implements HeartbeatPayload {

        protected byte[] buildHeartBeatPayload() {
            return "keepAlive".getBytes();
        }

        @Override
        public byte[] getPayload() {
            return buildHeartBeatPayload();
        }
    }

    /**
     * Loads dencho.yaml from the classpath; an IOException propagates out of bean creation.
     */
    @Bean
    public DenchoConfiguration loadDenchoConfiguration() throws IOException {
        return YmlUtils.loadConfiguration("classpath:dencho/dencho.yaml",
                DenchoConfiguration.class);
    }

    /**
     * The RemoteServiceFinder argument is the bean built above, while the configuration comes from
     * the autowired field rather than a parameter.
     */
    @Bean
    public DenchoApiGateway denchoApiGateway(JarGate jarGate, RemoteServiceFinder remoteServiceFinder) {
        return new DenchoApiGateway(denchoConfiguration, jarGate, remoteServiceFinder);
    }
}
