/*
 * End-to-end calls of REMOTE and INNER entries against local servers. The tests check how URL,
 * query, header and body templates become the request sent, how answers with various content types
 * and headers become the returned string, and that each call leaves an ApiCallingRecord. Endpoints
 * come from serve in the base class, while rawCall answers from a bare socket with exact bytes and
 * sees whether the connection is closed afterwards.
 */
package org.gardavan.dencho;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.gardavan.dencho.aep.BodyType;
import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.domain.ApiCallingRecord;
import org.gardavan.dencho.domain.ApiEntryPoint;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.repository.ApiEntryPointRepository;
import org.gardavan.sengee.service.BundleService;
import org.gardavan.wangee.job.RunningState;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class RemoteCallTest extends DenchoTestBase {
    @Autowired
    protected ApiEntryPointRepository apiEntryPointRepository;
    @Autowired
    protected BundleService bundleService;

    @Test
    public void getFillsQueryParametersAndLeavesAFinishedRecord() throws Exception {
        // The trailing blank URL is dropped, so the record's URL is the served one.
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.GET, serve("/get", "text/plain", "pong".getBytes()), " ");
        dtoApiEntry.setParametersTemplateMap(Collections.singletonMap("q", "${word}"));
        dtoApiEntry.setResultType(BodyType.TEXT);
        String id = apiService.create(dtoApiEntry).getId();

        assertEquals("pong", call(id, Map.of("word", "hello")));
        // The q template, filled with word=hello, reaches the server as the query string.
        assertTrue(requests.get("/get").startsWith("GET /get?q=hello\n"));
        List<ApiCallingRecord> records = records(id);
        assertEquals(1, records.size());
        // One successful call leaves exactly one record, in state FINISHED.
        assertEquals(RunningState.FINISHED, records.get(0).getState());
        assertTrue(records.get(0).getUrl().endsWith("/get"));
    }

    @Test
    public void postSendsTheJsonBodyAndHeaderOfItsTemplates() throws Exception {
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.POST, serve("/post", "application/json; charset=UTF-8", "{}".getBytes()));
        dtoApiEntry.setHeadersTemplateMap(Collections.singletonMap("X-Token", "${token}"));
        dtoApiEntry.setBodyTemplate("{\"who\":\"${who}\"}");
        dtoApiEntry.setBodyType(BodyType.JSON);
        String id = apiService.create(dtoApiEntry).getId();

        assertEquals("{}", call(id, Map.of("token", "t1", "who", "ann")));
        // The request carries the JSON content type with its charset in lower case, the filled
        // X-Token header and the filled body.
        assertEquals("POST /post\napplication/json; charset=utf-8\nt1\n{\"who\":\"ann\"}", requests.get("/post"));
    }

    @Test
    public void formBodyIsUrlEncodedFromItsTemplate() throws Exception {
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.POST, serve("/form", "text/plain", "ok".getBytes()));
        dtoApiEntry.setBodyTemplate("name: ${name}");
        dtoApiEntry.setBodyType(BodyType.FORM);
        String id = apiService.create(dtoApiEntry).getId();

        assertEquals("ok", call(id, Map.of("name", "a b")));
        // FORM turns the line "name: ${name}" into a url-encoded pair, with the space becoming +.
        assertTrue(requests.get("/form").startsWith("POST /form\napplication/x-www-form-urlencoded"));
        assertTrue(requests.get("/form").endsWith("\nname=a+b"));
    }

    /**
     * Calls a GET entry of a one-shot server that answers the raw response, and checks that the
     * call then closes the connection.
     */
    protected String rawCall(String response) throws Exception {
        // Port 0 and a backlog of 1 on loopback: one free port for one client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String id = apiService.create(remoteEntry(MethodType.GET, "http://127.0.0.1:" + server.getLocalPort() + "/raw")).getId();
            // Reads the request headers up to the blank line, writes the raw response, then reads
            // once more. A result of -1 there means the caller closed the connection after taking
            // its answer.
            CompletableFuture<Integer> afterAnswer = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!reader.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
                    return reader.read();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            // Returns once the answer is read. get then waits for the socket thread's last read,
            // which would fail with the 5000 ms timeout if the connection stayed open.
            String answer = call(id, Map.of());
            assertEquals(-1, afterAnswer.get());
            return answer;
        }
    }

    @Test
    public void answersAreReadWhateverTheirHeadersAndTheConnectionIsClosed() throws Exception {
        // The response is encoded as ISO-8859-1, so é is one byte, matching Content-Length 1, and
        // the declared charset decodes it back; the identity Content-Encoding leaves the body as
        // is.
        assertEquals("\u00e9", rawCall("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=ISO-8859-1\r\n"
                + "Content-Encoding: identity\r\nContent-Length: 1\r\n\r\n\u00e9"));
        // Without a Content-Type the body still comes back as text, and a 204 with no body yields
        // an empty string.
        assertEquals("ok", rawCall("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok"));
        assertEquals("", rawCall("HTTP/1.1 204 No Content\r\n\r\n"));
    }

    @Test
    public void binaryCallWithAStreamLeavesARecord() throws Exception {
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.POST, serve("/bin", "text/plain", "ok".getBytes()));
        // The BINARY entry has an empty template, and the call passes an InputStream under data;
        // only the record count is checked.
        dtoApiEntry.setBodyTemplate("");
        dtoApiEntry.setBodyType(BodyType.BINARY);
        String id = apiService.create(dtoApiEntry).getId();

        call(id, Map.of("data", new ByteArrayInputStream(new byte[]{1})));
        assertEquals(1, records(id).size());
    }

    @Test
    public void binaryAnswerComesBackAsBase64() throws Exception {
        String id = apiService.create(remoteEntry(MethodType.GET, serve("/img", "image/png", new byte[]{1, 2, 3}))).getId();

        // An image/png answer comes back Base64 encoded; the MIME decoder also accepts line breaks
        // in it.
        assertArrayEquals(new byte[]{1, 2, 3}, Base64.getMimeDecoder().decode(call(id, Map.of())));
    }

    @Test
    public void innerEntryPostsJsonToItsBundle() throws Exception {
        BundleService.Bundle bundle = new BundleService.Bundle();
        // The bundle's single URL is the served path, and the answer né is sent as UTF-8 bytes
        // that must come back decoded.
        bundle.getUrls().add(serve("/inner", "text/plain; charset=UTF-8", "né".getBytes(StandardCharsets.UTF_8)));
        bundleService.getBundles().put("bundle1", bundle);
        DtoApiEntry dtoApiEntry = remoteEntry(MethodType.GET);
        dtoApiEntry.setApiType(ApiType.INNER);
        dtoApiEntry.setApiGraphId("bundle1");
        dtoApiEntry.setBodyTemplate("{\"x\":\"${x}\"}");
        String id = apiService.create(dtoApiEntry).getId();

        assertEquals("né", call(id, Map.of("x", "1")));
        // Although the entry asked for GET, the request is a POST with the JSON content type, no
        // X-Token header and the filled body.
        assertEquals("POST /inner\napplication/json; charset=utf-8\nnull\n{\"x\":\"1\"}", requests.get("/inner"));
    }

    @Test
    public void disabledAndUnknownEntriesAnswerAMessageAndLeaveAFailureRecord() throws Exception {
        String id = apiService.create(remoteEntry(MethodType.GET, serve("/off", "text/plain", "on".getBytes()))).getId();
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(id).get();
        // apiEnabled is switched off on the stored row directly, without going through the
        // service.
        apiEntryPoint.setApiEnabled(false);
        apiEntryPointRepository.save(apiEntryPoint);

        // Neither call throws. Each answers with a message and leaves a FAILURE record with
        // non-empty exception text under the name it was called with.
        assertTrue(call(id, Map.of()).contains("doesn't available"));
        assertTrue(call("unknownApi", Map.of()).contains("unknownApi"));
        for (String apiName : new String[]{id, "unknownApi"}) {
            ApiCallingRecord record = records(apiName).get(0);
            assertEquals(RunningState.FAILURE, record.getState());
            assertTrue(record.getException().length() > 0);
        }
    }
}
