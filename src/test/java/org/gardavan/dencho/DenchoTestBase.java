/*
 * Base of the integration tests. It boots SengeeServer on its defined port with
 * MortenJpaNodeManager wrapped as a Mockito spy, so tests can verify its calls. It offers helpers
 * to build REMOTE entries, call them as tester and read the calling records an entry leaves. serve
 * stands up local HTTP endpoints for entries to call, each request is flattened into a string kept
 * in requests, and stopServer shuts the server after every test.
 */
package org.gardavan.dencho;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.domain.ApiCallingRecord;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.repository.ApiCallingRecordRepository;
import org.gardavan.dencho.service.ApiService;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.main.SengeeServer;
import org.gardavan.util.bizo.UUIDUtils;
import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;

/**
 * The host as the README starts it, on its own port, and an HTTP server on a free loopback port
 * that answers each path with a set content type and body and keeps the last request per path.
 */
@SpringBootTest(classes = SengeeServer.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class DenchoTestBase {
    @SpyBean
    protected MortenJpaNodeManager mortenJpaNodeManager;
    @Autowired
    protected ApiService apiService;
    @Autowired
    protected ApiCallingRecordRepository apiCallingRecordRepository;

    protected HttpServer httpServer;
    /**
     * Last request per served path, as method and URI, Content-Type, X-Token and body on four
     * lines; a missing header shows as the text null. The map is concurrent because the handler
     * runs on the server's threads.
     */
    protected Map<String, String> requests = new ConcurrentHashMap<>();

    /**
     * Serves path with the content type and body; returns the server's URL of path.
     */
    protected String serve(String path, String contentType, byte[] body) throws IOException {
        // Started on the first serve of a test, on port 0 so the system picks a free port; later
        // serves in the same test add paths to this server.
        if (httpServer == null) {
            httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            httpServer.start();
        }
        httpServer.createContext(path, exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + exchange.getRequestHeaders().getFirst("X-Token") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.put(path, request);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // The length is the body's byte count, so multi-byte text such as né must be passed as
            // encoded bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + path;
    }

    @AfterEach
    public void stopServer() {
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    protected List<ApiCallingRecord> records(String apiName) {
        return apiCallingRecordRepository.findAll().stream()
                .filter(record -> apiName.equals(record.getApiName())).collect(Collectors.toList());
    }

    /**
     * Assumes at least one record exists; "last" follows the order in which findAll returned them.
     */
    protected ApiCallingRecord lastRecord(String apiName) {
        List<ApiCallingRecord> records = records(apiName);
        return records.get(records.size() - 1);
    }

    /**
     * A random alias keeps entries from different tests off each other's alias, which must be
     * unique in a group. With no urls the array is empty, and method may be null.
     */
    protected DtoApiEntry remoteEntry(MethodType method, String... urls) {
        DtoApiEntry dtoApiEntry = new DtoApiEntry();
        dtoApiEntry.setAlias("api" + UUIDUtils.compressedUUID());
        dtoApiEntry.setGroupId(SengeeResourceConstants.DEF_SPACE_API_GROUP_ID);
        dtoApiEntry.setPrincipal("tester");
        dtoApiEntry.setApiType(ApiType.REMOTE);
        dtoApiEntry.setMethod(method);
        dtoApiEntry.setApiUrlArray(urls);
        return dtoApiEntry;
    }

    /**
     * Calls as principal tester, putting id both in the entry and in the argument, as the
     * resources do.
     */
    protected String call(String id, Map<String, Object> mapParams) {
        DtoApiEntry dtoApiEntry = new DtoApiEntry();
        dtoApiEntry.setId(id);
        dtoApiEntry.setPrincipal("tester");
        dtoApiEntry.setMapParams(mapParams);
        return apiService.call(id, dtoApiEntry);
    }
}
