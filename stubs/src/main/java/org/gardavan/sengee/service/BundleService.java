package org.gardavan.sengee.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opa.PositionService;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the host's model bundles, read from the host's settings under sengee.bundles:
 * a bundle's REST URLs, and its ports' column set metadata as JSON.
 */
@Service
@ConfigurationProperties("sengee")
public class BundleService implements ColumnSetMetadataService, PositionService {
    protected Map<String, Bundle> bundles = new HashMap<>();

    public Map<String, Bundle> getBundles() {
        return bundles;
    }

    public void setBundles(Map<String, Bundle> bundles) {
        this.bundles = bundles;
    }

    protected Bundle checkAndGet(String bundleId) {
        Bundle bundle = bundles.get(bundleId);
        if (bundle == null) {
            throw new SengeeRuntimeException(String.format("The bundle '%s' doesn't exist!", bundleId));
        }
        return bundle;
    }

    public List<DtoMooService> getMooServices(String bundleId) {
        return checkAndGet(bundleId).getUrls().stream().map(DtoMooService::new).collect(Collectors.toList());
    }

    @Override
    public List<String> getServiceUrls(String bundleId) {
        return new ArrayList<>(checkAndGet(bundleId).getUrls());
    }

    @Override
    public ColumnSetMetadata getColumnSetMetadata(String bundleId, String portName) {
        String json = checkAndGet(bundleId).getPorts().get(portName);
        return json == null ? null : RowSetUtils.toColumnSetMetadata(json);
    }

    public static class Bundle {
        protected List<String> urls = new ArrayList<>();
        protected Map<String, String> ports = new HashMap<>();

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        public Map<String, String> getPorts() {
            return ports;
        }

        public void setPorts(Map<String, String> ports) {
            this.ports = ports;
        }
    }
}
